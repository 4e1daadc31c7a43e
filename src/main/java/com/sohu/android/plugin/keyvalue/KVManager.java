package com.sohu.android.plugin.keyvalue;

import android.content.Context;
import android.text.TextUtils;

import com.sohu.android.plugin.compat.CompatPermissions;

public class KVManager {
	
	/**
	 * 将string持久化到sd卡
	 * @param context	Context
	 * @param key	String 键
	 */
	private static void persistToFile(Context context, String key) {
		if(!CompatPermissions.hasStoragePermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"))
			return;
		KVStore store = new KVStore();
		store.putValue(key, PrefsCache.getInstance(context).getString(key));
		store.save();
	}

	/**	
	 * 尝试从文件加载字符串
	 * @param context	Context
	 * @param key	String 键
	 * @return	String 字符串
	 */
	private static String loadFromFile(Context context, String key) {
		if(!CompatPermissions.hasStoragePermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"))
			return null;
		KVStore store = new KVStore();
		String value = store.getValue(key);
		if(!TextUtils.isEmpty(value)) {
			//同步到settings
			SettingsStore.putSetting(context, key, value);
			//同步到prefs
			PrefsCache.getInstance(context).newEditor().putString(key, value).commit();
			return value;
		}
		
		return null;
	}
	
	/**
	 * 获取本应用对应Key的值，获取顺序如下：
	 * settings --> prefs --> storage
	 * @param context	Context
	 * @param key	String 键
	 * @return	String 值
	 */
	public static String getValueFromThisApp(Context context, String key) {
		String value = SettingsStore.getSetting(context, key);
		if(!TextUtils.isEmpty(value)) {
			// 更新Prefs数据
			if(!value.equals(PrefsCache.getInstance(context).getString(key))) {
				PrefsCache.getInstance(context).newEditor().putString(key, value).commit();
				// 将数据写入存储卡
				persistToFile(context, key);
			}
			return value;
		}
		//其次从prefs里面取
		value = PrefsCache.getInstance(context).getString(key);
		if(!TextUtils.isEmpty(value)){
			//也需要同步到settings
			SettingsStore.putSetting(context, key, value);
			// 将数据写入存储卡
			persistToFile(context, key);
			return value;
		}
		
		return loadFromFile(context, key);
	}

	/**	 
	 * 用于将已获取的Key和Value存储起来，分别存储如下：
	 * settings、prefs、storage
	 * @param context	Context
	 * @param key	String 键
	 * @param value	String 值
	 */
	public static void setValueForThisApp(Context context, String key, String value) {
		if(!TextUtils.isEmpty(key)) {
			SettingsStore.putSetting(context, key, value);
			PrefsCache.getInstance(context).newEditor().putString(key, value).commit();
			persistToFile(context, key);
		}
	}
}
