/*
 * Shows a short toast using the application context, so no activity is needed.
 */
package com.quatevik.android.utils;

import android.widget.Toast;

import com.quatevik.android.vassonic.MyApplication;

public class ToastUtils {
    public static void showToast(String text) {
        Toast.makeText(MyApplication.globalApp, text, Toast.LENGTH_SHORT).show();
    }
}
