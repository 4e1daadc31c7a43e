/*
 * Butter Knife binding for RankActivity: the constructor finds the back icon, title, search icon
 * and list by id inside source and stores them in the activity's fields. It wires debounced click
 * listeners so the two icons call onClickBack and onClickSearch. unbind undoes all of this and may
 * be called only once.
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

public class RankActivity_ViewBinding implements Unbinder {
  private RankActivity target;

  /**
   * Kept only so unbind can detach the listener installed on the back icon.
   */
  private View backIconView;

  private View searchIconView;

  @UiThread
  public RankActivity_ViewBinding(RankActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'onClickBack'");
    target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
    backIconView = view;
    // DebouncingOnClickListener drops clicks that arrive while a previous click is still being
    // handled, so a double tap does not go back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    // findRequiredViewAsType does the lookup and the typed cast in one call, for views that need
    // no listener.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.searchView, "field 'searchView' and method 'onClickSearch'");
    target.searchView = Utils.castView(view, R.id.searchView, "field 'searchView'", ImageView.class);
    searchIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearch();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backIcon = null;
    target.titleText = null;
    target.searchView = null;
    target.recyclerView = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // classes that captured target.
    backIconView.setOnClickListener(null);
    backIconView = null;
    searchIconView.setOnClickListener(null);
    searchIconView = null;
  }
}
