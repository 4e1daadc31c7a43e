/*
 * Wraps one private SharedPreferences file behind a single process-wide instance, built from the
 * host application context. Writes go through an Editor that chains putString calls and applies
 * them with a blocking commit, and getString returns null for an absent key.
 */
package com.sohu.android.plugin.keyvalue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sohu.android.plugin.helper.PluginHostHelper;

public class PrefsCache {
	
	private Context context;
	private SharedPreferences prefs;
	private static PrefsCache instance;
	
	public PrefsCache(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("sohusdk_kv", Context.MODE_PRIVATE);
	}
	
	public static PrefsCache getInstance(Context context) {
		// Double-checked lock: only the first caller's context is used, and contexts passed later
		// are ignored.
		if(instance == null) {
			synchronized(PrefsCache.class) {
				if(instance == null) {
					instance = new PrefsCache(PluginHostHelper.getApplicationContext(context));
				}
			}
		}
		return instance;
	}
	
	public class Editor {
		SharedPreferences.Editor editor;
		
		public Editor() {
			editor = prefs.edit(); 
		}
		
		public Editor putString(String key, String value) {
			editor.putString(key, value);
			return this;
		}
		
		public void commit() {
			editor.commit();
		}
	}
	
	public Editor newEditor() {
		return new Editor();
	}
	
	public String getString(String key) {
		return prefs.getString(key, null);
	}
}
