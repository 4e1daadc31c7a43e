/*
 * Reads the saved search history string from AppPreferences on an io thread, splits it on "#", and
 * sends the pieces as one list to the Callback2 on the main thread. Each call emits a single list
 * or an error.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.ShelfGroupSource;
import com.alvevia.just.reader.utils.AppPreferences;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ShelfGroupSourceImpl implements ShelfGroupSource {

    @Override
    public Disposable loadGroups(final Callback2 callback) {
        return Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<String>> e) throws Exception {
                List<String> data = new ArrayList<>();
                String history = AppPreferences.getInstance(APPApplication.getContext()).getSearchHistory();
                // String.split drops trailing empty pieces: "a#b#" yields ["a","b"], while "a##b"
                // keeps an empty entry between them. A null history throws here, and RxJava passes
                // the exception to the error consumer.
                String[] historyStr = history.split("#");
                for (String item : historyStr) {
                    data.add(item);
                }
                e.onNext(data);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(@NonNull List<String> data) throws Exception {
                        // The list arrives typed as Object, since the Callback2 here is raw.
                        callback.onSuccess(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
