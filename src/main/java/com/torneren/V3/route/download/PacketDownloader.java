/*
 * Turns a list of device packet entities into queued file downloads and records each finished file
 * in the packet database. Creating the singleton makes it the DownloadManager listener.
 * downloadPackets names each file, deletes any old copy and queues it; success callbacks find the
 * entity by that name, save it and report progress to a PacketProgressListener, and the all-done
 * callback reports completion and resets state. downloadSingle queues one file tracked in
 * currentEntity, whose success is saved without being counted. Failures and cancels delete the
 * temporary file and, when a callback is set, stop every download.
 */
package com.torneren.V3.route.download;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.more.setting.CacheUtils;
import com.torneren.V3.provider.dao.DevicePacketDao;
import com.torneren.V3.provider.dao.entity.DevicePacketEntity;
import com.torneren.V3.route.packet.PacketProgressListener;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.Md5Util;
import com.torneren.V3.util.helper.StringUtils;
import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLToolCallbackListener;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.List;

/**
 * 数据包下载管理
 */
public class PacketDownloader implements UNDLToolCallbackListener {

    /**
     * Double-checked singleton; volatile lets threads that skip the lock see a fully built
     * instance.
     */
    private volatile static PacketDownloader instance;
    /**
     * Count of success reports for files other than currentEntity, including names not found in
     * packets; capped at the list size before being reported.
     */
    private int doneCount;
    private DevicePacketDao packetDao;
    /**
     * Receives total, progress, completion and error reports; every use checks for null, so
     * without a callback these reports are skipped.
     */
    private PacketProgressListener callback;

    /** 下载的数据包列表 */
    private List<DevicePacketEntity> packets;
    /** 当前单独下载的文件 */
    private DevicePacketEntity currentEntity;

    private PacketDownloader() {
        // Makes this object the manager's only listener, replacing any earlier one.
        DownloadManager.getInstance().setListener(this);
        packetDao = new DevicePacketDao(TornerenApplication.getAppContext());
    }

