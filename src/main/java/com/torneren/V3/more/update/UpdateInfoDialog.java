/*
 * Dialog that sums up an available app or device update and leaves the button actions to the
 * caller. The layout is inflated in onCreate, so bind and setButtonListeners work only after the
 * dialog has been created, for example by show(). bind fills the text from the entity's update
 * info. The buttons carry the entity and the update type as tags, so one shared click listener can
 * tell which update and which action was chosen.
 */
package com.torneren.V3.more.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.FormatUtil;

/**升级信息对话框
 */
public class UpdateInfoDialog extends Dialog {

	private TextView titleView;
	private ImageView iconView;
	private TextView versionView;
	private TextView sizeView;
	private TextView infoView;
	private Button downloadButton;
	private Button cancelButton;

	public UpdateInfoDialog(Context context) {
		this(context, R.style.confirm_dialog);
	}

	public UpdateInfoDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * The window width is set to the shorter screen side, which in portrait is the full screen
	 * width.
	 */
	private void initViews() {
		setContentView(R.layout.dialog_update_version);

		titleView = (TextView) findViewById(R.id.update_title);
		iconView = (ImageView) findViewById(R.id.update_icon);
		versionView = (TextView) findViewById(R.id.update_version);
		sizeView = (TextView) findViewById(R.id.update_pak_size);
		infoView = (TextView) findViewById(R.id.update_info);
		downloadButton = (Button) findViewById(R.id.update_download);
		cancelButton = (Button) findViewById(R.id.update_cancel);

		infoView.setMovementMethod(ScrollingMovementMethod.getInstance());
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = DeviceInfoUtils.getScreenMinSide(getContext());
		win.setGravity(Gravity.CENTER);
		this.onWindowAttributesChanged(lp);
	}

	/**
	 * Nothing is filled when the entity or its update info is null. For the app, current "1.0" and
	 * version name "1.1" show "1.0--->V1.1". For firmware, a version name "B-2.0" is split at "-"
	 * and shows "B:" with "current--->2.0" on the next line. Other types leave the version text
	 * empty.
	 */
	public void bind(FacturerVersionEntity entity, int updateType, String currentVersion) {
		if (entity == null) {
			return;
		}
		UpdateInfoEntity updateInfo = entity.getUpdateInfo();
		if (updateInfo == null) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		String newsetVersionCode = updateInfo.getVersion_name();
		if (updateType == 1) {
			builder.append(currentVersion).append("--->V").append(newsetVersionCode);
			titleView.setText(R.string.setting_version_app_update);
			iconView.setImageResource(R.mipmap.ic_launcher);
		} else if (updateType == 2) {
			String[] version = newsetVersionCode.split("-");
			builder.append(version[0]).append(":\n");
			builder.append(currentVersion).append("--->").append(version[1]);
			downloadButton.setText(R.string.torneren_show_detail);
			titleView.setText(R.string.setting_version_device_update);
			iconView.setImageResource(R.mipmap.icon_device_connect_signal);
		}
		versionView.setText(builder.toString());
		sizeView.setText(FormatUtil.formatSizeMb(updateInfo.getSize()));
		infoView.setText(updateInfo.getDesc());

		// The download button holds the entity and the type under two keyed tags, while the cancel
		// button's plain tag holds only the type.
		downloadButton.setTag(R.id.tag_first, entity);
		downloadButton.setTag(R.id.tag_second, updateType);
		cancelButton.setTag(updateType);
	}

	public void setButtonListeners(View.OnClickListener onClickListener) {
		downloadButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
	}

}
