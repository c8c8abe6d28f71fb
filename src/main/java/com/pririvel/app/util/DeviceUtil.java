/*
 * Stateless static lookups of device facts: external storage state, IMEI, model name, a fixed OS
 * label, ANDROID_ID and the SDK level.
 */
package com.pririvel.app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息工具类
 */
public class DeviceUtil {
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * IMEI, 无权限或取不到时返回null
     */
    public static String getIMEI(Context context) {
        try {
            // Any failure here lands in the catch and yields null, such as a missing phone-state
            // permission or a null service causing a NullPointerException. getDeviceId may also
            // return null itself.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMobileType() {
        return Build.MODEL;
    }

    public static String getOsType() {
        // A constant label that is not read from the device.
        return "ANDROID";
    }

    /**
     * 设备唯一标识(ANDROID_ID)
     */
    public static String getDeviceUUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
