/*
 * Runtime-permission helper that relays every answer through requestEachPermissionsResponse with
 * the caller's request code. A headless PermissionFragment does the asking, so results arrive in
 * its onRequestPermissionsResult rather than the activity's. The fragment removes itself once it
 * has relayed them.
 */
package com.quatevik.android.updates;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class RxPermissionsUtils {
  public interface RequestPermissionListener {
    void requestPermissionsResponse(int requestCode, boolean isPermission);

    void requestEachPermissionsResponse(int requestCode, int isPermissionCode, String permission);
  }

  // Reports each permission (1: granted); asks the system for those not granted yet
  public static void requestEachPermissions(FragmentActivity activity, String[] permissions, int requestCode, RequestPermissionListener listener) {
    List<String> asked = new ArrayList<>();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
        listener.requestEachPermissionsResponse(requestCode, 1, permission);
      } else {
        asked.add(permission);
      }
    }
    // If every permission is already held, no fragment is added and no system screen opens.
    if (asked.isEmpty()) return;
    PermissionFragment fragment = new PermissionFragment();
    fragment.listener = listener;
    // commitNow attaches the fragment immediately, because requestPermissions on an unattached
    // fragment throws.
    activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
    fragment.requestPermissions(asked.toArray(new String[0]), requestCode);
  }

  public static class PermissionFragment extends Fragment {
    RequestPermissionListener listener;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      for (int i = 0; i < permissions.length; i++) {
        // Each grantResults entry pairs with the same index in permissions. An interrupted request
        // brings empty arrays and reports nothing.
        listener.requestEachPermissionsResponse(requestCode, grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0, permissions[i]);
      }
      requireFragmentManager().beginTransaction().remove(this).commit();
    }
  }
}
