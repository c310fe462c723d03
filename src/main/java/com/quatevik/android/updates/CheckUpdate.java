/*
 * Holds one release that CheckVersion parses into the package-private fields. It is Serializable
 * so it can travel in DownLoadService's Intent extra.
 */
package com.quatevik.android.updates;

import java.io.Serializable;

public class CheckUpdate implements Serializable {
  String newVersion;
  boolean forceUpdate;
  String newVersionNotice;
  String apkUrl;

  public String getNewVersion() {
    return newVersion;
  }

  public boolean isForceUpdate() {
    return forceUpdate;
  }

  public String getNewVersionNotice() {
    return newVersionNotice;
  }

  public String getApkUrl() {
    return apkUrl;
  }
}
