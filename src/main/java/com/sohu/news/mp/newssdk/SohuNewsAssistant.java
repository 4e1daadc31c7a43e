/*
 * Static registry between the host app and the news plugin. A lazily created singleton holds
 * host-supplied callbacks that the getters and on* dispatchers read. Each getter except getNews
 * returns null until the matching onApplicationStart method has registered an object. Other
 * methods send push messages to the plugin through ProxyService, or broadcast an article link.
 */
package com.sohu.news.mp.newssdk;

import android.content.Context;
import android.content.Intent;

import com.sohu.android.plugin.app.ProxyActivity;
import com.sohu.android.plugin.app.ProxyService;
import com.sohu.news.mp.newssdk.login.IloginForNewsSDK;
import com.sohu.news.mp.newssdk.login.WechatLoginCallback;

/**
 * 搜狐新闻SDK通用功能类
 *
 */
public class SohuNewsAssistant {
	private static final String NEWSSDK_PLUGIN_NAME = "com.sohu.newsclient.lite.channel";
	private static final String TAG = "SohuNewsAssistant";
	/**
	 * Public and mutable. Most static methods create it when null, but the on* dispatchers only
	 * check it.
	 */
	public static SohuNewsAssistant self;

	private OnBackPressedListener mBackPressedListener;
	private RefreshChannelListener refreshChannelListener;

	public IloginForNewsSDK mNewsLogin;
	public INewsObject mNewsReceiver;
	public IShareForNewsSDK mNewsShare;
	public INewsSDKParam mParamReceiver;
	public WechatLoginCallback mWechatLogin;

	/**
	 * 返回新闻分享接口
	 * 
	 * @return 新闻分享接口
	 */
	public static IShareForNewsSDK getNews() {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		if (self.mNewsShare == null) {
			self.mNewsShare = new DefaultShareForNewsSDK();
		}
		return self.mNewsShare;
	}

	public static IloginForNewsSDK getNewsLogin() {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		return self.mNewsLogin;
	}

	/**
	 * 返回新闻对象接收接口
	 * 
	 * @return 新闻对象接收接口
	 */
	public static INewsObject getNewsReceiver() {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		return self.mNewsReceiver;
	}

	/**
	 * 返回新闻SDK启动意图
	 * 
	 * @param context
	 *            上下文
	 * @return 新闻SDK启动意图
	 */
	public static Intent getNewsSDKLauncherIntent(Context context) {
		// Targets ProxyActivity in the caller's package as a launcher main intent; no plugin or
		// fragment is named in it.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, ProxyActivity.class);
		return intent;
	}

	/**
	 * 返回新闻SDK参数接收接口
	 * 
	 * @return 新闻SDK参数接收接口
	 */
	public static INewsSDKParam getParamReceiver() {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		return self.mParamReceiver;
	}

	/**
	 * 通知新闻SDK消息接收点击消息
	 * 
	 * @param context
	 *            上下文
	 * @param json
	 *            消息接收事件Json数据
	 */
	public static void notifyMsgClickToNewsSDK(Context context, String json) {
		// The push intent travels as an extra of an explicit ProxyService intent, with the plugin
		// name given both on the outer intent and on the inner one. sendMsgToNewsSDK does the same
		// with the message-received action.
		Intent intent = new Intent("com.sohu.push.action.NOTIFICATION_CLICK");
		intent.putExtra("pluginName", NEWSSDK_PLUGIN_NAME);
		intent.putExtra("extra_push_entity", json);
		Intent serviceIntent = new Intent(context, ProxyService.class);
		serviceIntent.setPackage(context.getPackageName());
		serviceIntent.putExtra("pluginName", NEWSSDK_PLUGIN_NAME);
		serviceIntent.putExtra("pluginIntent", intent);
		context.startService(serviceIntent);
	}

	/**
	 * 在App启动时初始化新闻SDK登录对象
	 * 
	 * @param newsLogin
	 *            新闻SDK登录对象
	 */
	public static void onApplicationStartForNewsLogin(
			IloginForNewsSDK newsLogin) {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		self.mNewsLogin = newsLogin;
	}

