/*
 * Asks the device for packet data and collects its replies. It then drives the download page
 * through PacketDownloader's progress callbacks. onActivityCreated sends IO message 41118, and
 * each reply of type 41119 is added to PacketBuffer. When the last chunk arrives, the fragment
 * registers itself as the callback and parses the buffer, which reports through onTotal,
 * onProgress, onError and onComplete. A total of zero or less instead shows an empty state and
 * sets PacketActivity.finishWithResult. After completion, the button leads to the upload page once
 * a network connection exists, which the handler checks once a second.
 */
package com.torneren.V3.route.packet;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.R;
import com.torneren.V3.WifiHelper;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.provider.dao.FacturerVersionDao;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.route.download.PacketBuffer;
import com.torneren.V3.route.download.PacketDownloader;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.NetworkUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

/**
 * 下载文件
 */
public class PacketDownloadFragment extends PacketFragmentBase implements View.OnClickListener,
        PacketProgressListener {
    /**
     * Handler step that checks connectivity and re-posts itself until it connects or the limit is
     * reached.
     */
    private static final int MSG_WAIT_WIFI = 0x00064;

    /**
     * Handler step that closes the loading dialog and asks the host to open the upload page.
     */
    private static final int MSG_START_DOWNLOAD = 0x000C8;

    /**
     * Handler step for a device reply that has no data.
     */
    private static final int MSG_EMPTY = 0x0012C;

    /**
     * The first check runs 1 s after posting, and each miss re-posts after 1 s. The check at about
     * 16 s finds retryCount already at 15 and gives up, so at most 16 checks are made.
     */
    private static final int MAX_WIFI_WAIT = 15;

    /**
     * Reset on success, on giving up, on detach and when the page is hidden.
     */
    private int retryCount = 0;

    private ConfirmDialog confirmDialog;
    private ConfirmLoadingDialog loadingDialog;

    /**
     * Runs the delayed steps. onDetach removes all pending messages, so no step runs after detach.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WAIT_WIFI:
                    if (NetworkUtils.isNetworkConnected(getContext())) {
                        retryCount = 0;
                        // Once connected, it waits one more second before opening the upload page.
                        handler.sendEmptyMessageDelayed(MSG_START_DOWNLOAD, 1000);
                    } else {
                        if (retryCount < MAX_WIFI_WAIT) {
                            retryCount++;
                            handler.sendEmptyMessageDelayed(MSG_WAIT_WIFI, 1000);
                        } else {
                            retryCount = 0;
                            dismissLoadingDialog();
                            // On giving up, the loading dialog closes and the upload page is not
                            // opened.
                            TopToast.showMessageRes(R.string.wifi_change_to_net_fail, false);
                        }
                    }
                    break;
                case MSG_START_DOWNLOAD:
                    dismissLoadingDialog();
                    showPacketList();
                    break;
                case MSG_EMPTY:
                    // Lets back and exit in PacketActivity close without confirmation and return
                    // RESULT_OK.
                    PacketActivity.finishWithResult = true;
                    showError(R.string.packet_down_load_empty);
                    updateSyncTag();
                    stopAnim();
                    break;
                default:
                    break;
            }
        }
    };

    public static PacketDownloadFragment newInstance() {
        return new PacketDownloadFragment();
    }

    @Override
    protected void setupHead(TornerenHeadView headView) {
        headView.setCenterStr(R.string.packet_down_load_title);
        headView.setLeftClickListener(this);
    }

    @Override
    protected void setupTips(TextView tipsView) {
        tipsView.setText(R.string.packet_down_load_tips);
    }

    @Override
    protected AnimationDrawable setupAnimation(ImageView imageView) {
        imageView.setImageResource(R.drawable.anim_packet_down_load);
        return (AnimationDrawable) imageView.getDrawable();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startAnim();
        CCGlobal.sendIOCtrlMsgToDevs(41118, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Clears the downloader's earlier downloads so each attach starts empty. The super call
        // also takes the host listener or throws.
        PacketDownloader.getInstance().clearDownloads();
    }

    @Override
    public void onDetach() {
        // Stops downloader callbacks and pending handler steps from reaching a detached fragment.
        PacketDownloader.getInstance().setCallback(null);
        // Passing null removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null);
        retryCount = 0;
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the counter is reset; messages already queued still run.
        if (isAdded() && !isVisibleToUser) {
            retryCount = 0;
        }
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        // Every other message type is ignored.
        if (msg.getIOCTRLType() != 41119) {
            return;
        }
        UNIOCtrlDefs.Aw_mutil_packet packet = new UNIOCtrlDefs.Aw_mutil_packet(msg.getData());
        // Each chunk is appended, including one whose total is zero or less.
        PacketBuffer.appendPacket(packet);
        // A total of zero or less means there is no data, and the empty state is posted 200 ms
        // later.
        if (packet.total <= 0) {
            handler.sendEmptyMessageDelayed(MSG_EMPTY, 200);
        } else if (packet.offset + packet.length >= packet.total) {
            // The callback is set before parsing so that the parse events reach this page.
            PacketDownloader.getInstance().setCallback(this);
            PacketBuffer.parseBuffer();
        }
    }

    @Override
    public void onTotal(int total) {
        setTipsText(R.string.packet_down_load_tips);
        // The bar's maximum becomes the total, and the base class shows progress as current/total.
        showProgressBar(total);
    }

    @Override
    public void onProgress(int progress) {
        updateProgress(progress);
    }

    @Override
    public void onError(String msg) {
        setTipsText(R.string.packet_down_load_error);
        setErrorText(msg);
        // The retry button gets a false tag, which onClick reads as a retry.
        showRetryButton(this);
        stopAnim();
    }

    @Override
    public void onComplete(int total) {
        updateProgress(total);
        setTipsText(R.string.packet_down_load_complete);
        // showButton gives a true tag, so a click goes to startDownload.
        showButton(this, R.string.packet_down_load_complete_up);
        setErrorTextRes(R.string.packet_async_down_success_tips);
        stopAnim();
        LogUtil.error("2222222222222222222222222");
    }

    @Override
    protected String getPageName() {
        return "DownPacketFragment";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                if (listener != null) {
                    listener.onBackClicked();
                }
                break;
            case R.id.packet_complete_btn:
                // The Boolean tag set by showButton (true) or showRetryButton (false) tells
                // completion apart from retry.
                if ((boolean) v.getTag()) {
                    startDownload();
                } else {
                    // Retry asks the device again only if it is reachable. Otherwise the host
                    // handles it through onExitRequested.
                    if (CCGlobal.checkDeviceStatus()) {
                        hideButton();
                        setTipsText(R.string.packet_down_load_tips);
                        setErrorText("");
                        // Sends the same message again, and the replies start the
                        // collect-and-parse path anew.
                        CCGlobal.sendIOCtrlMsgToDevs(41118, 0);
                        startAnim();
                    } else {
                        if (listener != null) {
                            listener.onExitRequested();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void startDownload() {
        WifiHelper wifiHelper = WifiHelper.getInstance();
        // In Wi-Fi AP mode, as CCGlobal reports it, the user must first agree to drop Wi-Fi before
        // the network wait begins.
        if (CCGlobal.isWifiApMode()) {
            showNetworkDialog(wifiHelper);
        } else if (NetworkUtils.isNetworkConnected(getContext())) {
            // Already connected, so it goes on to the upload page after one second.
            handler.sendEmptyMessageDelayed(MSG_START_DOWNLOAD, 1000);
        } else {
            showLoadingDialog(R.string.wifi_change_device_to_net);
            handler.sendEmptyMessageDelayed(MSG_WAIT_WIFI, 1000);
        }
    }

    private void showNetworkDialog(final WifiHelper wifiHelper) {
        // No dialog is shown when the host is gone or closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
        }
        confirmDialog.show();
        // The dialog can be cancelled, which leaves the page as it is.
        confirmDialog.setCancelable(true);
        confirmDialog.setContentResId(R.string.packet_async_network_tips);
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showLoadingDialog(R.string.wifi_change_device_to_net);
                wifiHelper.disconnectWifi();
                handler.sendEmptyMessageDelayed(MSG_WAIT_WIFI, 1000);
            }
        });
    }

    private void showLoadingDialog(@StringRes int resId) {
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(getActivity());
        }
        loadingDialog.show();
        // The user cannot dismiss it; only the handler closes it, on success or on giving up.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessageResId(resId);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showPacketList() {
        if (listener != null) {
            listener.showUploadPage();
        }
    }

    /**
     * Saves the current valid data index as the last sync tag on the record found by the device's
     * VSN. If no record is found, nothing is saved.
     */
    private void updateSyncTag() {
        FacturerVersionDao dao = new FacturerVersionDao(getContext());
        FacturerVersionEntity entity = dao.findByVsn(DeviceInfoStore.getVsnCode(getContext()));
        if (entity != null) {
            entity.setLastSyncTag(DeviceInfoStore.getValidDataIndex(getContext()));
            dao.saveByModel(entity);
        }
    }
}
