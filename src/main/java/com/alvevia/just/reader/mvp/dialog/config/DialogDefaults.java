/*
 * Shared static defaults that DialogParams copies at construction, so reassign them before
 * building dialogs for new dialogs to pick up the change.
 */
package com.alvevia.just.reader.mvp.dialog.config;

import android.support.annotation.ColorRes;

import com.nilrsoft.freereader.R;

/**
 * 这里存放一些对话框通用的样式等
 */
public class DialogDefaults {

    @ColorRes
    public static int colorPrimary = R.color.ios_btntext_blue;
    @ColorRes
    public static int colorItemText = R.color.text_item_33;
    @ColorRes
    public static int colorAlert = R.color.btn_alert;
    @ColorRes
    public static int colorTitle = R.color.text_title_11;
    @ColorRes
    public static int colorSubtitle = R.color.text_title_11;
    @ColorRes
    public static int colorInput = R.color.text_input_44;

    /**
     * Button captions for OK and Cancel; the negative and neutral buttons share the same Cancel
     * text.
     */
    public static CharSequence positiveText = "确定";
    public static CharSequence negativeText = "取消";
    public static CharSequence neutralText = "取消";
}
