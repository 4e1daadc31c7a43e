/*
 * Connects SearchActivity's fields to views found by id in a source view. It routes clicks on the
 * back icon, the search text and the clear-history text to onClickBack, onClickSearch and
 * onClickClear. The constructor fills the fields and keeps the three clickable views so that
 * unbind can remove their listeners. unbind nulls every bound field and may run only once per
 * instance; a second call throws IllegalStateException.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.widget.FlowLayout;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * Kept only so unbind can detach the listeners set on these views.
   */
  private View backIconView;
  private View searchView;
  private View clearHistoryView;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method if the id is absent from
    // source.
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'onClickBack'");
    target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
    backIconView = view;
    // DebouncingOnClickListener drops a click that comes right after one it has just handled, so
    // rapid taps do not call the handler repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvSearch, "field 'tvSearch' and method 'onClickSearch'");
    target.tvSearch = Utils.castView(view, R.id.tvSearch, "field 'tvSearch'", TextView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSearch();
      }
    });
    target.flhistory = Utils.findRequiredViewAsType(source, R.id.flhistory, "field 'flhistory'", FlowLayout.class);
    target.rvRemen = Utils.findRequiredViewAsType(source, R.id.rvRemen, "field 'rvRemen'", RecyclerView.class);
    target.lltips = Utils.findRequiredViewAsType(source, R.id.lltips, "field 'lltips'", LinearLayout.class);
    target.rvSearch = Utils.findRequiredViewAsType(source, R.id.rvSearch, "field 'rvSearch'", RecyclerView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tvClearHistory, "field 'tvClearHistory' and method 'onClickClear'");
    target.tvClearHistory = Utils.castView(view, R.id.tvClearHistory, "field 'tvClearHistory'", TextView.class);
    clearHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClear();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind fails the null check above.
    this.target = null;

    target.backIcon = null;
    target.etSearch = null;
    target.tvSearch = null;
    target.flhistory = null;
    target.rvRemen = null;
    target.lltips = null;
    target.rvSearch = null;
    target.ivDelete = null;
    target.tvClearHistory = null;
    target.recyclerView = null;

    // Listeners are removed from the saved views so those views no longer reference the activity
    // through them.
    backIconView.setOnClickListener(null);
    backIconView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    clearHistoryView.setOnClickListener(null);
    clearHistoryView = null;
  }
}
