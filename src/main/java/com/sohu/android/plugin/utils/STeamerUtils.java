package com.sohu.android.plugin.utils;

import android.content.Context;

import java.io.File;

public class STeamerUtils {

    /**
     * The root of the deployed plugins in the app's internal files: files/STeamer.
     */
    public static File getSTeamerDir(Context context) {
        return new File(context.getFilesDir(), "STeamer");
    }

    /**
     * The same root on external storage, or under the internal files when there is none.
     */
    public static File getExternalSTeamerDir(Context context) {
        File external = context.getExternalFilesDir(null);
        return new File(external != null ? external : context.getFilesDir(), "STeamer");
    }
}
