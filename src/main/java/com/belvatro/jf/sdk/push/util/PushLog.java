/*
 * Null messages are skipped by every method instead of being passed on. error, info and warn reach
 * logcat regardless of Config.showDebugLog, while both exception variants write to System.out
 * without checking that flag.
 */
package com.belvatro.jf.sdk.push.util;

import android.util.Log;

import com.belvatro.jf.sdk.push.config.Config;

/**
 * @Title: PushLog.java
 * @see: 本类用来统一处理不同类型的标准输出，debug和println只有在Config.showDebugLog为true时才会打印
 */
public class PushLog {

    public static void debug(String tag, String msg) {
        if (Config.showDebugLog && msg != null)
            Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (msg != null)
            Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (msg != null)
            Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (msg != null)
            Log.w(tag, msg);
    }

    public static void println(String msg) {
        if (Config.showDebugLog && msg != null)
            System.out.println(msg);
    }

    public static void exception(String msg) {
        if (msg != null)
            System.out.println(msg);
    }

    public static void exception(String msg, Exception e) {
        if (msg != null) {
            System.out.println(msg);
            // The stack trace goes to System.err and is skipped whenever msg is null, even if e is
            // given.
            e.printStackTrace();
        }
    }

}
