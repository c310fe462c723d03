/*
 * Fetches the release offered for this version and reports it to the caller's Handler from a
 * background thread. On success, msg.obj is a QuateVikResponse holding the server's result and a
 * CheckUpdate, and arg1 is 1. Any failure is logged under apiName and gives arg1 2 with no obj.
 */
package com.quatevik.android.updates;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quatevik.android.utils.WebviewUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class CheckVersion {
  // Asks the update server at the site (WebviewUtils.url) off the main thread
  public static void checkUpdate(String uid, String token, String versionName, Handler handler, String apiName) {
    String url = WebviewUtils.url + "api/checkUpdate?uid=" + Uri.encode(uid) + "&token=" + Uri.encode(token)
            + "&versionName=" + Uri.encode(versionName);
    new Thread(() -> {
      Message msg = handler.obtainMessage();
      try (InputStream in = new URL(url).openStream()) {
        // The \\A delimiter makes next() return the whole reply as one token.
        JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        JSONObject data = json.getJSONObject("data");
        CheckUpdate checkUpdate = new CheckUpdate();
        checkUpdate.newVersion = data.getString("newVersion");
        checkUpdate.forceUpdate = data.getBoolean("forceUpdate");
        // A missing notice becomes empty text. Any of the other keys missing throws and takes the
        // arg1 2 path.
        checkUpdate.newVersionNotice = data.optString("newVersionNotice");
        checkUpdate.apkUrl = data.getString("apkUrl");
        QuateVikResponse response = new QuateVikResponse();
        response.result = json.getInt("result");
        response.data = checkUpdate;
        msg.obj = response;
        msg.arg1 = 1;
      } catch (Exception e) {
        Log.e(apiName, "check update failed", e);
        msg.arg1 = 2;
      }
      handler.sendMessage(msg);
    }).start();
  }
}
