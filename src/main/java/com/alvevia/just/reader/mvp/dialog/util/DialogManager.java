/*
 * Shows a dialog unless the activity it belongs to is already finishing.
 */
package com.alvevia.just.reader.mvp.dialog.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Shows dialogs, skipping those whose activity is already finishing.
 */
public class DialogManager {

    public static void show(Dialog dialog) {
        Context context = dialog.getContext();
        // A dialog's context is usually a wrapper, such as a themed context, around the activity;
        // unwrap until an activity or a non-wrapper is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // When no activity is found under the wrappers, the dialog is shown anyway.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }
}
