/*
 * Checks that AppPreferences moves a repeated search query to the front without storing it twice,
 * joins the entries with "#", and clears the history to an empty string.
 */
package com.alvevia.just.reader.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search history the search screen keeps: newest first, each query once, "#"-separated.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesRulesTest {

    @Test
    public void searchHistoryPutsTheNewestQueryFirstOnceAndClears() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveSearchHistory("剑");
        prefs.saveSearchHistory("龙");
        // Saving an existing query again moves it to the front instead of adding a second copy.
        prefs.saveSearchHistory("剑");
        assertEquals("剑#龙", prefs.getSearchHistory());
        prefs.clearSearchHistory();
        assertEquals("", prefs.getSearchHistory());
    }
}
