/*
 * Host-side fragment that stands in for a plugin fragment. It reads the plugin name, fragment
 * class, plugin arguments and loading layout from its arguments, which come from newPluginBundle
 * or from XML parsed in onInflate. onCreate loads the plugin loader synchronously. onCreateView
 * then either adds the PluginHostFragment as a child right away or builds a loading view and
 * starts loadPlugin. Built-in or installed plugins initialise in the background and report to
 * onPluginInited. Other plugins are downloaded, with progress and state arriving through the
 * listener callbacks. Activity results, hidden changes and intents are forwarded to the child, and
 * intents are queued in the plugin args until the child exists.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gyf.barlibrary.R;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.widget.PluginUpgradeStateTextViewController;

/**
 * 承载插件Fragment, 插件就绪前显示加载界面<br>
 * 支持xml配置{@code android:name="插件名/Fragment名"}, {@code android:src}指定加载布局
 */
public class ProxyFragment extends CompatFragment implements SHPluginLoader.OnPluginInitCallback,
        SHPluginLoader.PluginStateListener {
    public static final String PLUGIN_FRAGMENT_TAG = "steamer:support:fragments";
    /**
     * Created in onCreateView; onPluginInited uses non-null as the sign that a view exists to host
     * the child.
     */
    private ViewGroup container;
    /**
     * Set once the add transaction is committed. commitAllowingStateLoss runs later, so isAdded
     * alone cannot stop a second add in between.
     */
    private boolean loadStarted;
    private SHPluginLoader pluginLoader;
    private PluginHostFragment pluginFragment;
    private ProgressBar progressBar = null;
    TextView loadMsgTextView = null;
    TextView processTextView;

    public ProxyFragment() {
    }

    public ProxyFragment(String pluginName, String pluginFragmentName,
                         Bundle pluginArgs, int loadingLayoutId) {
        setArguments(newPluginBundle(pluginName, pluginFragmentName,
                pluginArgs, loadingLayoutId));
    }

    /**
     * These accessors need arguments to be set already, either by the constructor, by setArguments
     * with newPluginBundle, or by onInflate.
     */
    private String getPluginName() {
        return getArguments().getString("pluginName");
    }

    private String getPluginFragmentName() {
        return getArguments().getString("pluginFragmentName");
    }

    private int getLoadingLayoutId() {
        return getArguments().getInt("loadingLayoutId");
    }

    /**
     * 加载插件Fragment
     */
    private void loadPluginFragment() {
        // The child is instantiated once and then reused. It gets the plugin args bundle, which is
        // how a queued intent reaches its onViewCreated.
        if (pluginFragment == null) {
            Bundle pluginArgs = getPluginArgs();
            try {
                pluginFragment = (PluginHostFragment) PluginHostFragment
                        .instantiate(pluginLoader.getApplication(),
                                getPluginFragmentName(), pluginArgs);
            } catch (Throwable e) {
                // Any failure here, such as a missing class or the wrong type, shows message state
                // 9 and adds nothing.
                e.printStackTrace();
                PluginUpgradeStateTextViewController.refreshText(loadMsgTextView, 9);
                return;
            }
            pluginFragment.setProxyFragment(this);
        }
        // A load callback can arrive after this fragment is detached or its activity is finishing;
        // the transaction is skipped in those cases.
        if (!isDetached()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // 检测是否已加入
                if (!pluginFragment.isAdded() && !loadStarted) {
                    // The loading views are cleared because the child's view goes into the same
                    // container, which is targeted by its id.
                    this.container.removeAllViews();
                    getSupportChildFragmentManager()
                            .beginTransaction()
                            .add(this.container.getId(), pluginFragment, getTag())
                            .commitAllowingStateLoss();
                    loadStarted = true;
                }
            }
        }
    }

    private SHPluginLoader getPluginLoader() {
        // A fresh lookup by plugin name through the shared manager, independent of the field set
        // in onCreate.
        return SHPluginMananger.sharedInstance(getActivity()).loadPlugin(getPluginName());
    }

    public static ProxyFragment instantiate(Context context, String fname) {
        return (ProxyFragment) CompatFragment.instantiate(context, fname);
    }

    public static ProxyFragment instantiate(Context context, String fname, Bundle args) {
        return (ProxyFragment) CompatFragment.instantiate(context, fname, args);
    }

    /**
     * 实例化ProxyFragment需要使用此方法把参数添加到bundle中
     *
     * @param pluginName         插件名
     * @param pluginFragmentName Fragment完全路径名
     * @param pluginArgs         自定义参数
     * @return
     */
    public static Bundle newPluginBundle(String pluginName,
                                         String pluginFragmentName, Bundle pluginArgs) {
        // A loading layout of 0 makes onCreateView build the default loading view.
        return newPluginBundle(pluginName, pluginFragmentName, pluginArgs, 0);
    }

    /**
     * 实例化ProxyFragment需要使用此方法把参数添加到bundle中
     *
     * @param pluginName         插件名
     * @param pluginFragmentName Fragment完全路径名
     * @param pluginArgs         自定义参数
     * @param loadingLayoutId    xml布局可以不写,系统提供默认实现
     * @return
     */
    public static Bundle newPluginBundle(String pluginName,
                                         String pluginFragmentName, Bundle pluginArgs, int loadingLayoutId) {
        Bundle args = new Bundle();
        args.putString("pluginName", pluginName);
        args.putString("pluginFragmentName", pluginFragmentName);
        args.putBundle("pluginArgs", pluginArgs);
        args.putInt("loadingLayoutId", loadingLayoutId);
        return args;
    }

    /**
     * 从加载界面中找到显示加载消息的TextView, 加载失败时点击加载界面会重新初始化插件
     *
     * @param loadingLabelLayout
     * @return
     */
    protected TextView findMessageLableView(View loadingLabelLayout) {
        // By default the loading layout is used only if it is itself a TextView. A null result
        // makes onCreateView add its own message view.
        if (loadingLabelLayout instanceof TextView) {
            return (TextView) loadingLabelLayout;
        }
        return null;
    }

    /**
     * 根据xml找到ProgressBar显示下载进度
     *
     * @param view
     * @return
     */
    protected ProgressBar findProgressBar(View view) {
        // A null result makes onCreateView add the default progress bar from onCreateProgressView.
        return null;
    }

    /**
     * 根据xml找到TextView显示下载进度
     *
     * @param view
     * @return
     */
    protected TextView findProgressTextView(View view) {
        // When this returns null, download progress is not shown as text.
        return null;
    }

    /**
     * 获取插件的运行参数
     *
     * @return
     */
    public Bundle getPluginArgs() {
        // Creates and stores an empty bundle when none exists, so writes such as sendIntent's are
        // kept. The same bundle is passed to instantiate in loadPluginFragment.
        Bundle pluginArgs = getArguments().getBundle("pluginArgs");
        if (pluginArgs == null) {
            pluginArgs = new Bundle();
            getArguments().putBundle("pluginArgs", pluginArgs);
        }
        return pluginArgs;
    }

    /**
     * @return the pluginFragment
     */
    public PluginHostFragment getPluginFragment() {
        return pluginFragment;
    }

    public void initOrUpgradePluginFromServer(boolean upgradeInstalled) {
        SHPluginLoader pluginLoader = getPluginLoader();
        // Built-in or installed plugins go straight to initInBackground and answer through
        // onPluginInited. Others register this fragment as a state listener and download;
        // upgradeInstalled is true only when retrying from a failed loading view.
        if (pluginLoader.isBuildIn() || pluginLoader.isInstalled()) {
            // 内置或已安装插件直接初始化
            pluginLoader.initInBackground(this);
        } else {
            // 注册插件状态回调
            pluginLoader.registerPluginStateListener(this);

            pluginLoader.downloadPlugin(upgradeInstalled);
        }
    }

    protected void loadPlugin() {
        // Called for the first load and again when state 6 arrives in onPluginStateChanged.
        initOrUpgradePluginFromServer(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the child exists are dropped.
        if (pluginFragment != null) {
            if (data != null) {
                // The plugin's class loader is needed to read extras whose classes live in the
                // plugin.
                data.setExtrasClassLoader(getPluginLoader().getClassLoader());
            }
            pluginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Removes the saved child-fragment keys before super.onCreate, so no plugin fragment
            // is restored; loadPluginFragment adds a fresh one instead. onSaveInstanceState and
            // the CompatFragment hook save nothing anyway.
            savedInstanceState.remove("android:support:fragments");
            savedInstanceState.remove("android:fragments");
        }
        // 立即同步加载ClassLoader, 恢复时可正常实例化Fragment
        pluginLoader = SHPluginMananger.sharedInstance(getActivity())
                .loadPlugin(getPluginName());
        // The loader is already set here, so onCreateView can query isInited on it.
        super.onCreate(savedInstanceState);
    }

    public View onCreateLoadingView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // The default loading view is a full-size centred TextView, which findMessageLableView
        // then picks up as the message view.
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public ProgressBar onCreateProgressView(LayoutInflater inflater, ViewGroup container,
                                            Bundle savedInstanceState) {
        ProgressBar progressBar;
        // On Lollipop and later, the style resource from overrideProgressBarStyle is used; older
        // versions use the horizontal style attribute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar = new ProgressBar(getActivity(), null, 0,
                    overrideProgressBarStyle());
        } else {
            progressBar = new ProgressBar(getActivity(), null,
                    android.R.attr.progressBarStyleHorizontal);
        }
        // The bar is 8 pixels tall and full width at the bottom. Its max of 100 matches the
        // percentage computed in onPluginProgress, and it stays hidden until the first progress
        // callback.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 8, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, 0);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        return progressBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.container = new FrameLayout(getActivity());
        this.container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The add transaction finds the container by this id, so it must be set; a string resource
        // id serves as the view id.
        this.container.setId(R.string.abc_action_bar_home_description_format);

        // If the plugin is already initialised, the child is added at once and no loading UI is
        // built, so the message view and progress bar stay null.
        if (this.pluginLoader.isInited()) {
            loadPluginFragment();
        } else {
            int loadingLayoutId = getLoadingLayoutId();
            View loadingLabelLayout;
            if (loadingLayoutId == 0) {
                // 动态创建LoadingView
                loadingLabelLayout = onCreateLoadingView(inflater, this.container,
                        savedInstanceState);
                if (loadingLabelLayout != null) {
                    this.container.addView(loadingLabelLayout);
                }
            } else {
                // 使用xml layout创建LoadingView
                loadingLabelLayout = inflater.inflate(loadingLayoutId, this.container,
                        false);
                this.container.addView(loadingLabelLayout);
            }

            // 初始化插件加载消息文本view
            loadMsgTextView = findMessageLableView(loadingLabelLayout);
            // If the loading layout has no message view, one is added at the bottom with a
            // 50-pixel bottom margin.
            if(loadMsgTextView == null){
                loadMsgTextView = new TextView(getActivity());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, 0, 0, 50);
                this.container.addView(loadMsgTextView, layoutParams);
            }
            PluginUpgradeStateTextViewController.refreshText(loadMsgTextView, 4);

            // 同时注册click事件
            loadingLabelLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 重新初始化插件
                    if (PluginUpgradeStateTextViewController.isStateFailed(loadMsgTextView)) {
                        initOrUpgradePluginFromServer(true);
                    }
                }
            });

            progressBar = findProgressBar(loadingLabelLayout);
            if (progressBar == null) {
                // 动态显示下载进度条
                progressBar = onCreateProgressView(inflater, this.container,
                        savedInstanceState);
                if (progressBar != null) {
                    this.container.addView(progressBar);
                }
            }

            processTextView = findProgressTextView(loadingLabelLayout);

            // Loading starts last, because its callbacks write into the views created above.
            loadPlugin();

        }
        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses a fresh loader lookup; this runs whether or not a listener was ever registered.
        getPluginLoader().unregisterPluginStateListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Passes this fragment's visibility changes on to the child directly.
        if (pluginFragment != null) {
            pluginFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // Arguments set in code take precedence; the XML attributes are parsed only when there are
        // none.
        if (getArguments() == null) {
            // xml声明时没有参数, 从android:name和android:src属性解析
            String pluginClazz = attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "name");
            int loadingLayoutId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                    "src", 0);

            // The name must contain a slash. For example, "demo/.Home" gives plugin "demo" and
            // fragment "demo.Home", while "demo/com.x.Home" keeps the fragment name as written.
            String[] split = pluginClazz.split("/");
            String pluginName = split[0];
            String pluginFragmentName = split[1];
            if (pluginFragmentName.charAt(0) == '.') {
                pluginFragmentName = pluginName + pluginFragmentName;
            }
            setArguments(newPluginBundle(pluginName, pluginFragmentName,
                    null, loadingLayoutId));
        }
    }

    @Override
    public void onPluginInited(SHPluginLoader pluginLoader, boolean success) {
        // If the view does not exist yet, nothing is done here; onCreateView adds the child later
        // because isInited will then be true.
        if (success) {
            if (container != null) {
                loadPluginFragment();
            }
        } else {
            PluginUpgradeStateTextViewController.refreshText(loadMsgTextView, 9);
        }
    }

    @Override
    public void onPluginProgress(SHPluginLoader pluginLoader, long total, long process) {
        // The percentage is computed in floating point before the cast; for example, 512 of 2048
        // gives 25. A total of 0 yields Infinity or NaN, which cast to Integer.MAX_VALUE or 0.
        int progress = (int) (1.0 * process / total * 100);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
        if (processTextView != null) {
            processTextView.setText(progress + "%");
        }
    }

    @Override
    public void onPluginStateChanged(SHPluginLoader pluginLoader, int state) {
        // The controller sets the text first; state 2 then replaces it with a grey sync message.
        PluginUpgradeStateTextViewController.refreshText(loadMsgTextView, state);

        switch (state) {
            case 2:
                if(loadMsgTextView != null){
                    loadMsgTextView.setText("正在同步数据...");
                    loadMsgTextView.setTextColor(Color.GRAY);
                }
            break;
            case 6:
                // State 6 starts the load again, which for an installed plugin now goes to
                // initInBackground.
                loadPlugin();
                break;
            default:
                // 其他状态不作处理
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public int overrideProgressBarStyle() {
        // Read only on Lollipop and later, in onCreateProgressView.
        return android.R.style.Widget_ProgressBar_Horizontal;
    }

    /**
     * 发送Intent,插件加载完成前会缓存
     *
     * @param intent
     */
    public void sendIntent(Intent intent) {
        // Before the child exists, the intent is stored under one key, so only the latest one is
        // kept; the child's onViewCreated delivers it.
        if (pluginFragment != null) {
            pluginFragment.onNewIntent(intent);
        } else {
            getPluginArgs().putParcelable("pluginIntent", intent);
        }
    }
}
