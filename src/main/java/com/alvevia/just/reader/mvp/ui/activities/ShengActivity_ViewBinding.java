/*
 * ButterKnife binding for ShengActivity. The constructor assigns backIcon and titleText from
 * source and gives the back icon a debouncing listener that calls onClickBack. unbind clears those
 * fields and removes that listener. It throws IllegalStateException if called a second time.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class ShengActivity_ViewBinding implements Unbinder {
  private ShengActivity target;

  /**
   * Kept only so unbind can detach the listener.
   */
  private View backView;

  @UiThread
  public ShengActivity_ViewBinding(final ShengActivity target, View source) {
    this.target = target;

    View view;
    // Throws if back_icon is missing from the layout, naming both the field and the method in the
    // message.
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'onClickBack'");
    target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShengActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before anything else, so a second unbind fails the check above.
    this.target = null;

    target.backIcon = null;
    target.titleText = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
