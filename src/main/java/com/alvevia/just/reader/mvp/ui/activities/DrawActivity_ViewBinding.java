/*
 * Connects DrawActivity's annotated fields and click methods to the views of its inflated layout.
 * The constructor looks up each required id, casts it to the field's type and assigns it to the
 * activity. For the four clickable views it also keeps its own reference and installs a listener
 * that forwards to the activity. unbind undoes both steps and may be called only once.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class DrawActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private DrawActivity target;

  /**
   * These four views are kept only so unbind can detach their click listeners.
   */
  private View backIconView;
  private View idShengmingView;
  private View llReadingtimeView;
  private View llUpdatetimeView;

  @UiThread
  public DrawActivity_ViewBinding(DrawActivity target, View view) {
    this.target = target;

    // The description string appears in the exception that ButterKnife throws if the id is missing
    // from the layout or has the wrong type.
    View view1 = Utils.findRequiredView(view, R.id.back_icon, "field 'backIcon' and method 'onClickBack'");
    target.backIcon = Utils.castView(view1, R.id.back_icon, "field 'backIcon'", ImageView.class);
    backIconView = view1;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so a double tap does not run onClickBack twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    // titleText, ivReadingtime, ivUpdatetime, rlVersion and tvVer are only assigned; they get no
    // listener.
    target.titleText = Utils.findRequiredViewAsType(view, R.id.titleText, "field 'titleText'", TextView.class);
    target.ivReadingtime = Utils.findRequiredViewAsType(view, R.id.ivReadingtime, "field 'ivReadingtime'", ImageView.class);
    target.ivUpdatetime = Utils.findRequiredViewAsType(view, R.id.ivUpdatetime, "field 'ivUpdatetime'", ImageView.class);
    target.rlVersion = Utils.findRequiredViewAsType(view, R.id.rlVersion, "field 'rlVersion'", RelativeLayout.class);
    View view2 = Utils.findRequiredView(view, R.id.rlShengming, "field 'idShengming' and method 'onClickShengming'");
    target.idShengming = Utils.castView(view2, R.id.rlShengming, "field 'idShengming'", RelativeLayout.class);
    idShengmingView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShengming();
      }
    });
    target.tvVer = Utils.findRequiredViewAsType(view, R.id.tvVer, "field 'tvVer'", TextView.class);
    View view3 = Utils.findRequiredView(view, R.id.llReadingtime, "field 'llReadingtime' and method 'onClickOrder'");
    target.llReadingtime = Utils.castView(view3, R.id.llReadingtime, "field 'llReadingtime'", LinearLayout.class);
    llReadingtimeView = view3;
    // Both sort rows pass the clicked view on, because onClickOrder switches on its id to tell
    // them apart.
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOrder(v);
      }
    });
    View view4 = Utils.findRequiredView(view, R.id.llUpdatetime, "field 'llUpdatetime' and method 'onClickOrder'");
    target.llUpdatetime = Utils.castView(view4, R.id.llUpdatetime, "field 'llUpdatetime'", LinearLayout.class);
    llUpdatetimeView = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOrder(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind throws IllegalStateException.
    this.target = null;

    target.backIcon = null;
    target.titleText = null;
    target.ivReadingtime = null;
    target.ivUpdatetime = null;
    target.rlVersion = null;
    target.idShengming = null;
    target.tvVer = null;
    target.llReadingtime = null;
    target.llUpdatetime = null;

    // Detaching the listeners stops a later click from calling into an activity whose fields are
    // now null.
    backIconView.setOnClickListener(null);
    backIconView = null;
    idShengmingView.setOnClickListener(null);
    idShengmingView = null;
    llReadingtimeView.setOnClickListener(null);
    llReadingtimeView = null;
    llUpdatetimeView.setOnClickListener(null);
    llUpdatetimeView = null;
  }
}
