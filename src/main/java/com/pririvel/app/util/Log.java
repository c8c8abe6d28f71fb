/*
 * Thin wrapper over android.util.Log. Info and debug calls are gated by the compile-time DEBUG
 * flag, while errors always print.
 */
package com.pririvel.app.util;

/**
 * 日志工具, 包装android.util.Log, DEBUG为false时不输出i/d日志
 */
public class Log {
    // 调试开关
    private static final boolean DEBUG = true;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text "null", so a null never reaches
            // the platform logger.
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
