/*
 * Builds dialogs in two steps: buildDialogParams or buildDefaultDialogParams fill a DialogParams,
 * then buildDialog makes an AppCompatDialog from it. buildDialog stores the dialog back in
 * params.dialog without showing it, so showing is up to the caller, for example through
 * DialogManager.show. The loading form inflates a message view with an optional spinner and
 * centres it. One shared instance comes from getInstance.
 */
package com.alvevia.just.reader.mvp.dialog.core;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.dialog.bean.DialogParams;

/**
 * Turns DialogParams into a Dialog: a custom view, or the loading dialog (message with an optional
 * spinner).
 */
public class DialogBuilder {
    private static DialogBuilder instance;

    /**
     * Lazily created under the class lock so two threads cannot make two builders; the builder
     * keeps no state beyond itself.
     */
    public static synchronized DialogBuilder getInstance() {
        if (instance == null) {
            instance = new DialogBuilder();
        }
        return instance;
    }

    public DialogParams buildDialogParams(Context context, View view, int gravity, boolean isCancelable,
                                          boolean isCancelableOnTouchOutside) {
        DialogParams params = new DialogParams();
        params.context = context;
        params.customView = view;
        params.gravity = gravity;
        params.cancelable = isCancelable;
        // The single cancelable flag feeds both cancelable and cancelableOnBack; buildDialog reads
        // only cancelableOnBack and cancelableOnTouch.
        params.cancelableOnBack = isCancelable;
        params.cancelableOnTouch = isCancelableOnTouchOutside;
        return params;
    }

    public DialogParams buildDefaultDialogParams(Context context, CharSequence msg, boolean isShowLoadingIcon,
                                                 boolean isCancelable, boolean isCancelableOnTouchOut,
                                                 boolean isWidthFillWindow) {
        // Inflated with a null parent, so the layout root's own layout parameters are dropped and
        // the window size set in buildDialog decides.
        View view = LayoutInflater.from(context).inflate(R.layout.dialogui_loading, null);
        ((TextView) view.findViewById(R.id.dialogui_tv_msg)).setText(msg);
        view.findViewById(R.id.dialogui_progress).setVisibility(isShowLoadingIcon ? View.VISIBLE : View.GONE);
        DialogParams params = buildDialogParams(context, view, android.view.Gravity.CENTER, isCancelable, isCancelableOnTouchOut);
        params.message = msg;
        if (isWidthFillWindow) {
            // A minimum width of the full screen width in pixels makes the wrap-content window
            // grow to the whole screen width.
            view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        }
        return params;
    }

    public void buildDialog(DialogParams params) {
        AppCompatDialog dialog = new AppCompatDialog(params.context);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent; reusing params whose view still sits in an earlier
        // dialog would make setContentView throw without this removal.
        if (params.customView.getParent() != null) {
            ((ViewGroup) params.customView.getParent()).removeView(params.customView);
        }
        dialog.setContentView(params.customView);
        dialog.setCancelable(params.cancelableOnBack);
        dialog.setCanceledOnTouchOutside(params.cancelableOnTouch);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(params.gravity);
            // Wrap-content on both sides, so the window takes the custom view's size; this is why
            // the fill-width option works through the view's minimum width.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // The result goes back through params rather than a return value, and the dialog is not
        // shown here.
        params.dialog = dialog;
    }
}
