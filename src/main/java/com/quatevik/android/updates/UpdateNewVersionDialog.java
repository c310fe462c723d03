/*
 * Release prompt with a notice, a cancel button and an update button; both buttons send their
 * clicks, with the clicked view, to the caller's one listener. forceUpdate hides cancel and stops
 * dismissal by back key or outside touch, and normalUpdate restores both. doDownLoading relabels
 * the update button and sets the flag that isLoading reports; once set, it stays true for the
 * dialog's life.
 */
package com.quatevik.android.updates;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quatevik.android.R;

public class UpdateNewVersionDialog extends Dialog {
  private final TextView contentTv, cancelTv, updateTv;
  private boolean loading;

  public UpdateNewVersionDialog(Context context, View.OnClickListener listener) {
    super(context);
    setContentView(R.layout.dialog_new_version);
    contentTv = findViewById(R.id.dialog_new_version_content_tv);
    cancelTv = findViewById(R.id.dialog_new_version_find_cancel_btn_tv);
    updateTv = findViewById(R.id.dialog_new_version_find_update_btn_tv);
    cancelTv.setOnClickListener(listener);
    updateTv.setOnClickListener(listener);
  }

  public void forceUpdate() {
    cancelTv.setVisibility(View.GONE);
    setCancelable(false);
  }

  public void normalUpdate() {
    cancelTv.setVisibility(View.VISIBLE);
    setCancelable(true);
  }

  public void setContent(String content) {
    contentTv.setText(content);
  }

  public void doDownLoading() {
    loading = true;
    updateTv.setText(R.string.string_new_version_downloading);
  }

  public boolean isLoading() {
    return loading;
  }
}
