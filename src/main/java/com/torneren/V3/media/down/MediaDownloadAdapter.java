/*
 * Renders download queue rows: a check box, thumbnail, name, size and a status line with a
 * progress bar. Progress and speed are a single pair set by updateProgress and applied to
 * whichever rows are in the downloading state. Waiting rows and rows in any other state show an
 * empty bar with a fixed text. Rows reuse their child views through a ViewHolder2 kept in the
 * row's tag.
 */
package com.torneren.V3.media.down;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneren.V3.AbsListAdapter;
import com.torneren.V3.R;
import com.torneren.V3.model.X1File;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.ViewUtil;

public class MediaDownloadAdapter extends AbsListAdapter<X1File> {

	/**
	 * Fraction of the running download, shown on the bar as round(progress*100); for example,
	 * 0.456 becomes 46.
	 */
	private float progress;
	private String speedText;
	private boolean editMode=false;
	public MediaDownloadAdapter(Context context) {
		super(context);
	}
	
	/**
	 * 设置编辑模式，模式改变时刷新列表
	 */
	public void setEditMode(boolean mode){
		// Redraws only when the mode actually changes, so repeated calls with the same mode do
		// nothing.
		if(this.editMode!=mode){
			this.editMode=mode;
			notifyDataSetChanged();;
		}
		
	}
	/**
	 * 更新下载进度和速度，并刷新列表
	 */
	public void updateProgress(float progress,String speedText){
		this.progress=progress;
		this.speedText=speedText;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder=null;
		// A recycled row already carries its holder in the tag, so view lookups happen only when a
		// row is first inflated.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_media_download,null, false);
			holder=new ViewHolder2();
			//文件选择框
			holder.checkBox=ViewUtil.findView(convertView, R.id.meida_file_check_box);
			//文件缩略图显示
			holder.thumbView=ViewUtil.findView(convertView, R.id.media_file_thumb_view);
			//文件名
			holder.nameView=ViewUtil.findView(convertView, R.id.media_file_name);
			//下载速度
			holder.speedView=ViewUtil.findView(convertView, R.id.media_file_speed);
			//文件大小
			holder.sizeView=ViewUtil.findView(convertView, R.id.media_file_size);
			//进度条的表现
			holder.progressBar=ViewUtil.findView(convertView, R.id.media_file_progress);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder2) convertView.getTag();
		}
		X1File file=items.get(position);
		bindCheckBox(holder, file);
		bindFileInfo(holder, file);
		return convertView;
	}
	//绑定CheckBox
	private void bindCheckBox(ViewHolder2 holder, X1File file) {
		// The check box is shown and checked only in edit mode, so leaving edit mode hides every
		// check whatever the file's flag says.
		holder.checkBox.setVisibility(editMode?View.VISIBLE:View.GONE);
		if(editMode && file!=null && file.isSelected()){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		
	}
	//绑定文件信息
	private void bindFileInfo(ViewHolder2 holder, X1File file) {
		if(holder==null || file==null){
			return;
		}
		String name=file.getName();
		holder.nameView.setText(name);
		
		long size=file.getSize();
		// A size of zero or less hides the size text but keeps its space, and makes a downloading
		// row show the generic downloading text instead of a speed.
		if(size<=0){
			holder.sizeView.setVisibility(View.INVISIBLE);
		}else{
			holder.sizeView.setVisibility(View.VISIBLE);
			holder.sizeView.setText(FormatUtil.formatSizeGbOrMb(file.getSize()));
		}
		displayImage(file.getThumbUrl(), holder.thumbView);
		X1File.DownLoadType type=file.getDownType();
		//如果文件处于下载中
		if(type==X1File.DownLoadType.DOWN_ING){
			//设置下载的进度
			holder.progressBar.setProgress(Math.round(progress*100));
			if(size>0){
				holder.speedView.setText(speedText);
			}else{
				holder.speedView.setText(R.string.file_downloading);
			}
		}else if(type==X1File.DownLoadType.WAIT_ING){
			holder.progressBar.setProgress(0);
			holder.speedView.setText(R.string.file_download_waiting);
		}else{
			holder.progressBar.setProgress(0);
			holder.speedView.setText(R.string.file_download_error);
		}
	}
	
	private class ViewHolder2{
		private CheckBox checkBox;
		private ImageView thumbView;
		private TextView nameView;
		private TextView speedView;
		private TextView sizeView;
		private ProgressBar progressBar;
	}

}
