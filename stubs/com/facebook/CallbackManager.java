// Stand-in: Facebook Login; a result's EXTRA_ACCESS_TOKEN signs in.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
  public static final String EXTRA_ACCESS_TOKEN = "access_token";
  public static final int LOGIN_REQUEST_CODE = 0xface;
  private FacebookCallback<LoginResult> loginCallback;

  /**
   * Keeps a single login callback here, whereas the SDK registers callbacks through
   * LoginManager.registerCallback.
   */
  public void setLoginCallback(FacebookCallback<LoginResult> loginCallback) {
    this.loginCallback = loginCallback;
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) return false;
    String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
    if (resultCode == Activity.RESULT_CANCELED) {
      loginCallback.onCancel();
    } else if (token == null) {
      loginCallback.onError(new FacebookException("no access token"));
    } else {
      loginCallback.onSuccess(new LoginResult(new AccessToken(token)));
    }
    return true;
  }

  public static class Factory {
    public static CallbackManager create() {
      return new CallbackManager();
    }
  }
}
