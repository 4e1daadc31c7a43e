/*
 * Computes the total download size of a plugin deploy entry: its own fileSize plus the fileSize of
 * each dependency, when any are listed.
 */
package com.sohu.android.plugin.content;

import com.sohu.android.plugin.network.PluginHttpClient;

public class PluginDeployInfo extends PluginHttpClient.PluginUpdateInfo {

    public long getTotalSize() {
        long total = fileSize;
        if (depends != null) {
            for (PluginHttpClient.PluginUpdateInfo dep : depends) {
                total += dep.fileSize;
            }
        }
        return total;
    }
}
