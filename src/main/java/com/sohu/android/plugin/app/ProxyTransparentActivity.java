package com.sohu.android.plugin.app;

/**
 * The host's proxy activity for plugin activities with a translucent theme (declared in the host
 * manifest with a Theme.Translucent style).
 */
public class ProxyTransparentActivity extends BaseProxyActivity {
}
