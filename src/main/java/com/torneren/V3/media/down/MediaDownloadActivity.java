/*
 * Shows the device download queue held by DownloadManager and lets the user retry failed items or
 * cancel selected ones. onResume registers this screen as a DownloadListener under TAG, redraws
 * from the current list and starts or resumes downloading, and onPause unregisters it. In edit
 * mode, selection is kept in two places: each X1File's selected flag, which the adapter's check
 * boxes read, and selectedFiles, which cancelling uses. The select, deselect, reset and item-click
 * paths update both together.
 */
package com.torneren.V3.media.down;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.media.down.DownloadManager.DownloadListener;
import com.torneren.V3.model.X1File;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.download.UNDLTool;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.List;

public class MediaDownloadActivity extends TornerenBaseActivity implements OnClickListener,
		OnItemClickListener,DownloadListener{
	/**
	 * Key for addListener and removeListener on DownloadManager; both calls must use the same
	 * string.
	 */
	private static final String TAG=MediaDownloadActivity.class.getName();
	private TornerenHeadView headView;
	private ListView listView;
	private MediaDownloadAdapter adapter;
	private DownloadManager manager;
	private TornerenLoadingLayout loadingLayout;
	private TextView selectButton;
	//选中的文件集合
	private List<X1File> selectedFiles;
	/**
	 * Decides what the select button does next; it is reset to false whenever edit mode is left.
	 */
	private boolean allSelected=false;
	private boolean editMode=false;
	private ConfirmDialog confirmDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_download);
		initViews();
		// Creates the empty selection list before any click can reach it.
		clearSelectedFiles();
		manager=DownloadManager.getInstance();
		
	}
	//初始化界面控件
	private void initViews() {
		headView=ViewUtil.findView(this, R.id.head_view);
		headView.setLeftClickListener(this);
		headView.setRightClickListener(this);
		listView=ViewUtil.findView(this, R.id.download_listview);
		adapter=new MediaDownloadAdapter(this);
		//设置listview适配器，并且设置点击事件
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadingLayout=ViewUtil.findView(this, R.id.loading_layout);
		selectButton=ViewUtil.findView(this, R.id.file_select_button);
		selectButton.setOnClickListener(this);
		//设置删除按钮的监听
		ViewUtil.setClickListener(this, R.id.file_delete_button, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//添加下载状态的监听
		manager.addListener(TAG, this);
		// Redraws from the manager's current list before starting, so changes made while this
		// screen was not registered are shown.
		refreshList(manager.getDownloadList());
		manager.startDownload();
		//恢复下载
		UNDLTool.getInstance().onResumeDownload();
	}
	//根据下载列表刷新界面
	private void refreshList(List<X1File> items){
		// An empty list hides the header action, the list and the bottom bar and shows the empty
		// state; the non-empty branch never reshows the bottom bar, which only enterEditMode makes
		// visible.
		if(CommonUtil.isListEmpty(items)){
			headView.setRightDetialVisible(View.INVISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingLayout.showEmpty();
			listView.setVisibility(View.GONE);
			ViewUtil.setVisibility(this, R.id.download_bottom_layout, View.GONE);
		}else{
			headView.setRightStr(editMode?R.string.torneren_cancel:R.string.file_download_edit);
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.setItems(items);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		//移除下载状态的监听
		manager.removeListener(TAG);
	}
	//下载列表发生了改变
	@Override
	public void onDownloadListChanged(List<X1File> downloadS) {
		// Drops selections for files no longer in the download list, so a later cancel only
		// targets entries still queued; when the new list is empty, the selection is left alone
		// and the empty state is shown.
		if(!CommonUtil.isListEmpty(downloadS) && !CommonUtil.isListEmpty(selectedFiles)){
			selectedFiles.retainAll(downloadS);
		}
		refreshList(downloadS);
	}
	//显示下载进度
	@Override
	public void onDownloadProgress(String taskKey, float percent, float speed) {
		if(adapter!=null){
			String speedStr=formatSpeed(speed);
			// One percent and speed pair goes to the adapter, which applies it to rows in the
			// downloading state.
			adapter.updateProgress(percent, speedStr);
		}
		
	}
	//格式化下载的速度
	private String formatSpeed(float speed) {
		String speedStr=null;
		// Values of 1024 or more are divided by 1024 and use the M format string, so 2048 shows as
		// 2.0 with it; 512 is shown unchanged with the KB string.
		if(speed>=1024){
			speed/=1024;
			speedStr=getString(R.string.file_download_speed_M,speed);
		}else{
			speedStr=getString(R.string.file_download_speed_KB,speed);
		}
		return speedStr;
	}
	
	//重置选中文件的集合
	private void clearSelectedFiles() {
		if (null == selectedFiles) {
			selectedFiles = ListFactory.newArrayList();
		} else {
			selectedFiles.clear();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_button:
			onBackClicked();
			break;
		case R.id.head_right_tv:
			toggleEditMode();
			break;
		case R.id.file_delete_button:
			deleteSelected();
			break;
			
		case R.id.file_select_button:
			// The same button alternates between select all and deselect all, and those methods
			// switch its label.
			if(allSelected){
				deselectAll();
			}else{
				selectAll();
			}
			
			break;
		}
	}
	//返回：编辑模式下退出编辑，否则关闭页面
	private void onBackClicked() {
		if(editMode){
			exitEditMode();
		}else{
			finish();
		}
		
	}
	//全选
	private void selectAll() {
		List<X1File> list=manager.getDownloadList();
		//先遍历，将所有的下载文件设置为true,然后再将这些文件都添加进列表
		if(list!=null){
			for (X1File file : list) {
				// The flags are set on the manager's own objects, so the adapter shows them
				// checked after setItems with the same list.
				file.setSelected(true);
			}
			selectedFiles.clear();
			selectedFiles.addAll(list);
			selectButton.setText(R.string.file_download_not_select_all);
			adapter.setItems(list);
			allSelected=true;
		}
		
		
	}
	//取消全选
	private void deselectAll() {
		List<X1File> list=manager.getDownloadList();
		if(list!=null){
			for (X1File file : list) {
				file.setSelected(false);
			}
			selectedFiles.clear();
			selectButton.setText(R.string.file_download_select_all);
			adapter.setItems(list);
			allSelected=false;
		}
		
	}
	//是否选中了当前的文件
	private boolean isCurrentFileSelected(){
		X1File file=manager.getCurrentFile();
		// Relies on X1File equality through contains; when no file is currently downloading the
		// answer is false.
		return (null!=file) && selectedFiles.contains(file);
	}
	//取消文件下载
	private void deleteSelected() {
		if(!CommonUtil.isListEmpty(selectedFiles)){
			// Cancelling the file that is currently downloading needs confirmation first; any
			// other selection is cancelled at once.
			if(isCurrentFileSelected()){
				showCancelDownloadDialog();
			}else{
				manager.cancelDownload(selectedFiles);
				exitEditMode();
			}
		}else{
			TopToast.showMessageRes(R.string.toast_file_delete_list_empty, false);
		}
		
	}
	//退出编辑模式
	private void exitEditMode() {
		// The header action is hidden if cancelling left nothing to download; otherwise it goes
		// back to the Edit label.
		if(manager.isDownloadListEmpty()){
			headView.setRightDetialVisible(View.INVISIBLE);
		}else{
			headView.setRightStr(R.string.file_download_edit);
		}
		ViewUtil.setVisibility(this, R.id.download_bottom_layout, View.GONE);
		resetSelection();
		allSelected=false;
		selectButton.setText(R.string.file_download_select_all);
		adapter.setEditMode(false);
		editMode=false;
	}
	//进入编辑模式
	private void enterEditMode() {
		headView.setRightStr(R.string.torneren_cancel);
		ViewUtil.setVisibility(this, R.id.download_bottom_layout, View.VISIBLE);
		adapter.setEditMode(true);
		editMode=true;
	}
	//编辑模式的切换
	private void toggleEditMode() {
		// With nothing to edit, the screen is forced out of edit mode and a toast says why.
		if(CommonUtil.isListEmpty(manager.getDownloadList())){
			editMode=false;
			headView.setRightDetialVisible(View.INVISIBLE);
			TopToast.showMessageRes(R.string.file_downloading_list_empty, false);
			return;
		}
		if(editMode){
			exitEditMode();
		}else{
			enterEditMode();
		}
	}
	//重置选择，清除选中的文件并将下载的文件全部设置为未选中
	private void resetSelection(){
		clearSelectedFiles();
		List<X1File> files=manager.getDownloadList();
		if(files!=null){
			for (X1File x1File : files) {
				x1File.setSelected(false);
			}
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		X1File file=(X1File) parent.getItemAtPosition(position);
		if(file==null){
			return;
		}
		//判断下列表是否处于编辑的模式
		if(editMode){
			if (null == selectedFiles) {
				selectedFiles = ListFactory.newArrayList();
			}
			//文件是否被勾选或选中
			if(file.isSelected()){
				file.setSelected(false);
				selectedFiles.remove(file);
			}else{
				file.setSelected(true);
				selectedFiles.add(file);
			}
			adapter.notifyDataSetChanged();
		}else{
			//如果不是编辑模式，判断设备是否已连接，并且是否是下载错误的文件
			if(CCGlobal.isDeviceConnect() && file.getDownType()==X1File.DownLoadType.ERROR){
				//将文件重新设为等待下载
				file.setDownType(X1File.DownLoadType.WAIT_ING);
				// startDownload is asked to pick up the file now waiting; errored files stay as
				// they are while the device is disconnected.
				manager.startDownload();
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	@Override
	public void onBackPressed() {
		if(editMode){
			exitEditMode();
		}else{
			super.onBackPressed();
		}
	}
	@Override
	public void onStorageInsufficient() {
		TopToast.showMessageRes(R.string.file_download_storage_unenough, false);
	}
	//显示取消下载的dialog框
	private void showCancelDownloadDialog() {
		if(confirmDialog==null){
			confirmDialog=new ConfirmDialog(this);
		}
		confirmDialog.show();
		// Only the buttons can close the dialog; both listeners are set again on every show
		// because the dialog instance is reused.
		confirmDialog.setCancelable(false);
		confirmDialog.setContentResId(R.string.file_download_cancel_tips);
		confirmDialog.setConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				manager.cancelDownload(selectedFiles);
				exitEditMode();
			}
		});
		confirmDialog.setCancelListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				// Declining leaves every download running but still clears the selection and
				// leaves edit mode.
				exitEditMode();
			}
		});
	}

}
