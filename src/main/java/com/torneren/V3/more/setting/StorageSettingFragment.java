/*
 * Shows how full the device's storage card and the phone's storage are, the device's warn and won
 * file sizes, and the size of the app's cache, and offers formatting the card and clearing the
 * cache. Card figures come from the shared CCGlobal.device and are redrawn by updateStorageInfo
 * whenever a capacity report (41003), a status reply (41069) or a format reply (40992) arrives.
 * Formatting goes through a confirm dialog, sends command 40991 and keeps a non-cancelable loading
 * dialog up until the 40992 reply. Cache sizing and cache clearing each run in an AsyncTask, and
 * starting one first cancels a still-running task of the same kind.
 */
package com.torneren.V3.more.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.media.down.DownloadManager;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenSettingItemView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

public class StorageSettingFragment extends SettingItemFragment {
    private static final String FRAGMENT_NAME = "SettingStorageFragment";

    private TextView sdStorageText;
    private ProgressBar sdStorageProgress;
    private TextView phoneStorageText;
    private ProgressBar phoneStorageProgress;
    private TornerenSettingItemView warnFileSizeItem;
    private TornerenSettingItemView wonFileSizeItem;
    private TornerenSettingItemView cacheItemView;

    private ConfirmDialog formatConfirmDialog;
    private ConfirmLoadingDialog loadingDialog;

    private CacheSizeTask cacheSizeTask;
    private ClearCacheTask cacheClearTask;
    private DownloadManager downloadManager;

    public static StorageSettingFragment newInstance() {
        return new StorageSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_storage, container, false);
        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        headView.setLeftClickListener(this);
        sdStorageText = ViewUtil.findView(view, R.id.sd_storage_text);
        sdStorageProgress = ViewUtil.findView(view, R.id.sd_storage_progressBar);
        phoneStorageText = ViewUtil.findView(view, R.id.phone_storage_text);
        phoneStorageProgress = ViewUtil.findView(view, R.id.phone_storage_progressBar);
        // The bar works in kilobytes so that byte counts fit an int. For example, a 64 GB phone
        // has 68,719,476,736 bytes, which is above Integer.MAX_VALUE, but only 67,108,864 KB. The
        // progress set in refresh() uses the same unit.
        phoneStorageProgress.setMax((int) (CommonUtil.getTotalStorageBytes() / 1024));
        ViewUtil.setClickListener(view, R.id.setting_storage_format_item, this);

        warnFileSizeItem = ViewUtil.findView(view, R.id.warn_file_size);
        wonFileSizeItem = ViewUtil.findView(view, R.id.won_file_size);

