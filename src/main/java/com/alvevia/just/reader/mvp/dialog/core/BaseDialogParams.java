package com.alvevia.just.reader.mvp.dialog.core;

import com.alvevia.just.reader.mvp.dialog.bean.DialogParams;

/**
 * Base of DialogParams: builds the dialog the parameters describe.
 */
public class BaseDialogParams {

    protected void buildDialog(DialogParams params) {
        DialogBuilder.getInstance().buildDialog(params);
    }
}
