/*
 * Connects MuluActivity to its layout: the constructor finds each view by id, assigns it to the
 * activity's field, and attaches click listeners for the back and sort buttons. unbind reverses
 * this once, clearing the fields and detaching those two listeners.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class MuluActivity_ViewBinding implements Unbinder {
  private MuluActivity target;

  /**
   * Only the two clickable views are kept, so unbind can remove their listeners.
   */
  private View backIconView;
  private View tvShunxuView;

  @UiThread
  public MuluActivity_ViewBinding(final MuluActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'onClickBack'");
    target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
    backIconView = view;
    // The debouncing listener drops clicks that arrive before the current one has been posted
    // through, so a fast double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    target.tvWanjie = Utils.findRequiredViewAsType(source, R.id.tvWanjie, "field 'tvWanjie'", TextView.class);
    target.tvZhangjie = Utils.findRequiredViewAsType(source, R.id.tvZhangjie, "field 'tvZhangjie'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvShunxu, "field 'tvShunxu' and method 'onClickSort'");
    target.tvShunxu = Utils.castView(view, R.id.tvShunxu, "field 'tvShunxu'", TextView.class);
    tvShunxuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSort();
      }
    });
    target.rvMulu = Utils.findRequiredViewAsType(source, R.id.rvMulu, "field 'rvMulu'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MuluActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backIcon = null;
    target.titleText = null;
    target.tvWanjie = null;
    target.tvZhangjie = null;
    target.tvShunxu = null;
    target.rvMulu = null;

    backIconView.setOnClickListener(null);
    backIconView = null;
    tvShunxuView.setOnClickListener(null);
    tvShunxuView = null;
  }
}
