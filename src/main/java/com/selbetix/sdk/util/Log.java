/*
 * Routes all logging to android.util.Log under one shared tag, folding the caller's prefix into
 * the text as "prefix: message". The plain overloads always write. The boolean overloads write
 * only when their own flag or the global sDebug flag is true.
 */
package com.selbetix.sdk.util;

public class Log
{
    private static final String UNIFIED_TAG = "GPD";
    /**
     * Global switch shared by every gated overload. Once setDebugFlag(true) is called, all gated
     * calls write whatever flag they are given.
     */
    private static boolean sDebug = false;

    public static void v(String prefix, String message)
    {
        android.util.Log.v(UNIFIED_TAG, (prefix + ": " + message));
    }

    public static void d(String prefix, String message)
    {
        android.util.Log.d(UNIFIED_TAG, (prefix + ": " + message));
    }

    public static void i(String prefix, String message)
    {
        android.util.Log.i(UNIFIED_TAG, (prefix + ": " + message));
    }

    public static void w(String prefix, String message)
    {
        android.util.Log.w(UNIFIED_TAG, (prefix + ": " + message));
    }

    public static void e(String prefix, String message)
    {
        android.util.Log.e(UNIFIED_TAG, (prefix + ": " + message));
    }

    public static void e(String prefix, String message, Throwable tr)
    {
        // Only the throwable's toString is appended after a newline, not its stack trace.
        android.util.Log.e(UNIFIED_TAG, (prefix + ": " + message + " \n" + tr.toString()));
    }


    public static void v(boolean debug, String tag, String message)
    {
        if (debug || sDebug) {
            v(tag, message);
        }
    }

    public static void d(boolean debug, String tag, String message)
    {
        if (debug || sDebug) {
            d(tag, message);
        }
    }

    public static void i(boolean debug, String tag, String message)
    {
        if (debug || sDebug) {
            i(tag, message);
        }
    }

    public static void w(boolean debug, String tag, String message)
    {
        if (debug || sDebug) {
            w(tag, message);
        }
    }

    public static void e(boolean debug, String tag, String message)
    {
        if (debug || sDebug) {
            e(tag, message);
        }
    }

    public static void e(boolean debug, String tag, String message, Throwable tr)
    {
        if (debug || sDebug) {
            e(tag, message, tr);
        }
    }

    public static void setDebugFlag(boolean flag)
    {
        // Logged through the ungated d before assigning, so the change is recorded even when
        // turning debugging off.
        d("LOG", "setDebugFlag: flag = " + flag);
        sDebug = flag;
    }


}
