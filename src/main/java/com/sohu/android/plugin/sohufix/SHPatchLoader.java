/*
 * Installs a fix patch for the host app and injects it into the app class loader through
 * DexPatcher. init records the host build identity, calls applyUpgrade and installBuildInPlugin,
 * and copies the bundled sohu_spec.png asset to sohu_spec.jar. It injects that jar first, and only
 * if that succeeds does it inject the patch file. The patch is injected only when its
 * deploy_plugin.properties matches the host's version code, buildUid and hostUuid, and it is not
 * older than the host build time. Errors in init go to CrashReporter, not to the caller.
 */
package com.sohu.android.plugin.sohufix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.android.plugin.crash.CrashReporter;
import com.sohu.android.plugin.exception.STeamerException;
import com.sohu.android.plugin.internal.PluginDeployer;
import com.sohu.android.plugin.utils.FileUtils;
import com.sohu.android.plugin.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * Deploys the fix patch and injects it into the host class loader.
 */
public final class SHPatchLoader extends PluginDeployer {
    private static volatile SHPatchLoader instance;
    /**
     * Set by init; loadPatch compares these three host values against the ones read from the patch
     * properties.
     */
    private String buildUid;
    private String hostUuid;
    private long hostBuildTime;
    /**
     * True once the patch file and its deploy_plugin_v2.ok marker are known to exist, so repeated
     * calls skip the work.
     */
    private boolean installed;

    private SHPatchLoader(final Context context) {
        super();
        this.context = context;
        // The patch is handled as a plugin named after the host package with .fix.patch appended,
        // for example com.example.app.fix.patch.
        initPluginInfo(context.getPackageName() + ".fix.patch");
        loadBuildInInfo();
        resolveDeployDir();
    }

