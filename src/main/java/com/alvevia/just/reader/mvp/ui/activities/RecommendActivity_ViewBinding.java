/*
 * Butter Knife binding for RecommendActivity: the constructor resolves the four views by id in
 * source, assigns them to the activity's fields and gives the back and search icons debounced
 * click listeners. These call onClickBack and onClickSearch. unbind nulls the fields, detaches
 * both listeners and throws if called a second time.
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

public class RecommendActivity_ViewBinding implements Unbinder {
  private RecommendActivity target;

  private View backIconView;

  /**
   * Held only so unbind can remove the click listener set on the search icon.
   */
  private View searchIconView;

  @UiThread
  public RecommendActivity_ViewBinding(RecommendActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails with an exception if the layout has no back_icon; the string describes the
    // field and method for that error.
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'onClickBack'");
    target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
    backIconView = view;
    // The debouncing listener ignores a click that comes while an earlier one is still being
    // handled, so one tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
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
    // Views without click handlers are looked up and cast to their type in a single call.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendActivity target = this.target;
    // Bindings can be cleared only once; a later call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backIcon = null;
    target.titleText = null;
    target.searchView = null;
    target.recyclerView = null;

    // Clearing the listeners releases the activity reference captured by the anonymous listener
    // classes.
    backIconView.setOnClickListener(null);
    backIconView = null;
    searchIconView.setOnClickListener(null);
    searchIconView = null;
  }
}
