/*
 * Holds the server's result code with its parsed payload, which is a CheckUpdate here.
 */
package com.quatevik.android.updates;

public class QuateVikResponse {
  public int result;
  public Object data;
}
