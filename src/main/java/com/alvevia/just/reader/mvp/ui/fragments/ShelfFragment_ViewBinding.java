/*
 * Binds the shelf fragment's views and click handlers from an inflated layout, then releases them
 * on unbind. The constructor looks up each required view by id and stores it on the target
 * fragment. Three text views also get click listeners that forward to the fragment's cancel,
 * select-all and delete methods. unbind() must run at most once after construction; it nulls the
 * fragment's fields and detaches the listeners.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class ShelfFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind() call is detected.
   */
  private ShelfFragment target;

  /**
   * Kept so unbind() can remove the listener set in the constructor, even after the fragment's own
   * field has been cleared.
   */
  private View tvCancleView;
  private View tvSelectAllView;
  private View tvDeleteView;

  @UiThread
  public ShelfFragment_ViewBinding(final ShelfFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // findRequiredView throws if the id is missing from source; the quoted text only names the
    // field and method in that error message.
    view = Utils.findRequiredView(source, R.id.tvCancle, "field 'tvCancle' and method 'onClickCancle'");
    target.tvCancle = Utils.castView(view, R.id.tvCancle, "field 'tvCancle'", TextView.class);
    tvCancleView = view;
    // The debouncing listener swallows a further click that arrives before its posted re-enable
    // runs, so a quick double tap calls onClickCancle once.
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
    ShelfFragment target = this.target;
    // A second unbind() fails here instead of dereferencing the already-cleared view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvCancle = null;
    target.tvSelectAll = null;
    target.tvDelete = null;
    target.llbianji = null;

    // Removing the listener drops the anonymous class's reference to the fragment, which it
    // captured through the final target parameter.
    tvCancleView.setOnClickListener(null);
    tvCancleView = null;
    tvSelectAllView.setOnClickListener(null);
    tvSelectAllView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
  }
}
