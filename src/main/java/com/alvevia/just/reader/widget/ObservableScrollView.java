/*
 * Passes each scroll position change of this ScrollView to at most one registered listener,
 * calling it after the base class has handled the scroll; setting a null listener stops the
 * callbacks.
 */
package com.alvevia.just.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	private OnScrollChangedListener listener;
	public ObservableScrollView(Context context) {
		super(context);
		
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Receives the new horizontal and vertical scroll origins followed by the previous ones.
	 */
	public interface OnScrollChangedListener{
		void onScrollChanged2(int l,int t,int oldl, int oldt);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt){
		super.onScrollChanged(l, t, oldl, oldt);
		if(listener!=null){
			listener.onScrollChanged2(l,t,oldl, oldt);
		}
	}
	
	public void setOnObservableScrollViewListener(OnScrollChangedListener listener){
		this.listener=listener;
	}
	
	
}
