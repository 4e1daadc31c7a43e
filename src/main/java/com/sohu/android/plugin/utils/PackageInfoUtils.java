/*
 * Produces a PackageInfo for a plugin archive file. getPackageArchiveInfo asks the PackageManager
 * first. When that throws or gives null, it falls back to parseManifest, which opens the archive
 * through an AssetManager built by PluginAssetHelper and walks its compiled AndroidManifest.xml
 * with an XmlResourceParser. The walk keeps one ApplicationInfo and, in a local, the component
 * being read, so meta-data lands on the open component or on the application. className turns the
 * manifest's short class names into full ones for the application and for each component.
 */
package com.sohu.android.plugin.utils;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.sohu.android.plugin.helper.PluginAssetHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageInfoUtils {

    /**
     * Namespace of the android: attributes; the manifest's package attribute has no namespace and
     * is read with null instead.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * The package manager's parse of the archive. Where the platform can't parse archives (it
     * gives null), the archive's binary AndroidManifest.xml is read here instead: package,
     * version, application and its activities, services, receivers and providers. Null when the
     * file is missing or unreadable.
     */
    public static PackageInfo getPackageArchiveInfo(PackageManager pm, File archive, int flags) {
        // A null or missing file ends here, before either parse is tried.
        if (archive == null || !archive.exists()) {
            return null;
        }
        PackageInfo packageInfo = null;
        // Any exception from the platform parse is printed and handled like a null result, so the
        // manifest parse still runs.
        try {
            packageInfo = pm.getPackageArchiveInfo(archive.getAbsolutePath(), flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            packageInfo = parseManifest(archive);
        }
        return packageInfo;
    }

    /**
     * Resolves a manifest class name against the package: with package com.a, ".Main" gives
     * com.a.Main, "Main" (no dot) gives com.a.Main, and "x.Main" stays x.Main; a null name stays
     * null.
     */
    private static String className(String packageName, String name) {
        if (name == null) {
            return null;
        }
        if (name.startsWith(".")) {
            return packageName + name;
        }
        return name.indexOf('.') < 0 ? packageName + "." + name : name;
    }

    private static PackageInfo parseManifest(File archive) {
        // A null AssetManager means the archive could not be opened as assets, so there is nothing
        // to parse.
        AssetManager assets = new PluginAssetHelper().addPath(archive.getAbsolutePath()).build();
        if (assets == null) {
            return null;
        }
        XmlResourceParser parser = null;
        try {
            parser = assets.openXmlResourceParser("AndroidManifest.xml");
            PackageInfo info = new PackageInfo();
            ApplicationInfo app = new ApplicationInfo();
            List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
            List<ServiceInfo> services = new ArrayList<ServiceInfo>();
            List<ActivityInfo> receivers = new ArrayList<ActivityInfo>();
            List<ProviderInfo> providers = new ArrayList<ProviderInfo>();
            // The activity, receiver, service or provider whose start tag was last read and whose
            // end tag has not come yet; null while only the application is open.
            ComponentInfo current = null;
            int event;
            // Only start and end tags matter; text and every other event reach a continue.
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event != XmlResourceParser.START_TAG) {
                    if (event == XmlResourceParser.END_TAG) {
                        String end = parser.getName();
                        if ("activity".equals(end) || "receiver".equals(end)
                                || "service".equals(end) || "provider".equals(end)) {
                            // Clearing on the closing tag sends later meta-data back to the
                            // application instead of to the component that just ended.
                            current = null;
                        }
                    }
                    continue;
                }
                String tag = parser.getName();
                if ("manifest".equals(tag)) {
                    info.packageName = parser.getAttributeValue(null, "package");
                    // versionCode is 0 when the attribute is absent.
                    info.versionCode = parser.getAttributeIntValue(ANDROID, "versionCode", 0);
                    info.versionName = parser.getAttributeValue(ANDROID, "versionName");
                    app.packageName = info.packageName;
                } else if ("application".equals(tag)) {
                    app.className = className(info.packageName, parser.getAttributeValue(ANDROID, "name"));
                    app.theme = parser.getAttributeResourceValue(ANDROID, "theme", 0);
                    app.labelRes = parser.getAttributeResourceValue(ANDROID, "label", 0);
                    String process = parser.getAttributeValue(ANDROID, "process");
                    // Process name and task affinity default to the package name when the manifest
                    // leaves them out, e.g. package com.a with no process attribute gives process
                    // com.a.
                    app.processName = process != null ? process : info.packageName;
                    String affinity = parser.getAttributeValue(ANDROID, "taskAffinity");
                    app.taskAffinity = affinity != null ? affinity : info.packageName;
                    info.applicationInfo = app;
                } else if ("activity".equals(tag) || "receiver".equals(tag)) {
                    ActivityInfo activity = new ActivityInfo();
                    activity.theme = parser.getAttributeResourceValue(ANDROID, "theme", 0);
                    // Absent attributes fall back to standard launch mode, unspecified orientation
                    // and soft input mode 0; the object then goes to the activities or receivers
                    // list by its tag.
                    activity.launchMode = parser.getAttributeIntValue(ANDROID, "launchMode", ActivityInfo.LAUNCH_MULTIPLE);
                    activity.taskAffinity = parser.getAttributeValue(ANDROID, "taskAffinity");
                    activity.screenOrientation = parser.getAttributeIntValue(ANDROID, "screenOrientation",
                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    activity.softInputMode = parser.getAttributeIntValue(ANDROID, "windowSoftInputMode", 0);
                    ("activity".equals(tag) ? activities : receivers).add(activity);
                    current = activity;
                } else if ("service".equals(tag)) {
                    ServiceInfo service = new ServiceInfo();
                    services.add(service);
                    current = service;
                } else if ("provider".equals(tag)) {
                    ProviderInfo provider = new ProviderInfo();
                    provider.authority = parser.getAttributeValue(ANDROID, "authorities");
                    providers.add(provider);
                    current = provider;
                } else if ("meta-data".equals(tag)) {
                    // meta-data belongs to the open component, or to the application when none is
                    // open; the owner's Bundle is created on first use.
                    PackageItemInfo owner = current != null ? current : app;
                    if (owner.metaData == null) {
                        owner.metaData = new Bundle();
                    }
                    String value = parser.getAttributeValue(ANDROID, "value");
                    // Only the literal strings true and false become booleans; every other value
                    // is stored as a string, so numbers stay text and a meta-data without a value
                    // attribute stores null under its name.
                    if ("true".equals(value) || "false".equals(value)) {
                        owner.metaData.putBoolean(parser.getAttributeValue(ANDROID, "name"), Boolean.parseBoolean(value));
                    } else {
                        owner.metaData.putString(parser.getAttributeValue(ANDROID, "name"), value);
                    }
                    // meta-data and unknown tags skip the shared component step below.
                    continue;
                } else {
                    continue;
                }
                // Name, package, application, process and exported are set here once for all four
                // component kinds, since current was just assigned by one of their branches. A
                // component with no process takes the application's, already set because its tag
                // sits inside application. exported is false when absent.
                if (current != null && !"manifest".equals(tag) && !"application".equals(tag)) {
                    current.name = className(info.packageName, parser.getAttributeValue(ANDROID, "name"));
                    current.packageName = info.packageName;
                    current.applicationInfo = app;
                    String process = parser.getAttributeValue(ANDROID, "process");
                    current.processName = process != null ? process : app.processName;
                    current.exported = parser.getAttributeBooleanValue(ANDROID, "exported", false);
                }
            }
            // The lists become arrays even when empty, so callers get zero-length arrays, not
            // null.
            info.activities = activities.toArray(new ActivityInfo[activities.size()]);
            info.services = services.toArray(new ServiceInfo[services.size()]);
            info.receivers = receivers.toArray(new ActivityInfo[receivers.size()]);
            info.providers = providers.toArray(new ProviderInfo[providers.size()]);
            // A manifest without a package attribute counts as unreadable and gives null.
            return info.packageName == null ? null : info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The parser and the AssetManager are closed on every exit, including the return from
            // the catch block.
            IOUtils.closeQuietly(parser);
            assets.close();
        }
    }
}
