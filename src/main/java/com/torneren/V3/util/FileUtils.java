/*
 * Static file and stream helpers: extension parsing, deleting, creating and copying files, reading
 * streams into bytes or text, saving bitmaps as JPEG, and making 320x180 thumbnails for .jpg and
 * .mp4 files. Thumbnail creation chains the others: it skips work when a thumbnail already exists,
 * decodes the image or grabs a video frame, saves it with saveBitmapAsJpeg, and falls back to an
 * ffmpeg run for videos whose frame could not be grabbed. Most file operations report success as a
 * boolean and log exceptions, while copyStream, readStreamToBytes and copyFile(File, File) let
 * IOException through to the caller.
 */
package com.torneren.V3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.social.videoedit.VideoProbe;
import com.torneren.V3.util.helper.StreamUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.loader.LoadJNI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件工具类
 *
 */
public class FileUtils {
    public static final String TAG = "FileUtils";

    private FileUtils() {
        // Throwing keeps the class uninstantiable, even through reflection.
        throw new IllegalArgumentException();
    }

    public static String getFileExtension(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }

        // Text after the last dot; with no dot lastIndexOf gives -1, so the whole name comes back,
        // e.g. "clip.mp4" gives "mp4" and "README" gives "README".
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * 清空目录下的所有文件
     */
    public static void clearDirectoryFiles(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            return;
        }

        if (!file.isDirectory()) {
            return;
        }

