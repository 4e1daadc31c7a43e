package com.alvevia.just.reader.utils;

import java.util.ArrayList;

/**
 * Gson form of the search hits handed between SearchKeyActivity and the readers:
 * {data:[...]}.
 */
public class ChapterList {
    private ArrayList<Chapter> data;

    public ArrayList<Chapter> getChapters() {
        return data;
    }
}
