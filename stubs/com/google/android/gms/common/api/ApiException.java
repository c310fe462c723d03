// Stand-in: Google Play services.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
  public ApiException(int statusCode) {
    super(String.valueOf(statusCode));
  }
}
