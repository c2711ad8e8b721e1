/*
 * Shows a short toast with the given text in the given context.
 */
package com.quadavex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 公共提示
 */
public class ConstantUtils {

    /**
     * 弹出提示信息
     */
    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
