/*
 * Looks up the tag fragment's three card containers by id in the inflated layout and assigns them
 * to the fragment. unbind() clears them again and may be called only once.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class TagFragment_ViewBinding implements Unbinder {
  private TagFragment target;

  @UiThread
  public TagFragment_ViewBinding(TagFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a LinearLayout.
    target.linearlayoutNan = Utils.findRequiredViewAsType(source, R.id.linearlayout_nan, "field 'linearlayoutNan'", LinearLayout.class);
    target.linearlayoutNv = Utils.findRequiredViewAsType(source, R.id.linearlayout_nv, "field 'linearlayoutNv'", LinearLayout.class);
    target.linearlayoutOther = Utils.findRequiredViewAsType(source, R.id.linearlayout_other, "field 'linearlayoutOther'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagFragment target = this.target;
    // The target is nulled on the first call, so a repeated unbind() is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearlayoutNan = null;
    target.linearlayoutNv = null;
    target.linearlayoutOther = null;
  }
}