    /**
     * Copies each property into pluginInfo only when it is present and non-empty, so absent keys
     * keep earlier values. A non-numeric hostVer, or a file without deploy_plugin.properties, ends
     * in the outer catch and skips any remaining keys. A bad buildTime is ignored on its own.
     */
    private void loadDeployProperties() {
        Properties prop = new Properties();
        InputStream is = null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(pluginInfo.pluginFile);
            is = zip.getInputStream(zip.getEntry("deploy_plugin.properties"));
            prop.load(is);
            String hostVer;
            hostVer = prop.getProperty("deploy.plugin.hostVer", null);

            if (!TextUtils.isEmpty(hostVer)) {
                pluginInfo.hostVersion = Integer.valueOf(hostVer);
            }

            hostVer = prop.getProperty("deploy.plugin.buildUid", null);
            if (!TextUtils.isEmpty(hostVer)) {
                pluginInfo.buildUid = hostVer;
            }

            hostVer = prop.getProperty("deploy.plugin.hostUuid", null);
            if (!TextUtils.isEmpty(hostVer)) {
                pluginInfo.hostUuid = hostVer;
            }

            hostVer = prop.getProperty("deploy.plugin.buildTime", null);
            if (!TextUtils.isEmpty(hostVer)) {
                try {
                    pluginInfo.buildTime = Long.valueOf(hostVer);
                } catch (Exception e) {

                }
            }

        } catch (final Throwable e) {
            e.printStackTrace();
            Log.w("SHFixManager", "Plugin: " + pluginInfo.pluginName
                    + "do not has plugin_deploy.properties");
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(zip);
        }
    }

    /**
     * Only the context of the first call is kept; later calls get the same instance whatever
     * context they pass.
     */
    public static SHPatchLoader newInstance(final Context context) {
        if (instance == null) {
            synchronized (SHPatchLoader.class) {
                if (instance == null) {
                    instance = new SHPatchLoader(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected void onFileCopied(File deployPluginFile) throws IOException {
        String v2Path = pluginInfo.dataDir + File.separator + "deploy_plugin_v2.dex";
        new File(v2Path).delete();
        FileUtils.deleteRecyle(new File(pluginInfo.dataDir, "sohufix_opt"));
        super.onFileCopied(deployPluginFile);
    }

    public synchronized void init(String buildUid, String hostUuid, long hostBuildTime) {
        try {
            // Synchronized with an early return, so a second call after a successful init does
            // nothing.
            if (isInited()) return;
            this.buildUid = buildUid;
            this.hostUuid = hostUuid;
            this.hostBuildTime = hostBuildTime;
            FileUtils.mkdirs(pluginInfo.dataDir);
            applyUpgrade();
            installBuildInPlugin();
            String specPath = "";
            try {
                File file = new File(pluginInfo.dataDir, "sohu_spec.jar");
                // The asset is copied only when the target is missing; an existing sohu_spec.jar
                // is never refreshed.
                if (!file.exists())
                    FileUtils.copyToFile(context.getAssets().open("sohu_spec.png"), file);
                specPath = file.getAbsolutePath();
            } catch (IOException e) {
                Log.e("SHPatchLoader", "copy error sohu_spec.png");
                e.printStackTrace();
                // A copy failure returns before registerUpdateReceiver is called.
                return;
            }

            // The spec jar is injected without the host checks (false). inited becomes true only
            // if the patch then passes every check in loadPatch.
            if (loadPatch(false, specPath)) {
                Log.i("SHPatchLoader", "init ok");
                inited = loadPatch(true, pluginInfo.pluginFile);
            } else {
                Log.i("SHPatchLoader", "init failed");
            }
            // Reached whether or not the patch itself loaded.
            registerUpdateReceiver();
        } catch (final Throwable e) {
            CrashReporter.saveError(e);
        }
    }

    public synchronized void installBuildInPlugin() {

        File pluginFile = new File(pluginInfo.pluginFile);
        File ressFile = new File(pluginInfo.deployDir, "deploy_plugin_v2.ok");
        // For a patch that is not built in, this only records whether a delivered file and its
        // marker are both present.
        if (!isBuildIn()) {
            if (installed) return;
            if (ressFile.exists() && pluginFile.exists()) {
                loadDeployProperties();
                installed = true;
            }
            return;
        }
        if (ressFile.exists() && pluginFile.exists()) {
            loadDeployProperties();
            installed = true;
            return;
        }


        try {

            // Any partial file and its marker are removed first, because the pieces below are
            // appended.
            pluginFile.delete();
            ressFile.delete();

            //append
            for (int i = 0; i < pluginInfo.buildInSplit; i++) {
                InputStream ins = getPluginResource("deploy_plugin.jet" + toLetterCode(i));
                try {
                    FileUtils.copyToFile(ins, pluginFile, true);
                } finally {
                    ins.close();
                }
            }

            loadDeployProperties();
            onFileCopied(pluginFile);
            // The marker is created last, so a copy that fails partway leaves no marker and is
            // redone on the next call.
            ressFile.createNewFile();
            installed = ressFile.exists();
        } catch (final Exception e) {
            // Wrapped as STeamerException; from init this ends in init's Throwable catch.
            throw new STeamerException(
                    "Error when install build-in plugin. plugin name: "
                            + pluginInfo.pluginName,
                    e);
        }

    }

    public boolean loadPatch(boolean isClassSHFixed, String path) {
        try {
            if (context == null || path == null) {
                Log.e("SHPatchLoader", "invalid param");
                return false;
            }

            if (!new File(path).exists()) {
                Log.e("SHPatchLoader", path + " is not exist");
                return false;
            }
            int curVersionCode = 0;
            // The host checks apply only to the patch itself. If the version lookup fails,
            // curVersionCode stays 0 and is compared against the patch's hostVersion as 0.
            if (isClassSHFixed) {
                loadDeployProperties();
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    curVersionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Only a version code mismatch uninstalls the patch; the mismatches below just refuse
            // to load it.
            if (isClassSHFixed && curVersionCode != pluginInfo.hostVersion) {
                uninstall();
                return false;
            }

            if (isClassSHFixed) {
                if (TextUtils.isEmpty(buildUid) || !buildUid.equals(pluginInfo.buildUid)) {
                    Log.e("SHPatchLoader", "buildUid not match");
                    return false;
                }

                if (TextUtils.isEmpty(hostUuid) || !hostUuid.equals(pluginInfo.hostUuid)) {
                    Log.e("SHPatchLoader", "hostUuid not match");
                    return false;

                }
                // The patch must be at least as new as the host build: host time 1000 against
                // patch time 900 is refused, while equal times pass.
                if (hostBuildTime > pluginInfo.buildTime) {
                    Log.e("SHPatchLoader", "app buildTime > pluginInfo.buildTime");
                    return false;
                }
            }

            File optFile = new File(pluginInfo.dataDir, "sohufix_opt");
            // The result is ignored; an already existing directory is reused.
            optFile.mkdir();
            Log.d("SHPatchLoader", "loadPatch " + path);
            DexPatcher.injectDex(path, optFile.getAbsolutePath());
            return true;
        } catch (Exception e) {
            Log.e("SHPatchLoader", "loadPatch " + path + " failed");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void uninstall() {
        super.uninstall();
        // Also removes the optimized output, which lives outside what the base uninstall handles
        // here.
        FileUtils.deleteRecyle(new File(pluginInfo.dataDir, "sohufix_opt"));
    }
}
