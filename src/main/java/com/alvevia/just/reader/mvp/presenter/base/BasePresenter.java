/*
 * Holds the attached view and a CompositeDisposable for subclasses. Each load calls showLoading
 * and registers its source's Disposable through addDisposable; on completion, onSuccess or onError
 * hides progress, and onError also shows the message. attachView must run before any load, because
 * showLoading and both callbacks dereference view.
 */
package com.alvevia.just.reader.mvp.presenter.base;

import android.support.annotation.NonNull;

import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.view.base.BaseView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * E is the type a source hands to onSuccess, and every subclass reports progress and errors
 * through the attached view.
 */
public class BasePresenter<T extends BaseView, E> implements Callback2<E>, MvpPresenter {

    protected T view;
    CompositeDisposable disposables;

    public BasePresenter() {
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void attachView(@NonNull BaseView view) {
        // The cast is unchecked and T is erased, so a wrong view type fails only where a subclass
        // uses view as its own type.
        this.view = (T) view;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onSuccess(E data) {
        view.hideProgress();
    }

    @Override
    public void onError(String errorMsg) {
        view.hideProgress();
        view.showMsg(errorMsg);
    }

    @Override
    public void unsubscribe() {
        disposables.clear();
    }

    public void showLoading(){
        view.showProgress();
    }
}
