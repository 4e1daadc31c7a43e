/*
 * Host-side proxy fragment that shows a plugin fragment chosen by class name. Each factory builds
 * a plugin bundle naming a plugin package and a fragment class, sometimes wrapping extra arguments
 * such as a theme map. It then creates this class through ProxyFragment.instantiate and records
 * the caller's context. While the plugin loads, a loading layout is inflated and its message and
 * progress text views are found by resource name at run time, so the host app must provide those
 * resources. Two methods build action intents and pass them to sendIntent.
 */
package com.sohu.news.mp.newssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ProxyFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 搜狐新闻SDK代理界面类对象
 *
 */
public class NewsSDKScreenFragment extends ProxyFragment {
	/**
	 * All of these fragment names except the video tab belong to the plugin package used by
	 * createPluginBundle.
	 */
	public static final String HALFSCREEN_FRAGMENT_NAME = "com.sohu.newsclient.lite.app.intimenews.HalfscreenFragment";
	public static final String ME_TAB_FRAGMENT_NAME = "com.sohu.newsclient.lite.app.intimenews.MyTabFragment";
	public static final String NEWS_TAB_FRAGMENT_NAME = "com.sohu.newsclient.lite.app.intimenews.NewsTabFragment";
	public static final String RICH_HALFSCREEN_FRAGMENT_NAME = "com.sohu.newsclient.lite.app.intimenews.RichHalfScreenFragment";
	public static final String SCREEN_FRAGMENT_NAME = "com.sohu.newsclient.lite.app.intimenews.ScreenFragment";
	public static final String VIDEO_TAB_FRAGMENT_NAME = "com.sohu.valsaro.sdk.newstab.ui.fragment.ChannelPageFragment";

	// App域主持者上下文
	private Context hostContext;

	/**
	 * Defaults to the news tab fragment. The factories supply their own bundle instead, and
	 * hostContext stays null on this path.
	 */
	public NewsSDKScreenFragment() {
		super();
		setArguments(createPluginBundle(NEWS_TAB_FRAGMENT_NAME));
	}

	public static Bundle createHalfscreenFragmentBundle() {
		return createPluginBundle(HALFSCREEN_FRAGMENT_NAME);
	}

	public static Bundle createPluginBundle(String str) {
		return createPluginBundle(str, new Bundle());
	}

	/**
	 * The args bundle may be null, as instantiate(context, name) passes null here.
	 */
	public static Bundle createPluginBundle(String str, Bundle bundle) {
		return ProxyFragment.newPluginBundle("com.sohu.newsclient.lite.channel", str, bundle);
	}

	/**
	 * Only wraps the theme map under "themeMap"; the result is used as the extra args for
	 * instantiate, not as a plugin bundle itself.
	 */
	private static Bundle createPluginBundle(HashMap paramHashMap) {
		Bundle localBundle = new Bundle();
		localBundle.putSerializable("themeMap", paramHashMap);
		return localBundle;
	}

	public static Bundle createScreenFragmentBundle() {
		return createPluginBundle(NEWS_TAB_FRAGMENT_NAME);
	}

	/**
	 * Looks up the name in the context's own package, so the resource must exist in that app;
	 * getIdentifier returns 0 when it is not found.
	 */
	private int getResourceIdentifier(Context context, String name, String resType) {
		return context.getResources().getIdentifier(name, resType, context.getPackageName());
	}

	public static NewsSDKScreenFragment instantiate(Context context,
			String fragmentName) {
		return instantiate(context, fragmentName, null);
	}

	/**
	 * 实例化
	 * 
	 * @param context
	 *            App域上下文
	 * @param fragmentName
	 *            Fragment名
	 * @param args
	 *            附加参数数据包列表
	 * @return 搜狐新闻SDK界面处理对象
	 */
	public static NewsSDKScreenFragment instantiate(Context context,
			String fragmentName, Bundle args) {
		// The cast holds because this class is requested by name. hostContext is set on the
		// instance directly and is not stored in the arguments.
		NewsSDKScreenFragment screenFragment = (NewsSDKScreenFragment) ProxyFragment
				.instantiate(context, NewsSDKScreenFragment.class.getName(),
						createPluginBundle(fragmentName, args));
		screenFragment.hostContext = context;
		return screenFragment;
	}

	/**
	 * 实例化半屏显示窗内容
	 * 
	 * @param context
	 *            App域上下文
	 * @return 搜狐新闻SDK半屏显示窗界面处理对象
	 */
	public static NewsSDKScreenFragment instantiateHalfScreenFragment(
			Context context) {
		return instantiate(context, HALFSCREEN_FRAGMENT_NAME);
	}

