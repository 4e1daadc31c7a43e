/*
 * Manages where a plugin's files live on disk and how they are installed, upgraded and
 * uninstalled, using marker files beside the jars to record completed steps. initPluginInfo sets
 * up pluginInfo, and loadBuildInInfo reads built-in metadata from assets, including the split
 * count that resolveDeployDir uses to size its space reserve. resolveDeployDir then chooses the
 * deploy directory, which the install, upgrade and uninstall paths all build on. installFromStream
 * writes either the live jar or, once the plugin is initialized and installed, a staged upgrade
 * jar that applyUpgrade installs later. An update broadcast for this plugin ends the process; in
 * the main process this waits until the screen turns off.
 */
package com.sohu.android.plugin.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.android.plugin.content.PluginInfo;
import com.sohu.android.plugin.utils.FileUtils;
import com.sohu.android.plugin.utils.IOUtils;
import com.sohu.android.plugin.utils.ProcessUtils;
import com.sohu.android.plugin.utils.STeamerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 插件部署类 读取插件相关信息 存储插件相关文件
 */
public class PluginDeployer {
    protected PluginInfo pluginInfo; //插件信息

    protected Context context;

    /**
     * While false, installs go straight to the live jar and uninstall deletes the deploy directory
     * at once.
     */
    protected boolean inited;

    /**
     * Maps an index to two lowercase letters in base 26, so 0 gives "aa" and 27 gives "bb". Both
     * letters stay within a to z only for indexes 0 through 675.
     */
    protected String toLetterCode(int index) {
        char[] runes = new char[2];
        runes[0] = (char) (index / 26 + 'a');
        runes[1] = (char) (index % 26 + 'a');
        return new String(runes);
    }

