package com.sohu.android.plugin.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sohu.android.plugin.helper.PluginHostHelper;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.widget.PluginUpgradeStateTextViewController;

import java.util.Locale;

/**
 * Placeholder screen for a plugin. It shows a loading view until the plugin is installed and
 * initialized, then relaunches this class with a "pluginIntent" extra naming the plugin's target
 * and finishes itself.
 */
public class BaseProxyActivity extends Activity implements SHPluginLoader.OnPluginInitCallback, SHPluginLoader.PluginStateListener {
    private boolean destroyed;
    private Intent pluginIntent;
    private TextView messageLabel = null;
    private SHPluginLoader pluginLoader;

    private long startTime;

    private void launchPluginMainActivity() {
        String pluginName = pluginLoader.getPluginInfo().pluginName;

        // The time key is per plugin. It is 0 when absent, so startTime - 0 is large and the else
        // branch runs.
        long launhTime = getIntent().getLongExtra("com.sohu.plugin.ProxyActivity.launcherTime." + pluginName, 0);

        Intent pluginMainActivityIntent = null;
        Intent pluginActivityIntent = null;
        // A relaunch within 10000 ms of the stamped launch goes to the plugin's MAIN/LAUNCHER
        // activity in a cleared task. For example, startTime 50000 and stamp 45000 gives 5000,
        // which is below 10000.
        if (startTime - launhTime < 10000) {
            Log.e("SOHUPLUGIN", "Launch to MAIN LAUNCHER Activity");
            pluginMainActivityIntent = new Intent(this, getClass());
            pluginActivityIntent = new Intent(Intent.ACTION_MAIN);
            pluginActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            pluginMainActivityIntent.putExtra("pluginIntent", pluginActivityIntent);
            pluginMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            pluginActivityIntent = getPluginIntent();
            if (pluginActivityIntent == null) {
                pluginMainActivityIntent = new Intent(this, getClass());
                // With no target intent, this activity's own intent is reused with component and
                // package removed, so it resolves by action and data.
                pluginActivityIntent = new Intent(getIntent());
                pluginActivityIntent.setComponent(null);
                pluginActivityIntent.setPackage(null);
                pluginMainActivityIntent.putExtra("pluginIntent", pluginActivityIntent);
            } else {
                pluginMainActivityIntent = PluginHostHelper.createProxyIntent(this, getClass().getName(), pluginName, pluginActivityIntent);
            }
        }

        long launchTime = System.currentTimeMillis();
        
        try {
        	pluginActivityIntent.setExtrasClassLoader(pluginLoader.getClassLoader());// extras may hold the plugin's own parcelable classes
        	// These stamps let the next proxy instance see that this launch happened and when.
        	pluginActivityIntent.putExtra("com.sohu.plugin.ProxyActivity.launchToMain." + pluginName, true);
            pluginActivityIntent.putExtra("com.sohu.plugin.ProxyActivity.launcherTime." + pluginName, launchTime);
            pluginActivityIntent.putExtra("com.sohu.plugin.ProxyActivity.launcherTimestamp", startTime);
		} catch (Throwable t) {
			// the extras of the plugin intent are optional
		}
        
        
        pluginMainActivityIntent.putExtra("com.sohu.plugin.ProxyActivity.launchToMain." + pluginName, true);
        pluginMainActivityIntent.putExtra("com.sohu.plugin.ProxyActivity.launcherTime." + pluginName, launchTime);
        pluginMainActivityIntent.putExtra("com.sohu.plugin.ProxyActivity.launcherTimestamp", startTime);

        // This activity finishes right away, so any pending result request is forwarded to the
        // relaunched one.
        pluginMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        pluginMainActivityIntent.putExtra("pluginName", pluginName);

        startActivity(pluginMainActivityIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    protected TextView findMessageLableView(View loadingAnimationLayout) {
        if (loadingAnimationLayout instanceof TextView) {
            return (TextView) loadingAnimationLayout;
        } else {
            return null;
        }
    }

    public String getDefaultPluginName() {
    	return "com.sohu.newsclient.lite.channel";
    }

    public int getDefaultTheme() {
        return android.R.style.Theme_Light_NoTitleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String pluginName = getPluginName();
        SHPluginMananger pluginManager = SHPluginMananger.sharedInstance(this);
        // Set by an earlier relaunch of the same plugin.
        boolean launchToMain = getIntent().getBooleanExtra("com.sohu.plugin.ProxyActivity.launchToMain." + pluginName, false);
        pluginLoader = pluginManager.loadPlugin(pluginName);
        // An already initialized plugin goes straight to its launcher activity in a cleared task,
        // and the loading UI is never built. Saved state is always dropped because null is passed
        // to onCreate.
        if (pluginLoader.isInited()) {
            super.onCreate(null);
            Intent pluginMainActivityIntent = new Intent(this, getClass());
            Intent pluginActivityIntent = new Intent(Intent.ACTION_MAIN);
            pluginActivityIntent.setPackage(null);
            pluginActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            pluginMainActivityIntent.putExtra("pluginName", pluginName);
            pluginMainActivityIntent.putExtra("pluginIntent", pluginActivityIntent);

            pluginMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pluginMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(pluginMainActivityIntent);
            finish();
            return;
        }
        Log.e("STeamer", "plugin do not loaded : " + pluginName);
        // The theme and the no-title feature must be set before onCreate and setContentView, or
        // requestWindowFeature has no effect.
        super.setTheme(getDefaultTheme());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(null);

        startTime = System.currentTimeMillis();
        long launhTime = getIntent().getLongExtra("com.sohu.plugin.ProxyActivity.launcherTime." + pluginName, 0);
        long hasLaunchedTime = (startTime - launhTime);
        Log.e("SOHUPLUGIN", "Launch interval:" + hasLaunchedTime);
        // If the earlier launch was already a jump to the launcher within 10 s, this instance
        // finishes instead of jumping again.
        if (hasLaunchedTime < 10000 && launchToMain) {
            Log.e("SOHUPLUGIN", "Launch to MAIN LAUNCHER Activity Error. finish plugin");
            finish();
            return;
        }

        // A layout id of 0 means the plugin has no loading layout. Otherwise the decor view is the
        // candidate, which the default findMessageLableView rejects, so a bottom label is added.
        int loadingLayoutId = pluginLoader.getDefaultLoadingLayoutId();
        View loadingAnimationLayout = null;
        if (loadingLayoutId != 0) {
            super.setContentView(loadingLayoutId);
            loadingAnimationLayout = getWindow().getDecorView();
        } else {
            loadingAnimationLayout = onCreateLoadingView();
            super.setContentView(loadingAnimationLayout);
        }

        messageLabel = findMessageLableView(loadingAnimationLayout);
        if (messageLabel == null) {
            messageLabel = new TextView(this);
            FrameLayout.LayoutParams plugParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.BOTTOM);
            plugParam.setMargins(0, 0, 0, 50);
            addContentView(messageLabel, plugParam);
        }

        // A tap retries, with force set, only while the label shows a failed state.
        loadingAnimationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PluginUpgradeStateTextViewController.isStateFailed(messageLabel)) {

                    initOrUpgradePluginFromServer(true);
                }
            }
        });

        initOrUpgradePluginFromServer(false);
    }

    protected View onCreateLoadingView() {
        TextView loadingView = new TextView(this);
        ViewGroup.LayoutParams plugParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setLayoutParams(plugParam);
        return loadingView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once destroyed, late init callbacks are ignored instead of starting activities.
        pluginLoader.unregisterPluginStateListener(this);
        destroyed = true;
    }

    @Override
    public void onPluginInited(SHPluginLoader pluginLoader, boolean inited) {
        if (destroyed) {
            return;
        }

        if (inited) {
            launchPluginMainActivity();
        } else {
            PluginUpgradeStateTextViewController.refreshText(messageLabel, 9);
        }
    }

    @Override
    public void onPluginProgress(SHPluginLoader pluginLoader, long total, long downloaded) {
        // For example, 512 of 2048 bytes gives 25. When total is 0 the division is not finite and
        // the cast clamps the result.
        double percent = (downloaded * 1.0 / total) * 100;
        onUpdateProgress((int) percent);
    }

    @Override
    public void onPluginStateChanged(SHPluginLoader loader, int state) {
        PluginUpgradeStateTextViewController.refreshText(messageLabel, state);
        switch (state) {
            case 6:
                initOrUpgradePluginFromServer(false);
                break;
            default:
                break;
        }
    }

    protected void onUpdateProgress(int percent) {
        messageLabel.setText(String.format(Locale.getDefault(), "正在同步数据...%d%%", percent));
    }

    /**
     * Lookup order: target component package, then target intent package, then the "pluginName"
     * extra, then the default name.
     */
    private String getPluginName() {
        Intent intent = getPluginIntent();
        if (intent != null) {
            ComponentName componentName = intent.getComponent();
            if (componentName != null) {
                return componentName.getPackageName();
            } else if (!TextUtils.isEmpty(intent.getPackage())) {
                return intent.getPackage();
            }
        }

        String pluginName = getIntent().getStringExtra("pluginName");
        if (!TextUtils.isEmpty(pluginName)) {
            return pluginName;
        }

        pluginName = getDefaultPluginName();
        return pluginName;
    }

    /**
     * Read once and cached. Returns null when the extra is absent.
     */
    Intent getPluginIntent() {
        if (pluginIntent == null) {
            pluginIntent = getIntent().getParcelableExtra("pluginIntent");
        }
        return pluginIntent;
    }


    /**
     * A built-in or installed plugin is initialized in the background, and onPluginInited reports
     * the result. Any other plugin is downloaded while this activity listens for state changes.
     */
    public void initOrUpgradePluginFromServer(boolean force) {
        if (pluginLoader.isBuildIn() || pluginLoader.isInstalled()) {
            pluginLoader.initInBackground(this);
        } else {
            pluginLoader.registerPluginStateListener(this);
            pluginLoader.downloadPlugin(force);
        }
    }
}
