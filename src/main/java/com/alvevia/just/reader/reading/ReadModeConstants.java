/*
 * Holds process-wide static values shared by the reading screens: read-mode codes that are
 * compared against the stored read mode, activity result codes, an auto-read interval, and a
 * storage directory path. Only the values set in the static block are given here; the other fields
 * keep Java defaults until code elsewhere assigns them.
 */
package com.alvevia.just.reader.reading;

import android.os.Environment;

import com.alvevia.just.reader.utils.Chapter;

import java.util.ArrayList;

public class ReadModeConstants {

    public static int pageCount;
    public static int MODE_READ2;
    public static int MODE_OTHER;
    public static int MODE_READ1;
    public static int MODE_FOUR;
    public static int RESULT_SEARCH;
    public static int RESULT_BACK;
    public static int RESULT_PMC;
    public static int RESULT_FULL;
    public static ArrayList<Chapter> chapterHeadings;
    public static String storageDir;
    public static float readScale;
    public static int AUTO_READ_INTERVAL;

    static {

        MODE_READ2 = 1;
        MODE_OTHER = 2;
        MODE_READ1 = 3;
        MODE_FOUR = 4;
        RESULT_SEARCH = 112;
        RESULT_BACK = 111;
        RESULT_PMC = 113;
        RESULT_FULL = 117;
        AUTO_READ_INTERVAL = 10000;

        // Built once when the class loads. It ends with a slash, so a file name can be appended
        // directly.
        storageDir = Environment.getExternalStorageDirectory() + "/paipaireader/";
    }
}
