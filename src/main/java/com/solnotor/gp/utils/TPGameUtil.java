/*
 * Keeps the per-game settings in one process-wide instance. It also renders a view into a bitmap
 * and stores that bitmap in the device gallery.
 */
package com.solnotor.gp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

public class TPGameUtil {
    private static final TPGameUtil instance = new TPGameUtil();

    /** Set by the game before it opens the dialog. */
    public String GAME_ID;
    public String CLIENT_SECRET;
    public String REGURL;

    public static TPGameUtil getInstance() {
        return instance;
    }

    public static boolean isNullOrEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static Bitmap getViewBitmap(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        // The millisecond timestamp gives each save its own title, unless two saves fall in the
        // same millisecond.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "account_" + System.currentTimeMillis(), null);
    }
}
