/*
 * Mirrors values into system settings, encoding them with ValueCodec on write and decoding them on
 * read. Both methods do nothing when targetsMarshmallow reports true, and both swallow every
 * Throwable, so a failed read returns null and a failed write is silent.
 */
package com.sohu.android.plugin.keyvalue;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sohu.android.plugin.compat.CompatPermissions;

public class SettingsStore {
	public static String getSetting(Context context, String key) {
		String result = null;
		
		// 系统设置不可用时直接返回
		if (CompatPermissions.targetsMarshmallow(context))
			return result;
		
		try{
			String val = Settings.System.getString(context.getContentResolver(), key);
			String data = ValueCodec.decode(val);
			// An empty decode or one rejected by its check digit also ends as null.
			if (!TextUtils.isEmpty(data)) {
				result = data;
			}
		}catch(Throwable t){
			// do nothing
		}
		
		return result;
	}

	public static void putSetting(Context context, String key, String value) {
		if (CompatPermissions.targetsMarshmallow(context))
			return;
		
		try {
			Settings.System.putString(context.getContentResolver(), key, ValueCodec.encode(value));
		} catch (Throwable th) {
			// do nothing
		}
	}
}
