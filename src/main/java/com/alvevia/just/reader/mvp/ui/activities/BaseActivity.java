/*
 * Gives activities a shared lifecycle: onCreate runs subclass hooks and setup steps in a fixed
 * order, and onDestroy releases what that setup registered. Subclasses supply the layout id,
 * initViews and initData, and may override beforeCreate and afterUtilsInit. A battery receiver
 * keeps batteryPercent and the static ReadModeConstants.readScale up to date. ImmersionBar paints
 * the system bars black, and on EMUI 3.1 a settings observer adjusts the navigation bar when it is
 * hidden. Every touch is offered to the TouchListeners before normal dispatch.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;

import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OSUtils;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.presenter.base.MvpPresenter;
import com.alvevia.just.reader.reading.ReadModeConstants;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.Logger;
import com.alvevia.just.reader.utils.SystemUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * T is the presenter type; subclasses assign presenter themselves, and onDestroy unsubscribes it
 * only when it is set.
 */
public abstract class BaseActivity<T extends MvpPresenter> extends AppCompatActivity {
    public Activity activity;
    public ImmersionBar immersionBar;
    protected AppPreferences utilHelper;
    protected T presenter;
    protected Disposable disposable;
    /**
     * Stays 0.9 until the first battery broadcast arrives; ACTION_BATTERY_CHANGED is sticky, so
     * registering normally delivers the current level right away.
     */
    float batteryPercent = 0.9f;
    BroadcastReceiver batteryReceiver;

    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Level over scale gives a fraction, for example 45/100 = 0.45; the float cast
                // avoids integer division, which would give 0. A missing level extra counts as 0.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                batteryPercent = (float) level / scale;
                setBatteryPercent(batteryPercent);
                ReadModeConstants.readScale = batteryPercent;
            }
        };
        registerReceiver(batteryReceiver, filter);
    }

    private void prepareContentView() {
    }

    public abstract int getLayoutId();

    public void setBatteryPercent(float batteryPercent) {
        this.batteryPercent = batteryPercent;
    }


    public abstract void initViews();

    public abstract void initData();

    protected void beforeCreate() {

    }

    public interface TouchListener {
        boolean onTouch(MotionEvent ev);
    }

    private ArrayList<TouchListener> touchListeners = new ArrayList<>(10);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Null entries are skipped and each listener's result is ignored, so listeners see every
        // touch but cannot consume it.
        for (TouchListener touchListener : touchListeners) {
            if (touchListener != null) {
                touchListener.onTouch(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void afterUtilsInit() {
    }

    protected void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.barColor(android.R.color.black).fitsSystemWindows(true).init();
        // The observer is registered only after immersionBar is assigned, so onChange always has a
        // bar to update.
        if (OSUtils.isEMUI3_1()) {
            //监听底部导航栏变化
            getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true,
                    navigationBarObserver);
        }
    }


    //监听华为虚拟按键隐藏事件
    protected ContentObserver navigationBarObserver = new ContentObserver(new Handler()) {
        // A value of 1 makes the bar transparent; any other value, including the default 0,
        // restores a black bar without full screen, and init() applies the change.
        @Override
        public void onChange(boolean selfChange) {
            //这里可以取到导航栏变化后的状态
            if (Settings.System.getInt(getContentResolver(), "navigationbar_is_min", 0) == 1) {
                //证明已隐藏底部虚拟导航栏
                immersionBar.transparentNavigationBar();
            } else {
                immersionBar.navigationBarColor(android.R.color.black).fullScreen(false);
            }
            immersionBar.init();
        }
    };


    /**
     * Returns the prefix plus the installed versionName, or the built-in 1.0.0 label after logging
     * when the lookup throws.
     */
    public String getVersionText() {
        String versionName = "版本号 1.0.0";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            // getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = "版本号 " + packInfo.versionName;
        } catch (Exception e) {
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
        }
        return versionName;
    }

    /**
     * beforeCreate precedes super.onCreate, and afterUtilsInit follows utilHelper so it can use
     * it. setContentView must come before ButterKnife.bind, which looks up the views in that
     * layout, and initViews and initData run last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        beforeCreate();
        super.onCreate(savedInstanceState);
        utilHelper = AppPreferences.getInstance(this);
        afterUtilsInit();
        activity = this;
        DialogUIUtils.setContext(activity);
        int layoutId = getLayoutId();
        prepareContentView();
        setContentView(layoutId);
        registerBatteryReceiver();
        ButterKnife.bind(this);
        initImmersionBar();
        initViews();
        initData();
    }

    /**
     * Releases onCreate's registrations; the navigation observer is unregistered even on devices
     * where it was never registered.
     */
    @Override
    protected void onDestroy() {
        Logger.logError("bigreader------", "onDestroy-------------" + this.getClass().getSimpleName());
        super.onDestroy();
        if (presenter != null) {
            presenter.unsubscribe();
        }
        unregisterReceiver(batteryReceiver);
        getContentResolver().unregisterContentObserver(navigationBarObserver);
        immersionBar.destroy();
        SystemUtils.disposeSubscription(disposable);
        SystemUtils.fixInputMethodLeak(this);
    }
}
