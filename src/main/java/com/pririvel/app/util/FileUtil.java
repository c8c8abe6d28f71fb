/*
 * File helpers that report failure through return values instead of checked exceptions. Reads and
 * copies log the IOException and return null or false. getBytes and copyFile both stream through
 * the private copy loop and release their streams in finally blocks via close, which ignores close
 * errors.
 */
package com.pririvel.app.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类, 不抛出受检异常
 */
public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 读取整个文件, 失败返回null
     */
    public static byte[] getBytes(String path) {
        // Declared outside the try so the finally block can reach it. If opening fails it stays
        // null, and close skips it.
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is held in memory, so the array is as long as the file.
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static long getFileSize(String path) {
        // A missing file gives 0. Unlike the other helpers here, the path must not be null.
        return new File(path).length();
    }

    /**
     * 复制文件到destFolder/destFileName
     */
    public static boolean copyFile(String srcPath, String destFolder, String destFileName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            // The destination folder must already exist. An existing file with that name is
            // overwritten.
            out = new FileOutputStream(new File(destFolder, destFileName));
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at end of stream. Only len bytes are written because a read may
        // fill the buffer partly. Both streams are left open for the caller to close.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
