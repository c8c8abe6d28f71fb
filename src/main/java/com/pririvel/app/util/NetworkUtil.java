/*
 * Reads connectivity facts from Android system services: the class of the active network, an IPv4
 * address from the device's interfaces, and the Wi-Fi MAC address. Each method is static, keeps no
 * state and queries the system afresh on every call. A missing answer comes back as UNKNOWN or
 * null rather than as an exception.
 */
package com.pririvel.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络工具类
 */
public class NetworkUtil {
    /**
     * 网络类型, UNKNOWN表示无网络
     */
    public enum NetworkClassEnum {
        WIFI, G2, G3, G4, UNKNOWN
    }

    /**
     * 当前网络类型, 未连接时返回UNKNOWN
     */
    public static NetworkClassEnum getCurrentNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // UNKNOWN is returned only here, so it means no connected network, never an unrecognised
        // type.
        if (info == null || !info.isConnected()) {
            return NetworkClassEnum.UNKNOWN;
        }
        // Wi-Fi is matched by type before the subtype switch; any other connected type, mobile or
        // not, goes on to the switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkClassEnum.WIFI;
        }
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return NetworkClassEnum.G2;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            return NetworkClassEnum.G3;
        // Every subtype not named in the two lists above lands here, not only LTE.
        default:
            // LTE及更新的移动网络
            return NetworkClassEnum.G4;
        }
    }

    /**
     * 本机IPv4地址(非回环), 取不到返回null
     */
    public static String getLocalIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The first match wins in the order the platform enumerates interfaces and addresses,
            // so with several networks the result follows that order; a null enumeration just ends
            // the loop.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped even when they are not loopback.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The exception is logged and the method falls through to return null.
            Log.e("NetworkUtil", e.toString());
        }
        return null;
    }

    /**
     * WIFI网卡MAC地址, 取不到返回null
     */
    public static String getLocalMacAddress(Context context) {
        // A null WifiManager or null connection info yields null instead of throwing.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
