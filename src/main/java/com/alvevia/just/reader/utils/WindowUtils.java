/*
 * Window and system-bar helpers: one method lets content draw behind see-through status and
 * navigation bars, and two public methods report whether the screen has a notch and how large it
 * is. The notch methods answer only when Build.BRAND matches one of two names. For those brands
 * they load a vendor utility class by name through the context's class loader and call its static
 * method by reflection, so nothing links against that class at build time. No state is kept; each
 * call reads Build and the window afresh.
 */
package com.alvevia.just.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class WindowUtils {

	/**
	 * 设置沉浸式状态栏
	 * @param activity
     */
	public static void setImmersiveStatusBar(Activity activity) {
		// On API 19–20 only these translucent flags apply; on API 21+ both blocks run and the
		// second one clears them again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// From API 21 the translucent flags are cleared so the bars can be painted fully
		// transparent through FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. The layout flags let content
		// extend under both bars, and LAYOUT_STABLE keeps the insets fixed while bars show or
		// hide.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			View decorView = window.getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * check device has notch or not
	 * @param context
	 * @return
	 */
	public static  boolean hasNotch(Context context) {
		// The brand match ignores case, and any other brand returns false without touching
		// reflection.
		if (Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor")){
			return checkNotch(context);
		}
		return false;
	}

	public static int[] getNotchSize(Context context) {
		if (Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor")){
			return fetchNotchSize(context);
		}
		// Other brands get null rather than {0, 0}, so callers must check for null; for the
		// matched brands a failed lookup still yields {0, 0}.
		return null;
	}


	/**
	 * The class object is passed as the receiver, which invoke ignores for a static method. Any
	 * failure leaves ret false, and the return in finally hands back ret even if something
	 * uncaught was thrown.
	 */
	private static boolean checkNotch(Context context){
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("test", "hasNotchInScreen ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "hasNotchInScreen Exception");
		} finally {
			return ret;
		}
	}

	/**
	 * Starts from {0, 0}, so a missing class, a missing method or a throwing call all return that
	 * pair instead of failing.
	 */
	private static int[] fetchNotchSize(Context context) {
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Logger.logWarning("bigreader------", "getNotchSize ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Logger.logWarning("bigreader------", "getNotchSize NoSuchMethodException");
		} catch (Exception e) {
			Logger.logWarning("bigreader------", "getNotchSize Exception");
		} finally {
			return ret;
		}
	}

}
