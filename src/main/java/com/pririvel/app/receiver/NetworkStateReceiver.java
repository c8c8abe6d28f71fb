/*
 * Records the current network state in App each time a connectivity broadcast arrives, then
 * announces it through two separate action intents, one for chat listeners and one for upgrade
 * listeners.
 */
package com.pririvel.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pririvel.app.App;
import com.pririvel.app.util.NetworkUtil;

public class NetworkStateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Stored before the two broadcasts below, so receivers that read App's status after
        // getting them see the new state.
        App.setCurrentNetworkStatus(NetworkUtil.getCurrentNetworkState(context));
        Log.i("NetworkStateReceiver", "onReceive");

        Intent interestingIntent = new Intent("com.pririvel.app.chat.CONNECTION_STATE");
        context.sendBroadcast(interestingIntent);

        Intent interestingIntentByUpgrade = new Intent("com.pririvel.app.upgrade.CONNECTION_STATE");
        context.sendBroadcast(interestingIntentByUpgrade);
    }
}
