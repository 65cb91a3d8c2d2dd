/*
 * Bottom-anchored share sheet for one Social post: bindSocial fills a preview, and tapping a share
 * target stores it in shareMedia and closes the sheet. Outside offline mode a ConfirmDialog asks
 * first; after that, startShare either calls ShareHelper at once or, when DeviceConnector reports
 * a connected device, asks it to switch to network and polls through the handler every second
 * while a loading dialog stays open. bindSocial uses views looked up in onCreate, which Dialog
 * runs on the first show(), so it must be called after show().
 */
package com.torneren.V3.social.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.DeviceConnector;
import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.share.ShareHelper;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.social.model.SocialCover;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.DeviceInfoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.util.CCGlobal;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocialShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Message code for the one-second network check; the handler ignores any other code.
     */
    private static final int SHARE_CHECK_WHAT = 0x2000;
    private TextView wechatButton, wechatCircleButton, qqButton;
    private Social social;
    private ConfirmDialog confirmDialog;
    private ConfirmLoadingDialog loadingDialog;
    /**
     * Holds the target chosen in share() until doShare runs, which can be after a confirm click or
     * after several handler polls.
     */
    private SHARE_MEDIA shareMedia;
    private Context context;

    private DeviceConnector shareStateManager;

    public SocialShareDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public SocialShareDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private TextView titleView;
    private TextView introView;
    private ImageView thumbView;
    private ImageView videoTypeView;

    /**
     * A null social is stored but leaves the preview views unchanged; with no cover the thumbnail
     * keeps whatever image it already had.
     */
    public void bindSocial(Social social) {
        this.social = social;
        if (social != null) {
            findViewById(R.id.share_info_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.share_divider).setVisibility(View.VISIBLE);
            titleView.setText(social.getTitle());
            introView.setText(social.getContent());
            SocialCover cover = social.getCover();
            if (cover != null) {
                ImageLoader.getInstance().displayImage(cover.getUrl(), thumbView, ImageOptionsUtils.getPhotoOptions());
            }
            // category 2 is a video post
            if (social.getCategory() == 2) {
                videoTypeView.setVisibility(View.VISIBLE);
            } else {
                videoTypeView.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.view_custom_share_window);

        wechatButton = (TextView) findViewById(R.id.wechat);
        wechatCircleButton = (TextView) findViewById(R.id.wechat_circle);
        qqButton = (TextView) findViewById(R.id.qq);

        wechatButton.setOnClickListener(this);
        wechatCircleButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        findViewById(R.id.share_cancel_view).setOnClickListener(this);
        findViewById(R.id.community).setVisibility(View.GONE);

        thumbView = (ImageView) findViewById(R.id.share_thumb);
        titleView = (TextView) findViewById(R.id.share_title);
        introView = (TextView) findViewById(R.id.shre_intro);
        videoTypeView = (ImageView) findViewById(R.id.share_type_video);

        // Stretches the window to the full screen width and anchors it at the bottom;
        // onWindowAttributesChanged applies the changed width.
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = DeviceInfoUtils.getScreenWidth(getContext());
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mWindow.setWindowAnimations(R.style.style_bottom_window_animation);
        onWindowAttributesChanged(lp);

        shareStateManager = DeviceConnector.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat:
                share(SHARE_MEDIA.WEIXIN, v);
                break;
            case R.id.wechat_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE, v);
                break;
            case R.id.qq:
                share(SHARE_MEDIA.QQ, v);
                break;
            case R.id.share_cancel_view:
                dismiss();
                break;
        }
        // Every click closes the sheet, share targets included; the confirm and loading dialogs
        // are separate windows built from context, so they still show.
        dismiss();
    }

    private void share(SHARE_MEDIA share_media, View v) {
        shareMedia = share_media;
        if (CCGlobal.isOffLineMode) {
            //离线模式，不切换到网络，直接开始分享
            startShare();
        } else {
            // Not in offline mode: sharing waits for the user to confirm, and only the confirm
            // button goes on to startShare.
            showNetworkErrorDialog();
        }
    }

    private void showNetworkErrorDialog() {
        confirmDialog = new ConfirmDialog(context);
        confirmDialog.show();
        confirmDialog.setCancelable(true);
        confirmDialog.setMessage(R.string.file_share_netwrok_unavailable);
        confirmDialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                startShare();
            }
        });
        confirmDialog.setCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    private void startShare() {
        // With a connected device and offline mode off, the network switch takes time, so sharing
        // is deferred to the handler poll; otherwise ShareHelper runs at once.
        if (shareStateManager.isDeviceConnected() && !CCGlobal.isOffLineMode) {
            shareStateManager.switchToNetwork();
            showLoadingDialog();
            // The first check runs one second later; the handler reschedules itself until the
            // network is available or the loading dialog closes.
            handler.sendEmptyMessageDelayed(SHARE_CHECK_WHAT, 1000);
        } else {
            doShare();
        }
    }

    private void showLoadingDialog() {
        loadingDialog = new ConfirmLoadingDialog(context);
        loadingDialog.show();
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(R.string.wifi_change_device_to_net);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void doShare() {
        // Closes the loading dialog when the polling path opened it and does nothing otherwise, so
        // both paths can end here.
        dismissLoadingDialog();
        ShareHelper.share(context, social, shareMedia);
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the dialog, where the dialogs can be touched safely.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_CHECK_WHAT:
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        // The loading dialog was cancelled or dismissed: stop polling, do not share.
                        break;
                    }
                    if (shareStateManager.isNetworkAvailable(context)) {
                        //打开网络
                        doShare();
                    } else {
                        // Keeps polling until isNetworkAvailable returns true or the loading
                        // dialog is closed; only on the former does doShare run.
                        handler.sendEmptyMessageDelayed(SHARE_CHECK_WHAT, 1000);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
