package com.sohu.android.plugin.content;

/**
 * Where a plugin lives and what its deploy properties say. Filled by PluginDeployer and
 * SHPluginLoader; the paths are absolute.
 */
public class PluginInfo {
    public String pluginName;
    public String dataDir;
    public String libraryDir;
    public String deployDir;
    public String pluginFile;

    public int buildInVersion;
    public int buildInSplit;
    public long buildInBuildTime;

    public PluginInfo[] depends;
    public String pluginUUID;
    public int hostVersion;
    public int minSTeamerVersion;
    public boolean isLibrary;
    public long buildTime;
    public boolean isPatch;
    public int patchVersion;

    public String buildUid;
    public String hostUuid;
}
