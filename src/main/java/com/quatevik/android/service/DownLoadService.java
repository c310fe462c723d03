/*
 * Downloads the release APK named in the "check_update" extra into the app's private files folder
 * as update.apk, then opens the package installer on that file. IntentService runs onHandleIntent
 * on its worker thread, so the blocking network read is allowed here.
 */
package com.quatevik.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.quatevik.android.updates.CheckUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownLoadService extends IntentService {
  public DownLoadService() {
    super("DownLoadService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    CheckUpdate checkUpdate = (CheckUpdate) intent.getSerializableExtra("check_update");
    File apk = new File(getFilesDir(), "update.apk");
    try (InputStream in = new URL(checkUpdate.getApkUrl()).openStream(); OutputStream out = new FileOutputStream(apk)) {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
    } catch (IOException e) {
      Log.e("DownLoadService", "download failed", e);
      // If any read or write fails, the method returns here and no installer Intent is sent.
      return;
    }
    Intent install = new Intent(Intent.ACTION_VIEW);
    install.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive");
    // NEW_TASK lets a service start an activity. The read grant lets the installer open the
    // FileProvider URI.
    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(install);
  }
}
