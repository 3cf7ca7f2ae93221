package com.logger.log;

/** Replacement for the logging library the app imports: hands each call on to android.util.Log. */
public class Log {

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
