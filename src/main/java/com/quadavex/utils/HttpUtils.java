/*
 * Shows and hides a ProgressDialog that the caller owns, and lazily builds one shared
 * DisplayImageOptions for Universal Image Loader. Each dialog helper acts only when the dialog is
 * non-null and its showing state needs to change, so calling either one twice in a row has no
 * further effect.
 */
package com.quadavex.utils;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 网络请求时的进度框与图片加载配置
 */
public class HttpUtils {

    /**
     * Built by the first getDisPlay call and then returned to every later caller.
     */
    private static DisplayImageOptions options;

    /**
     * 显示进度框
     */
    public static void showProgressDialog(ProgressDialog progressDialog) {
        // Skipped while the dialog is already showing, so the message and the outside-touch
        // setting are not reapplied to a visible dialog.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * 关闭进度框
     */
    public static void exitProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * ImageLoader 显示图片的配置
     */
    public static DisplayImageOptions getDisPlay() {
        if (options == null) {
            // Caches decoded images in memory and on disk. RGB_565 stores two bytes per pixel
            // instead of four, which halves bitmap memory but drops the alpha channel.
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return options;
    }
}
