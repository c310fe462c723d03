// Stand-in: Firebase Auth; signs in a credential with a token, fails one without.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
  private static final FirebaseAuth instance = new FirebaseAuth();
  private String uid;

  public static FirebaseAuth getInstance() {
    return instance;
  }

  public Task<AuthResult> signInWithCredential(AuthCredential credential) {
    // Any non-empty token signs in here, whereas Firebase verifies it with its servers.
    if (TextUtils.isEmpty(credential.token)) {
      return new Task<>(null, new IllegalArgumentException("no " + credential.provider + " token"));
    }
    uid = credential.provider + ":" + credential.token;
    return new Task<>(new AuthResult(), null);
  }

  public void signOut() {
    uid = null;
  }

  public String getUid() {
    return uid;
  }
}
