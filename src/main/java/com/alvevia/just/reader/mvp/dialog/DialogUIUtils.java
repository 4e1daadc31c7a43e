/*
 * Static helper that builds DialogParams through the DialogBuilder singleton, dismisses dialogs,
 * and shows toasts that reuse one cached Toast per screen position. setContext must run before any
 * toast method, because showToastAt reads the shared static context and throws a RuntimeException
 * while it is null. Each toast is created and given the dialogui_toast layout the first time its
 * gravity is requested. Later calls only swap the text and show it again, so a new message at the
 * same position replaces the old one instead of queueing another toast.
 */
package com.alvevia.just.reader.mvp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.dialog.bean.DialogParams;
import com.alvevia.just.reader.mvp.dialog.core.DialogBuilder;

public class DialogUIUtils {
    /**
     * Shared context used to create toasts and inflate their layout; it stays null until
     * setContext runs.
     */
    public static Context context;
    /**
     * Holds the toast picked by the most recent showToastAt call, which is always one of the three
     * cached toasts below.
     */
    private static Toast currentToast;
    private static Toast topToast;
    private static Toast centerToast;
    private static Toast bottomToast;

    /**
     * Builds a custom view dialog that is centered and can be cancelled both with back and by
     * touching outside.
     */
    public static DialogParams newDialog(Context context, View view) {
        return newDialog(context, view, Gravity.CENTER, true, true);
    }

    public static DialogParams newDialog(Context context, View view, int gravity, boolean isCancelable, boolean isCancelableOnTouchOutside) {
        return DialogBuilder.getInstance().buildDialogParams(context, view, gravity, isCancelable, isCancelableOnTouchOutside);
    }

    /**
     * Builds the default message dialog, optionally with a loading icon and stretched to the
     * window width.
     */
    public static DialogParams newDialog(Context context, CharSequence msg,
                                         boolean isShowLoadingIcon, boolean isCancelable, boolean isCancelableOnTouchOut, boolean isWidthFillWindow) {
        return DialogBuilder.getInstance().buildDefaultDialogParams(context, msg, isShowLoadingIcon, isCancelable, isCancelableOnTouchOut, isWidthFillWindow);
    }

    public static void setContext(Context context) {
        DialogUIUtils.context = context;
    }

    public static void showToast(String msg) {
        showToastAt(msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    /**
     * Picks or lazily creates the toast for TOP, CENTER or BOTTOM; any other gravity returns
     * without showing anything. duration is applied only when a toast is first built, so a later
     * call with a different duration keeps the original one.
     */
    private static void showToastAt(String msg, int duration, int gravity) {
        if (context == null) {
            throw new RuntimeException("DialogUIUtils not initialized!");
        }
        if (Gravity.TOP == gravity) {
            if (topToast == null) {
                topToast = Toast.makeText(context, msg, duration);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialogui_toast, null);
                topToast.setView(layout);
                // Top and bottom toasts are offset from the screen edge by the
                // dialogui_toast_margin dimension, while the center toast uses no offset.
                topToast.setGravity(gravity, 0, context.getResources().getDimensionPixelSize(R.dimen.dialogui_toast_margin));
            }
            currentToast = topToast;
        } else if (Gravity.CENTER == gravity) {
            if (centerToast == null) {
                centerToast = Toast.makeText(context, msg, duration);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialogui_toast, null);
                centerToast.setView(layout);
                centerToast.setGravity(gravity, 0, 0);
            }
            currentToast = centerToast;
        } else if (Gravity.BOTTOM == gravity) {
            if (bottomToast == null) {
                bottomToast = Toast.makeText(context, msg, duration);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialogui_toast, null);
                bottomToast.setView(layout);
                bottomToast.setGravity(gravity, 0, context.getResources().getDimensionPixelSize(R.dimen.dialogui_toast_margin));
            }
            currentToast = bottomToast;
        } else {
            return;
        }
        // The text is set on every call because a cached toast may still hold a previous message.
        currentToast.setText(msg);
        currentToast.show();
    }

    /**
     * Dismisses each given dialog that is currently showing; null arrays, empty arrays and
     * non-Dialog entries, including null elements, are skipped.
     */
    public static void dismissDialogs(DialogInterface... dialogs) {
        if (dialogs != null && dialogs.length > 0) {
            for (DialogInterface dialog : dialogs) {
                if (dialog instanceof Dialog) {
                    if (((Dialog) dialog).isShowing()) {
                        ((Dialog) dialog).dismiss();
                    }
                } else if (dialog instanceof AppCompatDialog) {
                    if (((AppCompatDialog) dialog).isShowing()) {
                        ((AppCompatDialog) dialog).dismiss();
                    }
                }
            }
        }
    }

    public static void showCenterToast(String msg) {
        showToastAt(msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }
}