    /**
     * 从assets下获取插件的信息
     */
    protected void loadBuildInInfo() {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = getPluginResource("deploy_plugin.properties");
            properties.load(inputStream);
            // A missing version or split property makes Integer.valueOf throw, which the catch
            // below treats as a plugin that is not built in. The build time is optional.
            pluginInfo.buildInVersion = Integer.valueOf(properties.getProperty("deploy.plugin.version"));
            pluginInfo.buildInSplit = Integer.valueOf(properties.getProperty("deploy.plugin.split"));
            String buildTime = properties.getProperty("deploy.plugin.buildTime", null);
            if (!TextUtils.isEmpty(buildTime)) {
                pluginInfo.buildInBuildTime = Long.valueOf(buildTime);
            }
        } catch (Throwable e) {
            //上线runtime可以不存在插件，所以这里需要catch exception了
            Log.w("SHPluginLoader", "Plugin: " + pluginInfo.pluginName + " is not an build in plugin");
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    protected void onFileCopied(File deployFile) throws IOException {
        // Do nothing.
    }

    /**
     * 将输入流读取到插件文件之中
     */
    protected synchronized void installFromStream(InputStream inputStream) throws Exception {
        // Each branch deletes its .ok marker before copying and recreates it only after the copy
        // succeeds, so an interrupted write leaves no marker.
        if (isInited() && isInstalled()) {
            File okFileV2 = new File(pluginInfo.deployDir, "upgrade_plugin_v2.ok");
            okFileV2.delete();
            // When the plugin is already initialized and installed, the new jar is staged under
            // the upgrade name instead of replacing the live one.
            FileUtils.copyToFile(inputStream, new File(pluginInfo.deployDir, "upgrade_plugin_v2.jar"));
            okFileV2.createNewFile();
        } else {
            File deployFile = new File(pluginInfo.pluginFile);
            File okFileV2 = new File(pluginInfo.deployDir, "deploy_plugin_v2.ok");
            okFileV2.delete();
            FileUtils.copyToFile(inputStream, deployFile);
            // Subclasses can process the copied jar here; if this throws an IOException, the
            // deploy marker stays absent.
            onFileCopied(deployFile);
            okFileV2.createNewFile();
        }
    }

    protected void initPluginInfo(final String pluginName) {
        pluginInfo = new PluginInfo();
        pluginInfo.pluginName = pluginName;
        pluginInfo.dataDir = STeamerUtils.getSTeamerDir(context).getAbsolutePath() + File.separator + pluginName;
        if (SHPluginMananger.mananger != null) {
            // Native libraries go in a per-CPU-architecture subfolder under the data directory.
            // The path stays unset when no manager exists yet.
            pluginInfo.libraryDir = pluginInfo.dataDir + File.separator + "lib/" + SHPluginMananger.mananger.getCpuArch();
        }
    }

    /**
     * 决定插件文件存储的位置
     */
    protected void resolveDeployDir() {
        pluginInfo.deployDir = pluginInfo.dataDir;
        // check if internal storage space is available
        long restense = Math.max(pluginInfo.buildInSplit, 4) * 4 * 1024 * 1024;
        boolean isDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // External storage is chosen when the app is debuggable, or when the plugin is not
        // installed internally and internal space is below the reserve. In both cases external
        // space must also exceed the reserve; otherwise the data directory is kept.
        if ((isDebuggable || (!isInstalled() && FileUtils.getInternalAvailableSpace() < restense))
                && FileUtils.getExternalAvailableSpace() > restense) {
            File externalDir = STeamerUtils.getExternalSTeamerDir(context);
            if (externalDir.isDirectory() || externalDir.mkdirs()) {
                pluginInfo.deployDir = externalDir.getAbsolutePath() + File.separator + pluginInfo.pluginName;
            }
        }
        pluginInfo.pluginFile = pluginInfo.deployDir + File.separator + "deploy_plugin_v2.jar";
        if (!TextUtils.isEmpty(pluginInfo.pluginName)) {
            // A pending uninstall mark is acted on here, in the directory just chosen.
            clearUninstalled();
        }
    }

    /**
     * 升级操作
     */
    protected void applyUpgrade() {
        try {
            File okFileV2 = new File(pluginInfo.deployDir, "upgrade_plugin_v2.ok");
            File pluginFile = new File(pluginInfo.deployDir, "upgrade_plugin_v2.jar");
            // The staged jar and its marker must both exist. installFromStream picks its target
            // from isInited and isInstalled, and the staged files are deleted only after it
            // returns without an exception.
            if (okFileV2.exists() && pluginFile.exists()) {
                InputStream inputStream = new FileInputStream(pluginFile);
                try {
                    installFromStream(inputStream);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
                okFileV2.delete();
                pluginFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void clearUninstalled() {
        File uninstalledOKFile = new File(pluginInfo.deployDir, "uninstall_plugin.ok");
        if (uninstalledOKFile.exists()) {
            File uploadFileV2 = new File(pluginInfo.deployDir, "upgrade_plugin_v2.jar");
            File okFileV2 = new File(pluginInfo.deployDir, "upgrade_plugin_v2.ok");
            if (uploadFileV2.exists() && okFileV2.exists()) {
                // an upgrade is pending, so only the uninstall mark is dropped
                uninstalledOKFile.delete();
            } else {
                // With no pending upgrade, the whole deploy directory is deleted.
                FileUtils.deleteRecyle(new File(pluginInfo.deployDir));
            }
        }
    }

    protected void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.sohu.steamer.action.UPDATE_SUCCESS");
        BroadcastReceiver receiver = new UpdateReceiver();
        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {

        private void killApp() {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only an update naming this plugin counts. In the main process the same receiver is
            // also registered for screen-off, so the process is killed when the screen turns off;
            // any other process is killed at once.
            if ("com.sohu.steamer.action.UPDATE_SUCCESS".equals(action) && pluginInfo.pluginName.equals(intent.getStringExtra("pluginName"))) {
                ProcessUtils.init(PluginDeployer.this.context);
                if (ProcessUtils.isMainProcess()) {
                    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                    PluginDeployer.this.context.registerReceiver(this, intentFilter);
                } else {
                    killApp();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                killApp();
            }
        }
    }

    public InputStream getPluginResource(String file) throws IOException {
        return context.getAssets().open("SHPlugins" + File.separator + pluginInfo.pluginName + File.separator + file);
    }

    public boolean isBuildIn() {
        // A built-in version above zero, read from the assets properties, marks a plugin shipped
        // inside the app.
        return pluginInfo.buildInVersion > 0;
    }

    public boolean isInited() {
        return inited;
    }

    public boolean isInstalled() {
        // The marker and the jar must both exist; a jar without its marker counts as not
        // installed.
        return new File(pluginInfo.deployDir, "deploy_plugin_v2.ok").exists()
                && new File(pluginInfo.deployDir, "deploy_plugin_v2.jar").exists();
    }

    /**
     * 卸载
     */
    public void uninstall() {
        // Before initialization the files are deleted directly. Afterwards only a mark is written,
        // which clearUninstalled acts on the next time resolveDeployDir runs.
        if (!isInited()) {
            FileUtils.deleteRecyle(new File(pluginInfo.deployDir));
        } else {
            File uninstallFile = new File(pluginInfo.deployDir, "uninstall_plugin.ok");
            try {
                uninstallFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
