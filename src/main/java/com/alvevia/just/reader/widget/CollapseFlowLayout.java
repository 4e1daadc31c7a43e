/*
 * Vertical LinearLayout that shows a header (title and down arrow) above a FlowLayout of clickable
 * tag texts. bind stores the tags, the selected tag, the header text and the listener, then calls
 * buildTags. buildTags creates one TextView per tag on its first run, colours the selected one and
 * puts it in the title. Clicking a tag moves the highlight, updates the title and notifies the
 * listener. Clicking the arrow runs a bottom-margin animation on the flow, and only its end
 * callback flips collapsed and clears animating. bind relies on the child views found in
 * onFinishInflate.
 */
package com.alvevia.just.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.widget.animation.BottomMarginAnimation;
import com.alvevia.just.reader.widget.manager.ResizeManager;

import java.util.HashMap;
import java.util.List;

public class CollapseFlowLayout extends LinearLayout implements View.OnClickListener {
	public interface TagSelectListener {
		public void onTagSelected(String tag);
	}

	@NonNull
	private final LayoutInflater inflater;
	@NonNull
	private ResizeManager resizeManager;
	RelativeLayout headerLayout;
	TextView titleView;
	ImageView downButton;
	FlowLayout flowLayout;

	private boolean collapsed = true;
	private boolean animating;
	HashMap<String, TextView> tagViews = new HashMap<>();

	List<String> tags;
	private TagSelectListener listener;
	private String selectedTag;
	private String headerText;
	private boolean initialized;

	public CollapseFlowLayout(Context context) {
		this(context, null);
	}

	public CollapseFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollapseFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflater = LayoutInflater.from(context);
		resizeManager = new ResizeManager(this);

		inflate(context, R.layout.layout_collapse, this);
		setOrientation(VERTICAL);
	}

	/**
	 * Both the previous and the new tag must be keys in tagViews, otherwise get returns null and
	 * setTextColor throws, so selectedTag must always be one of the bound tags.
	 */
	private void selectTag(String tag) {
		tagViews.get(selectedTag).setTextColor(getResources().getColor(R.color.text_333));
		selectedTag = tag;
		tagViews.get(tag).setTextColor(getResources().getColor(R.color.active_color));
		titleView.setText(selectedTag);
	}

	private void animateFlow() {
		BottomMarginAnimation marginAnimation = new BottomMarginAnimation(flowLayout, 300);
		marginAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The state flips only when the animation finishes, so collapsed always describes
				// the last completed animation.
				collapsed = !collapsed;
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Clearing first cancels any running margin animation before the new one starts.
		flowLayout.clearAnimation();
		flowLayout.startAnimation(marginAnimation);
	}

	public void buildTags() {
		// Views are built only once. initialized becomes true even when the list was null or
		// empty, so later bind calls re-select and re-title but never add views.
		if (!initialized && tags != null && tags.size() > 0) {
			for (String tag : tags) {
				View child = inflater.inflate(R.layout.item_tag_text, null);
				TextView tagText = (TextView) child.findViewById(com.gyf.barlibrary.R.id.text);
				tagText.setText(tag);
				tagViews.put(tag, tagText);
				// A non-null tag marks this view as a tag chip; onClick uses it to tell chips
				// apart from the arrow, which has no tag.
				tagText.setTag("tag");
				tagText.setOnClickListener(this);
				flowLayout.addView(child);
			}
			// Laid out once, after every child has been added.
			flowLayout.relayout();
		}
		initialized = true;
		titleView.setText(selectedTag);
		// On first build the old and new tag are the same, so selectTag just colours that one
		// view.
		selectTag(selectedTag);
	}

	public void bind(String selectedTag, String headerText, List<String> tags, TagSelectListener listener) {
		this.tags = tags;
		this.selectedTag = selectedTag;
		this.headerText = headerText;
		this.listener = listener;
		buildTags();
	}

	public void toggle() {
		// Acts only when expanded and not already animating, unlike the arrow click, which calls
		// animateFlow with no guard.
		if (!collapsed && !animating) {
			animating = true;
			animateFlow();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public RelativeLayout getmHeaderLayout() {
		return headerLayout;
	}

	@Override
	public void onClick(@NonNull View v) {
		if (v.getTag() != null) {
			String tag = ((TextView) v).getText().toString();
			selectTag(tag);
			if (listener != null)
				listener.onTagSelected(tag);
		} else {
			switch (v.getId()) {
				case R.id.down:
					animateFlow();
					break;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the resize manager's velocity tracker when the view leaves the window.
		resizeManager.releaseVelocityTracker();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.headerTitle);
		headerLayout = (RelativeLayout) findViewById(R.id.header);
		downButton = (ImageView) findViewById(R.id.down);
		flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
		// Only the arrow is wired here; each tag view gets this listener in buildTags.
		downButton.setOnClickListener(this);
	}

}
