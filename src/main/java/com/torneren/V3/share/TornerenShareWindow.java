/*
 * A bottom popup that shares one image through the Umeng ShareAction, or a video through an
 * explicit ACTION_SEND intent sent to a resolved activity. Callers first call setShareFile,
 * setShareFiles or setVideoShareTargets, which set shareType, files or shareImage, and the button
 * tags that performShare reads later. A platform click passes through checkShareAvailable and
 * shareTo into connectDeviceThenShare, going through a confirm dialog when offline mode is off. If
 * a device is connected and offline mode is off, it calls switchToNetwork, shows a cancellable
 * loading dialog and polls once a second before sharing. Otherwise it shares at once. Community
 * clicks are handed to ShareCallback.onShare instead of being sent directly.
 */
package com.torneren.V3.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torneren.V3.DeviceConnector;
import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.model.X1File;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.util.CCGlobal;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public class TornerenShareWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * The message code for the network poll, sent and removed only through pollHandler.
	 */
	private static final int MSG_POLL_DEVICE = 8192;
	private ShareCallback callback;
	private Context context;

	private TextView wechatButton;

	private TextView wechatCircleButton;

	private TextView qqButton;

	/**
	 * Only the community click sets this; each setter clears it, and performShare uses it to pick
	 * callback delegation over a direct share.
	 */
	private boolean fromCommunity = false;
	private ConfirmDialog confirmDialog;
	private ConfirmLoadingDialog loadingDialog;
	private DeviceConnector deviceConnector;
	/**
	 * shareMedia and shareView are stored by shareTo because performShare may run later, from the
	 * poll, after the click has returned.
	 */
	private SHARE_MEDIA shareMedia;
	private UMImage shareImage;
	private List<X1File> files;
	private SHARE_TYPE shareType = SHARE_TYPE.TYPE_IMAGE;
	private View shareView;

	/**
	 * 轮询设备连接状态
	 */
	private Handler pollHandler = new Handler() {
		// There is no retry cap. The message re-posts itself every 1000 ms until
		// isNetworkAvailable returns true, then performShare runs once. Cancelling the loading
		// dialog stops it.
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built with no explicit Looper, so it and the performShare it triggers
			// run on the looper of the thread that constructed this window.
			switch (msg.what) {
			case MSG_POLL_DEVICE:
				if (deviceConnector.isNetworkAvailable(context)) {
					performShare();
				} else {
					pollHandler.sendEmptyMessageDelayed(MSG_POLL_DEVICE, 1000);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each outcome shows a toast naming the platform; a platform that getPlatformName does not
	 * know gives an empty name.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		/**
		 * 分享成功的回调
		 * 
		 * @param platform 平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			String platformName = getPlatformName(platform);
			TopToast.showMessage(context
					.getString(R.string.toast_file_share_success, platformName),
					true);
		}

		/**
		 * 分享失败的回调
		 * 
		 * @param platform 平台类型
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			String platformName = getPlatformName(platform);
			TopToast.showMessage(context
					.getString(R.string.toast_file_share_fail, platformName),
					false);
		}

		/**
		 * 分享取消的回调
		 * 
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			String platformName = getPlatformName(platform);
			TopToast.showMessage(context
					.getString(R.string.toast_file_share_cancel, platformName),
					false);
		}

	};

	/**
	 * The DeviceConnector singleton is fetched before initView, so every later network check goes
	 * through it.
	 */
	public TornerenShareWindow(Context context) {
		super(context);
		this.context = context;
		deviceConnector = DeviceConnector.getInstance();

		initView(context);

	}

	private void initView(Context context) {

		// This local inflated view is the popup content; the shareView field is separate and is
		// set to the clicked button by shareTo.
		View shareView = LayoutInflater.from(context).inflate(
				R.layout.view_custom_share_window, null);

		wechatButton = ViewUtil.findView(shareView, R.id.wechat);
		wechatCircleButton = ViewUtil.findView(shareView, R.id.wechat_circle);
		qqButton = ViewUtil.findView(shareView, R.id.qq);

		wechatButton.setOnClickListener(this);
		wechatCircleButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);

		setContentView(shareView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// An empty ColorDrawable background together with outside-touchable lets a touch outside
		// the popup dismiss it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable());
		setTouchable(true);
		setOutsideTouchable(true);

		setAnimationStyle(R.style.style_bottom_window_animation);
		ViewUtil.setClickListener(shareView, R.id.share_cancel_view, this);
		ViewUtil.setClickListener(shareView, R.id.community, this);
	}

	/**
	 * Only activity names equal to shareActivities[0] (WeChat button) or [2] (QQ button) are
	 * bound. Each bound button gets the ResolveInfo, path and MIME type as tags for performShare.
	 * A button with no match keeps whatever tags it had, and Moments is hidden for video.
	 */
	public void setVideoShareTargets(Context context,
			List<ResolveInfo> targets, String filePath, String mimeType) {
		for (ResolveInfo targetInfo : targets) {

			String activity = targetInfo.activityInfo.name;
			if (activity.equals(ShareHelper.shareActivities[0])) {
				wechatButton.setTag(R.id.tag_first, targetInfo);
				wechatButton.setTag(R.id.tag_second, filePath);
				wechatButton.setTag(R.id.tag_third, mimeType);
			} else if (activity.equals(ShareHelper.shareActivities[2])) {
				qqButton.setTag(R.id.tag_first, targetInfo);
				qqButton.setTag(R.id.tag_second, filePath);
				qqButton.setTag(R.id.tag_third, mimeType);
			}
		}

		this.context = context;
		wechatCircleButton.setVisibility(View.GONE);
		shareType = SHARE_TYPE.TYPE_VIDEO;
		fromCommunity = false;
	}

	public void setShareFile(Context context, X1File shareFile) {
		shareImage = new UMImage(context, BitmapFactory.decodeFile(shareFile
				.getLocation()));
		this.context = context;
		wechatCircleButton.setVisibility(View.VISIBLE);
		shareType = SHARE_TYPE.TYPE_IMAGE;
		files = ListFactory.newArrayList();
		files.add(shareFile);

		// A progress dialog with the processing message is put into Umeng's static Config.dialog
		// field, replacing any dialog set by an earlier call.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context
				.getString(R.string.file_share_processing));
		Config.dialog = progressDialog;
		fromCommunity = false;
	}

	/**
	 * An empty list shows a toast and dismisses. A single file takes the image path with a decoded
	 * bitmap. Two or more only fill files, so the platform buttons are blocked by
	 * checkShareAvailable and only community sharing can go ahead.
	 */
	public void setShareFiles(Context context, List<X1File> shareFiles) {
		if (CommonUtil.isListEmpty(shareFiles)) {
			TopToast.showMessageRes(R.string.toast_file_share_list_empty, false);
			this.dismiss();
		} else if (shareFiles.size() == 1) {
			setShareFile(context, shareFiles.get(0));
		} else {
			this.context = context;
			files = ListFactory.newArrayList();
			files.addAll(shareFiles);
			wechatCircleButton.setVisibility(View.VISIBLE);
			shareType = SHARE_TYPE.TYPE_IMAGE;
		}
		fromCommunity = false;
	}

	public void setShareCallback(ShareCallback shareCallback) {
		callback = shareCallback;
	}

	@Override
	public void onClick(View v) {
		// Every branch falls through to the final dismiss, so the popup closes on any click while
		// dialogs and polling it started carry on.
		switch (v.getId()) {
		case R.id.wechat:
			if (checkShareAvailable(SHARE_MEDIA.WEIXIN)) {
				shareTo(SHARE_MEDIA.WEIXIN, v);
			}
			break;
		case R.id.wechat_circle:
			if (checkShareAvailable(SHARE_MEDIA.WEIXIN_CIRCLE)) {
				shareTo(SHARE_MEDIA.WEIXIN_CIRCLE, v);
			}
			break;
		case R.id.qq:
			if (checkShareAvailable(SHARE_MEDIA.QQ)) {
				shareTo(SHARE_MEDIA.QQ, v);
			}
			break;
		case R.id.community:
			fromCommunity = true;
			// Community follows the same network rule as shareTo, but does not call onBeforeShare.
			if (CCGlobal.isOffLineMode) {
				connectDeviceThenShare();
			} else {
				showNetworkUnavailableDialog();
			}
			break;
		case R.id.share_cancel_view:
			this.dismiss();
			break;
		default:
			break;
		}
		this.dismiss();
	}

	private boolean checkShareAvailable(SHARE_MEDIA platform) {
		boolean shareable = true;
		// With three image files, files.size() is 3, so a WeChat click shows the overflow toast
		// and returns false. Video mode never reads files.
		if (shareType == SHARE_TYPE.TYPE_IMAGE && files.size() > 1) {
			String shareName = getPlatformName(platform);
			TopToast.showMessage(
					context.getString(
							R.string.toast_file_share_list_overflow_perform,
							shareName), false);
			shareable = false;
		}
		return shareable;
	}

	private void shareTo(SHARE_MEDIA platform, View v) {
		shareMedia = platform;
		shareView = v;
		// onBeforeShare runs before any dialog or network switch, including when sharing later
		// stops at the confirm dialog.
		if (callback != null) {
			callback.onBeforeShare();
		}
		if (CCGlobal.isOffLineMode) {
			connectDeviceThenShare();
		} else {
			showNetworkUnavailableDialog();
		}
	}

	/**
	 * Confirm goes on to connectDeviceThenShare; cancel only closes the dialog, so nothing is
	 * shared.
	 */
	private void showNetworkUnavailableDialog() {
		confirmDialog = new ConfirmDialog(context);
		confirmDialog.show();
		confirmDialog.setCancelable(true);
		confirmDialog.setContentResId(R.string.file_share_netwrok_unavailable);
		confirmDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				connectDeviceThenShare();
			}
		});
		confirmDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}

	private void connectDeviceThenShare() {
		// The network switch and polling happen only when a device is connected and offline mode
		// is off; every other case shares immediately.
		if (deviceConnector.isDeviceConnected() && !CCGlobal.isOffLineMode) {
			deviceConnector.switchToNetwork();
			// Removing pending polls and any old loading dialog first keeps exactly one poll chain
			// and one visible loading dialog after repeated clicks.
			pollHandler.removeMessages(MSG_POLL_DEVICE);
			dismissLoadingDialog();
			showLoadingDialog();
			pollHandler.sendEmptyMessageDelayed(MSG_POLL_DEVICE, 1000);
		} else {
			performShare();
		}
	}

	private void performShare() {
		// The loading dialog is closed first, whether this runs straight from a click or at the
		// end of the poll.
		dismissLoadingDialog();

		if (fromCommunity) {
			if (callback != null) {
				callback.onShare(shareType);
			}
		} else {
			// The image branch needs shareImage, which only setShareFile sets; with several files
			// and no earlier single file, nothing is sent.
			if (shareType == SHARE_TYPE.TYPE_IMAGE && shareMedia != null
					&& shareImage != null) {
				// The ShareAction constructor takes an Activity, so context must be an Activity
				// here or this cast throws.
				new ShareAction((Activity) context).setPlatform(shareMedia)
						.setCallback(shareListener).withMedia(shareImage)
						.share();
			}

			if (shareType == SHARE_TYPE.TYPE_VIDEO && shareView != null) {
				// The tags read here were placed on the clicked button by setVideoShareTargets;
				// without a target or path, no intent is sent.
				ResolveInfo selectedTarget = (ResolveInfo) shareView
						.getTag(R.id.tag_first);
				String filePath = (String) shareView.getTag(R.id.tag_second);
				String mimeType = (String) shareView.getTag(R.id.tag_third);

				if (selectedTarget != null && !StringUtils.isEmpty(filePath)) {
					Uri uri = ShareEntityBuilder.toUri(context, filePath);
					Intent shareIntent = new Intent(Intent.ACTION_SEND);

					shareIntent.setComponent(new ComponentName(
							selectedTarget.activityInfo.packageName,
							selectedTarget.activityInfo.name));
					shareIntent.setType(mimeType);

					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
					// Activity.
					shareIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION);

					context.startActivity(shareIntent);

				}
			}
		}
	}

	private void showLoadingDialog() {
		loadingDialog = new ConfirmLoadingDialog(context);
		loadingDialog.show();
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Cancelling the loading dialog stops the poll, so the pending share never runs.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pollHandler.removeMessages(MSG_POLL_DEVICE);
			}
		});
		loadingDialog.setMessageResId(R.string.wifi_change_device_to_net);
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Platforms outside the three handled cases give an empty string.
	 */
	private String getPlatformName(SHARE_MEDIA platform) {
		String shareName = "";
		switch (platform) {
		case WEIXIN:
			shareName = context.getString(R.string.share_to_weixin);
			break;

		case WEIXIN_CIRCLE:
			shareName = context.getString(R.string.share_to_weixin_cricle);
			break;

		case QQ:
			shareName = context.getString(R.string.share_to_QQ);
			break;

		default:
			break;
		}
		return shareName;
	}

	/**
	 * onBeforeShare is called by shareTo for the platform buttons. onShare is called only for
	 * community shares, after any network switch has finished.
	 */
	public interface ShareCallback {
		void onShare(SHARE_TYPE type);

		void onBeforeShare();

	}

	public enum SHARE_TYPE {
		TYPE_IMAGE, TYPE_VIDEO
	}
}
