/*
 * Shows the shared WebView as the main screen, runs social sign-in for it, and checks for app
 * updates. On creation it builds the WebView through WebviewUtils, embeds it with AgentWeb,
 * launches splash_activity on top, and asks CheckVersion for update info, whose reply reaches
 * MyHandler. Google and Facebook login start with a caller-supplied Handler; the provider token is
 * exchanged for a Firebase credential and the outcome is posted to that Handler as arg1 1 for
 * success, 2 for failure or 3 for a Facebook cancel. Installing an update waits until all three
 * requested permissions are granted, then starts DownLoadService.
 */
package com.quatevik.android.vassonic;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quatevik.android.R;
import com.quatevik.android.service.DownLoadService;
import com.quatevik.android.splash_activity;
import com.quatevik.android.updates.CheckUpdate;
import com.quatevik.android.updates.CheckVersion;
import com.quatevik.android.updates.QuateVikResponse;
import com.quatevik.android.updates.RxPermissionsUtils;
import com.quatevik.android.updates.UpdateNewVersionDialog;
import com.quatevik.android.utils.DeviceUtils;
import com.quatevik.android.utils.ToastUtils;
import com.quatevik.android.utils.Utils;
import com.quatevik.android.utils.WebviewUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.just.agentweb.AgentWeb;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class PreBrowserActivity extends AppCompatActivity {

  /**
   * Rebuilt on each googleLogin call.
   */
  private GoogleSignInClient mGoogleSignInClient;
  private FirebaseAuth mAuth;
  /**
   * Lets onActivityResult tell the Google sign-in result apart from Facebook results.
   */
  private static final int RC_SIGN_IN = 123;
  /**
   * Null until facebookLogin runs; before that, non-Google activity results are dropped.
   */
  private CallbackManager fbCallbackManager;
  /**
   * Holds the Handler of the latest login request; every sign-in result is posted here, so a
   * second login started before the first finishes receives the first one's result too.
   */
  private Handler mFirebaseHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mAuth = FirebaseAuth.getInstance();
    // Must run before the AgentWeb setup, or getWebView below would return null.
    WebviewUtils.getInstance().initWebview(this);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    setContentView(R.layout.activity_pre_browser);
    // AgentWeb places the shared WebView in layoutWeb, filling it both ways, instead of creating
    // its own view.
    AgentWeb.with(this)
            .setAgentWebParent(findViewById(R.id.layoutWeb), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .closeIndicator()
            .setWebView(WebviewUtils.getInstance().getWebView())
            .createAgentWeb();
    // The splash screen opens over this activity at once while the start page keeps loading behind
    // it; zero transition animations make the switch immediate.
    startActivity(new Intent(this, splash_activity.class));
    overridePendingTransition(0, 0);
    // The reply arrives as a Message to MyHandler, which holds this activity only through a weak
    // reference.
    CheckVersion.checkUpdate("", "", DeviceUtils.getVersionName(), new MyHandler(this), "ApiHandleCheckUpdate");
  }

  /**
   * Asks for two storage permissions and the notification-policy permission under request code 12,
   * and starts DownLoadService with checkUpdate once all three flags are true; the flags are
   * fields, so grants from an earlier call still count.
   */
  private void installProcess(CheckUpdate checkUpdate) {
    RxPermissionsUtils.requestEachPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NOTIFICATION_POLICY}, 12, new RxPermissionsUtils.RequestPermissionListener() {

      @Override
      public void requestPermissionsResponse(int requestCode, boolean isPermission) {
      }

      @Override
      public void requestEachPermissionsResponse(int requestCode, int isPermissionCode, String permission) {
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
          // Only a code of 1 sets the flag; any other code leaves it as it was.
          if (isPermissionCode == 1) {
            isReadExternal = true;
          }
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          if (isPermissionCode == 1) {
            isWriteExternal = true;
          }
        } else if (permission.equals(Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
          if (isPermissionCode == 1) {
            isNotification = true;
          }
        }
        // Checked after each per-permission callback, so the service starts as soon as the last of
        // the three is granted.
        if (isReadExternal && isWriteExternal && isNotification) {
          Intent downLoad = new Intent(PreBrowserActivity.this, DownLoadService.class);
          // 传递参数
          downLoad.putExtra("check_update", checkUpdate);
          startService(downLoad);
        }
      }
    });
  }

  /**
   * Requests email and public profile; a token goes on to firebaseAuthWithFacebook, a missing
   * result or token or any error posts 2, and a cancel posts 3.
   */
  public void facebookLogin(Handler mHandler) {
    mFirebaseHandler = mHandler;
    // A new manager each call; onActivityResult forwards non-Google results to it, and only then
    // does the callback registered below fire, so registering after starting the login still
    // catches the result.
    fbCallbackManager = CallbackManager.Factory.create();

    // Set the initial permissions to request from the user while logging in
    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(
            "email", "public_profile"));

    // Registering Callback with the Login Manager
    LoginManager.getInstance().registerCallback(fbCallbackManager,
            new FacebookCallback<LoginResult>() {
              @Override
              public void onSuccess(LoginResult loginResult) {
                if (loginResult != null) {
                  AccessToken accessToken = loginResult.getAccessToken();
                  if (accessToken != null) {
                    // Only the token string is passed on; the Firebase outcome is posted later to
                    // mFirebaseHandler, which is this same Handler.
                    firebaseAuthWithFacebook(accessToken.getToken());
                  } else {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    mHandler.sendMessage(msg);
                  }
                } else {
                  Message msg = new Message();
                  msg.arg1 = 2;
                  mHandler.sendMessage(msg);
                }
              }

              @Override
              public void onCancel() {
                Log.d("FacebookLogin", "facebook:onCancel");
                Message msg = new Message();
                msg.arg1 = 3;
                mHandler.sendMessage(msg);

              }

              @Override
              public void onError(FacebookException exception) {
                Log.d("FacebookLogin", "facebook:onError", exception);
                Message msg = new Message();
                msg.arg1 = 2;
                mHandler.sendMessage(msg);
              }
            });

  }

  /**
   * Exchanges the Facebook token for a Firebase credential and posts 1 on success or 2 on failure;
   * binding the listener to this activity removes it if the activity stops first.
   */
  private void firebaseAuthWithFacebook(String token) {
    AuthCredential credential = FacebookAuthProvider.getCredential(token);
    mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
              @Override
              public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                  Message msg = new Message();
                  msg.arg1 = 1;
                  mFirebaseHandler.sendMessage(msg);
                } else {
                  Log.w("FacebookLogin", "signInWithCredential:failure", task.getException());
                  Message msg = new Message();
                  msg.arg1 = 2;
                  mFirebaseHandler.sendMessage(msg);
                }
              }
            });
  }

  /**
   * Signs out of Firebase and clears the Facebook login; no Handler is notified.
   */
  public void firebaseLogout() {
    mAuth.signOut();
    LoginManager.getInstance().logOut();
  }

  /**
   * The ID token for the configured web client is what firebaseAuthWithGoogle turns into a
   * Firebase credential; email is requested as well.
   */
  private void createGoogleRequest() {
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build();
    mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
  }

  public void googleLogin(Handler mHandler) {
    mFirebaseHandler = mHandler;
    createGoogleRequest();
    // The sign-in screen's result returns through onActivityResult under RC_SIGN_IN.
    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
    startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
    if (requestCode == RC_SIGN_IN) {
      // getResult throws ApiException when sign-in fails or is cancelled; both end in a toast and
      // message 2.
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      try {
        GoogleSignInAccount account = task.getResult(ApiException.class);
        firebaseAuthWithGoogle(account.getIdToken());
      } catch (ApiException e) {
        Toast.makeText(this, "signup failed", Toast.LENGTH_SHORT).show();
        Log.e("GoogelLogin", "failed status code:" + e);
        Message msg = new Message();
        msg.arg1 = 2;
        mFirebaseHandler.sendMessage(msg);
      }
    } else {
      // Every other request code goes to the Facebook manager if facebookLogin has created one.
      if (fbCallbackManager != null) {
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  /**
   * Same flow as firebaseAuthWithFacebook but with the Google ID token; the access-token argument
   * is left null.
   */
  private void firebaseAuthWithGoogle(String idToken) {
    AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
    mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
              @Override
              public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                  Message msg = new Message();
                  msg.arg1 = 1;
                  mFirebaseHandler.sendMessage(msg);
                } else {
                  Log.w("GoogelLogin", "signInWithCredential:failure", task.getException());
                  Message msg = new Message();
                  msg.arg1 = 2;
                  mFirebaseHandler.sendMessage(msg);
                }
              }
            });
  }

  /**
   * Back first walks the WebView history; only when there is no earlier page does the activity
   * handle the key itself.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    WebView webview = WebviewUtils.getInstance().getWebView();
    if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
      webview.goBack();   //返回上个页面
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Clears the decor view, detaches the shared WebView from any parent still holding it and
   * destroys it before the activity's own teardown; the WebviewUtils holder still refers to the
   * destroyed view, so initWebview must run again before reuse.
   */
  @Override
  protected void onDestroy() {
    WebView webview = WebviewUtils.getInstance().getWebView();
    ViewGroup parent = (ViewGroup) getWindow().getDecorView();
    parent.removeAllViews();
    ViewGroup webParent = (ViewGroup) webview.getParent();
    if (webParent != null) {
      webParent.removeView(webview);
    }
    webview.destroy();
    super.onDestroy();
  }

  /**
   * Only the activity is weakly referenced; the dialog and the parsed CheckUpdate stay here
   * between the reply and the button taps.
   */
  static class MyHandler extends Handler {
    WeakReference<PreBrowserActivity> mActivity;
    private UpdateNewVersionDialog updateNewVersionDialog;
    private CheckUpdate checkUpdate = null;
    public MyHandler(PreBrowserActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // In this file the handler is only given to CheckVersion.checkUpdate, so every message is
      // treated as an update reply.
      apiHandleCheckUpdate(msg);
    }


    //检查更新
    private void apiHandleCheckUpdate(Message msg) {
      // arg1 1 marks a reply and result 1 marks a usable payload; anything else is ignored without
      // notice.
      if (msg.arg1 == 1) {
          QuateVikResponse resultParams = (QuateVikResponse) msg.obj;
          if (resultParams != null && resultParams.result == 1) {
            checkUpdate = (CheckUpdate) resultParams.data;
            // The dialog appears only when a new version string exists and Utils.isUpgrade accepts
            // it against the installed version; both branches show the same notice, and forced or
            // normal mode is set inside showUpdateNewVersionDialog.
            if (!TextUtils.isEmpty(checkUpdate.getNewVersion()) && Utils.isUpgrade(DeviceUtils.getVersionName(), checkUpdate.getNewVersion())) {
              if (checkUpdate.isForceUpdate()) {
                showUpdateNewVersionDialog(checkUpdate.getNewVersionNotice());
              } else {
                showUpdateNewVersionDialog(checkUpdate.getNewVersionNotice());
              }
            }
          }
      }

    }
    // 更新新版本提示Dialog
    View.OnClickListener updateNewVersionOnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel closes the dialog; update either starts a forced download that keeps the dialog
        // open, or starts the install process and closes it.
        switch (v.getId()) {
          case R.id.dialog_new_version_find_cancel_btn_tv:
            cancelUpdateNewVersionDialog();
            break;
          case R.id.dialog_new_version_find_update_btn_tv:
            // checkUpdate stays null until a valid reply arrives.
            if (checkUpdate == null) return;
            if (checkUpdate.isForceUpdate()) {
              // 强制更新
              if (updateNewVersionDialog.isLoading()) {
                ToastUtils.showToast(MyApplication.globalApp.getResources().getString(R.string.string_main_force_new_version_downloading));
              } else {
                mActivity.get().installProcess(checkUpdate);

                updateNewVersionDialog.doDownLoading();

                ToastUtils.showToast(MyApplication.globalApp.getResources().getString(R.string.string_new_version_downloading));
              }
            } else {
              //非强制更新
              mActivity.get().installProcess(checkUpdate);
              cancelUpdateNewVersionDialog();
            }
            break;
        }
      }
    };

    /**
     * Creates the dialog once and reuses it; each call sets its mode from the current checkUpdate
     * and replaces the text before showing it.
     */
    private void showUpdateNewVersionDialog(String content) {
      if (updateNewVersionDialog == null) {
        updateNewVersionDialog = new UpdateNewVersionDialog(mActivity.get(), updateNewVersionOnClickListener);
        updateNewVersionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {

          }
        });
      }
      if (checkUpdate != null && checkUpdate.isForceUpdate()) {
        updateNewVersionDialog.forceUpdate();
      } else {
        updateNewVersionDialog.normalUpdate();
      }
      updateNewVersionDialog.setContent(content);
      updateNewVersionDialog.show();
    }
    /**
     * Does nothing when no dialog has been created yet.
     */
    private void cancelUpdateNewVersionDialog() {
      if (updateNewVersionDialog != null) {
        updateNewVersionDialog.cancel();
      }
    }
  }
  //权限申请处理
  private boolean isReadExternal = false;
  /**
   * Set only by installProcess callbacks and never reset, so a granted permission stays counted
   * for later update prompts.
   */
  private boolean isWriteExternal = false;
  private boolean isNotification = false;

}
