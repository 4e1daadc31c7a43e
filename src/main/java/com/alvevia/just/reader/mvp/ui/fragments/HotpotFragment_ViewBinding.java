/*
 * Connects HotpotFragment's mWebView and progressBar fields to views found in an inflated layout,
 * and nulls them again on unbind.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class HotpotFragment_ViewBinding implements Unbinder {
  private HotpotFragment target;

  @UiThread
  public HotpotFragment_ViewBinding(HotpotFragment target, View source) {
    this.target = target;

    // Throws with the field's name in the message if the id is absent or the view has another
    // class.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.id_feed_webview, "field 'mWebView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotpotFragment target = this.target;
    // A second unbind throws, because the first one set target to null on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.progressBar = null;
  }
}
