/*
 * Static helpers for an Android reader: converting dp to pixels, measuring the screen, formatting
 * the clock and progress percentages, guessing a text file's charset from its leading bytes,
 * trimming file names and showing a reused toast. Screen size goes through hasNavigationBar first.
 * With a navigation bar, the app-usable metrics come from getDisplayPixels. Otherwise
 * getRealDisplayPixels is used, which reads the full physical height through reflection. The only
 * shared state is the cached Toast, so repeated showToast calls update one instance instead of
 * stacking new ones.
 */
package com.alvevia.just.reader.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class AppUtils {

    /**
     * Created on the first showToast call and kept afterwards; later calls only replace its text,
     * so the context and duration of the first call stay in effect.
     */
    private static Toast toast;
    public static float dipToPx(Context context,float dp) {
        // Adds 0.5 for rounding but returns a float, so the rounding takes effect when the caller
        // casts to int: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.0, cast to 5.
        final float scale= context.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Reads the default display's metrics, which describe the app-usable area without system
     * decorations such as the navigation bar, and returns width or height as the flag selects.
     */
    private static int getDisplayPixels(Context context, boolean width) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int height = dm.heightPixels;
        int width_ = dm.widthPixels;
        return width ? width_ : height;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime(){
        SimpleDateFormat df = new SimpleDateFormat( "HH:mm");
        return df.format(System.currentTimeMillis());
    }

    public static String getPercent(int numerator,int denominator){
        // Divides in double before scaling to percent with two decimals, so 1 of 3 gives "33.33%"
        // instead of an integer-division zero.
        float fProgress = (float) (numerator * 1.0 / denominator) * 100;
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(fProgress) + "%";
    }


    public static String getFileCharset(File file) {
        // Stays GB2312 when the file has no recognised byte order mark, is shorter than the mark,
        // or cannot be opened or read.
        String charset = "GB2312";
        byte[] first3Bytes = new byte[3];
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            // The mark lets reset rewind the stream after peeking at the first three bytes.
            bis.mark(4);
            bis.read(first3Bytes);
            bis.reset();
            // detect the byte order mark
            if ((first3Bytes[0] == (byte) 0xFF) && (first3Bytes[1] == (byte) 0xFE)) {
                charset = "UTF-16LE";
            } else if ((first3Bytes[0] == (byte) 0xFE)
                    && (first3Bytes[1] == (byte) 0xFF)) {
                charset = "UTF-16BE";
            } else if ((first3Bytes[0] == (byte) 0xEF)
                    && (first3Bytes[1] == (byte) 0xBB)
                    && (first3Bytes[2] == (byte) 0xBF)) {
                charset = "UTF-8";
            }
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return charset;
    }



    public static String removeExtension(String s) {
        // Cuts at the last dot, so "a.b.txt" becomes "a.b"; a name without any dot yields an empty
        // string rather than the name itself.
        if (s.contains("."))
            return s.substring(0, s.lastIndexOf("."));
        return "";
    }

    public static void showToast(Context context,String message, int duration) {
        // A null context does nothing; otherwise the shared toast is created on first use and
        // reused after that.
        if (context != null) {
            if (toast == null)
                toast = Toast.makeText(context, message, duration);
            else
                toast.setText(message);
            toast.show();
        }
    }

    /**
     * Checks if the device has a navigation bar
     */
    public static boolean hasNavigationBar(Context context) {
        // Starts from the framework's config_showNavigationBar resource; the system property
        // checked below can override it in either direction.
        Resources r = context.getResources();
        int id = r.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = false;
        if (id > 0) {
            hasNav = r.getBoolean(id);
        }
        // If the reflective lookup or call fails, the resource value is returned unchanged.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {         // no nav bar
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {  // force nav bar
                hasNav = true;
            }
        } catch (Exception e) {
        }
        return hasNav;
    }

    public static int getScreenWidth(Context context) {
        // With a navigation bar the usable width is returned; without one getRealDisplayPixels is
        // used, which for width reads those same metrics.
        if(hasNavigationBar(context)) {
            return getDisplayPixels(context, true);
        } else {
            return getRealDisplayPixels(context, true);
        }
    }

    private static int getRealDisplayPixels(Context context, boolean width) {
        WindowManager wm = null;
        DisplayMetrics dm = null;
        int scrWidth = 0, scrHeight = 0;
        dm = new DisplayMetrics();
        wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Width comes straight from the display metrics; only height tries the reflective
        // getRealSize, which includes areas such as the navigation bar, and falls back to the
        // metrics height if that call fails.
        wm.getDefaultDisplay().getMetrics(dm);
        scrWidth = dm.widthPixels;
        if(width) {
            return scrWidth;
        }
        Display dp = wm.getDefaultDisplay();
        dp.getMetrics(dm);
        try {
            Point outSize = new Point();
            Method mtd=Display.class.getMethod("getRealSize", Point.class);
            mtd.invoke(dp, outSize);
            scrHeight = outSize.y;
            return scrHeight;
        } catch (Exception e) {
            scrHeight = dm.heightPixels;
        }
        return scrHeight;
    }

    public static String getBaseName(String path) {
        // Takes the text after the last slash up to its first dot, so "/books/a.b.txt" gives "a";
        // a base name with no dot makes indexOf return -1 and substring throw.
        String baseName = path.substring(path.lastIndexOf("/") + 1);
        baseName = baseName.substring(0, baseName.indexOf("."));
        return baseName;
    }

    public static int getScreenHeight(Context context) {
        // Mirrors getScreenWidth: with a navigation bar the height excludes it, otherwise the real
        // full height is measured.
        if(hasNavigationBar(context)) {
            return getDisplayPixels(context, false);
        } else {
            return getRealDisplayPixels(context, false);
        }
    }
}
