/*
 * Keeps plugin and device state in one private SharedPreferences file named "SHPluginPref", behind
 * a single process-wide instance. Most per-plugin values use a key made of a fixed prefix followed
 * by the plugin name, which keeps each plugin's entries separate. Reads go through the getters on
 * the outer class. Writes are staged on a PrefsEditor obtained from edit(), chained together, and
 * stored only when commit() runs.
 */
package com.sohu.android.plugin.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.sohu.android.plugin.utils.DeviceUUIDUtils;
import com.sohu.android.plugin.utils.MD5Utils;

import java.util.Collection;
import java.util.LinkedList;

import org.json.JSONArray;

/**
 * Get/set plugins' info
 */
public final class PluginPrefs {
    private static final String PREF_DOWNLOAD_ID = "DownloadId_";
    private static final String PREF_GLOBAL_UPDATE_TIME = "UpdateTime";
    private static final String PREF_IMEI = "Steamer_imei";
    private static final String PREF_IMSI = "Steamer_imsi";
    private static final String PREF_NEW_PLUGIN_FILE_NAME = "Steamer_newPluginFile_";
    private static final String PREF_NEW_PLUGIN_MD5 = "Steamer_newPluginMd5_";
    private static final String PREF_PLUGIN_UPGRADE_FAILED_COUNT = "Plugin_upgrade_failed_count_";
    private static final String PREF_PLUGIN_UPGRADE_UPDATE_TIME = "UpdateTime_";
    private static final String PREF_PLUGIN_VERSION = "pluginVersion_";
    private static final String PREF_PLUGIN_UPGRADING_DEPENDS_VALUE = "UpgradingDepends_";
    private static final String PREF_STEAMER_ID = "Steamer_Id";

    private static PluginPrefs instance;

    private Context context;
    private SharedPreferences prefs;

    private PluginPrefs(Context context) {
        prefs = context.getSharedPreferences("SHPluginPref", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * The instance is built from whatever PluginHostHelper.getApplicationContext returns for the
     * first caller's context; contexts passed on later calls are not used.
     */
    public static PluginPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PluginPrefs(PluginHostHelper.getApplicationContext(context));
        }
        return instance;
    }

    /**
     * The key joins prefix, name and version with no separator, e.g. plugin "foo" at version 3
     * reads "Plugin_upgrade_failed_count_foo3"; a version with no recorded failures gives 0.
     */
    public int getFailedCount(String pluginName, int versionCode) {
        return prefs.getInt(PREF_PLUGIN_UPGRADE_FAILED_COUNT + pluginName + versionCode, 0);
    }

    /**
     * With no per-plugin time stored, this falls back to the global update time, which itself
     * defaults to 0.
     */
    public long getPluginUpdateTime(String pluginName) {
        return prefs.getLong(PREF_PLUGIN_UPGRADE_UPDATE_TIME + pluginName, getGlobalUpdateTime());
    }

    public PrefsEditor edit() {
        return new PrefsEditor();
    }

    public long getGlobalUpdateTime() {
        return prefs.getLong(PREF_GLOBAL_UPDATE_TIME, 0L);
    }

    /**
     * The list is stored as a JSON array string and defaults to "[]", so a plugin with no entry
     * yields an empty list. If the stored text cannot be parsed, the error is printed and the
     * entry is reset to "[]" and committed. Any elements read before the failure are still
     * returned.
     */
    public Collection<String> getUpgradingDepends(String pluginName) {
        String str = prefs.getString(PREF_PLUGIN_UPGRADING_DEPENDS_VALUE + pluginName, "[]");
        Collection<String> collection = new LinkedList<String>();
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0, length = jsonArray.length(); i < length; ++i) {
                collection.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            edit().putUpgradingDepends(pluginName, null).commit();
        }

