package com.sohu.android.plugin.widget;

import android.content.Context;

/**
 * Shows the framework's questions in the host's own dialog style; set it on STeamerConfiguration.
 */
public interface DialogFactory {
    void showDialog(Context context, String title, String message, String okText, String cancelText, DialogResult result);
}
