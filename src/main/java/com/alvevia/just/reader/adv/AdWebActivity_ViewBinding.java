/*
 * Connects AdWebActivity's annotated fields and its back icon to the views under a given root, and
 * undoes that on unbind. The constructor fills each field from its view ID and routes back-icon
 * clicks to goback(). unbind clears the fields and the listener, and may run only once.
 */
package com.alvevia.just.reader.adv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class AdWebActivity_ViewBinding implements Unbinder {
  private AdWebActivity target;

  private View backIconView;

  @UiThread
  public AdWebActivity_ViewBinding(final AdWebActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the ID is missing or the view has another type, naming
    // the field in the message.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.id_webview, "field 'mWebView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.rlactionbar = Utils.findRequiredViewAsType(source, R.id.rlactionbar, "field 'rlactionbar'", RelativeLayout.class);
    target.flshview = Utils.findRequiredViewAsType(source, R.id.flshview, "field 'flshview'", FrameLayout.class);
    target.flwebview = Utils.findRequiredViewAsType(source, R.id.flwebview, "field 'flwebview'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.back_icon, "method 'goback'");
    backIconView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goback();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdWebActivity target = this.target;
    // target is cleared by the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.progressBar = null;
    target.rlactionbar = null;
    target.flshview = null;
    target.flwebview = null;

    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}