	/**
	 * 在App启动时初始化新闻对象接收接口
	 * 
	 * @param newsReceiver
	 *            新闻对象接收接口
	 */
	public static void onApplicationStartForNewsReceive(
			INewsObject newsReceiver) {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		self.mNewsReceiver = newsReceiver;
	}

	/**
	 * 在App启动时初始化新闻分享接口
	 * 
	 * @param context
	 *            上下文
	 * @param newsShare
	 *            新闻分享接口
	 */
	public static void onApplicationStartForNewsShare(Context context,
			IShareForNewsSDK newsShare) {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		self.mNewsShare = newsShare;
	}

	/**
	 * 在App启动时初始化搜狐新闻SDK参数数据接收对象
	 * 
	 * @param paramReceiver
	 *            新闻SDK参数数据接收对象
	 */
	public static void onApplicationStartForParamReceive(
			INewsSDKParam paramReceiver) {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		self.mParamReceiver = paramReceiver;
	}

	/**
	 * 在新闻内容界面中的事件处理函数
	 * 
	 * @param keyCode
	 *            按键按码
	 * @return 是否处理完毕
	 */
	public static boolean onBackpressed(int keyCode) {
		// With no listener registered, this returns true.
		if (self != null && self.mBackPressedListener != null) {
			return self.mBackPressedListener.onBackpressed(keyCode);
		}

		return true;
	}

	public static void onRefreshChannel() {
		if (self != null && self.refreshChannelListener != null) {
			self.refreshChannelListener.onRefreshChannel();
		}
	}

	/**
	 * Does nothing when no callback is registered; onRefreshChannel behaves the same way.
	 */
	public static void onWechatLogin(String code) {
		if (self != null && self.mWechatLogin != null) {
			self.mWechatLogin.onWechatLoginCallback(code);
		}
	}
	/**
	 * 向搜狐新闻SDK发送消息
	 * 
	 * @param context
	 *            上下文
	 * @param json
	 *            消息内容
	 */
	public static void sendMsgToNewsSDK(Context context, String json) {
		Intent intent = new Intent("com.sohu.push.action.MESSAGE_RECEIVED");
		intent.putExtra("pluginName", NEWSSDK_PLUGIN_NAME);
		intent.putExtra("extra_push_entity", json);
		Intent serviceIntent = new Intent(context, ProxyService.class);
		serviceIntent.setPackage(context.getPackageName());
		serviceIntent.putExtra("pluginName", NEWSSDK_PLUGIN_NAME);
		serviceIntent.putExtra("pluginIntent", intent);
		context.startService(serviceIntent);
	}

	/**
	 * 注册新闻SDK事件处理接口
	 * 
	 * @param listener
	 *            新闻SDK处理接口
	 */
	public static void setOnBackPressedListener(OnBackPressedListener listener) {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		// Only the first non-null listener is kept. Later calls are ignored, so the listener can't
		// be replaced or removed here; the refresh and login-code setters below follow the same
		// rule.
		if (self.mBackPressedListener == null) {
			self.mBackPressedListener = listener;
		}
	}

	public static void setOnRefreshChannelListener(
			RefreshChannelListener refreshChannelListener) {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		if (self.refreshChannelListener == null) {
			self.refreshChannelListener = refreshChannelListener;
		}
	}

	public static void setWechatLoginCallback(WechatLoginCallback l) {
		if (self == null) {
			self = new SohuNewsAssistant();
		}
		if (self.mWechatLogin == null) {
			self.mWechatLogin = l;
		}
	}
	
	/**
	 * Sends an implicit broadcast carrying only the link, so any receiver registered for this
	 * action gets it.
	 */
	public static void showArticle(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction("com.sohu.push.action.THIRDPARTY_NEWS");
		intent.putExtra("link", url);
		context.sendBroadcast(intent);
	}
}
