/*
 * Connects WebActivity to its inflated layout. The constructor finds the WebView, back icon, title
 * and progress bar by id in source and stores them in the activity's fields. It gives the back
 * icon a debounced listener that calls goback, and keeps that view so unbind can detach the
 * listener. unbind clears every bound field and throws IllegalStateException if it is called
 * again.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    private View backIconView;

    @UiThread
    public WebActivity_ViewBinding(final WebActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not a WebView.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.id_webview, "field 'mWebView'", WebView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'goback'");
        target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
        backIconView = view;
        // Only the back icon has a click handler, so it is the only view kept in a field here.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goback();
            }
        });
        target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebActivity _target = target;
        if (_target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind hit the check above.
        target = null;

        _target.mWebView = null;
        _target.backIcon = null;
        _target.titleText = null;
        _target.progressBar = null;

        // Removing the listener drops the icon's reference to the activity through goback.
        backIconView.setOnClickListener(null);
        backIconView = null;
    }
}