    public static PacketDownloader getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (PacketDownloader.class) {
                if (instance == null) {
                    instance = new PacketDownloader();
                }
            }
            return instance;
        }
    }

    public void setCallback(PacketProgressListener callback) {
        this.callback = callback;
    }

    /**
     * 开始下载数据包
     *
     * @param packets 待下载的数据包列表
     */
    public void downloadPackets(List<DevicePacketEntity> packets) {
        // A null or empty list reports an error and leaves earlier state untouched.
        if (CommonUtil.isListEmpty(packets)) {
            if (callback != null) {
                callback.onError(getStringRes(R.string.packet_down_load_empty));
            }
            return;
        }

        // After this reset, a single download still running is treated as a batch file: its
        // success increments doneCount, but nothing is saved unless its name is in the new list.
        currentEntity = null;
        doneCount = 0;
        // The list is kept by reference, so clearDownloads and downloadallSuccess also clear the
        // caller's list.
        this.packets = packets;
        String vsn = DeviceInfoStore.getVsnCode(TornerenApplication.getAppContext());

        packetDao.deleteExceptSn(vsn);

        int totalCount = packets.size();

        if (callback != null) {
            // onTotal receives the raw list size, including null entries and entries with no path
            // that the loop skips and never queues.
            callback.onTotal(totalCount);
        }

        // 删除本地缓存
        CacheUtils.deleteFilesRecursively(new File(CCGlobal.OBD_DIR));

        for (int i = 0; i < totalCount; ++i) {
            DevicePacketEntity entity = packets.get(i);
            if (entity == null || StringUtils.isEmpty(entity.getPath())) {
                continue;
            }

            entity.setVsn(vsn);

            // The name must be set before queuing, because success callbacks match entities by it.
            String fileName = buildLocalName(entity);
            entity.setName(fileName);

            String localPath = CCGlobal.OBD_DIR + File.separator + fileName;
            entity.setLocalPath(localPath);

            File file = new File(localPath);
            // A file left at the same path is deleted together with its database row, so the new
            // download replaces it.
            if (file.exists()) {
                file.delete();
                packetDao.deleteByLocalPath(entity);
            }

            // The URL is the device host plus the entity path, and the file is saved in OBD_DIR
            // under the generated name.
            UNDLFile dlFile = new UNDLFile(fileName, CCGlobal.getDeviceHost() + entity.getPath(),
                    CCGlobal.OBD_DIR, entity.getSize());
            // The manager drops names that are already queued, so two entities with equal path,
            // size and time produce one download.
            DownloadManager.getInstance().downloadFile2(dlFile);
        }
    }

    /**
     * 生成本地文件名称 规则：(路径 + 大小 + 时间) 转md5 + "." + 原文件名称
     */
    private String buildLocalName(DevicePacketEntity entity) {
        String path = entity.getPath();

        StringBuilder builder = new StringBuilder();
        // Path, size and time are joined with no separator before hashing, so size 1 with time 23
        // gives the same text as size 12 with time 3. For example, path /d/a.bin gives md5(...) +
        // ".a.bin", and a path with no slash keeps the whole path as the name.
        builder.append(path);
        builder.append(entity.getSize());
        builder.append(entity.getTime());

        String md5 = Md5Util.md5(builder.toString());

        int index = path.lastIndexOf("/");
        int start = index < 0 ? 0 : index + 1;
        String name = path.substring(start);

        builder.delete(0, builder.length());
        builder.append(md5);
        builder.append(".");
        builder.append(name);

        return builder.toString();
    }

    /**
     * 通过文件名称获取数据包
     */
    private DevicePacketEntity findEntityByName(String name) {
        // Linear search by generated name where the first match wins; returns null when the list
        // is null, empty or already cleared.
        if (!CommonUtil.isListEmpty(packets)) {
            for (DevicePacketEntity entity : packets) {
                if (entity == null) {
                    continue;
                }
                if (name.equals(entity.getName())) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * 清除所有下载记录并停止所有下载任务
     */
    public void clearDownloads() {
        currentEntity = null;
        doneCount = 0;

        // Clears the list in place, so any success reports that arrive later find no entity and
        // save nothing.
        if (packets != null) {
            packets.clear();
        }

        DownloadManager.getInstance().stopAll();
    }

    public void downloadSingle(long fileSize, String filePath) {
        // Unlike a batch file, the name hashes only the path, so repeated downloads of one path
        // reuse a name. Time is fixed at 1000, no database row is deleted, and the UNDLFile gets
        // no size.
        currentEntity = new DevicePacketEntity();
        currentEntity.setPath(filePath);
        currentEntity.setTime(1000);
        currentEntity.setSize(fileSize);

        String vsn = DeviceInfoStore.getVsnCode(TornerenApplication.getAppContext());
        currentEntity.setVsn(vsn);

        int index = filePath.lastIndexOf("/");
        int start = index < 0 ? 0 : index + 1;
        String name = filePath.substring(start);

        StringBuilder builder = new StringBuilder();
        builder.append(Md5Util.md5(filePath));
        builder.append(".");
        builder.append(name);
        String fileName = builder.toString();

        String localPath = CCGlobal.OBD_DIR + File.separator + fileName;

        currentEntity.setName(fileName);
        currentEntity.setLocalPath(localPath);

        File file = new File(localPath);
        if (file.exists()) {
            file.delete();
        }

        UNDLFile dlFile = new UNDLFile(fileName, CCGlobal.getDeviceHost() + filePath,
                CCGlobal.OBD_DIR);
        DownloadManager.getInstance().downloadFile2(dlFile);
    }

    private void deleteTempFile(String name) {
        StringBuilder builder = new StringBuilder();
        // Deletes the file at OBD_DIR joined with the name plus the _DLTMP suffix, if it exists.
        builder.append(FormatUtil.joinPath(CCGlobal.OBD_DIR, name));
        builder.append("_DLTMP");

        File tmpFile = new File(builder.toString());
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }

    @Override
    public void downloadSuccessRtn(String filepath) {
        // Any name other than the single download's counts toward the batch; the single file is
        // saved and cleared without changing doneCount or calling the callback.
        if (currentEntity == null || !filepath.equals(currentEntity.getName())) {
            ++doneCount;
            onFileDownloaded(filepath);
        } else {
            packetDao.saveWithMd5(currentEntity);
            currentEntity = null;
        }
    }

    private void onFileDownloaded(String filepath) {
        DevicePacketEntity entity = findEntityByName(filepath);
        if (entity == null) {
            return;
        }

        synchronized (PacketDownloader.class) {
            // Progress is reported only when saveWithMd5 returns true, so a failed save still
            // counts in doneCount. Cap example: with 3 packets, a fourth counted success gives 4,
            // which is reported as 3.
            if (packetDao.saveWithMd5(entity)) {
                if (doneCount > packets.size()) {
                    doneCount = packets.size();
                }
                if (callback != null) {
                    callback.onProgress(doneCount);
                }
            }
        }
    }

    @Override
    public void downloadFailRtn(String filepath, Exception excpt) {
        deleteTempFile(filepath);

        // With no callback the error is not reported and the other downloads go on; with one, the
        // error is reported and the whole queue is stopped.
        if (callback != null) {
            callback.onError(excpt.toString());
            DownloadManager.getInstance().stopAll();
        }
    }

    @Override
    public void downloadCancelRtn(String filepath) {
        deleteTempFile(filepath);

        // Follows the same rule as a failure: stop everything only when a callback is set.
        if (callback != null) {
            callback.onError(getStringRes(R.string.packet_down_load_cancel));
            DownloadManager.getInstance().stopAll();
        }
    }

    private String getStringRes(int id) {
        return TornerenApplication.getAppContext().getString(id);
    }

    @Override
    public void downloadStartRtn(String filepath) {
    }

    @Override
    public void downloadProgressRtn(String filepath, float percent) {
    }

    @Override
    public void downloadallSuccess(String type) {
        // The manager sends this whenever its queue empties after a success, including after a
        // single download, when packets may be null and 0 is reported; counters and the list are
        // then reset for the next batch.
        if (callback != null) {
            callback.onComplete(packets == null ? 0 : packets.size());
        }
        if (packets != null) {
            packets.clear();
        }
        currentEntity = null;
        doneCount = 0;
    }

}
