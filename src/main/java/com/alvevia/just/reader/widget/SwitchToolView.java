/*
 * Builds a row of equal-width text items from a comma-separated string and slides a rounded
 * indicator behind the selected one. Clicks and the selection methods set selectedIndex, recolour
 * the texts and give the indicator a new targetRect. Each onDraw then moves currentRect one
 * animStep toward that target and requests another frame until the left edges match. Changes made
 * by clicks, toggleSelection and selectNext are reported to the listener.
 */
package com.alvevia.just.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nilrsoft.freereader.R;

public class SwitchToolView extends LinearLayout {

	public interface OnItemSelectListener {
		/** 0 为左边 1为右边 */
		void onItemSelected(int which);
	}

	int insetY = 7;
	int paddingV = 25;
	int animStep = 60;
	int selectedTextColor = 0xffffffff;
	int insetX = 5;
	int paddingH = 40;

	OnItemSelectListener selectListener;

	RectF currentRect;
	RectF targetRect;
	Paint paint;

	Context context;
	String[] items;
	int itemCount;
	TextView[] itemViews;
	TextView selectedView;
	int selectedIndex;


	public SwitchToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MyView);
		// Uses the first attribute of the MyView styleable and defaults to two items when it is
		// absent; for example "A,B,C" gives three items.
		String text = a.getString(0);
		if (text == null)
			text = "列1,列2";
		items = text.split(",");
		itemCount = items.length;
		itemViews = new TextView[itemCount];
		a.recycle();

		initViews();
	}

	public void toggleSelection() {
		// XOR flips the lowest bit, so indexes 0 and 1 swap; the listener is called without a null
		// check and must already be set.
		selectedIndex ^= 1;
		selectListener.onItemSelected(selectedIndex);
		updateTextColors();

		selectedView = itemViews[selectedIndex];
		targetRect = new RectF(selectedView.getLeft() + insetX,
				selectedView.getTop() + insetY, selectedView.getRight()
						- insetX, selectedView.getBottom() - insetY);
		postInvalidate();
	}
	public void selectNext(){
		selectedIndex++;
		// Wraps from the last item back to the first.
		if(selectedIndex>= itemViews.length)
			selectedIndex =0;
		selectListener.onItemSelected(selectedIndex);
		updateTextColors();
		selectedView = itemViews[selectedIndex];
		targetRect = new RectF(selectedView.getLeft() + insetX,
				selectedView.getTop() + insetY, selectedView.getRight()
						- insetX, selectedView.getBottom() - insetY);
		postInvalidate();
	}
	void initViews() {
		// A LinearLayout skips onDraw by default; without this the indicator would never be drawn.
		setWillNotDraw(false);
		this.setGravity(Gravity.CENTER);
		// Zero width with weight 1 splits the row evenly among the items.
		LinearLayout.LayoutParams lp = new LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;

		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedView = (TextView) v;
				targetRect = new RectF(selectedView.getLeft() + insetX,
						selectedView.getTop() + insetY, selectedView.getRight()
								- insetX, selectedView.getBottom() - insetY);
				// Does nothing when the indicator already sits at the clicked item.
				if (targetRect.left != currentRect.left) {
					postInvalidate();
					for (int i = 0; i < itemCount; i++) {
						if (selectedView == itemViews[i]) {
							selectedIndex = i;
						}
					}
					if (selectListener != null)
						selectListener.onItemSelected(selectedIndex);
					updateTextColors();
				}
			}
		};
		for (int i = 0; i < itemCount; i++) {
			TextView tv = new TextView(context);
			tv.setText(items[i]);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(paddingH, paddingV, paddingH, paddingV);
			tv.setOnClickListener(l);
			addView(tv, lp);

			itemViews[i] = tv;
		}
		selectedView = itemViews[0];
		itemViews[0].setTextColor(selectedTextColor);
		selectedIndex = 0;

		paint = new Paint();
		paint.setColor(0xff14b88f);

	}

	/**
	 * Returns true only on the call after the left edges match; before that it moves both edges by
	 * animStep, or snaps them to the target once less than a step remains. Example: left 10 moving
	 * toward 200 passes 70, 130 and 190, then snaps to 200.
	 */
	boolean moveIndicator() {
		boolean reachedIt;
		if (currentRect.left == targetRect.left) {
			// From here currentRect and targetRect are the same object until a new target is
			// assigned.
			currentRect = targetRect;
			reachedIt = true;
		} else {
			reachedIt = false;
			if (Math.abs(currentRect.left - targetRect.left) < animStep) {
				currentRect.left = targetRect.left;
				currentRect.right = targetRect.right;
			} else if (currentRect.left > targetRect.left) {
				currentRect.left -= animStep;
				currentRect.right = currentRect.right - animStep;
			} else {
				currentRect.left += animStep;
				currentRect.right = currentRect.right + animStep;
			}
		}
		return reachedIt;
	}

	void updateTextColors() {
		for (int i = 0; i < itemCount; i++) {
			if (selectedIndex == i)
				itemViews[i].setTextColor(selectedTextColor);
			else
				itemViews[i].setTextColor(Color.BLACK);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Built on the first draw, or after setInfoTexts clears it, since the children's positions
		// are only known after layout.
		if (currentRect == null) {
			currentRect = new RectF(selectedView.getLeft() + insetX,
					selectedView.getTop() + insetY, selectedView.getRight()
							- insetX, selectedView.getBottom() - insetY);
			targetRect = currentRect;
		}
		// Drawn before the children, so the indicator sits behind the item texts.
		canvas.drawRoundRect(currentRect, 5, 5, paint);
		// Requesting another frame while the indicator has not arrived drives the animation one
		// step per draw.
		if (!moveIndicator())
			postInvalidate();
	}

	/**
	 * Moves the indicator and recolours the texts without notifying the listener; index must be
	 * within the items.
	 */
	public void setCurrentSelect(int index) {
		selectedView = itemViews[index];
		targetRect = new RectF(selectedView.getLeft() + insetX,
				selectedView.getTop() + insetY, selectedView.getRight()
						- insetX, selectedView.getBottom() - insetY);
		selectedIndex = index;
		updateTextColors();
		postInvalidate();

	}

	public void setInfoTexts(String text) {
		items = text.split(",");
		itemCount = items.length;
		itemViews = new TextView[itemCount];

		removeAllViews();
		initViews();
		// Clearing the indicator makes the next onDraw place it on the first item, which initViews
		// selected.
		currentRect = null;

		postInvalidate();
	}

	public void setItemSelectListener(OnItemSelectListener l) {
		this.selectListener = l;
	}
}
