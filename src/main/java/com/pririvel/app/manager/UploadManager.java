/*
 * Uploads image, voice or video bytes as multipart requests to fixed server paths, each tagged
 * with a uuid from the caller. Every method builds a small parameter map, wraps it with the bytes,
 * handler and message code in a MultipartRequest, and queues it on the shared RequestExecutor, so
 * results are not returned from these methods.
 */
package com.pririvel.app.manager;

import android.content.Context;
import android.os.Handler;

import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.server.MultipartRequest;
import com.pririvel.app.server.RequestExecutor;

import java.util.HashMap;
import java.util.Map;

public class UploadManager {

    private static final String TAG = UploadManager.class.getSimpleName();

    private static UploadManager instance = null;

    private UploadManager() {
    }

    /**
     * Lazily created under the class lock; the manager holds no state, so all callers share it.
     */
    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * 上传Image文件
     */
    public void uploadImg(Context context, Handler handler, int handlerMsgCode, String uuid, FileAreaEnum area, byte[] img, BooleanEnum isCompress) {
        // Only image uploads carry area and compression flags, sent as their enum codes; voice and
        // video send the uuid alone.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("area", area.getCode());
        paramMap.put("uuid", uuid);
        paramMap.put("isCompress", isCompress.getCode());
        MultipartRequest request = new MultipartRequest("/img/upload", img, paramMap, handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(request);
    }

    public void uploadVoice(Context context, Handler handler, int handlerMsgCode, String uuid, byte[] voiceData) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("uuid", uuid);
        MultipartRequest request = new MultipartRequest("/voice/upload", voiceData, paramMap, handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(request);
    }

    public void uploadVideo(Context context, Handler handler, int handlerMsgCode, String uuid, byte[] videoData) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("uuid", uuid);
        MultipartRequest request = new MultipartRequest("/video/upload", videoData, paramMap, handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(request);
    }
}
