package com.sohu.android.plugin.helper;

import android.content.res.AssetManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an AssetManager over plugin archives through the hidden addAssetPath.
 */
public class PluginAssetHelper {

    private final List<String> paths = new ArrayList<String>();

    public PluginAssetHelper addPath(String path) {
        paths.add(path);
        return this;
    }

    /**
     * Null when the AssetManager can't be made or a path can't be added.
     */
    public AssetManager build() {
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            for (String path : paths) {
                Object cookie = addAssetPath.invoke(assetManager, path);
                if (cookie instanceof Integer && (Integer) cookie == 0) {
                    return null;
                }
            }
            return assetManager;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
