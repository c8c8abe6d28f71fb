/*
 * Downloads the latest APK from a fixed link with a progress dialog, and starts the system
 * installer only when the downloaded package matches this app's package name and signing
 * certificates. upgrade shows the dialog first and then starts a background thread that streams
 * the file into the app's external Downloads directory. The singleton keeps the save path,
 * progress bar, dialog and a volatile cancel flag as state shared between the UI thread and the
 * download thread; the dialog's cancel button sets the flag, which the copy loop checks after each
 * chunk. checkNewVersion is separate and sends the current version and channel to the server.
 */
package com.pririvel.app.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.pririvel.app.App;
import com.pririvel.app.Constant;
import com.pririvel.app.R;
import com.pririvel.app.server.RequestExecutor;
import com.pririvel.app.server.SimpleRequest;
import com.pririvel.app.util.DeviceUtil;
import com.pririvel.app.util.MsgUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class UpgradeManager {

    private static final String TAG = UpgradeManager.class.getSimpleName();

    private static UpgradeManager instance = null;

    private UpgradeManager() {
    }

    /**
     * Lazily created under the class lock; every caller gets the same instance and so shares the
     * download fields below.
     */
    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /* APK保存路径 */
    private String mSavePath;
    /* 记录进度条数量 */
    private int progress;
    /* 进度条 */
    private ProgressBar mProgress;
    /* 下载对话框 */
    private Dialog mDownloadDialog;
    /* 文件名称 */
    private String mApkName = "PririVelLatestVersion.apk";
    /* 是否取消更新 */
    private volatile boolean cancelUpdate = false;

    /**
     * 执行升级操作
     */
    public void upgrade(Context context, OnUpgradeCancelListener onCancelListener) {
        // Order matters: showing the dialog creates mProgress and mDownloadDialog, which the
        // download thread uses at once.
        showDownloadDialog(context, onCancelListener);
        downloadApk(context);
    }

    /**
     * 显示下载进度对话框
     * @param onCancelListener 取消回调
     */
    private void showDownloadDialog(Context context, final OnUpgradeCancelListener onCancelListener) {
        /* 升级进度 */
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");

        /* 给下载对话框增加进度条 */
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_upgrade_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.upgrade_progress);
        builder.setView(v);

        /* 取消更新 */
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* 通知 */
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }

                /* 设置取消状态 */
                dialog.dismiss();
                // The flag is only checked between chunks, so the thread stops after its current
                // read, then closes its streams and dismisses the dialog without installing.
                cancelUpdate = true;
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
    }

    /**
     * 下载apk文件
     */
    private void downloadApk(Context context) {
        /* 重置取消更新参数 */
        cancelUpdate = false;
        /* 启动新线程下载软件 */
        new DownloadApkThread(context).start();
    }

    /**
     * 安装APK内容
     */
    private void installApk(Context context) {
        // Called from the download thread once the stream ends; mSavePath was set there before the
        // copy.
        File apkfile = new File(mSavePath, mApkName);
        if (!apkfile.exists()) {
            return;
        }

        /* 校验APK包名与签名是否与当前应用一致 */
        if (!isSignedLikeInstalledApp(context, apkfile)) {
            // A file that fails the check is deleted so it does not stay in the download folder.
            apkfile.delete();
            MsgUtil.showToast(context, "更新失败");
            return;
        }

        /* 通过Intent安装APK文件 */
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * True only when the archive parses, declares this app's package name, and its set of
     * signatures equals the installed app's set; comparing HashSets ignores order and duplicates.
     * A null or empty signature array on either side, or a missing installed package, gives false.
     */
    private boolean isSignedLikeInstalledApp(Context context, File apkfile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs the whole download off the UI thread; mContext is kept for the toast and for
     * installApk.
     */
    private class DownloadApkThread extends Thread {

        private Context mContext;

        public DownloadApkThread(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // The dismiss sits outside the try, so the dialog closes whether the SD card check
            // fails, an exception is caught, or the copy finishes.
            try {
                /* 判断SD卡是否存在，并且是否具有读写权限 */
                if (DeviceUtil.isSDCardAvailable()) {
                    /* 获取存储路径 */
                    mSavePath = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
                    /* 重置进度条进度 */
                    mProgress.setProgress(0);
                    Log.i(TAG, "下载URL=" + Constant.Url.DOWNLOAD_LINK);
                    URL url = new URL(Constant.Url.DOWNLOAD_LINK);
                    /* 创建连接 */
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    /* 获取文件大小 */
                    int length = conn.getContentLength();
                    Log.i(TAG, "length: " + length);
                    /* 创建输入流 */
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    /* 判断文件目录是否存在 */
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, mApkName);
                    Log.i(TAG, "下载APK路径: " + apkFile.getAbsolutePath());
                    // FileOutputStream truncates any earlier file of the same name, so each
                    // download starts from an empty file.
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    /* 缓存 */
                    byte[] buf = new byte[1024];
                    /* 写入到文件中 */
                    do {
                        int numread = is.read(buf);
                        // count is the running total behind the percentage; e.g. with length 2048,
                        // after one 1024-byte read progress becomes 1024 / 2048 * 100 = 50.
                        count += numread;
                        /* 计算进度条位置 */
                        progress = (int) (((float) count / length) * 100);
                        /* 更新进度 */
                        mProgress.setProgress(progress);

                        // Reaching end of stream (read returns -1) is the only path to
                        // installation; leaving the loop by cancel skips it.
                        if (numread <= 0) {
                            /* 下载完成通知安装 */
                            installApk(mContext);
                            break;
                        }
                        /* 写入文件 */
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    fos.close();
                    is.close();
                    conn.disconnect();
                }
            } catch (Throwable t) {
                MsgUtil.showToast(mContext, "更新失败");
                t.printStackTrace();
            }
            /* 取消下载对话框显示 */
            mDownloadDialog.dismiss();
        }
    }

    /**
     * Called from the dialog's cancel button on the UI thread, before the cancel flag is set.
     */
    public interface OnUpgradeCancelListener {

        /**
         * 升级取消回调
         */
        void onCancel();
    }

    /**
     * 检查是否有新版本
     */
    public void checkNewVersion(Handler handler, int handlerMsgCode) {
        // Only builds and queues the request; the handler and message code go with the request, so
        // nothing is returned here.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("clientOs", "ANDROID");
        paramMap.put("currVersion", App.getAppVersion());
        paramMap.put("appChannel", App.getChannel());
        SimpleRequest request = new SimpleRequest(paramMap, App.getDownloadServerURL() + "/checkVersion", handler, handlerMsgCode);
        RequestExecutor.getInstance(App.getInstance()).execute(request);
    }
}