        cacheItemView = ViewUtil.findView(view, R.id.cache_item_view);
        cacheItemView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed by the format dialog, which reads the download state both when it opens and again
        // at confirm time.
        downloadManager = DownloadManager.getInstance();
    }

    @Override
    protected void refresh() {
        // Passing true blanks the card figures to zero when no device is connected, so values from
        // an earlier connection are not left on screen.
        updateStorageInfo(true);
        phoneStorageText.setText(getString(R.string.setting_storage_phone_total,
                CommonUtil.getUsedStorageText(getContext()), CommonUtil.getTotalStorageText(getContext())));
        phoneStorageProgress.setProgress((int) (CommonUtil.getUsedStorageBytes() / 1024));

        refreshCacheSize();
    }

    /**
     * With a device connected, the card bar shows used space as total minus remain; for example,
     * total 32 and remain 12 give progress 20 of max 32. Without a connection the views are reset
     * to zero only when clearBeforeLoading is true. Reply handlers pass false and keep what is
     * shown.
     */
    private void updateStorageInfo(boolean clearBeforeLoading) {
        if (CCGlobal.isDeviceConnect()) {
            long totalSize = CCGlobal.device.getTotal();
            long remainSize = CCGlobal.device.getRemain();
            long warnSize = CCGlobal.device.getWarnSize();
            long wonSize = CCGlobal.device.getWonSize();
            sdStorageText.setText(getString(R.string.setting_storage_sd_total,
                    FormatUtil.formatSizeGb(totalSize - remainSize),
                    FormatUtil.formatSizeGb(totalSize)));
            sdStorageProgress.setMax((int) totalSize);
            sdStorageProgress.setProgress((int) (totalSize - remainSize));

            warnFileSizeItem.setSettingItemValue(FormatUtil.formatSizeGb(warnSize));
            wonFileSizeItem.setSettingItemValue(FormatUtil.formatSizeGb(wonSize));
        } else if (clearBeforeLoading) {
            sdStorageText.setText(getString(R.string.setting_storage_sd_total, "0GB", "0GB"));
            sdStorageProgress.setMax(100);
            sdStorageProgress.setProgress(0);

            warnFileSizeItem.setSettingItemValue("0MB");
            wonFileSizeItem.setSettingItemValue("0MB");
        }
    }

    /**
     * Refreshes the cache file's size.
     */
    private void refreshCacheSize() {
        cancelTask(cacheSizeTask);
        // A fresh task is created each time because an AsyncTask instance can be executed only
        // once.
        cacheSizeTask = new CacheSizeTask();
        AsyncTaskUtils.execute(cacheSizeTask);
    }

    /**
     * Cancels a asyncTask.
     * @param task the task to cancel.
     */
    private void cancelTask(AsyncTask<?, ?, ?> task) {
        // Only a RUNNING task is cancelled; a null, pending or finished task is left as is. A
        // cancelled AsyncTask does not reach onPostExecute, so a superseded result never updates
        // the view.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            return;
        }

        task.cancel(true);
    }

    /**
     * Clears the cached files.
     */
   private void clearCache() {
        cancelTask(cacheClearTask);
        cacheClearTask = new ClearCacheTask();
        AsyncTaskUtils.execute(cacheClearTask);
    }

    @Override
    protected String getPageName() {
        return FRAGMENT_NAME;
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                showPage(MoreSettingActivity.PAGE_MAIN);
                break;
            case R.id.setting_storage_format_item:
                // Formatting is offered only when CCGlobal.checkDeviceStatus() passes.
                if (CCGlobal.checkDeviceStatus()) {
                    showFormatDialog();
                }
                break;
            case R.id.cache_item_view:
                // Clearing the cache starts at once, with no confirm step.
                clearCache();
                break;
            default:
                break;

        }
    }

    private void showFormatDialog() {
        if (formatConfirmDialog == null) {
            formatConfirmDialog = new ConfirmDialog(getActivity());
        }
        // The message is chosen from the download state when the dialog opens. The listeners are
        // replaced each time, so the reused dialog acts on the current state.
        boolean downloading = downloadManager.isDownloading();
        formatConfirmDialog.show();
        formatConfirmDialog.setContentResId(downloading ? R.string.setting_sure_format_by_downloading
                : R.string.setting_sure_format_card);
        formatConfirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatConfirmDialog.dismiss();
                // The download state is checked again at confirm time, and all downloads are
                // cancelled before the format command is sent.
                if (downloadManager.isDownloading()) {
                    downloadManager.cancelAll();
                }

                showLoading(R.string.formating_device);
                CCGlobal.sendIOCtrlMsgToDevs(40991, 1L);
            }
        });
        formatConfirmDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatConfirmDialog.dismiss();
            }
        });
    }

    private void showLoading(int resId) {
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(getActivity());
        }
        // Because the dialog is not cancelable, it stays up until hideLoading() runs on the format
        // reply or after the cache is cleared.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setMessageResId(resId);
    }

    private void hideLoading() {
        // Does nothing when the dialog was never created or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        int type = msg.getIOCTRLType();
        // Replies are ignored while the page is hidden or no device is known.
        if (!userVisible || CCGlobal.device == null) {
            return;
        }

        switch (type) {
            case 41069:
                // For this reply, 1 means OK. On any other value, total and remain are zeroed so
                // the card shows 0GB of 0GB.
                boolean ok = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData()).value == 1;
                if (!ok) {
                    CCGlobal.device.setRemain(0);
                    CCGlobal.device.setTotal(0);
                    updateStorageInfo(false);
                }
                break;
            case 41003:
                // The capacity report is saved into CCGlobal first, and updateStorageInfo then
                // reads it back from the device object.
                CCGlobal.saveTFCardStates(new UNIOCtrlDefs.AW_cdr_tf_capacity(msg.getData()));
                updateStorageInfo(false);
                break;
            case 40992:
                int result = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData()).value;
                // The loading dialog closes for any result, but only 0 updates the figures; a
                // failure shows no message.
                hideLoading();
                if (result == 0) {
                    onFormatFinished();
                }
                break;
            default:
                break;
        }
    }

    private void onFormatFinished() {
        // Marks the whole card as free (remain equals total), so the used bar drops to zero at
        // once without waiting for a new capacity report.
        CCGlobal.device.setRemain(CCGlobal.device.getTotal());
        updateStorageInfo(false);
    }

    private class CacheSizeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return computeCacheSize(params);
        }

        @Override
        protected void onPostExecute(String size) {
            onCacheSizeLoaded(size);
        }

        protected String computeCacheSize(Void... params) {
            // Runs on a worker thread and passes the current download state to CacheUtils.
            return CacheUtils.getCacheSize(DownloadManager.getInstance().isDownloading());
        }

        protected void onCacheSizeLoaded(String size) {
            super.onPostExecute(size);
            // An empty result, or a view that is gone, leaves the shown value unchanged.
            if (!StringUtils.isEmpty(size) && cacheItemView != null) {
                cacheItemView.setSettingItemValue(size);
            }
        }
    }

    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the loading dialog is up while
            // files are deleted.
            showLoading(R.string.setting_storage_clear_cache);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return clearCacheFiles(params);
        }

        @Override
        protected void onPostExecute(Void unused) {
            onCacheCleared(unused);
        }

        protected Void clearCacheFiles(Void... params) {
            CacheUtils.clearCache(DownloadManager.getInstance().isDownloading());
            return null;
        }

        protected void onCacheCleared(Void unused) {
            super.onPostExecute(unused);
            // After deletion the size is measured again, the loading dialog closes and the success
            // toast is shown. The background step returns no result, so there is nothing to check
            // before the toast.
            refreshCacheSize();
            hideLoading();
            TopToast.showMessageRes(R.string.setting_storage_clear_cache_success, true);
        }
    }
}