        return collection;
    }

    public long getDownloadId(String pluginName) {
        return prefs.getLong(PREF_DOWNLOAD_ID + pluginName, 0);
    }

    /**
     * When no id is stored, the default is MD5Utils.hexdigest32 of the two DeviceUUIDUtils
     * identifiers joined together. This default is computed on every call, even when a stored id
     * exists, and it is not written back.
     */
    public String getSteamerId() {
        return prefs.getString(PREF_STEAMER_ID,
                MD5Utils.hexdigest32(DeviceUUIDUtils.getGUDID(context) + DeviceUUIDUtils.getGUSID(context)));
    }

    public int getPluginVersion(String pluginName) {
        return prefs.getInt(PREF_PLUGIN_VERSION + pluginName, 0);
    }

    /**
     * Both device getters return a fixed default string whenever nothing has been stored.
     */
    public String getImei() {
        return prefs.getString(PREF_IMEI, "000000000000000");
    }

    public String getImsi() {
        return prefs.getString(PREF_IMSI, "00000000000000");
    }

    /**
     * Returns null, not an empty string, when no pending MD5 or file name is recorded for the
     * plugin.
     */
    public String getNewPluginMd5(String pluginName) {
        return prefs.getString(PREF_NEW_PLUGIN_MD5 + pluginName, null);
    }

    public String getNewPluginFile(String pluginName) {
        return prefs.getString(PREF_NEW_PLUGIN_FILE_NAME + pluginName, null);
    }

    /**
     * Wraps one SharedPreferences.Editor opened at construction. Every put method stages one value
     * and returns this so calls can chain; nothing reaches storage until commit().
     */
    public final class PrefsEditor {
        private SharedPreferences.Editor editor;

        private PrefsEditor() {
            editor = prefs.edit();
        }

        public PrefsEditor putGlobalUpdateTime(long time) {
            editor.putLong(PREF_GLOBAL_UPDATE_TIME, time);
            return this;
        }

        public PrefsEditor putImei(String val) {
            editor.putString(PREF_IMEI, val);
            return this;
        }

        public PrefsEditor putPluginVersion(String pluginName, int versionCode) {
            editor.putInt(PREF_PLUGIN_VERSION + pluginName, versionCode);
            return this;
        }

        public PrefsEditor putPluginUpdateTime(String pluginName, long time) {
            editor.putLong(PREF_PLUGIN_UPGRADE_UPDATE_TIME + pluginName, time);
            return this;
        }

        public PrefsEditor putNewPluginMd5(String pluginName, String md5Val) {
            editor.putString(PREF_NEW_PLUGIN_MD5 + pluginName, md5Val);
            return this;
        }

        /**
         * A null collection stores "[]", which getUpgradingDepends reads back as an empty list.
         * Otherwise the collection is serialized as a JSON array of its elements.
         */
        public PrefsEditor putUpgradingDepends(String pluginName, Collection<String> dependencies) {
            String val = "[]";
            if (dependencies != null) {
                JSONArray jsonArray = new JSONArray(dependencies);
                val = jsonArray.toString();
            }
            editor.putString(PREF_PLUGIN_UPGRADING_DEPENDS_VALUE + pluginName, val);
            return this;
        }

        /**
         * apply() writes to disk asynchronously and exists from API 9; older devices use the
         * synchronous commit(). Its boolean result is not passed back.
         */
        public void commit() {
            if (Build.VERSION.SDK_INT >= 9) {
                editor.apply();
            } else {
                editor.commit();
            }
        }

        public PrefsEditor putImsi(String val) {
            editor.putString(PREF_IMSI, val);
            return this;
        }

        /**
         * Reads the count already stored, not any value staged in this editor, adds one and stages
         * it; e.g. a stored 2 becomes 3 after commit.
         */
        public PrefsEditor incrementFailedCount(String pluginName, int versionCode) {
            int count = getFailedCount(pluginName, versionCode);
            ++count;
            editor.putInt(PREF_PLUGIN_UPGRADE_FAILED_COUNT + pluginName + versionCode, count);
            return this;
        }

        public PrefsEditor putDownloadId(String pluginName, long downloadId) {
            editor.putLong(PREF_DOWNLOAD_ID + pluginName, downloadId);
            return this;
        }

        public PrefsEditor putNewPluginFile(String pluginName, String fileName) {
            editor.putString(PREF_NEW_PLUGIN_FILE_NAME + pluginName, fileName);
            return this;
        }
    }
}
