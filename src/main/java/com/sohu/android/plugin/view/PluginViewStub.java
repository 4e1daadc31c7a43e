/*
 * An invisible, zero-size placeholder view that is swapped in its parent for a view loaded from a
 * plugin. The plugin name, the view name and whether that name is a layout resource or a class
 * name come from XML attributes or from the setters. Calling inflate(), or setVisibility with
 * VISIBLE or INVISIBLE, gets a loader from the plugin manager and waits for its init callback. The
 * callback builds the view against a stub activity and puts it at the stub's index in the parent.
 * From then on, a weak reference to the new view drives findViewByPluginViewId and setVisibility.
 */
package com.sohu.android.plugin.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sohu.android.plugin.app.PluginActivity;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.news.steamer.core.R;

import java.lang.ref.WeakReference;

public final class PluginViewStub extends View
{
	/**
	 * Kept so that inflate() can require an Activity and cast it when creating the plugin's stub
	 * activity.
	 */
	private final Context context;
	/**
	 * Stays null until inflation succeeds; once set, setVisibility forwards to the inflated view
	 * instead of inflating again. Being weak, it does not keep the view alive after the parent
	 * drops it.
	 */
	private WeakReference<View> inflatedView;
	private SHPluginLoader pluginLoader;
	private String pluginName;
	private String viewName;
	private boolean useLayoutResource;
	private PluginActivity stubActivity;
	private OnInflateListener inflateListener;

	public PluginViewStub(Context context)
	{
		this(context, null);
	}

	public PluginViewStub(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PluginViewStub(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		readAttributes(context, attrs, defStyleAttr, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PluginViewStub(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		readAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		try
		{
			// If the generated R class is absent, attribute reading is skipped and the names stay
			// null, so the plugin and view names must then come from the setters.
			Class.forName("com.sohu.news.steamer.core.R");
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PluginViewStub, defStyleAttr, defStyleRes);
			pluginName = a.getString(R.styleable.PluginViewStub_plugin);
			viewName = a.getString(R.styleable.PluginViewStub_view);
			useLayoutResource = a.getBoolean(R.styleable.PluginViewStub_islayout, false);
			a.recycle();
		}
		catch (ClassNotFoundException ex)
		{
			Log.d("PluginViewStub", "使用jar形式的STeamer不支持布局文件中配置属性");
		}
	}

	/**
	 * The empty dispatchDraw and draw, together with the 0x0 measure, keep the placeholder from
	 * rendering or taking any space.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
	}

	/**
	 * Turns a string id into a resource id through the plugin's loader and searches the inflated
	 * view tree for it; returns null before inflation or after the weak reference has been
	 * cleared.
	 */
	public final View findViewByPluginViewId(String id)
	{
		View view = null;
		if (pluginLoader != null)
		{
			if (inflatedView != null)
			{
				if (inflatedView.get() != null)
				{
					int pid = pluginLoader.loadIdResource(id);
					view = inflatedView.get().findViewById(pid);
				}
			}
		}
		return view;
	}

	public String getPluginName()
	{
		return pluginName;
	}

	public String getViewName()
	{
		return viewName;
	}

	public void inflate()
	{
		final ViewParent parent = getParent();
		// Nothing happens, and nothing is reported, unless the stub sits in a ViewGroup, was built
		// with an Activity context and has non-empty plugin and view names.
		if (parent != null && parent instanceof ViewGroup && context instanceof Activity && !TextUtils.isEmpty(pluginName) && !TextUtils.isEmpty(viewName))
		{
			SHPluginMananger mananger = SHPluginMananger.sharedInstance(context);
			pluginLoader = mananger.loadPlugin(pluginName);
			// The callback may run later, so the parent captured above is used then and the stub's
			// index is looked up at that time.
			pluginLoader.initOrDownloadPluginFromServer(false, new SHPluginLoader.OnPluginInitCallback()
			{
				@Override
				public void onPluginInited(SHPluginLoader loader, boolean inited)
				{
					if (inited)
					{
						final View view;
						try
						{
							// Any exception while creating the stub activity or loading the view
							// abandons inflation quietly, leaving the placeholder in place.
							stubActivity = pluginLoader.createStubPluginActivity((Activity) context, android.R.style.Theme_Light);
							view = useLayoutResource ? (View) pluginLoader.loadViewByLayoutResource(viewName, stubActivity) : (View) pluginLoader.loadViewByClassName(viewName,
									stubActivity);
						}
						catch (Exception e)
						{
							return;
						}
						ViewGroup group = (ViewGroup) parent;
						int index = group.indexOfChild(PluginViewStub.this);
						// If the stub left the parent before the callback ran, the loaded view is
						// simply dropped.
						if (index < 0)
						{
							return;
						}
						group.removeViewInLayout(PluginViewStub.this);

						// The stub's own layout params, whether from XML or from setLayoutParams,
						// carry over to the plugin view; without them the group's default params
						// apply.
						final ViewGroup.LayoutParams layoutParams = getLayoutParams();
						if (layoutParams != null)
						{
							group.addView(view, index, layoutParams);
						}
						else
						{
							group.addView(view, index);
						}
						inflatedView = new WeakReference<View>(view);
						// The listener is notified only after a successful replacement.
						if (inflateListener != null)
						{
							inflateListener.onInflate(PluginViewStub.this, view);
						}
					}
				}
			});
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(0, 0);
	}

	public void setOnInflateListener(OnInflateListener inflateListener)
	{
		this.inflateListener = inflateListener;
	}

	public void setPluginName(String pluginName)
	{
		this.pluginName = pluginName;
	}

	/**
	 * isLayoutFile chooses loadViewByLayoutResource instead of loadViewByClassName at inflation.
	 */
	public void setViewName(String viewName, boolean isLayoutFile)
	{
		this.viewName = viewName;
		this.useLayoutResource = isLayoutFile;
	}

	/**
	 * Before inflation this changes the stub's own visibility and, for VISIBLE or INVISIBLE,
	 * starts inflate(); GONE does not. After inflation it goes to the plugin view, and it throws
	 * if that view has already been collected.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		if (inflatedView != null)
		{
			View view = inflatedView.get();
			if (view != null)
			{
				view.setVisibility(visibility);
			}
			else
			{
				throw new IllegalStateException("setVisibility called on un-referenced view");
			}
		}
		else
		{
			super.setVisibility(visibility);
			if ((visibility == VISIBLE) || (visibility == INVISIBLE))
			{
				inflate();
			}
		}
	}

	/**
	 * Receives both the stub and the view that replaced it.
	 */
	public static abstract interface OnInflateListener
	{
		public abstract void onInflate(PluginViewStub stub, View view);
	}
}
