/*
 * Connects MarkActivity to its layout by looking up each view by id, storing it in the activity's
 * field, and attaching click listeners that call the activity's handler methods. The constructor
 * does all the wiring. unbind undoes it exactly once, clearing the activity's fields and detaching
 * every listener.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class MarkActivity_ViewBinding implements Unbinder {
  private MarkActivity target;

  /**
   * References to the clickable views, kept only so unbind can detach their listeners; views
   * without handlers are not kept here.
   */
  private View backIconView;
  private View tvPaixuView;
  private View tvMuluView;
  private View tvMarkView;
  private View tvCancleView;
  private View tvSelectAllView;
  private View tvDeleteView;

  @UiThread
  public MarkActivity_ViewBinding(final MarkActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'onClickBack'");
    target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
    backIconView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been posted
    // through, so a double tap runs onClickBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvPaixu, "field 'tvPaixu' and method 'onClickSort'");
    target.tvPaixu = Utils.castView(view, R.id.tvPaixu, "field 'tvPaixu'", TextView.class);
    tvPaixuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSort();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMulu, "field 'tvMulu' and method 'onClickTag'");
    target.tvMulu = Utils.castView(view, R.id.tvMulu, "field 'tvMulu'", TextView.class);
    tvMuluView = view;
    // tvMulu and tvMark both forward the clicked view to onClickTag, which tells the two tabs
    // apart by the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTag(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMark, "field 'tvMark' and method 'onClickTag'");
    target.tvMark = Utils.castView(view, R.id.tvMark, "field 'tvMark'", TextView.class);
    tvMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTag(p0);
      }
    });
    target.rvMulu = Utils.findRequiredViewAsType(source, R.id.rvMulu, "field 'rvMulu'", RecyclerView.class);
    target.rvMark = Utils.findRequiredViewAsType(source, R.id.rvMark, "field 'rvMark'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvCancle, "field 'tvCancle' and method 'onClickCancle'");
    target.tvCancle = Utils.castView(view, R.id.tvCancle, "field 'tvCancle'", TextView.class);
    tvCancleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancle();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelectAll, "field 'tvSelectAll' and method 'onClickSelectAll'");
    target.tvSelectAll = Utils.castView(view, R.id.tvSelectAll, "field 'tvSelectAll'", TextView.class);
    tvSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDelete, "field 'tvDelete' and method 'onClickDelete'");
    target.tvDelete = Utils.castView(view, R.id.tvDelete, "field 'tvDelete'", TextView.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    target.llbianji = Utils.findRequiredViewAsType(source, R.id.llbianji, "field 'llbianji'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backIcon = null;
    target.titleText = null;
    target.tvPaixu = null;
    target.tvMulu = null;
    target.tvMark = null;
    target.rvMulu = null;
    target.rvMark = null;
    target.tvCancle = null;
    target.tvSelectAll = null;
    target.tvDelete = null;
    target.llbianji = null;

    // Listeners are detached from the stored views, not from the activity's fields, because those
    // fields were already nulled above.
    backIconView.setOnClickListener(null);
    backIconView = null;
    tvPaixuView.setOnClickListener(null);
    tvPaixuView = null;
    tvMuluView.setOnClickListener(null);
    tvMuluView = null;
    tvMarkView.setOnClickListener(null);
    tvMarkView = null;
    tvCancleView.setOnClickListener(null);
    tvCancleView = null;
    tvSelectAllView.setOnClickListener(null);
    tvSelectAllView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
  }
}
