package com.sohu.news.mp.newssdk;

/**
 * The news screen's handler of the back key; true when the key was handled.
 */
public interface OnBackPressedListener {
    boolean onBackpressed(int keyCode);
}
