/*
 * Mutable bag of options for one dialog, as returned by DialogBuilder, which show() turns into a
 * window. Color, caption and text defaults are copied from DialogDefaults when each instance is
 * constructed. Later changes to those static fields therefore affect only instances created
 * afterwards.
 */
package com.alvevia.just.reader.mvp.dialog.bean;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;

import com.alvevia.just.reader.mvp.dialog.adapter.BaseRecyclerAdapter;
import com.alvevia.just.reader.mvp.dialog.config.DialogDefaults;
import com.alvevia.just.reader.mvp.dialog.core.BaseDialogParams;
import com.alvevia.just.reader.mvp.dialog.core.NeutralListener;
import com.alvevia.just.reader.mvp.dialog.core.NegativeListener;
import com.alvevia.just.reader.mvp.dialog.core.PositiveListener;
import com.alvevia.just.reader.mvp.dialog.util.DialogManager;

import java.util.List;

/**
 * 对话框参数
 */
public class DialogParams extends BaseDialogParams {
    public Context context;
    public int selectedIndex;
    public boolean[] checkedItems;
    /**
     * cancelable starts false, while cancelableOnTouch, cancelableOnBack and autoDismiss start
     * true.
     */
    public boolean cancelable, cancelableOnTouch = true, cancelableOnBack = true, autoDismiss = true;
    public int iconRes, layoutId;
    public int itemsPerRow = 4;
    /**
     * These hold color resource ids, not color values.
     */
    @ColorRes
    public int positiveColor = DialogDefaults.colorPrimary, negativeColor = DialogDefaults.colorPrimary,
            neutralColor = DialogDefaults.colorPrimary;
    @ColorRes
    public int titleColor = DialogDefaults.colorTitle, messageColor = DialogDefaults.colorSubtitle, itemColor = DialogDefaults.colorItemText, inputColor = DialogDefaults.colorInput;
    public int gravity = Gravity.CENTER;
    /**
     * They are zero until set, and 0 is Gravity.NO_GRAVITY.
     */
    public int titleGravity, messageGravity, itemsGravity;
    public int titleTextSize = 14, messageTextSize = 14, buttonTextSize = 14, inputTextSize = 14;
    public CharSequence title, message, positiveButtonText = DialogDefaults.positiveText,
            negativeButtonText = DialogDefaults.negativeText, neutralButtonText = DialogDefaults.neutralText,
            hint, inputText, inputHint;
    public CharSequence[] items;
    public List<TieBean> tieBeans;
    public long delayMillis;
    // 监听器
    public PositiveListener positiveListener;
    public NegativeListener negativeListener;
    public NeutralListener neutralListener;
    // 视图相关
    public BaseRecyclerAdapter adapter;
    public View customView;

    public AlertDialog alertDialog;
    public Dialog dialog;

    /**
     * Calls buildDialog first, then shows through DialogManager whichever of dialog or alertDialog
     * is set and not already showing, checking dialog first. It returns that instance, or null
     * when neither qualifies, for example when dialog is already visible and alertDialog is null.
     */
    public Dialog show() {
        buildDialog(this);
        if (dialog != null && !dialog.isShowing()) {
            DialogManager.show(dialog);
            return dialog;
        } else if (alertDialog != null && !alertDialog.isShowing()) {
            DialogManager.show(alertDialog);
            return alertDialog;
        }
        return null;
    }
}
