/*
 * Fetches recordings and videos by uuid from the file server over HTTP and writes them to the
 * local paths AudioUtil and VideoUtil give for that uuid. Each public method builds a /voice/view
 * or /video/view URL with the matching FileAreaEnum area code and hands it to download. download
 * streams into "<path>.tmp" and renames that file on success. Calls block, and a non-200 response,
 * a stream error or a failed rename surfaces as IOException.
 */
package com.pririvel.app.manager;

import android.content.Context;

import com.pririvel.app.App;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.util.VideoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从文件服务器下载录音和视频 (同步执行, 在后台线程调用, 失败抛出异常)
 */
public class DownloadManager {

    private static DownloadManager instance = null;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void downloadVoice(Context context, String uuid) throws IOException {
        download(App.getFileServerURL() + "/voice/view?area=" + FileAreaEnum.录音.getCode() + "&fileId=" + uuid,
                AudioUtil.getAudioFilePath(context, uuid));
    }

    public void downloadVideo(Context context, String uuid) throws IOException {
        download(App.getFileServerURL() + "/video/view?area=" + FileAreaEnum.视频.getCode() + "&fileId=" + uuid,
                VideoUtil.getVideoPath(context, uuid));
    }

    /**
     * 先写入临时文件, 完成后再改名, 失败时不留下不完整的文件
     */
    private void download(String link, String path) throws IOException {
        File tmpFile = new File(path + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
        try {
            // Anything other than exactly 200 is a failure, including other 2xx codes; no temp
            // file has been created at this point.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("下载失败 " + conn.getResponseCode() + ": " + link);
            }
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
                byte[] buf = new byte[4096];
                int numread;
                // read returns -1 at end of stream and, with a non-empty buffer, never 0, so the
                // loop ends only at end of data or on an exception.
                while ((numread = is.read(buf)) > 0) {
                    fos.write(buf, 0, numread);
                }
            } finally {
                fos.close();
                is.close();
            }
            if (!tmpFile.renameTo(new File(path))) {
                throw new IOException("保存失败: " + path);
            }
        } finally {
            // After a successful rename the temp file no longer exists and this delete does
            // nothing; on any failure it removes the partial file.
            tmpFile.delete();
            conn.disconnect();
        }
    }
}