        File[] childs = file.listFiles();
        // Only direct regular files are deleted; subdirectories and their contents stay, and
        // individual delete failures are ignored.
        for (File f : childs) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    /**
     * 把Bitmap保存为jpg文件
     */
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String filePath) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        BufferedOutputStream outStream = null;
        try {
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 85; a false result is turned into an exception so that the catch below
            // removes the partial file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream)) {
                throw new IOException("Bitmap compression failed");
            }
            outStream.flush();
        } catch (Exception e) {
            // Removes whatever was partly written before reporting failure.
            FileUtils.deleteFileAtPath(filePath);
            e.printStackTrace();
            return false;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * 删除本地视频文件和对应的缩略图文件
     */
    public static void deleteFileAndThumb(String filePath) {
        deleteFileAndThumb(new File(filePath));
    }

    public static void deleteFileAndThumb(File file) {
        FileUtils.deleteFile(file);
        // The thumbnail path comes from FormatUtil using only the file name, so it does not depend
        // on the directory the file is in.
        FileUtils.deleteFileAtPath(FormatUtil.getLocalThumbPath(file.getName()));
    }

    /**
     * 文件是否存在
     */
    public static boolean fileExists(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    /**
     * 根据地址删除文件
     */
    public static boolean deleteFileAtPath(String filePath) {
        return filePath != null && deleteFile(new File(filePath));
    }

    private static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }

        if (file.isFile()) {
            file.delete();
        }

        // True when no regular file remains afterwards, so a path that never existed also counts
        // as success, and a directory is left in place and also yields true.
        return !file.isFile();
    }

    /**
     * 如果文件不存在，则创建该文件
     */
    public static boolean createFileIfAbsent(File file) {
        if (file == null) {
            return false;
        }

        if (!file.isFile()) {
            File parent = file.getParentFile();
            // Missing parent directories are created first, because createNewFile does not create
            // them.
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The result checks the disk rather than createNewFile's return value, so a file that
        // already appeared by other means still counts.
        return file.isFile();
    }

    /**
     * 流读取写入工具类
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Null on either side does nothing; neither stream is closed here.
        if (inputStream == null || outputStream == null) {
            return;
        }

        byte[] tmp = new byte[4096];
        int len;
        while ((len = inputStream.read(tmp)) != -1) {
            outputStream.write(tmp, 0, len);
        }

        outputStream.flush();
    }

    /**
     * Reads data from the InputSteam and write the result into a byte array
     */
    public static final byte[] readStreamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int len = inputStream.read(buffer, 0, 4096);
            // Stops on a 0-byte read as well as on -1 at end of stream.
            if (len <= 0) {
                break;
            }

            byteArrayOutputStream.write(buffer, 0, len);
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Read data from the InputSteam and write the result into a String
     */
    public static String readStreamToString(InputStream inputStream) throws IOException {
        // Decodes with the platform default charset.
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        try {
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                // Every line, the last one included, gets a newline, and \r\n endings become \n,
                // e.g. "a\r\nb" reads back as "a\nb\n".
                sb.append(inputStr + "\n");
            }
        } catch (IOException e) {
            // A read error partway through is logged and the text read so far is returned.
            e.printStackTrace();
        } finally {
            StreamUtils.close(inputStream, false);
        }

        return sb.toString();
    }

    /**
     * 将文件从srcPath复制到dstPath
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }

        File dst = new File(dstPath);
        // An existing destination counts as success without copying, whatever it contains.
        if (dst.exists()) {
            return true;
        }

        if (!createFileIfAbsent(dst)) {
            return false;
        }

        try {
            copyFile(src, dst);
            return true;
        } catch (IOException e) {
            // Removes the partly copied destination so that a later call does not treat it as
            // already copied.
            dst.delete();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将源文件复制到目标文件
     */
    public static void copyFile(File src, File dst) throws IOException {
        BufferedOutputStream outStream = null;
        BufferedInputStream inStream = null;
        try {
            inStream = new BufferedInputStream(new FileInputStream(src));
            outStream = new BufferedOutputStream(new FileOutputStream(dst));

            byte[] tmp = new byte[4096];
            int len = -1;
            while ((len = inStream.read(tmp)) != -1) {
                outStream.write(tmp, 0, len);
            }
            outStream.flush();
        } finally {
            StreamUtils.close(outStream, false);
            StreamUtils.close(inStream, false);
        }
    }

    /**
     * 为该文件创建同名的缩略图
     *
     * @return true/false indicates if thumbnail created success
     */
    public static boolean createThumbnail(File file) {
        String fileName = file.getName();
        // The suffix check is case-sensitive, so ".JPG" or ".MP4" is rejected.
        if (!fileName.endsWith(".jpg") && !fileName.endsWith(".mp4")) {
            return false;
        }

        String thumbPath = FormatUtil.getLocalThumbPath(fileName);
        // An existing thumbnail counts as done, even if the source file has changed since.
        if (FileUtils.fileExists(thumbPath)) {
            return true;
        }

        Bitmap bitmap = null;
        if (fileName.endsWith(".jpg")) {
            bitmap = FileUtils.decodeThumbnail(file.getAbsolutePath(), 320, 180);
        } else {
            // Grabs a mini-kind frame, then center-crops and scales it to 320x180;
            // OPTIONS_RECYCLE_INPUT frees the intermediate frame.
            Bitmap videoFrameBitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(videoFrameBitmap,
                    320, 180,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        if (bitmap != null) {
            return FileUtils.saveBitmapAsJpeg(bitmap, thumbPath);
        } else if (fileName.endsWith(".mp4")) {
            return createVideoThumbnail(thumbPath, file.getAbsolutePath());
        }

        return false;
    }

    public static Bitmap decodeThumbnail(File localFile, int maxW, int maxH) {
        return decodeThumbnail(localFile.getAbsolutePath(), maxW, maxH);
    }

    /**
     * load bitmap from local file and process it for thumbnail
     */
    public static Bitmap decodeThumbnail(String fileName, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, and decodeFile returns null in this mode.
        options.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
        int serverImageHeight = options.outHeight;
        int serverImageWidth = options.outWidth;

        // Unreadable or non-image files report no size, and the null from the bounds pass is
        // returned.
        if (serverImageWidth <= 0 || serverImageHeight <= 0) {
            return bitmap;
        }

        // The smaller ratio keeps the decoded image at least as large as the target on both sides,
        // e.g. 1920x1080 into 320x180 gives min(6, 6) = 6, while a 200x100 image gives 0, which
        // becomes 1 (no subsampling).
        int scale = Math.min(serverImageWidth / maxW, serverImageHeight / maxH);
        options.inSampleSize = (scale > 0) ? scale : 1;
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(fileName, options);
        // Center-crops to exactly maxW by maxH and recycles the subsampled bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, maxW, maxH, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static boolean createVideoThumbnail(String saveuri, String videoUri) {
        // Returns false only when VideoProbe finds no video; otherwise the result is true even if
        // the ffmpeg run threw, so true does not prove that saveuri was written.
        if (!VideoProbe.hasVideo(videoUri)) {
            return false;
        }

        LoadJNI vk = new LoadJNI();
        Context context = TornerenApplication.getAppContext();
        // Overwrites saveuri (-y), limits the output to 0.001 s and writes one 320x180 frame
        // through the image2 muxer.
        String[] complexCommand = {"ffmpeg", "-y", "-i", videoUri,
                "-strict", "experimental", "-y", "-f", "image2", "-t", "0.001", "-s", "320x180", saveuri};
        try {
            // The app's private files directory, with a trailing separator, is passed as the
            // working folder for the native run.
            vk.run(complexCommand, context.getFilesDir() + File.separator, context);
        } catch (CommandValidationException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }
}
