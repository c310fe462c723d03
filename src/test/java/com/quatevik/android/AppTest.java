/*
 * Robolectric tests that run PreBrowserActivity against a local HTTP update server. They cover the
 * splash, link routing, the back key, teardown, the update dialog through permissions, download
 * and installer, version comparison, and the sign-in bridge. Each test begins with start, which
 * fills the shared fields, and stopServer ends the server afterwards. Background results arrive as
 * main-looper messages, so tests idle or await before asserting.
 */
package com.quatevik.android;

import static android.Manifest.permission.ACCESS_NOTIFICATION_POLICY;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.quatevik.android.R.id.dialog_new_version_find_cancel_btn_tv;
import static com.quatevik.android.R.id.dialog_new_version_find_update_btn_tv;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.quatevik.android.service.DownLoadService;
import com.quatevik.android.utils.FirebaseLogin;
import com.quatevik.android.utils.Utils;
import com.quatevik.android.utils.WebviewUtils;
import com.quatevik.android.vassonic.MyApplication;
import com.quatevik.android.vassonic.PreBrowserActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

// The app, pointed at the update stand-in; the test plays the page and the screens the app starts
@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private HttpServer server;
  private ActivityController<PreBrowserActivity> controller;
  private PreBrowserActivity activity;
  private WebView webView;
  private Intent splash;

  /**
   * Starts the server on a free port (0) offering the given release and aims WebviewUtils.url at
   * it. It then runs the activity through setup and returns the bridge registered as FirebaseAuth.
   */
  private FirebaseLogin start(String version, boolean force, File apk) throws Exception {
    server = updateserver.UpdateServer.start(0, version, force, "What is new", apk);
    WebviewUtils.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    // A null version stops the server after its port is read but before setup, so the update check
    // cannot connect.
    if (version == null) server.stop(0);
    controller = Robolectric.buildActivity(PreBrowserActivity.class).setup();
    activity = controller.get();
    webView = WebviewUtils.getInstance().getWebView();
    // Takes the first activity the app started, which the splash test builds from, so later
    // nextStarted calls see only what each test triggers.
    splash = nextStarted();
    return (FirebaseLogin) shadowOf(webView).getJavascriptInterface("FirebaseAuth");
  }

  // with the update server down
  private FirebaseLogin start() throws Exception {
    return start(null, false, new File("none.apk"));
  }

  @After
  public void stopServer() {
    if (server != null) server.stop(0);
  }

  /**
   * Runs the due main-looper tasks, which is where messages from background threads get delivered.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Polls up to 400 times with a 25 ms sleep after each miss, which is about 10 s. It idles the
   * looper on every round.
   */
  private static <T> T await(Supplier<T> value) throws InterruptedException {
    for (int i = 0; i < 400; i++, Thread.sleep(25)) {
      idle();
      T t = value.get();
      if (t != null && !Boolean.FALSE.equals(t)) return t;
    }
    throw new AssertionError("timed out");
  }

  private Intent nextStarted() {
    return shadowOf(MyApplication.globalApp).getNextStartedActivity();
  }

  @Test
  public void startShowsTheSiteWithTheBridgeUnderTheSplashAndNoUpdateWhenTheServerIsDown() throws Exception {
    assertNotNull(start());
    assertSame(activity.findViewById(R.id.layoutWeb), webView.getParent());
    assertEquals(WebviewUtils.url, shadowOf(webView).getLastLoadedUrl());
    splash_activity splashActivity = Robolectric.buildActivity(splash_activity.class, splash).setup().get();
    assertFalse(splashActivity.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(splashActivity.isFinishing());
    // The log under ApiHandleCheckUpdate shows the failed check was handled, which makes the
    // null-dialog check meaningful.
    await(() -> !ShadowLog.getLogsForTag("ApiHandleCheckUpdate").isEmpty());
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void outsideLinksLeaveAndOthersLoadInTheWebView() throws Exception {
    start();
    WebViewClient client = shadowOf(webView).getWebViewClient();
    // Each of these URLs must leave the WebView as an ACTION_VIEW Intent carrying the same URL.
    for (String url : new String[]{"tel:1", "mailto:a@b.c", "sms:1", "https://wa.me/whatsapp"}) {
      assertTrue(client.shouldOverrideUrlLoading(webView, url));
      Intent intent = nextStarted();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals(url, intent.getDataString());
    }
    // With activity checking on, an unresolvable Intent throws ActivityNotFoundException, yet the
    // client must still return true.
    shadowOf(MyApplication.globalApp).checkActivities(true);
    assertTrue(client.shouldOverrideUrlLoading(webView, "tel:2"));
    // With no hit-test result, an ordinary https link must load inside the WebView and still count
    // as handled.
    shadowOf(webView).setHitTestResult(null);
    assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
    assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void backGoesBackInTheWebHistoryThenCloseDestroysTheWebView() throws Exception {
    start();
    shadowOf(webView).setCanGoBack(true);
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(1, shadowOf(webView).getGoBackInvocations());
    controller.destroy();
    assertNull(webView.getParent());
    assertTrue(shadowOf(webView).wasDestroyCalled());
  }

  private Dialog startWithRelease(String version, boolean force, File apk) throws Exception {
    start(version, force, apk);
    return await(ShadowDialog::getLatestDialog);
  }

  /**
   * Replays the last permission request to the activity with the given results in request order,
   * where 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
   */
  private void answerPermissions(int... grants) {
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    nextStarted(); // the system's permission screen
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
  }

  @Test
  public void forcedNewerReleaseIsDownloadedAndHandedToTheInstaller() throws Exception {
    File apk = File.createTempFile("new", ".apk");
    apk.deleteOnExit();
    Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
    Dialog dialog = startWithRelease("9.0", true, apk);
    assertEquals("What is new", ((TextView) dialog.findViewById(R.id.dialog_new_version_content_tv)).getText().toString());
    assertEquals(View.GONE, dialog.findViewById(dialog_new_version_find_cancel_btn_tv).getVisibility());
    assertFalse(shadowOf(dialog).isCancelable());
    View update = dialog.findViewById(dialog_new_version_find_update_btn_tv);
    update.performClick();
    answerPermissions(0, 0, 0); // granted
    // With every permission granted, the click starts DownLoadService, and its Intent is kept to
    // run the service by hand.
    Intent service = shadowOf(activity).getNextStartedService();
    assertTrue(dialog.isShowing());
    // The forced dialog stays open after the download starts, and a second click shows the
    // downloading toast.
    update.performClick();
    assertEquals(activity.getString(R.string.string_main_force_new_version_downloading), ShadowToast.getTextOfLatestToast());

    // Robolectric only records started services, so the captured Intent is run here and the
    // installer Intent is then awaited.
    Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
    Intent install = await(this::nextStarted);
    assertEquals("application/vnd.android.package-archive", install.getType());
    // Reading the FileProvider URI must give back exactly the served bytes.
    assertArrayEquals(Files.readAllBytes(apk.toPath()), activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
  }

  @Test
  public void normalReleaseClosesADeniedPermissionStartsNoDownloadAndAMissingApkNoInstaller() throws Exception {
    Dialog dialog = startWithRelease("1.10", false, new File("missing.apk"));
    dialog.findViewById(dialog_new_version_find_cancel_btn_tv).performClick();
    assertFalse(dialog.isShowing());
    View update = dialog.findViewById(dialog_new_version_find_update_btn_tv);
    // Two of the update's permissions are already held, so only WRITE_EXTERNAL_STORAGE is
    // requested below.
    shadowOf(activity).grantPermissions(READ_EXTERNAL_STORAGE, ACCESS_NOTIFICATION_POLICY);
    update.performClick();
    answerPermissions(-1); // denied
    assertNull(shadowOf(activity).getNextStartedService());

    // Once all three are held, the click starts the service without a permission screen.
    shadowOf(activity).grantPermissions(WRITE_EXTERNAL_STORAGE);
    update.performClick();
    Intent service = shadowOf(activity).getNextStartedService();
    // missing.apk does not exist, so the server answers 404, the download fails and the service
    // stops itself.
    DownLoadService download = Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1).get();
    await(() -> shadowOf(download).isStoppedBySelf());
    assertNull(nextStarted());
  }

  @Test
  public void onlyAHigherVersionIsAnUpgrade() {
    assertTrue(Utils.isUpgrade("1.9", "1.10"));
    assertFalse(Utils.isUpgrade("1.2", "1.2.0"));
    assertFalse(Utils.isUpgrade("1.10", "1.9"));
  }

  /**
   * Calls a bridge method and idles so the posted job opens the sign-in screen. It then returns
   * that screen's result to the activity, idles so the page hears back, and returns the last
   * script run.
   */
  private String signIn(Runnable login, int resultCode, Intent data) {
    login.run();
    idle();
    shadowOf(activity).receiveResult(nextStarted(), resultCode, data);
    idle();
    return shadowOf(webView).getLastEvaluatedJavascript();
  }

  @Test
  public void facebookSignInReportsSignedInCancelledOrFailed() throws Exception {
    FirebaseLogin bridge = start();
    // An access token signs in (1), a cancel reports 3, and OK without a token reports 2.
    assertEquals("firebaseLoginResult(1)", signIn(bridge::facebookLogin, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ACCESS_TOKEN, "f")));
    assertEquals("firebaseLoginResult(3)", signIn(bridge::facebookLogin, Activity.RESULT_CANCELED, null));
    assertEquals("firebaseLoginResult(2)", signIn(bridge::facebookLogin, Activity.RESULT_OK, new Intent()));
  }

  @Test
  public void googleSignInThenLogout() throws Exception {
    FirebaseLogin bridge = start();
    assertEquals("firebaseLoginResult(1)", signIn(bridge::googleLogin, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g")));
    assertNotNull(FirebaseAuth.getInstance().getUid());
    bridge.logout();
    idle();
    assertNull(FirebaseAuth.getInstance().getUid());
    // A cancelled Google sign-in reports failure (2) with a "signup failed" toast, unlike
    // Facebook's 3.
    assertEquals("firebaseLoginResult(2)", signIn(bridge::googleLogin, Activity.RESULT_CANCELED, null));
    assertEquals("signup failed", ShadowToast.getTextOfLatestToast());
    // Once the page is off the site's address, the bridge does nothing, so no sign-in screen
    // starts.
    webView.loadUrl("https://example.org/");
    bridge.googleLogin();
    idle();
    assertNull(nextStarted());
  }
}
