/*
 * Connects RankFragment's recyclerView, pbBg, dialoguiTvMsg and dialoguiLlBg fields to views found
 * in an inflated layout, and nulls them again on unbind.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class RankFragment_ViewBinding implements Unbinder {
  private RankFragment target;

  @UiThread
  public RankFragment_ViewBinding(RankFragment target, View source) {
    this.target = target;

    // Each lookup throws with the field's name in the message if its id is missing from source or
    // the view has another class. The first failure stops the remaining assignments.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.pbBg = Utils.findRequiredViewAsType(source, R.id.pb_bg, "field 'pbBg'", ProgressBar.class);
    target.dialoguiTvMsg = Utils.findRequiredViewAsType(source, R.id.dialogui_tv_msg, "field 'dialoguiTvMsg'", TextView.class);
    target.dialoguiLlBg = Utils.findRequiredViewAsType(source, R.id.dialogui_ll_bg, "field 'dialoguiLlBg'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankFragment target = this.target;
    // Guards against a second unbind: target was nulled by the first call, so this throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all four view fields so the fragment no longer holds views from the unbound layout.
    target.recyclerView = null;
    target.pbBg = null;
    target.dialoguiTvMsg = null;
    target.dialoguiLlBg = null;
  }
}
