/*
 * Connects BookCityFragment's viewpager and bottomBar fields to views found in an inflated layout,
 * and nulls them again on unbind.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.widget.indicator.IconTabPageIndicator;

public class BookCityFragment_ViewBinding implements Unbinder {
  private BookCityFragment target;

  @UiThread
  public BookCityFragment_ViewBinding(BookCityFragment target, View source) {
    this.target = target;

    // Throws with the field's name in the message if the id is missing from source or the view is
    // not of the expected class.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", IconTabPageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCityFragment target = this.target;
    // Only one unbind is allowed; target is nulled next, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.bottomBar = null;
  }
}
