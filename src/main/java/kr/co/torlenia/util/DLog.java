/*
 * Static shortcuts that pass a tag and message straight to android.util.Log at error or debug
 * level.
 */
package kr.co.torlenia.util;

import android.util.Log;

/**
 * Debug log: hands each line on to android.util.Log.
 */
public class DLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
