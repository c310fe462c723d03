/*
 * Returns this app's versionName from the package manager via MyApplication.globalApp. It returns
 * empty text if the package is not found.
 */
package com.quatevik.android.utils;

import android.content.pm.PackageManager;

import com.quatevik.android.vassonic.MyApplication;

public class DeviceUtils {
    public static String getVersionName() {
        try {
            return MyApplication.globalApp.getPackageManager().getPackageInfo(MyApplication.globalApp.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
