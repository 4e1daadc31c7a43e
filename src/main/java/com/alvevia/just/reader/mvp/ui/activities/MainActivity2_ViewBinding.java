/*
 * Connects MainActivity2's annotated fields and click handlers to its layout views. Each required
 * id is looked up and cast to the field's type. The menu icon, both tab rows and the search icon
 * get listeners that forward clicks to the activity. unbind clears the fields, detaches those four
 * listeners and may be called only once.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class MainActivity2_ViewBinding implements Unbinder {
  private MainActivity2 target;

  /**
   * References to the four clickable views are kept only so unbind can remove their listeners.
   */
  private View backIconView;
  private View llBookShelfView;
  private View llBookRankView;
  private View searchViewView;

  @UiThread
  public MainActivity2_ViewBinding(MainActivity2 target, View view) {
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
    target.ivBookShelf = Utils.findRequiredViewAsType(view, R.id.ivBookShelf, "field 'ivBookShelf'", ImageView.class);
    // If an id is missing or has the wrong type, the error message names the field and the method
    // bound to it.
    View view2 = Utils.findRequiredView(view, R.id.llBookShelf, "field 'llBookShelf' and method 'onClickNav'");
    target.llBookShelf = Utils.castView(view2, R.id.llBookShelf, "field 'llBookShelf'", LinearLayout.class);
    llBookShelfView = view2;
    // The debouncing listener drops repeat taps that arrive before the previous one is handled.
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on because both tab rows share onClickNav, which tells them
        // apart by id.
        target.onClickNav(v);
      }
    });
    target.ivBookRank = Utils.findRequiredViewAsType(view, R.id.ivBookRank, "field 'ivBookRank'", ImageView.class);
    View view3 = Utils.findRequiredView(view, R.id.llBookRank, "field 'llBookRank' and method 'onClickNav'");
    target.llBookRank = Utils.castView(view3, R.id.llBookRank, "field 'llBookRank'", LinearLayout.class);
    llBookRankView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNav(v);
      }
    });
    View view4 = Utils.findRequiredView(view, R.id.searchView, "field 'searchView' and method 'onClickSearch'");
    target.searchView = Utils.castView(view4, R.id.searchView, "field 'searchView'", ImageView.class);
    searchViewView = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSearch();
      }
    });
    // content gets no listener; it is only the container that switchFragment adds fragments into.
    target.content = Utils.findRequiredViewAsType(view, R.id.content, "field 'content'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so calling unbind a second time throws IllegalStateException.
    this.target = null;

    target.backIcon = null;
    target.ivBookShelf = null;
    target.llBookShelf = null;
    target.ivBookRank = null;
    target.llBookRank = null;
    target.searchView = null;
    target.content = null;

    // The listeners are removed so a later tap cannot call into the activity after its fields have
    // been set to null.
    backIconView.setOnClickListener(null);
    backIconView = null;
    llBookShelfView.setOnClickListener(null);
    llBookShelfView = null;
    llBookRankView.setOnClickListener(null);
    llBookRankView = null;
    searchViewView.setOnClickListener(null);
    searchViewView = null;
  }
}
