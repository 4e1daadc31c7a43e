package com.alvevia.just.reader.mvp.dialog.core;

/**
 * Listener of a dialog's positive button (DialogParams.positiveListener).
 */
public interface PositiveListener {
}
