/*
 * Assorted Android helpers: dp-to-pixel conversion and clock formatting, clearing input-method
 * references to a finished context, recursive copying of bundled assets to storage, null-tolerant
 * RxJava disposal, and a check whether an HH:mm time falls in a range that may cross midnight.
 * They also build a relative-age label and check connectivity. formatTime shares one static HH:mm
 * formatter; the other methods work only on their arguments and system services.
 */
package com.alvevia.just.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import io.reactivex.disposables.Disposable;

public class SystemUtils {

    private static int sFirst;
    private static int sSecond;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Truncates after adding 0.5, which rounds to the nearest pixel: 3 dp at density 1.5 is
        // 4.5, plus 0.5 gives 5.
        return (int) (dipValue * scale + 0.5f);
    }

    public static String formatTime(long time) {
        return timeFormat.format(new Date(time));
    }

    /**
     * Walks three internal InputMethodManager fields by reflection and nulls each one that holds a
     * view of the given context, so the manager stops referencing it. A field holding another
     * context's view ends the walk, while reflection errors are printed and the next field is
     * tried.
     */
    public static void fixInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }
        String[] names = new String[]{"mCurRootView", "mServedView", "mNextServedView"};

        for (String name : names) {
            try {
                Field f = imm.getClass().getDeclaredField(name);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                Object mLastContext = f.get(imm);
                if (mLastContext != null && mLastContext instanceof View) {
                    View view = (View) mLastContext;
                    if (view.getContext() == context) {
                        f.set(imm, null);
                    } else {
                        return;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Recursively mirrors an asset path onto the file system: for a directory, the target is
     * created and each entry is copied under it, so "fonts" holding "a.ttf" is written to
     * dir/a.ttf. Any exception is printed and ends that call's copying.
     */
    public static void copyAssets(Context context, String assetDir, String dir) {
        try {
            String[] files = context.getAssets().list(assetDir);
            // an empty listing means assetDir is a single file
            if (files.length <= 0) {
                try (InputStream in = context.getAssets().open(assetDir);
                     FileOutputStream out = new FileOutputStream(new File(dir))) {
                    // copy
                    byte[] buffer = new byte[1024];
                    int read;
                    // Copies in 1 KB chunks until read signals end of stream with -1.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                }
                return;
            }
            new File(dir).mkdirs();
            for (String file : files) {
                copyAssets(context, assetDir + "/" + file, dir + "/" + file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void disposeSubscription(Disposable disposable) {
        // Null or an already disposed subscription makes this do nothing, so it can be called
        // repeatedly.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Expects a range like "22:00-06:00" and a current time like "23:30". Both are parsed onto the
     * same base day so only clock time is compared, and malformed input throws
     * IllegalArgumentException.
     */
    public static boolean isInTimeRange(String dateRange, String current) {
        String[] dates;
        if (dateRange != null && dateRange.contains("-") && dateRange.contains(":")) {
            dates = dateRange.split("-");
        }else{
            throw new IllegalArgumentException("Illegal Argument arg:" + dateRange);
        }
        if(current == null || !current.contains(":"))
            throw new IllegalArgumentException("Illegal Argument arg:" + current);

        Date curDate, beginDate, endDate;
        long currentTime, beginTime, endTime;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            curDate = sdf.parse(current);
            currentTime = curDate.getTime();
            beginDate = sdf.parse(dates[0]);
            beginTime = beginDate.getTime();
            endDate = sdf.parse(dates[1]);
            if(dates[1].equals("00:00"))
                dates[1] = "24:00";
            endTime = endDate.getTime();
        } catch (ParseException e) {
            //当解析失败时，我们告诉调用者参数异常
            e.printStackTrace();
            throw new IllegalArgumentException("Illegal Argument arg:" + dateRange);
        }
        // An end before the begin means the range crosses midnight: for 22:00-06:00, 23:30 and
        // 05:00 are inside while 07:00 is not. An end of 00:00 parses to zero and lands here too,
        // covering begin until midnight.
        if (endTime < beginTime) {
            return currentTime < endTime || currentTime >= beginTime;
        }
        // Begin is inclusive and end exclusive, so equal ends such as 08:00-08:00 never match.
        return currentTime >= beginTime && currentTime < endTime;
    }

    public static String getTimeAgo(long time) {
        long now = System.currentTimeMillis();
        long ago = now - time;
        long ONE_DAY = 1000 * 60 * 60 * 24;
        long ONE_HOUR = 1000 * 60 * 60;
        long ONE_MINUTE = 1000 * 60;
        long day = ago/ONE_DAY;
        long hour = ago/ONE_HOUR;
        long minute = ago/ONE_MINUTE;
        // Picks the largest whole unit that is nonzero: 90 minutes ago gives hour 1 and "1小时前",
        // and anything under a minute gives "0分钟前".
        if (day > 0) {
            return day + "天前";
        } else if (hour > 0) {
            return hour + "小时前";
        } else {
            return minute + "分钟前";
        }
    }

    public static boolean isNetworkConnected(Context context) {

        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取网络连接管理的对象
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only an active network that reports itself connected counts; a missing active network or
        // one not yet connected returns false after logging.
        if (null != info && info.isConnected()) {
            return true;
        }
        Logger.logError("bigreader------","info "+info);
        return false;
    }
}
