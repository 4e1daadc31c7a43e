package com.alvevia.just.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Every setting lives in the one preferences file "pp", so each key name must stay unique across
 * this class and any names passed to setIntValue.
 */
public class ReaderPrefs {
	public static int defaultDisplayMode = 1;
	public static int fontStyle = 0;
	/**
	 * Evaluates to 5 * 60 * 3000 = 900,000 ms (15 minutes). It is the default for getPmCloseTime
	 * when no "pmclose" value is stored.
	 */
	public static long pmCloseDefaultMillis = 5 * 60 * 3000;
	/**
	 * 600,000 ms, i.e. 10 minutes.
	 */
	public static long screenOff10MinMillis = 600000L;
	/**
	 * 300,000 ms, i.e. 5 minutes.
	 */
	public static long screenOff5MinMillis = 300000L;

	public static int PREFS_DEFAULT = 1;
	public static int PREFS_JINGPIN = 2;
	public static int PREFS_QINGSHUANG = 3;
	public static int modeQuad = 4;

	/**
	 * The getters do not read these fields: getScreen falls back to 1, getReadMode to 3 and
	 * getFanMode to 1 when nothing is stored.
	 */
	public static int defaultScreen = 3;
	public static int defaultFanMode = 2;
	public static int defaultReadMode = 1;

	/**
	 * 设置字体大小
	 * 
	 * @param context
	 * @param size
	 */
	public void setFontSize(Context context, int size) {
		// commit() writes synchronously on the calling thread, so the new value is readable as
		// soon as this returns.
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("fontsize", size).commit();
	}

	/**
	 * 得到字体大小
	 * 
	 * @param context
	 * @return
	 */
	public int getFontSize(Context context) {
		// The default is computed on every read as AppUtils.dipToPx(context, 21) cast to int, so
		// it follows the device's display.
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("fontsize", (int)AppUtils.dipToPx(context, 21));
	}

	/**
	 * 设置行距
	 * 
	 * @param context
	 * @param size
	 */
	public void setLineSpaceSize(Context context, int size) {
		// The key keeps the spelling "linesapcesize"; getLineSpaceSize and clearAll use the same
		// spelling, and changing it would orphan stored values.
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("linesapcesize", size).commit();
	}

	/**
	 * 得到行距
	 * 
	 * @param context
	 * @return
	 */
	public int getLineSpaceSize(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("linesapcesize", 50);
	}

	/**
	 * 设置屏幕方向
	 * 
	 * @param context
	 * @param screen
	 */
	public void setScreen(Context context, int screen) {
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("screen", screen).commit();
	}

	/**
	 * 获取屏幕方向
	 * 
	 * @param context
	 * @return
	 */
	public int getScreen(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("screen", 1);
	}

	/**
	 * 设置是否全屏
	 * 
	 * @param context
	 * @param mode
	 */
	public void setFullMode(Context context, int mode) {
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("fullmode", mode).commit();
	}

	/**
	 * 获取全屏模式
	 * 
	 * @param context
	 * @return
	 */
	public int getFullMode(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("fullmode", 1);
	}

	/**
	 * 设置是否显示百分比
	 * 
	 * @param context
	 * @param isbfb
	 */
	public void setBfbInfo(Context context, boolean isbfb) {
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putBoolean("bfbinfo", isbfb).commit();
	}

	/**
	 * 获取是否显示百分比
	 * 
	 * @param context
	 * @return
	 */
	public boolean isBfbInfo(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getBoolean("bfbinfo", false);
	}

	/**
	 * 设置是否夜间模式
	 * 
	 * @param context
	 * @param isnightMode
	 */
	public void setNightMode(Context context, boolean isnightMode) {
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putBoolean("nightmode", isnightMode).commit();
	}

	/**
	 * 判断是否为夜间模式
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNightMode(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getBoolean("nightmode", false);
	}

	/**
	 * 判断字体是否加粗
	 * 
	 * @param context
	 * @return
	 */
	public boolean isBold(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getBoolean("bold", false);
	}

	/**
	 * 设置字体是否加粗
	 * 
	 * @param context
	 * @param isbold
	 */
	public void setBold(Context context, boolean isbold) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putBoolean("bold", isbold).commit();
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param context
	 * @param color
	 */
	public void setFontColor(Context context, int color) {
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("fontcolor", color).commit();
	}

	/**
	 * 获取字体颜色
	 * 
	 * @param context
	 * @return
	 */
	public int getFontColor(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("fontcolor", Color.BLACK);
	}

	/**
	 * 设置阅读页背景颜色
	 * 
	 * @param context
	 * @param color
	 */
	public void setReadBackColor(Context context, int color) {
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("readbackcolor", color).commit();
	}

