/*
 * Writes debug messages to Logcat under the fixed tag TPGame.
 */
package com.solnotor.gp.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String msg) {
        Log.d("TPGame", msg);
    }
}
