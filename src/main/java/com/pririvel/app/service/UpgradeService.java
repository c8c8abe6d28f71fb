/*
 * Asks the server whether a newer app version exists each time the service is started, and again
 * on each connection-state broadcast while the network is available. The answer comes back through
 * a Handler given to UpgradeManager. An outdated version saves a version-update notice under id
 * "0", and a current version marks that same notice as read. The receiver is registered on the
 * first start command and unregistered in onDestroy.
 */
package com.pririvel.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pririvel.app.App;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.NotifyType;
import com.pririvel.app.manager.NotifyManager;
import com.pririvel.app.manager.UpgradeManager;
import com.pririvel.app.server.bean.CheckVersionResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.Log;

/**
 * 自动升级
 */
public class UpgradeService extends Service {

	private static final String TAG = UpgradeService.class.getSimpleName();

	private UpgradeManager upgradeManager = UpgradeManager.getInstance();
	private NotifyManager notifyManager = NotifyManager.getInstance();

	private ConnectionStateReceiver connectionStateReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start commands can arrive repeatedly, and this null check keeps a single receiver
		// registered, so one broadcast triggers one check.
		if (connectionStateReceiver == null) {
			connectionStateReceiver = new ConnectionStateReceiver();
			registerReceiver(connectionStateReceiver, new IntentFilter("com.pririvel.app.upgrade.CONNECTION_STATE"));
		}

		checkNewVersion();

		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		// The field is null only if no start command ran, so a receiver that was never registered
		// is not unregistered.
		if (connectionStateReceiver != null) {
			unregisterReceiver(connectionStateReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 检查新版本
	 */
	private void checkNewVersion() {
		Log.i(TAG, "开始检查是否有新版本");
		// A no-argument Handler binds to the calling thread's Looper, so handleMessage runs on the
		// thread that called checkNewVersion, and msg.obj is cast to ServerResponse.
		upgradeManager.checkNewVersion(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ServerResponse serverResponse = (ServerResponse) msg.obj;
				// A failed response changes nothing and leaves any existing notice as it was.
				if (serverResponse.isSuccess()) {
					CheckVersionResult checkVersionResult = serverResponse.getBody(CheckVersionResult.class);
					// Only the code of BooleanEnum.否 means outdated, and any other isLastVersion
					// value takes the up-to-date branch.
					if (BooleanEnum.否.getCode().equals(checkVersionResult.getIsLastVersion())) {
						Log.i(TAG, "有新版本更新");
						// Saving and marking as read use the same id and type, so a later
						// up-to-date answer clears this same notice.
						notifyManager.saveNotifyInfo("0", NotifyType.版本更新);
					} else {
						Log.i(TAG, "当前为最新版本");
						notifyManager.markNotifyInfoAsRead("0", NotifyType.版本更新);
					}
				}
			}
		}, 0);
	}

	/**
	 * 网络连接状态监听广播
	 */
	private class ConnectionStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive " + App.isNetworkAvailable());
			/**
			 * 网络恢复时检查最新版本
			 */
			if (App.isNetworkAvailable()) { // 网络恢复
				checkNewVersion();
			}
		}
	}

}
