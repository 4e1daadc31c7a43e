package com.alvevia.just.reader.mvp.dialog.core;

/**
 * Listener of a dialog's neutral button (DialogParams.neutralListener).
 */
public interface NeutralListener {
}
