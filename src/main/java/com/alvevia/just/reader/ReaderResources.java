package com.alvevia.just.reader;

import com.nilrsoft.freereader.R;

/**
 * Resource tables the app's widgets read their attributes through.
 */
public final class ReaderResources {

    public static final class Styleable {
        /** IconTabPageIndicator's tab: index 0 the icon height, index 1 the icon width. */
        public static final int[] TabView = R.styleable.TabView;
    }
}
