/*
 * Reads a package's compiled AndroidManifest.xml from an AssetManager and collects the intent
 * filters declared by its activities, services and receivers, grouped by kind, plus a map from
 * each provider authority to its component. parse resets the results and starts a recursive
 * descent: parseManifest walks the document and hands each named activity, service or receiver
 * subtree to parseComponent, which hands each intent-filter subtree to parseIntentFilter. Each
 * nested method consumes events up to the end tag of the element it started on, so the caller's
 * loop resumes right after that element. Call parse before the getters, which return null until
 * then.
 */
package com.sohu.android.plugin.helper;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;

import com.sohu.android.plugin.utils.IOUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * about adapting for component（activity, service,receiver,provider）
 */
public class ManifestParser {

    private AssetManager assets;
    /**
     * Read from the root manifest element, so it is set before any component, and used to expand
     * class names that start with ".".
     */
    private String packageName;
    /**
     * Indexed by kind: 0 activities, 1 services, 2 receivers.
     */
    Set<ComponentFilter>[] filtersByType;
    /**
     * Provider authority to component; a later provider that declares the same authority replaces
     * the earlier entry.
     */
    Map<String, ComponentName> componentMap;

    public ManifestParser(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * One intent-filter of one component, so a component with several filters yields several
     * entries sharing componentName. No equals is defined, so set entries are distinct by
     * identity. hostProxy is set when the filter holds the custom host-proxy element.
     */
    public static class ComponentFilter {
        public boolean hostProxy;
        public String componentName;
        public IntentFilter intentFilter;
    }

    private void parseManifest(XmlResourceParser manifest) throws Exception {

        // Called at document start, where depth is 0, so the end-tag check never fires and the
        // loop runs to END_DOCUMENT.
        int depth = manifest.getDepth();
        int eventType = manifest.next();
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.END_TAG && manifest.getDepth() <= depth) {
                break;
            }
            // Only events other than end tags and text reach here, and events without a name are
            // skipped.
            if (eventType != XmlResourceParser.END_TAG && eventType != XmlResourceParser.TEXT) {
                String tag = manifest.getName();
                if (tag == null) {
                    eventType = manifest.next();
                    continue;
                }
                if (tag.equals("manifest")) {
                    packageName = manifest.getAttributeValue(null, "package");
                }
                // Elements without android:name are ignored for every component kind.
                String name = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "name");

                if (tag.equals("activity") && name != null) {
                    // parseComponent consumes the whole component subtree, so its children are not
                    // seen again by this loop.
                    parseComponent(name, filtersByType[0], manifest);
                } else if (tag.equals("service") && name != null) {
                    parseComponent(name, filtersByType[1], manifest);
                } else if (tag.equals("receiver") && name != null) {
                    parseComponent(name, filtersByType[2], manifest);
                } else if (tag.equals("provider") && name != null) {
                    // Providers get no intent filters, only authority entries, and a provider
                    // without authorities is skipped.
                    String authority = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "authorities");
                    if (authority != null) {
                        if (name.startsWith(".")) {
                            // With package "p.q", ".Foo" becomes "p.q.Foo"; names without a
                            // leading dot are taken as fully qualified.
                            name = packageName + name;
                        }
                        ComponentName component = new ComponentName(packageName, name);
                        // Several authorities are separated by ';': "a.one;a.two" maps both keys
                        // to the same component.
                        if (authority.indexOf(';') == -1){
                            componentMap.put(authority, component);
                        } else {
                            String[] authorities = authority.split(";");
                            for (int i = 0; i < authorities.length; i++){
                                componentMap.put(authorities[i], component);
                            }
                        }
                    }
                }
            }
            eventType = manifest.next();
        }

    }

    @SuppressLint("NewApi")
	private void parseIntentFilter(ComponentFilter componentFilter, XmlResourceParser manifest) throws Exception {
        // Starts on an intent-filter start tag, runs until its matching end tag, and adds each
        // recognised child to the filter passed in.
        int depth = manifest.getDepth();
        int eventType = manifest.next();
        IntentFilter filter = componentFilter.intentFilter;

        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.END_TAG && manifest.getDepth() <= depth) {
                break;
            }
            if (eventType != XmlResourceParser.END_TAG && eventType != XmlResourceParser.TEXT) {
                String tag = manifest.getName();
                if (tag == null) {
                    eventType = manifest.next();
                    continue;
                }

                // The custom host-proxy element only flags the filter and adds nothing to the
                // IntentFilter.
                if(tag.equals("steamer-host-proxy")){
                	componentFilter.hostProxy = true;
                }else if (tag.equals("action")) {
                    String action = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                    // Empty or missing names are ignored here and for categories.
                    if (!TextUtils.isEmpty(action)) {
                        filter.addAction(action);
                    }
                } else if (tag.equals("category")) {
                    String category = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                    if (!TextUtils.isEmpty(category)) {
                        filter.addCategory(category);
                    }
                } else if (tag.equals("data")) {
                    // A single data element may set several parts, and each attribute is added on
                    // its own, so one element with scheme and host adds both. A port given without
                    // a host is dropped.
                    String host = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "host");
                    String port = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "port");
                    if (!TextUtils.isEmpty(host)) {
                        filter.addDataAuthority(host, port);
                    }

                    String scheme = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "scheme");
                    if (!TextUtils.isEmpty(scheme)) {
                        filter.addDataScheme(scheme);
                    }

                    String path = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "path");
                    if (!TextUtils.isEmpty(path)) {
                        // path, pathPrefix and pathPattern map to literal, prefix and simple-glob
                        // matching, in that order.
                        filter.addDataPath(path, PatternMatcher.PATTERN_LITERAL);
                    }

                    String pathPrefix = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "pathPrefix");
                    if (!TextUtils.isEmpty(pathPrefix)) {
                        filter.addDataPath(pathPrefix, PatternMatcher.PATTERN_PREFIX);
                    }

                    String pathPattern = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "pathPattern");
                    if (!TextUtils.isEmpty(pathPattern)) {
                        filter.addDataPath(pathPattern, PatternMatcher.PATTERN_SIMPLE_GLOB);
                    }

                    String mimeType = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "mimeType");
                    if (!TextUtils.isEmpty(mimeType)) {
                        // addDataType throws on a malformed type; the exception propagates up to
                        // parse, which catches it, so parsing ends there and the results gathered
                        // so far remain.
                        filter.addDataType(mimeType);
                    }
                    
                    // Scheme-specific-part matching exists only from API 19, so these attributes
                    // are ignored on older devices.
                    if (Build.VERSION.SDK_INT >= 19) {
	                    String ssp = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "ssp");
	                    if (!TextUtils.isEmpty(ssp)) {
	                        filter.addDataSchemeSpecificPart(ssp, PatternMatcher.PATTERN_LITERAL);
	                    }
	
	                    String sspPrefix = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "sspPrefix");
	                    if (!TextUtils.isEmpty(sspPrefix)) {
	                        filter.addDataSchemeSpecificPart(sspPrefix, PatternMatcher.PATTERN_PREFIX);
	                    }
	
	                    String sspPattern = manifest.getAttributeValue("http://schemas.android.com/apk/res/android", "sspPattern");
	                    if (!TextUtils.isEmpty(sspPattern)) {
	                        filter.addDataSchemeSpecificPart(sspPattern, PatternMatcher.PATTERN_SIMPLE_GLOB);
	                    }
                    }
                    
                }
            }
            eventType = manifest.next();
        }
    }

    private void parseComponent(String name, Set<ComponentFilter> filters, XmlResourceParser manifest) throws Exception {
        // Starts on the component's start tag; the name is expanded once so every filter of this
        // component carries the same qualified name.
        int depth = manifest.getDepth();
        int eventType = manifest.next();
        String componentName = name;
        if (componentName.startsWith(".")) {
            componentName = packageName + componentName;
        }
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.END_TAG && manifest.getDepth() <= depth) {
                break;
            }
            if (eventType != XmlResourceParser.END_TAG && eventType != XmlResourceParser.TEXT) {
                String tag = manifest.getName();
                if (tag == null) {
                    eventType = manifest.next();
                    continue;
                }

                // Each intent-filter gets its own ComponentFilter and IntentFilter, filled by
                // parseIntentFilter before the filter is added to the set.
                if (tag.equals("intent-filter")) {
                    ComponentFilter filter = new ComponentFilter();
                    filter.componentName = componentName;
                    filter.intentFilter = new IntentFilter();
                    parseIntentFilter(filter, manifest);
                    filters.add(filter);
                }
            }
            eventType = manifest.next();
        }


    }
    
    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the live sets, so changes made by a caller alter the parser's own results.
     */
    public Set<ComponentFilter>[] getFiltersByType() {
        return filtersByType;
    }
    
    public Map<String, ComponentName> getComponentMap(){
    	return componentMap;
    }

    /**
     * Rebuilds every result container on each call, so parsing again discards earlier results. Any
     * exception is swallowed and leaves partial results, and the parser is closed in every case.
     */
    public void parse() {
        filtersByType = new Set[3];
        filtersByType[0] = new HashSet<ComponentFilter>();
        filtersByType[1] = new HashSet<ComponentFilter>();
        filtersByType[2] = new HashSet<ComponentFilter>();
        componentMap = new HashMap<String, ComponentName>();
        XmlResourceParser parser = null;
        try {
            // The manifest is opened by file name from the asset package root, not through
            // resource ids.
            parser = assets.openXmlResourceParser("AndroidManifest.xml");
	        if (parser != null) {
	            parseManifest(parser);
	        }
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(parser);
        }
    }
}
