/*
 * ButterKnife view binding for SettingActivity. The constructor looks up each bound view in source
 * and assigns it to the activity's field. For the seven clickable views it also installs a
 * debouncing listener that calls the matching handler, and keeps the view so unbind can remove
 * that listener later. unbind clears the activity's fields and the held views, and a second call
 * throws IllegalStateException.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. That null is how a repeated unbind is detected.
   */
  private SettingActivity target;

  /**
   * These views are held only so unbind can detach the click listeners installed on them.
   */
  private View quanpingView;
  private View yinliangView;
  private View baifenView;
  private View shoushiView;
  private View yueduView;
  private View pingmuView;
  private View comebackView;
  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type,
    // so the layout and the fields must match. backIcon and titleText get no listener here.
    target.backIcon = Utils.findRequiredViewAsType(source, R.id.back_icon, "field 'backIcon'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    View view;
    // The description string names both the field and the method, and appears in the error message
    // if the view is absent.
    view = Utils.findRequiredView(source, R.id.ivQuanping, "field 'ivQuanping' and method 'onClickQuanping'");
    target.ivQuanping = Utils.castView(view, R.id.ivQuanping, "field 'ivQuanping'", ImageView.class);
    quanpingView = view;
    // ButterKnife's debouncing listener drops clicks that arrive before its re-enable step has run
    // on the main thread, so a quick double tap does not flip the switch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQuanping();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivYinliang, "field 'ivYinliang' and method 'onClickYinliang'");
    target.ivYinliang = Utils.castView(view, R.id.ivYinliang, "field 'ivYinliang'", ImageView.class);
    yinliangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickYinliang();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBaifen, "field 'ivBaifen' and method 'onClickBaifen'");
    target.ivBaifen = Utils.castView(view, R.id.ivBaifen, "field 'ivBaifen'", ImageView.class);
    baifenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBaifen();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivShoushi, "field 'ivShoushi' and method 'onClickShoushi'");
    target.ivShoushi = Utils.castView(view, R.id.ivShoushi, "field 'ivShoushi'", ImageView.class);
    shoushiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShoushi();
      }
    });
    target.tvYuedu = Utils.findRequiredViewAsType(source, R.id.tvYuedu, "field 'tvYuedu'", TextView.class);
    // llyuandu, not tvYuedu, is the tap target for the reading-mode dialog. tvYuedu is only the
    // label the handler updates.
    view = Utils.findRequiredView(source, R.id.llyuandu, "field 'llyuandu' and method 'onClickYuedu'");
    target.llyuandu = Utils.castView(view, R.id.llyuandu, "field 'llyuandu'", LinearLayout.class);
    yueduView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickYuedu();
      }
    });
    target.tvPingmu = Utils.findRequiredViewAsType(source, R.id.tvPingmu, "field 'tvPingmu'", TextView.class);
    // Likewise llPingmu opens the screen-off dialog, while tvPingmu only shows the chosen time.
    view = Utils.findRequiredView(source, R.id.llPingmu, "field 'llPingmu' and method 'onClickPingmu'");
    target.llPingmu = Utils.castView(view, R.id.llPingmu, "field 'llPingmu'", LinearLayout.class);
    pingmuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPingmu();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvComeback, "field 'tvComeback' and method 'onClickComeBack'");
    target.tvComeback = Utils.castView(view, R.id.tvComeback, "field 'tvComeback'", TextView.class);
    comebackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickComeBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Guards against a second unbind, since the fields and views below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backIcon = null;
    target.titleText = null;
    target.ivQuanping = null;
    target.ivYinliang = null;
    target.ivBaifen = null;
    target.ivShoushi = null;
    target.tvYuedu = null;
    target.llyuandu = null;
    target.tvPingmu = null;
    target.llPingmu = null;
    target.tvComeback = null;

    // Removing the listeners drops the anonymous classes, which hold a reference to the activity.
    quanpingView.setOnClickListener(null);
    quanpingView = null;
    yinliangView.setOnClickListener(null);
    yinliangView = null;
    baifenView.setOnClickListener(null);
    baifenView = null;
    shoushiView.setOnClickListener(null);
    shoushiView = null;
    yueduView.setOnClickListener(null);
    yueduView = null;
    pingmuView.setOnClickListener(null);
    pingmuView = null;
    comebackView.setOnClickListener(null);
    comebackView = null;
  }
}
