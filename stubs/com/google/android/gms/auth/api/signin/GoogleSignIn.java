// Stand-in: Google Sign-In; a result's EXTRA_ID_TOKEN signs in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
  public static final String EXTRA_ID_TOKEN = "id_token";

  /**
   * Options are ignored here, whereas Google Sign-In builds its client from them.
   */
  public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
    return new GoogleSignInClient();
  }

  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
    return idToken == null ? new Task<>(null, new ApiException(12500)) : new Task<>(new GoogleSignInAccount(idToken), null);
  }
}
