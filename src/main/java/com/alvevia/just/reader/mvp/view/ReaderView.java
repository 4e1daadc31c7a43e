/*
 * Marker view for the reader screen that adds nothing beyond BaseView.
 */
package com.alvevia.just.reader.mvp.view;

import com.alvevia.just.reader.mvp.view.base.BaseView;

public interface ReaderView extends BaseView{
}
