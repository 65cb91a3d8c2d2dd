/*
 * Uploads locally recorded device packet files to the device's host server from one background
 * task. A run checks the packet folder and the database and drops entries whose files are gone. It
 * then resolves the host address, from the local device record or a device API call, and asks the
 * server which file hashes it still needs. Files the server does not need are deleted, and the
 * needed ones are uploaded one by one under a shared group id, with retries for each file.
 * Progress, completion and errors go to the single registered listener on the task's thread, and
 * cancelUpload resets currentIndex and uploadTask so startUpload can begin a new run.
 */
package com.torneren.V3.route.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.R;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.DeviceEntity;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.more.setting.CacheUtils;
import com.torneren.V3.obd.api.DeviceApi;
import com.torneren.V3.provider.dao.DevicePacketDao;
import com.torneren.V3.provider.dao.DevicesDao;
import com.torneren.V3.provider.dao.FacturerVersionDao;
import com.torneren.V3.provider.dao.entity.DevicePacketEntity;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.route.DeviceSync;
import com.torneren.V3.route.packet.PacketProgressListener;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.Md5Util;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PacketUploader {
    /**
     * 上传失败重试次数
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PacketUploader instance;
    public static boolean uploading = false;
    private PacketProgressListener listener;
    /**
     * Non-null while a run's task exists; startUpload creates a task only when this is null, and
     * cancelUpload clears it.
     */
    private UploadTask uploadTask;
    private DevicePacketDao packetDao;
    private int retryCount = 0;
    /**
     * Packets the server reported as still needed, sent in list order by index.
     */
    private List<DevicePacketEntity> pendingPackets;
    /**
     * -1 when idle; otherwise the index into pendingPackets of the file being sent, and
     * startUpload returns early while it is 0 or more.
     */
    private int currentIndex = -1;
    /**
     * Number of packets with existing files in the current run, counted before the server query;
     * reported progress is relative to it.
     */
    private int totalCount = 0;

    private PacketUploader(Context context) {
        packetDao = new DevicePacketDao(context);
    }

    /**
     * Only the first call's context is used, to build the packet DAO; later calls return the same
     * instance and ignore their argument.
     */
    public static PacketUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (PacketUploader.class) {
                if (instance == null) {
                    instance = new PacketUploader(context);
                }
            }
        }
        return instance;
    }

    public void setListener(PacketProgressListener listener) {
        this.listener = listener;
    }

    public void startUpload() {
        // Guards a run that has reached the upload loop; before that point, the null check on
        // uploadTask inside the lock keeps a second task from starting.
        if (currentIndex >= 0) {
            return;
        }
        synchronized (PacketUploader.class) {
            if (uploadTask == null) {
                uploadTask = new UploadTask();
                AsyncTaskUtils.execute(uploadTask);
            }
        }
    }

    private void resetState() {
        currentIndex = -1;
        retryCount = 0;

    }

    /**
     * Called from inside the running task when a run ends or fails; cancel(true) marks this task
     * cancelled, and clearing the field lets the next startUpload create a fresh task.
     */
    private void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        resetState();
    }

    private String getAppString(int resId) {
        return TornerenApplication.getAppContext().getString(resId);
    }

    /**
     * 在同步请求中进行
     */
    private void doUpload() {
        // An existing but empty packet folder means there is nothing to send, so stale rows are
        // cleared and the run ends without a listener callback.
        if (isDirectoryEmpty()) {
            packetDao.deleteAll();
            cancelUpload();
            return;
        }
        List<DevicePacketEntity> packets = packetDao.queryAll();
        if (CommonUtil.isListEmpty(packets)) {
            // With no rows, the files on disk cannot be matched, so the folder is emptied and the
            // listener gets the lost-data error.
            cancelUpload();
            CacheUtils.deleteFilesRecursively(new File(CCGlobal.OBD_DIR));
            if (listener != null) {
                listener.onError(getAppString(R.string.packet_up_load_error_lose));
            }
            return;
        }
        resetState();
        uploadPackets(packets);
    }

    /**
     * 文件夹存在且其中没有文件
     */
    private boolean isDirectoryEmpty() {
        File file = new File(CCGlobal.OBD_DIR);
        // False when the path is missing or is a plain file; list() can return null on an I/O
        // error, which counts as empty here.
        return file.isDirectory() && (file.list() == null || file.list().length <= 0);
    }

    /**
     * 上传数据包
     */
    private void uploadPackets(List<DevicePacketEntity> packets) {
        packets = filterExisting(packets);
        // A login failure and an empty filtered list both report the login error text.
        if (!UserPrefs.isLoggedIn(TornerenApplication.getAppContext()) || CommonUtil.isListEmpty(packets)) {
            cancelUpload();
            if (listener != null) {
                listener.onError(getAppString(R.string.packet_up_load_error_login));
            }
            return;
        }
        String host = getHostDevice();
        if (StringUtils.isEmpty(host)) {
            cancelUpload();
            if (listener != null) {
                listener.onError(getAppString(R.string.packet_up_load_error_host));
            }
            return;
        }
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        // Set before the server query, so totalCount also includes files the server already has.
        totalCount = packets.size();
        if (listener != null) {
            listener.onTotal(totalCount);
        }
        // null signals a failed or empty query response; an empty list means the server needs
        // nothing.
        pendingPackets = queryUploaded(host, packets);
        if (pendingPackets == null) {
            cancelUpload();
            if (listener != null) {
                listener.onError(getAppString(R.string.packet_up_load_error_fail));
            }
            return;
        } else if (pendingPackets.size() > 0) {
            if (listener != null) {
                // Files the server already has count as done, e.g. 10 packets with 4 still needed
                // reports 6.
                listener.onProgress(totalCount - pendingPackets.size());
            }
            // One hashed id per run, sent as groupNo with every file of that run.
            String token = Md5Util.md5(UserPrefs.getToken(TornerenApplication.getAppContext()) + System.currentTimeMillis());
            currentIndex = 0;
            uploadNext(host, token);
        } else {
            cancelUpload();
            markFacturerSynced();
            if (listener != null) {
                listener.onComplete(totalCount);
            }
        }
    }

    /**
     * Null entries and entries with an empty path are dropped but keep their rows; entries whose
     * file is gone are dropped and their rows deleted.
     */
    private List<DevicePacketEntity> filterExisting(List<DevicePacketEntity> packets) {
        List<DevicePacketEntity> existings = ListFactory.newArrayList();
        for (int i = 0, length = packets.size(); i < length; i++) {
            DevicePacketEntity packet = packets.get(i);
            if (packet != null && !StringUtils.isEmpty(packet.getLocalPath())) {
                File file = new File(packet.getLocalPath());
                if (file.exists()) {
                    existings.add(packet);
                } else {
                    packetDao.deleteByLocalPath(packet);
                }
            }
        }
        return existings;
    }

    /**
     * 该方法会进行网络请求，因此不能在主线程中调用
     */
    private String getHostDevice() {
        Context context = TornerenApplication.getAppContext();
        String deviceId = DeviceInfoStore.getDeviceInfo(context);
        DevicesDao deviceDao = new DevicesDao(context);
        DeviceEntity device = deviceDao.findByCpuVsn(deviceId);
        // A missing device record behaves like an empty host.
        String hostDevice = device == null ? "" : device.getHost_device();
        if (StringUtils.isEmpty(hostDevice)) {
            // The device API is asked only when no local host is known; a failed call, a non-zero
            // code, empty data or a JSON error leaves the result empty, which uploadPackets
            // reports as a host error.
            HttpResult result = DeviceApi.getDeviceInfo(deviceId);
            if (result != null) {
                if (result.getCode() == 0 && !StringUtils.isEmpty(result.getData())) {
                    try {
                        DeviceEntity entity = JSON.parseObject(result.getData(), DeviceEntity.class);
                        if (entity != null) {
                            // The fetched record is synced and written back, so later runs find
                            // the host locally.
                            DeviceSync.sync(context, entity);
                            deviceDao.updateByDeviceId(entity);
                            hostDevice = entity.getHost_device();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            DeviceSync.sync(context, device);
        }
        return hostDevice;
    }

    /**
     * 该方法会进行网络请求，因此不能在主线程中调用
     */
    private List<DevicePacketEntity> queryUploaded(String host, List<DevicePacketEntity> packets) {
        StringBuilder sb = new StringBuilder();
        for (DevicePacketEntity packet : packets) {
            sb.append(packet.getMd5()).append(";");
        }
        // Drops the trailing separator, e.g. hashes "a" and "b" give "a;b"; uploadPackets only
        // calls this with a non-empty list, so the builder is never empty here.
        String md5s = sb.substring(0, sb.length() - 1);
        List<NameValuePair> params = ListFactory.newArrayList();
        params.add(new BasicNameValuePair("hashs", md5s));
        params.add(new BasicNameValuePair("biz", "mini_report"));
        BasicNameValuePair hardware = new BasicNameValuePair("hardware", DeviceInfoStore.getDeviceInfo(TornerenApplication.getAppContext()));
        String url = host + "/report/queryFileUploaded";
        HttpResult response = ApiRequester.getInstance().postFormWithParam(url, params, hardware);
        return parseQueryResult(response, packets);
    }

    private List<DevicePacketEntity> parseQueryResult(HttpResult result, List<DevicePacketEntity> packets) {
        // A null response, a non-zero code or empty data all return null, which the caller treats
        // as a failed query.
        if (result == null || result.getCode() != 0) {
            return null;
        }
        if (!StringUtils.isEmpty(result.getData())) {
            JSONObject object = JSON.parseObject(result.getData());
            // A missing "new" key is handled like an empty array: everything counts as uploaded,
            // the device version is marked synced and the folder is emptied.
            if (object.containsKey("new")) {
                JSONArray array = object.getJSONArray("new");
                // 没有需要上传的文件，视为全部已上传
                if (array == null || array.isEmpty()) {
                    markFacturerSynced();
                    CacheUtils.deleteFilesRecursively(new File(CCGlobal.OBD_DIR));
                    return ListFactory.newArrayList();
                } else {
                    String[] newPacketMds = array.toArray(new String[0]);
                    return removeUnlisted(newPacketMds, packets);
                }
            } else {
                markFacturerSynced();
                CacheUtils.deleteFilesRecursively(new File(CCGlobal.OBD_DIR));
                return ListFactory.newArrayList();
            }
        }
        return null;
    }

    /**
     * Does nothing without a version code or a stored record for it; otherwise stamps the current
     * time and the valid data index and saves the record.
     */
    private void markFacturerSynced() {
        Context context = TornerenApplication.getAppContext();
        String version = DeviceInfoStore.getVsnCode(context);
        if (TextUtils.isEmpty(version)) {
            return;
        }
        FacturerVersionDao dao = new FacturerVersionDao(context);
        FacturerVersionEntity entity = dao.findByVsn(version);
        if (entity != null) {
            entity.setLastSyncTime(System.currentTimeMillis());
            entity.setLastSyncTag(DeviceInfoStore.getValidDataIndex(context));
            dao.saveByModel(entity);
        }
    }

    /**
     * 去掉不在列表中的数据，且将这些数据删除
     */
    private List<DevicePacketEntity> removeUnlisted(String[] newPacksMds, List<DevicePacketEntity> packets) {
        // For each hash the server asks for, keeps the first local packet whose md5 matches, in
        // server order; packets that no hash matched are removed from the caller's list and
        // deleted from the DAO and from disk.
        List<DevicePacketEntity> newPackets = ListFactory.newArrayList();
        if (CommonUtil.isArrayEmpty(newPacksMds)) {
            return newPackets;
        }
        DevicePacketEntity tempPacket;
        for (String md5 : newPacksMds) {
            for (int i = 0, length = packets.size(); i < length; i++) {
                tempPacket = packets.get(i);
                if (tempPacket != null && md5.equals(tempPacket.getMd5())) {
                    newPackets.add(tempPacket);
                    break;
                }
            }
        }
        // Mutates the list passed in, which afterwards holds only the packets the server does not
        // need.
        packets.removeAll(newPackets);
        if (!CommonUtil.isListEmpty(packets)) {
            File file;
            for (DevicePacketEntity packet : packets) {
                packetDao.deleteByLocalPath(packet);
                file = new File(packet.getLocalPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return newPackets;
    }

    /**
     * Called again from onFileUploaded after each attempt, so the whole sequence of uploads runs
     * synchronously on the task's thread through this mutual recursion.
     */
    private void uploadNext(String host, String groupNo) {
        int totalNum = pendingPackets.size();
        // Past the last index, all rows and folder files are removed, the listener gets totalCount
        // and the state is reset.
        if (currentIndex >= totalNum) {// 全部上传完毕
            pendingPackets.clear();
            packetDao.deleteAll();
            CacheUtils.deleteFilesRecursively(new File(CCGlobal.OBD_DIR));
            if (listener != null) {
                listener.onComplete(totalCount);
            }
            cancelUpload();
            markFacturerSynced();
            return;
        }
        DevicePacketEntity packet = pendingPackets.get(currentIndex);
        // currentNum is 1-based, e.g. index 0 is sent as number 1 of totalNum.
        uploadFile(host, totalNum, currentIndex + 1, packet, groupNo);
    }

    private void advance() {
        currentIndex++;
        retryCount = 0;
    }

    private void uploadFile(String host, int totalNum, int currentNum, DevicePacketEntity packet, String groupNo) {
        File file = new File(packet.getLocalPath());
        List<String[]> parameters = ListFactory.newArrayList();
        parameters.add(new String[]{"groupNo", groupNo});
        // totalNum is the number of files still needed in this run, not totalCount.
        parameters.add(new String[]{"totalNum", String.valueOf(totalNum)});
        parameters.add(new String[]{"curentNum", String.valueOf(currentNum)});
        parameters.add(new String[]{"md5", packet.getMd5()});
        String[] fileParam = new String[]{"mini_report", file.getName(), "application/octet-stream", file.getAbsolutePath()};
        BasicNameValuePair hardware = new BasicNameValuePair("hardware", DeviceInfoStore.getDeviceInfo(TornerenApplication.getAppContext()));
        String url = host + "/report/miniFromApp";
        // Blocks until the request returns; the response goes on with the same host and group id.
        HttpResult response = ApiRequester.getInstance().uploadMultipart(url, parameters, fileParam, hardware);
        onFileUploaded(host, response, packet, groupNo);
    }

    private void onFileUploaded(String host, HttpResult result, DevicePacketEntity packet, String groupNo) {
        if (result != null && result.getCode() == 0) {// 上传成功
            deleteLocalPacket(packet);
            advance();
            if (listener != null) {
                // Reports files already present plus files sent here, e.g. with totalCount 10 and
                // 4 pending, the first success gives currentIndex 1 and 1 + 10 - 4 = 7.
                listener.onProgress(currentIndex + totalCount - pendingPackets.size());
            }
            uploadNext(host, groupNo);
        } else {
            // advance resets retryCount for each file, so one file gets at most four attempts, the
            // first plus three retries, before the run stops with the fail error.
            if (retryCount < MAX_RETRY_COUNT) {
                retryCount += 1;
                // The index is unchanged, so uploadNext resends the same file.
                uploadNext(host, groupNo);
            } else {
                cancelUpload();
                if (listener != null) {
                    listener.onError(getAppString(R.string.packet_up_load_error_fail));
                }
            }
        }
    }

    private void deleteLocalPacket(DevicePacketEntity packet) {
        if (packet != null) {
            packetDao.deleteByLocalPath(packet);
            File file = new File(packet.getLocalPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Runs doUpload, including all of its network calls and listener callbacks, on a background
     * thread.
     */
    private class UploadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            doUpload();
            // Resets state on paths where doUpload returned without calling it. Where it already
            // ran, uploadTask is no longer this task, so a task started since then is left alone.
            synchronized (PacketUploader.class) {
                if (uploadTask == this) {
                    cancelUpload();
                }
            }
            return null;
        }
    }
}
