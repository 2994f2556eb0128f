package com.lanbetra.mocak.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbetra.mocak.Communication.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloaded images kept in the app's files as MD5(url) + ".jpg", the name that UrlImageView,
 * ExpositionWorks and CashCleaner use as well.
 */
public class ImageCache {

    /**
     * Returns null when there is no file for url.
     */
    public static Bitmap readFromCache(Context context, String url, BitmapFactory.Options options) {
        File file = context.getFileStreamPath(MD5.MD5(url) + ".jpg");
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Stores the bitmap as JPEG at quality 80. A null bitmap stores nothing.
     */
    public static void addToCache(Context context, Bitmap bitmap, String url) {
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream output = context.openFileOutput(MD5.MD5(url) + ".jpg", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
