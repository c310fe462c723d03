/*
 * Keeps the running Application in a static field for code without a Context.
 */
package com.quatevik.android.vassonic;

import android.app.Application;

public class MyApplication extends Application {
  public static Application globalApp;

  @Override
  public void onCreate() {
    super.onCreate();
    globalApp=this;
  }
}
