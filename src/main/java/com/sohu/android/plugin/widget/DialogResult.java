package com.sohu.android.plugin.widget;

/**
 * The answer to a dialog shown through DialogFactory.
 */
public interface DialogResult {
    void ok();

    void cancel();
}
