// Stand-in: Facebook Login.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
  private static final LoginManager instance = new LoginManager();

  public static LoginManager getInstance() {
    return instance;
  }

  /**
   * Permissions are ignored here, whereas Facebook's LoginManager requests them at sign-in.
   */
  public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    activity.startActivityForResult(new Intent("com.facebook.login.SIGN_IN"), CallbackManager.LOGIN_REQUEST_CODE);
  }

  public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
    callbackManager.setLoginCallback(callback);
  }

  // the state is in Firebase's stand-in
  public void logOut() {
  }
}
