package android.support.v4.app;

import android.content.Intent;

/**
 * Implemented by a host activity that wants the intents its plugin fragments send with
 * PluginHostFragment.sendIntentToHost.
 */
public interface IHostFragmentActivity {
    void onNewPluginIntent(PluginHostFragment fragment, Intent intent);
}