	/**
	 * 实例化半屏显示窗内容
	 * 
	 * @param context
	 *            App域上下文
	 * @return 搜狐新闻SDK半屏显示窗界面处理对象
	 */
	public static NewsSDKScreenFragment instantiateHalfScreenFragment(
			Context context, HashMap paramHashMap) {
		return instantiate(context, HALFSCREEN_FRAGMENT_NAME, createPluginBundle(paramHashMap));
	}

	/**
	 * 实例化MeTab内容
	 * 
	 * @param context
	 *            App域上下文
	 * @return 搜狐新闻SDKMeTab界面处理对象
	 */
	public static NewsSDKScreenFragment instantiateMeTabFragment(Context context) {
		return instantiate(context, ME_TAB_FRAGMENT_NAME);
	}

	/**
	 * 实例化NewsTab内容
	 * 
	 * @param context
	 *            App域上下文
	 * @return 搜狐新闻SDK界面处理对象
	 */
	public static NewsSDKScreenFragment instantiateNewsTabFragment(
			Context context) {
		return instantiate(context, NEWS_TAB_FRAGMENT_NAME);
	}

	public static NewsSDKScreenFragment instantiateRichHalfScreenFragment(
			Context context) {
		return instantiate(context, RICH_HALFSCREEN_FRAGMENT_NAME);
	}

	public static NewsSDKScreenFragment instantiateRichHalfScreenFragment(
			Context context, HashMap paramHashMap) {
		return instantiate(context, RICH_HALFSCREEN_FRAGMENT_NAME,
				createPluginBundle(paramHashMap));
	}

	public static NewsSDKScreenFragment instantiateScreenFragment(
			Context context, HashMap paramHashMap) {
		return instantiate(context, SCREEN_FRAGMENT_NAME,
				createPluginBundle(paramHashMap));
	}

	public static NewsSDKScreenFragment instantiateVideoTabFragment(
			Context context) {
		// Unlike the other factories, the video tab uses a different plugin package and passes no
		// extra arguments.
		Bundle country_province_bundle = ProxyFragment.newPluginBundle("com.sohu.valsaro.sdk.newstab", VIDEO_TAB_FRAGMENT_NAME, null);
		NewsSDKScreenFragment screenFragment = (NewsSDKScreenFragment) ProxyFragment.instantiate(context, NewsSDKScreenFragment.class.getName(), country_province_bundle);
		screenFragment.hostContext = context;
		return screenFragment;
	}
	@Override
	protected TextView findMessageLableView(View view) {
		return (TextView) view.findViewById(getResourceIdentifier(
				view.getContext(), "sohu_message_label", "id"));
	}

	@Override
	protected TextView findProgressTextView(View view) {
		return (TextView) view.findViewById(getResourceIdentifier(
				view.getContext(), "sohu_process_info", "id"));
	}

	@Override
	public View onCreateLoadingView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle savedInstanceState) {
		// With a non-Activity host context, such as the application context, the inflater is
		// rebound to it so the loading layout resolves against that context. An Activity context
		// keeps the given inflater.
		if (hostContext != null && !(hostContext instanceof Activity)) {
			layoutInflater = layoutInflater.cloneInContext(hostContext);
		}

		// Passing false for attachToRoot returns the view unattached, leaving it to the fragment
		// framework to add.
		View loadingView = layoutInflater.inflate(getResourceIdentifier(
				layoutInflater.getContext(), "sohu_newssdk_loading_layout",
				"layout"), viewGroup, false);
		return loadingView;
	}

	@Override
	public ProgressBar onCreateProgressView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * 发送状态意图值(半屏显示窗使用)
	 * 
	 * @param show
	 *            是否展开
	 */
	public void sendStateIntent(boolean show, HashMap paramHashMap) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.sohu.newsclient.lite.CHANGE_STATE");
		String str;
		if (show) {
			str = "expanded";
		} else {
			str = "collapsed";
		}
		localIntent.putExtra("panelState", str);
		// A non-null theme map goes into the intent and also into the plugin arguments, so later
		// reads of those arguments see it.
		if (paramHashMap != null) {
			localIntent.putExtra("themeMap", paramHashMap);
			getPluginArgs().putSerializable("themeMap", paramHashMap);
		}
		sendIntent(localIntent);
	}

	/**
	 * 设置分栏是否显示
	 * 
	 * @param show
	 *            分栏是否显示
	 */
	public void setChannelsVisible(boolean show) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.sohu.newsclient.lite.CHANNELS_SHOW");
		localIntent.putExtra("visible", show);
		sendIntent(localIntent);
	}
}
