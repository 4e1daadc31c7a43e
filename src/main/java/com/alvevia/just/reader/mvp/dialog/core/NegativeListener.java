package com.alvevia.just.reader.mvp.dialog.core;

/**
 * Listener of a dialog's negative button (DialogParams.negativeListener).
 */
public interface NegativeListener {
}
