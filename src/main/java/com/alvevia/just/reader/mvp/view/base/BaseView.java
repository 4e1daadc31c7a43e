/*
 * Progress and message callbacks shared by the screen view interfaces that extend it.
 */
package com.alvevia.just.reader.mvp.view.base;

public interface BaseView {
    void showProgress();
    void hideProgress();
    void showMsg(String msg);
}
