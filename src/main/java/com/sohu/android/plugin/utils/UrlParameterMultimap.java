/*
 * Collects query parameters as a map from name to a list of values. The LinkedHashMap keeps names
 * in first-added order, and each list keeps its values in added order.
 */
package com.sohu.android.plugin.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query parameters in their order; a name may carry several values.
 */
public class UrlParameterMultimap {

    private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

    public static UrlParameterMultimap newMultimap() {
        return new UrlParameterMultimap();
    }

    /**
     * Returns this for chaining; adding a=1 and then a=2 gives one key a with [1, 2].
     */
    public UrlParameterMultimap add(String name, String value) {
        List<String> list = values.get(name);
        if (list == null) {
            list = new ArrayList<String>();
            values.put(name, list);
        }
        list.add(value);
        return this;
    }
}
