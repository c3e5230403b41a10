/*
 * Checks the activity's current configuration; portrait, square or undefined orientation all give
 * false.
 */
package com.solnotor.gp.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenUtil {
    /** True in landscape. */
    public static boolean isScreenChange(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
