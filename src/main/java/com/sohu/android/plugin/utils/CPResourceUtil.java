/*
 * Resolves Android resource ids by name for the running app's package. Each typed getter first
 * reads a static int field of the generated packageName + ".R$" + type class through getResId,
 * then falls back to Resources.getIdentifier when that gives no positive id. The static
 * getIdentifier takes an explicit type and package and has no such fallback.
 */
package com.sohu.android.plugin.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;

public class CPResourceUtil {

	/**
	 * A missing R$drawable class is ignored silently. The fallback lowercases with Locale.ENGLISH
	 * so the lookup does not depend on the device locale; for example "Icon_Back" is searched as
	 * "icon_back".
	 */
	public static int getBitmapRes(Context context, String name) {
		String packageName = context.getPackageName();
		int result = 0;
		try {
			Class<?> clazz = Class.forName(packageName + ".R$drawable");
			result = getResId(clazz, name);
		} catch (Exception e) {
		}
		// Resources.getIdentifier returns 0 when nothing matches, so an unknown name yields 0. A
		// null name gets 0 from getResId and then throws NullPointerException at toLowerCase here.
		if (result <= 0) {
			result = context.getResources().getIdentifier(
					name.toLowerCase(Locale.ENGLISH), "drawable", packageName);
		}
		return result;
	}

	public static int getColorRes(Context context, String name) {
		String packageName = context.getPackageName();
		int result = 0;
		try {
			Class<?> clazz = Class.forName(packageName + ".R$color");
			result = getResId(clazz, name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Color, id, layout and style pass the name to getIdentifier unchanged, so only an
		// exact-case name matches in this fallback.
		if (result <= 0) {
			result = context.getResources().getIdentifier(name, "color",
					packageName);
		}
		return result;
	}

	public static int getIdRes(Context context, String name) {
		String packageName = context.getPackageName();
		int result = 0;
		try {
			Class<?> clazz = Class.forName(packageName + ".R$id");
			result = getResId(clazz, name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (result <= 0) {
			result = context.getResources().getIdentifier(name, "id",
					packageName);
		}
		return result;
	}

	public static int getIdentifier(String name, final String type,
			final String packageName) {
		try {
			// Any failure, including a type with no such R class, ends in 0.
			final Class<?> clazz = Class.forName(packageName + ".R$" + type);
			return getResId(clazz, name);
		} catch (final Exception e) {

		} 
		return 0;
	}

	public static int getLayoutRes(Context context, String name) {
		String packageName = context.getPackageName();
		int result = 0;
		try {
			Class<?> clazz = Class.forName(packageName + ".R$layout");
			result = getResId(clazz, name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (result <= 0) {
			result = context.getResources().getIdentifier(name, "layout",
					packageName);
		}
		return result;
	}

	/**
	 * Looks up a public static field by its exact name, then retries with the name lowercased. Any
	 * Throwable moves on, whether from a missing field or a value that fails the Integer cast. A
	 * result of 0 or below is logged under ResourceUtils but still returned. A null name skips
	 * both lookups.
	 */
	public static int getResId(Class<?> clazz, String name) {
		int result = 0;
		if (name != null) {
			try {
				Field field = clazz.getField(name);
				field.setAccessible(true);
				result = (Integer) field.get(null);
			} catch (Throwable th) {
				String lowerName = name.toLowerCase();
				try {
					Field field = clazz.getField(lowerName);
					field.setAccessible(true);
					result = (Integer) field.get(null);
				} catch (Throwable th2) {
				}
			}
		}
		if (result <= 0) {
			Log.e("ResourceUtils", "resource " + clazz.getName() + "." + name
					+ " not found!");
		}
		return result;
	}

	public static int getStringArrayRes(Context context, String name) {
		String packageName = context.getPackageName();
		int result = 0;
		try {
			Class<?> clazz = Class.forName(packageName + ".R$array");
			result = getResId(clazz, name);
		} catch (Exception e) {
		}
		if (result <= 0) {
			// This toLowerCase uses the default locale, unlike the Locale.ENGLISH call in
			// getBitmapRes.
			result = context.getResources().getIdentifier(name.toLowerCase(),
					"array", packageName);
		}
		return result;
	}

	public static int getStringRes(Context context, String name) {
		String packageName = context.getPackageName();
		int result = 0;
		try {
			Class<?> clazz = Class.forName(packageName + ".R$string");
			result = getResId(clazz, name);
		} catch (Exception e) {
		}
		if (result <= 0) {
			result = context.getResources().getIdentifier(name.toLowerCase(),
					"string", packageName);
		}
		return result;
	}

	public static int getStyleRes(Context context, String name) {
		String packageName = context.getPackageName();
		int result = 0;
		try {
			Class<?> clazz = Class.forName(packageName + ".R$style");
			result = getResId(clazz, name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (result <= 0) {
			result = context.getResources().getIdentifier(name, "style",
					packageName);
		}
		return result;
	}
}
