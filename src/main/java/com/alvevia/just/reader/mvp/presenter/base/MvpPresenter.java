/*
 * Lifecycle every presenter shares: attach a view, collect Rx subscriptions as loads start, and
 * release them together through unsubscribe.
 */
package com.alvevia.just.reader.mvp.presenter.base;

import android.support.annotation.NonNull;

import com.alvevia.just.reader.mvp.view.base.BaseView;

import io.reactivex.disposables.Disposable;

public interface MvpPresenter {

    void attachView(@NonNull BaseView view);

    void addDisposable(Disposable disposable);

    void unsubscribe();
}