	/**
	 * 获取阅读页背景色
	 * 
	 * @param context
	 * @return
	 */
	public int getReadBackColor(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("readbackcolor", Color.WHITE);
	}

	/**
	 * 设置阅读模式
	 * 
	 * @param context
	 * @param color
	 */
	public void setReadMode(Context context, int color) {
		System.out.println("设置");
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("readmode", color).commit();
	}

	public int getReadMode(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("readmode", 3);
	}

	/**
	 * 设置翻页样式
	 * 
	 * @param context
	 * @param fanmode
	 */
	public void setFanMode(Context context, int fanmode) {
		System.out.println("设置");
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("fanmode", fanmode).commit();
	}

	public int getFanMode(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("fanmode", 1);
	}

	/**
	 * 设置自动阅读速度
	 * 
	 * @param context
	 * @param autospeed
	 */
	public void setAutoReadTime(Context context, int autospeed) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("autospeed", autospeed).commit();
	}

	/**
	 * 设置亮度
	 * 
	 * @param context
	 * @param lightsum
	 */
	public void setLightSum(Context context, int lightsum) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("lightsum", lightsum).commit();
	}

	/**
	 * 获取亮度
	 * 
	 * @param context
	 * @return
	 */
	public int getLightSum(Context context) {
		// Returns -1 when no brightness has been stored.
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("lightsum", -1);
	}

	/**
	 * 设置设置界面亮度
	 * 
	 * @param context
	 * @param isauto
	 */
	public void setLightForSetting(Context context, boolean isauto) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putBoolean("lightforsetting", isauto).commit();
	}

	/**
	 * 获取设置界面亮度
	 * 
	 * @param context
	 * @return
	 */
	public boolean isLightForSetting(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getBoolean("lightforsetting", false);
	}

	/**
	 * 设置prefs值
	 * 
	 * @param context
	 * @param hasline
	 */
	public void setPrefs(Context context, int hasline) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("prefs", hasline).commit();
	}

	/**
	 * 获取prefs值
	 * 
	 * @param context
	 * @return
	 */
	public int getPrefs(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("prefs", 3);
	}

	/**
	 * 设置边距宽度
	 * 
	 * @param context
	 * @param hasline
	 */
	public void setMarginWidth(Context context, int hasline) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("marginwidth", hasline).commit();
	}

	/**
	 * 获取边距宽度
	 * 
	 * @param context
	 * @param row 默认值
	 * @return
	 */
	public int getMarginWidth(Context context, int row) {
		// The caller supplies the default, so an unset key returns row unchanged.
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("marginwidth", row);
	}

	/**
	 * 设置边距高度
	 * 
	 * @param context
	 * @param hasline
	 */
	public void setMarginHeight(Context context, int hasline) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("marginheight", hasline).commit();
	}

	/**
	 * 获取边距高度
	 * 
	 * @param context
	 * @param row 默认值
	 * @return
	 */
	public int getMarginHeight(Context context, int row) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("marginheight", row);
	}

	/**
	 * 获取是否有框
	 * 
	 * @param context
	 * @return
	 */
	public boolean hasLine(Context context) {
		// The key is spelled "havaline", and clearAll does not remove it.
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getBoolean("havaline", false);
	}

	/**
	 * 获取边框颜色
	 * 
	 * @param context
	 * @return
	 */
	public int getLineColor(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("linecolor", Color.BLUE);
	}

	/**
	 * 设置是否两端对齐
	 * 
	 * @param context
	 * @param isjc
	 */
	public void setJc(Context context, boolean isjc) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putBoolean("jc", isjc).commit();
	}

	/**
	 * 获取是否两端对齐
	 * 
	 * @param context
	 * @return
	 */
	public boolean isJc(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getBoolean("jc", false);
	}

	/**
	 * 设置是否解读样式
	 * 
	 * @param context
	 * @param isylfy
	 */
	public void setYlfy(Context context, boolean isylfy) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putBoolean("ylfy", isylfy).commit();
	}

	/**
	 * 获取是否解读样式
	 * 
	 * @param context
	 * @return
	 */
	public boolean isYlfy(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getBoolean("ylfy", false);
	}

	/**
	 * 设置字体样式路径
	 * 
	 * @param context
	 * @param path
	 */
	public void setFontPath(Context context, String path) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putString("fontpath", path).commit();
	}

	/**
	 * 获取字体样式路径
	 * 
	 * @param context
	 * @return
	 */
	public String getFontPath(Context context) {
		// The default is the string "-1", not null or empty, so callers test for "-1" to detect an
		// unset path.
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getString("fontpath", "-1");
	}

	/**
	 * 设置搜索历史
	 * 
	 * @param context
	 * @param history
	 */
	public void setHistory(Context context, String history) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putString("souhistroy", history).commit();
	}

	/**
	 * 获取搜索历史
	 * 
	 * @param context
	 * @return
	 */
	public String getHistory(Context context) {
		// Same "-1" sentinel as getFontPath; clearAll keeps "souhistroy", so search history
		// outlives a reset.
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getString("souhistroy", "-1");
	}

	/**
	 * 设置字体名称
	 * 
	 * @param context
	 * @param history
	 */
	public void setFontName(Context context, String history) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putString("fontname", history).commit();
	}

	/**
	 * 获取字体名称
	 * 
	 * @param context
	 * @return
	 */
	public String getFontName(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getString("fontname", "默认");
	}

	/**
	 * 设置是否显示倍数
	 * 
	 * @param context
	 * @param show
	 */
	public void setTwoChange(Context context, boolean show) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putBoolean("twochange", show).commit();
	}

	/**
	 * 获取是否显示倍数
	 * 
	 * @param context
	 * @return
	 */
	public boolean isTwoChange(Context context) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getBoolean("twochange", false);
	}

	/**
	 * 设置关闭时间
	 * 
	 * @param context
	 * @param time
	 */
	public void setPmCloseTime(Context context, long time) {

		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putLong("pmclose", time).commit();
	}

	/**
	 * 获取关闭时间
	 * 
	 * @param context
	 * @return
	 */
	public long getPmCloseTime(Context context) {
		// pmCloseDefaultMillis is a mutable static, so changing it changes what later reads return
		// when "pmclose" is unset.
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getLong("pmclose", pmCloseDefaultMillis);
	}

	/**
	 * 按序号保存整数值
	 * 
	 * @param context
	 * @param indexed
	 * @param resoid
	 */
	public void setIndexedValue(Context context, int indexed, int resoid) {

		// The key is "b" plus the index, e.g. index 7 gives "b7" and -3 gives "b-3". clearAll does
		// not remove these entries.
		context.getSharedPreferences("pp",Context.MODE_PRIVATE).edit().putInt("b" + indexed, resoid).commit();
	}

	/**
	 * 按序号读取整数值
	 * 
	 * @param context
	 * @param indexed
	 * @return
	 */
	public int getIndexedValue(Context context, int indexed) {
		return context.getSharedPreferences("pp",Context.MODE_PRIVATE).getInt("b" + indexed, 0);
	}

	/**
	 * 按名称保存整数值
	 * 
	 * @param context
	 * @param name
	 * @param pos
	 */
	public void setIntValue(Context context, String name, int pos) {
		// A null context makes this a silent no-op.
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("pp",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(name, pos);
			editor.commit();
		}
	}

	/**
	 * 按名称读取整数值，context 为空时返回 0
	 * 
	 * @param context
	 * @param name
	 * @param defpos
	 * @return int
	 */
	public int getIntValue(Context context, String name, int defpos) {
		// getInt throws ClassCastException if name already holds a boolean, string or long, so do
		// not pass the fixed keys used elsewhere.
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("pp",Context.MODE_PRIVATE);
			return sharedPreferences.getInt(name, defpos);
		}
		// A null context returns 0, not defpos.
		return 0;
	}

	/**
	 * 清除阅读设置相关的保存内容
	 * 
	 * @param context
	 */
	public void clearAll(Context context) {
		// Removes only the keys listed here. The indexed "b" entries, "fontpath", "fontname",
		// "souhistroy", "prefs", "havaline" and "linecolor" survive.
		SharedPreferences pre = context.getSharedPreferences("pp",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.remove("fontsize");
		editor.remove("linesapcesize");
		editor.remove("screen");
		editor.remove("fullmode");
		editor.remove("nightmode");
		editor.remove("bold");
		editor.remove("fontcolor");
		editor.remove("readbackcolor");
		editor.remove("readmode");
		editor.remove("fanmode");
		editor.remove("autospeed");
		editor.remove("lightsum");
		editor.remove("lightforsetting");
		editor.remove("speaker");
		editor.remove("speakspeeds");
		editor.remove("marginwidth");
		editor.remove("marginheight");
		editor.remove("lastpath");
		editor.remove("jc");
		editor.remove("pmclose");
		editor.remove("ylfy");
		editor.remove("pptxtfm");
		editor.remove("pptxt");
		editor.remove("bfbinfo");
		editor.remove("twochange");
		// One commit applies all the removals together.
		editor.commit();
	}
}
