/*
 * Computes MD5 digests of files in two ways: streamed in 1 KB chunks and rendered in base 32, or
 * memory-mapped and rendered as 32 lowercase hex digits. getFileMd5 and getDirectoryMd5Map both go
 * through the hex variant, and the directory walk maps each file path to its digest. Read and
 * digest failures come back as null rather than as exceptions.
 */
package com.torneren.V3.util;

import android.text.TextUtils;

import com.torneren.V3.util.helper.MapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Map;

/**
 * 文件Hash计算工具类
 */
public class FileHashUtils {
    /**
     * 获取文件md5值
     */
    public static String getFileMd5(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            return getFileMd5Hex(new File(filepath));
        } else {
            return null;
        }
    }

    /**
     * 获取文件hash值（32进制）
     */
    public static String getFileHash(File f) {
        // Anything that is not an existing regular file gives null.
        if (f.isFile()) {
            MessageDigest md = null;
            byte[] buffer = new byte[1024];
            try {
                md = MessageDigest.getInstance("MD5");
                FileInputStream fis = new FileInputStream(f);
                try {
                    int read = 0;
                    while ((read = fis.read(buffer, 0, 1024)) != -1) {
                        md.update(buffer, 0, read);
                    }
                } finally {
                    fis.close();
                }

                // Signum 1 reads the 16 digest bytes as an unsigned number; toString(32) drops
                // leading zeros, so a digest starting with 0x00 can give fewer characters than one
                // starting with 0xff.
                BigInteger bi = new BigInteger(1, md.digest());
                return bi.toString(32);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    // 十六进制字符
    static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f'};

    /**
     * 获取文件md5值（十六进制），通过内存映射读取文件
     */
    public static String getFileMd5Hex(File f) {
        String md5 = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            FileChannel ch = in.getChannel();
            // Maps the whole file read-only as one region; a file longer than Integer.MAX_VALUE
            // bytes makes map throw, and the method then returns null.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, f.length());
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(byteBuffer);
            byte[] bytes = md5Digest.digest();
            int byteLength = bytes.length;
            char[] value = new char[byteLength * 2];
            int index = 0;
            for (int i = 0; i < byteLength; i++) {
                byte b = bytes[i];
                // The byte is sign-extended to int first, so masking after the shift keeps only
                // the high nibble, e.g. 0xA7 becomes 0xFFFFFFA7, >>> 4 gives 0x0FFFFFFA and & 0xf
                // gives 0xA; the low nibble 7 follows, giving "a7".
                value[index++] = hexDigits[b >>> 4 & 0xf];
                value[index++] = hexDigits[b & 0xf];
            }
            md5 = new String(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on the early null return as well, so the stream is closed on both paths.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return md5;
    }

    /**
     * 获取文件夹中文件的MD5值
     *
     * @param dir
     * @param recursiveChild true递归子目录中的文件
     */
    public static Map<String, String> getDirectoryMd5Map(File dir, boolean recursiveChild) {
        if (!dir.isDirectory()) {
            return null;
        }

        // Keys are File.getPath() values, relative or absolute as dir was given, and nested
        // results are merged into this one flat map.
        Map<String, String> map = MapFactory.newHashMap();

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            // Without recursion a subdirectory falls into the else branch, where opening it as a
            // file stream fails and its null digest is skipped, so nested files are left out.
            if (f.isDirectory() && recursiveChild) {
                Map<String, String> md5Map = getDirectoryMd5Map(f, recursiveChild);
                map.putAll(md5Map);
            } else {
                String md5 = getFileMd5Hex(f);
                if (md5 != null) {
                    map.put(f.getPath(), md5);
                }
            }
        }

        return map;
    }
}
