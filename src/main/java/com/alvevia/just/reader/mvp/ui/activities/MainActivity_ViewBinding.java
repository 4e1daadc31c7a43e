/*
 * Binds MainActivity's menu icon, pager, title, search icon and bottom tab indicator to the
 * layout's views. It also forwards clicks on the menu and search icons through debouncing
 * listeners. unbind nulls the fields and listeners and may run only once.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.widget.indicator.IconTabPageIndicator;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View backIconView;
  private View searchViewView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View view) {
    this.target = target;

    View view1 = Utils.findRequiredView(view, R.id.back_icon, "field 'backIcon' and method 'onClickMenu'");
    target.backIcon = Utils.castView(view1, R.id.back_icon, "field 'backIcon'", ImageView.class);
    backIconView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMenu();
      }
    });
    // The viewpager, titleText and bottomBar are only assigned here; page changes are handled by
    // the activity's own listener.
    target.viewpager = Utils.findRequiredViewAsType(view, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.titleText = Utils.findRequiredViewAsType(view, R.id.titleText, "field 'titleText'", TextView.class);
    View view2 = Utils.findRequiredView(view, R.id.searchView, "field 'searchView' and method 'onClickSearch'");
    target.searchView = Utils.castView(view2, R.id.searchView, "field 'searchView'", ImageView.class);
    searchViewView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSearch();
      }
    });
    target.bottomBar = Utils.findRequiredViewAsType(view, R.id.bottomBar, "field 'bottomBar'", IconTabPageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind throw IllegalStateException.
    this.target = null;

    target.backIcon = null;
    target.viewpager = null;
    target.titleText = null;
    target.searchView = null;
    target.bottomBar = null;

    // The listeners are detached so taps after unbind do not reach the activity.
    backIconView.setOnClickListener(null);
    backIconView = null;
    searchViewView.setOnClickListener(null);
    searchViewView = null;
  }
}
