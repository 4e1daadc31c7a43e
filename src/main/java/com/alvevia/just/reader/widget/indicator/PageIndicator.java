/*
 * Page indicators are ViewPager page-change listeners with no further methods.
 */
package com.alvevia.just.reader.widget.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
