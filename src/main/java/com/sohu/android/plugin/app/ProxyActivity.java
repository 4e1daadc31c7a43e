package com.sohu.android.plugin.app;

/**
 * The host's proxy activity for plugin activities (declared in the host manifest).
 */
public class ProxyActivity extends BaseProxyActivity {
}
