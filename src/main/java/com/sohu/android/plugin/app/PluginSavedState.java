/*
 * Wraps a Parcelable so that it can be saved in a Bundle and read back even when its class belongs
 * to a plugin. writeToParcel writes the plugin name taken from the content's class loader, or an
 * empty string for classes not loaded by a PluginDexClassLoader, followed by the content. The
 * Parcel constructor reads that name first and uses it to choose the class loader that unparcels
 * the content.
 */
package com.sohu.android.plugin.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sohu.android.plugin.classloader.PluginDexClassLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;

/**
 * {@link android.os.Bundle}保存和插件自定义Parcelable类
 * @see {@link android.os.Bundle#writeToParcel} ,{@link android.os.Bundle#readFromParcel}
 */
public class PluginSavedState implements Parcelable{

    private Parcelable content;

    /**
     * An empty name keeps this class's own loader. A non-empty name loads the named plugin through
     * the manager and uses its loader.
     */
    private PluginSavedState(Parcel in) {
        String pluginName = in.readString();
        ClassLoader cl = this.getClass().getClassLoader();
        if(!TextUtils.isEmpty(pluginName)){
            cl = SHPluginMananger.mananger.loadPlugin(pluginName).getClassLoader();
        }
        content = in.readParcelable(cl);
    }

    //---------------------parcelable method-------------//

    @Override
    public int describeContents() {
        // Delegates to the content, so content must be non-null.
        return content.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ClassLoader cl = content.getClass().getClassLoader();
        // The name must be written before the content because the constructor reads it first.
        dest.writeString(cl instanceof PluginDexClassLoader ? ((PluginDexClassLoader) cl).getPluginInfo().pluginName : "");
        dest.writeParcelable(content, flags);
    }

    public PluginSavedState(Parcelable content) {
        this.content = content;
    }

    public static final Parcelable.Creator<PluginSavedState> CREATOR = new Parcelable.Creator<PluginSavedState>() {
        @Override
        public PluginSavedState createFromParcel(Parcel in) {
            return new PluginSavedState(in);
        }

        @Override
        public PluginSavedState[] newArray(int size) {
            return new PluginSavedState[size];
        }
    };

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getContent() {
        return (T) content;
    }
}
