/*
 * Provides a base fragment that inflates its layout once, binds views with ButterKnife, and then
 * calls the subclass's initView followed by initData. Android calls onAttach, onCreate,
 * onCreateView and onDestroy in that order, so the activity stored in onAttach is already set when
 * onCreate builds the preferences helper. The root view is kept for the life of the instance, so
 * initView and initData run only on the first onCreateView. On destroy the presenter, if any, is
 * told to unsubscribe and the shared subscription is handed to SystemUtils for disposal.
 */
package com.alvevia.just.reader.mvp.ui.fragments.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.alvevia.just.reader.mvp.presenter.base.MvpPresenter;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.Logger;
import com.alvevia.just.reader.utils.SystemUtils;

import io.reactivex.disposables.Disposable;

/**
 *
 * Fregment基类
 *注意泛型
 */
public abstract class BaseFragment<T extends  MvpPresenter> extends Fragment{

    protected Activity activity;

    /**
     * Subclasses assign the presenter; it may stay null, which onDestroy checks before calling
     * unsubscribe.
     */
    protected T presenter;

    /**
     * A single disposable that subclasses may set; onDestroy passes it to
     * SystemUtils.disposeSubscription without checking it first.
     */
    protected Disposable subscription;

    /**
     * Once set, this view is returned from every later onCreateView, so the layout is inflated at
     * most once per fragment instance.
     */
    private View rootView;

    protected AppPreferences activityHelper;

    private int tabIcon;
    private String pageTag;

    public int getTabIcon(){
        return tabIcon;
    }

    public String getPageTag(){
        return pageTag;
    }

    /**
     * 返回布局资源id
     */
    public abstract int provideLayoutId();

    /**
     * 初始化视图
     *
     * @param view 根视图
     */
    public abstract void initView(View view);

    /**
     * 初始化数据
     */
    public abstract void initData();


    /**
     * 关联Activity与Fragment
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that onCreate can pass it to AppPreferences.getInstance, because onAttach always
        // runs before onCreate.
        this.activity = activity;
    }


    /**
     * 创建Fragment
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityHelper = AppPreferences.getInstance(activity);
        Logger.logError("bigreader------", "onCreate------------------" + getClass().getSimpleName());
    }

    /**
     * 创建Fragment的View，返回一个View
     * 根视图只在第一次调用时创建，之后重复使用
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.logError("bigreader------", "onCreateView------------------" + getClass().getSimpleName());
        // When the fragment's view is destroyed and created again, this check returns the same
        // view without inflating, binding or calling initView and initData again.
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(provideLayoutId(), container, false);
            // Binding comes before initView so that the ButterKnife fields are already filled when
            // the subclass uses them.
            ButterKnife.bind(this, rootView);

            initView(rootView);
            initData();
        }
        return rootView;
    }

    /**
     * 销毁Fragment，释放presenter与订阅
     */
    @Override
    public void onDestroy() {
        Logger.logError("bigreader------", "onDestroy------------------" + getClass().getSimpleName());
        super.onDestroy();
        // The presenter is released after super.onDestroy, and only if a subclass set one.
        if (presenter != null) {
            presenter.unsubscribe();
        }
        SystemUtils.disposeSubscription(subscription);
    }
}
