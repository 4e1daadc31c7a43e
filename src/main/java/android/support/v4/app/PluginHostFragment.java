/*
 * Base class for fragments loaded from a plugin. It gives the fragment a plugin-aware context so
 * that layouts, menus, animations and strings resolve against the plugin. The loader is looked up
 * by the runtime subclass. When the host activity shares that loader, the host is used directly;
 * otherwise a stub activity built by the loader stands in. The host activity, the stub and the
 * menu inflater are cached lazily and cleared in onDetach. Subclasses implement the onPlugin*
 * hooks instead of the final lifecycle methods. Outgoing activity starts are rewritten to proxy
 * intents and go through the ProxyFragment when one is set.
 */
package android.support.v4.app;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sohu.android.plugin.internal.SHPluginLoader;

/**
 * 所有Android插件在ProxyFragment中运行，应继承此类来扩展
 */
public class PluginHostFragment extends CompatFragment {


    /**
     * Runs at construction and is keyed on the subclass's class. It may be null; every use below
     * then falls back to the plain host activity and inflaters.
     */
    private SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(getClass());

    private Activity hostActivity;
    private Activity stubActivity;
    private MenuInflater pluginMenuInflater;
    private ProxyFragment proxyFragment;

    /**
     * Returns null before attach. Returns the host itself when both classes share one loader;
     * otherwise returns a stub that lives until onDetach.
     */
    private Activity getPluginActivity() {
        ensureHostActivity();
        if (hostActivity == null) {
            return null;
        } else if (SHPluginLoader.getPluginLoader(hostActivity.getClass()) == SHPluginLoader
                .getPluginLoader(this.getClass())) {
            // 忽略Stub Activity
            return this.hostActivity;
        } else {
            if (this.stubActivity == null) {
                this.stubActivity = pluginLoader.createStubPluginActivity(this.hostActivity, getThemeResId());
            }
            return this.stubActivity;
        }
    }

    /**
     * Captures getActivity only while the field is empty; onDetach resets it so that a reattached
     * fragment picks up the new activity.
     */
    private void ensureHostActivity() {
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
    }

    /**
     * The resource and inflater helpers below all go through this method, so they depend on the
     * fragment having an activity.
     */
    public Context getPluginContext() {
        ensureHostActivity();
        if (this.pluginLoader == null) {
            return this.hostActivity;
        } else {
            return this.getPluginActivity();
        }
    }

    /**
     * The inflater is created at the first call and reused until onDetach clears it.
     */
    protected MenuInflater getPluginMenuInflater() {
        // Built on the plugin context, so menu resources resolve against the plugin.
        if (pluginMenuInflater == null) {
            pluginMenuInflater = new MenuInflater(getPluginContext());
        }
        return pluginMenuInflater;
    }

    public final Resources getPluginResources() {
        return getPluginContext().getResources();
    }

    public final String getPluginString(int id) {
        return getPluginResources().getString(id);
    }

    public final String getPluginString(int id, Object... formatArgs) {
        return getPluginResources().getString(id, formatArgs);
    }

    public final CharSequence getPluginText(int id) {
        return getPluginResources().getText(id);
    }

    public ProxyFragment getProxyFragment() {
        return proxyFragment;
    }

    /**
     * Read only when the stub activity is first created; subclasses override it to theme the stub.
     */
    public int getThemeResId() {
        return android.R.style.Theme_Light;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sets the extras class loader to the subclass's loader so that plugin Parcelables in the
        // result can be unmarshalled.
        if (data != null) {
            data.setExtrasClassLoader(getClass().getClassLoader());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The base class receives the plugin activity rather than the host whenever a loader
        // exists.
        ensureHostActivity();
        // 传入正确的classLaoder解析数据
        super.onAttach(this.pluginLoader != null ? this.getPluginActivity() : activity);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        try {
            // Resolves nextAnim against plugin resources; a resource that cannot be found yields
            // null instead of an exception.
            return AnimationUtils.loadAnimation(getPluginContext(), nextAnim);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        try {
            return AnimatorInflater.loadAnimator(getPluginContext(), nextAnim);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Final, so subclasses get the plugin menu inflater through onPluginCreateOptionsMenu.
        onPluginCreateOptionsMenu(menu, this.pluginLoader != null ? getPluginMenuInflater() : inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cloned inflater uses the plugin context, so inflated layouts read plugin resources.
        return onPluginCreateView(this.pluginLoader != null ? inflater.cloneInContext(getPluginContext()) : inflater,
                container, savedInstanceState);
    }

    @Override
    @Deprecated
    public void onDetach() {
        super.onDetach();
        //下面两行指向正确的Activity引用 下次启动才能找到正确的classLoader
        hostActivity = null;
        stubActivity = null;
        // This inflater was built on the old context, so it is dropped too and rebuilt on next
        // use.
        pluginMenuInflater = null;
    }

    /**
     * 接收来自Activity的Intent
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
    }

    public void onPluginCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public View onPluginCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onPluginViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The view hook runs first. Then an intent queued by ProxyFragment.sendIntent under
        // "pluginIntent" is delivered once, and its key is removed so a later view creation does
        // not deliver it again.
        onPluginViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            Intent intent = getArguments().getParcelable("pluginIntent");
            if (intent != null) {
                onNewIntent(intent);
                getArguments().remove("pluginIntent");
            }
        }
    }

    /**
     * 发送插件内消息给主程序
     *
     * @param intent
     */
    public void sendIntentToHost(Intent intent) {
        // hostActivity is set only after attach; if it is unset or does not implement the
        // interface, the intent is silently dropped.
        if (this.hostActivity instanceof IHostFragmentActivity) {
            ((IHostFragmentActivity) this.hostActivity).onNewPluginIntent(this, intent);
        }
    }

    /**
     * @param proxyFragment the proxyFragment to set
     */
    public void setProxyFragment(ProxyFragment proxyFragment) {
        this.proxyFragment = proxyFragment;
    }

    @Override
    public void startActivity(Intent intent) {
        // The original intent is used unless the loader returns a proxy intent.
        if (this.pluginLoader != null) {
            Intent proxyIntent = pluginLoader.getProxyActivityIntent(intent);
            if (proxyIntent != null) {
                intent = proxyIntent;
            }
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (this.pluginLoader != null) {
            Intent proxyIntent = pluginLoader.getProxyActivityIntent(intent);
            if (proxyIntent != null) {
                intent = proxyIntent;
            }
        }
        // Starting through the proxy fragment makes the result arrive at
        // ProxyFragment.onActivityResult, which forwards it here.
        if (proxyFragment != null) {
            proxyFragment.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }
}
