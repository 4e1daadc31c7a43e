/*
 * Shows a book page between fixed top and bottom strips and lets a vertical drag slide the page
 * region to reveal the neighbouring page. setImageBitmap needs the page factory set first, and it
 * slices the screen image into strips. Each move event adds to offset and calls advancePage, which
 * renders the neighbour into pageBuffer and commits it once the drag spans a page. onDraw stacks
 * the pages and covers them with the strips.
 */
package com.alvevia.just.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvevia.just.reader.utils.AppUtils;
import com.alvevia.just.reader.utils.NovelPage2;

public class ScrollviewBook extends View {

	public interface AutoStopReadListener {
	};

	AutoStopReadListener autoStopListener;

	boolean locked;
	/**
	 * Vertical drag distance since the last committed page; positive means the finger moved down,
	 * toward the previous page.
	 */
	int offset = 0;
	// 组合的图片
	Bitmap bitmap;
	// topBitmap 和 bottombitmap 是装订线部分，用来固定书籍
	Bitmap topBitmap, bottomBitmap;
	// pageBuffer 是显示内容的缓冲区
	//pagebitmap 是显示的书籍  middlebitmap 是中间荷载部分
	Bitmap pageBitmap, middleBitmap;
	Bitmap pageBuffer;
	// 锁定时绘制在顶部区域下方的图片
	Bitmap tailBitmap;

	private Canvas bufferCanvas;
	private Canvas imageCanvas;

	float downX;
	float lastY;

	/**
	 * Mark which neighbour, next or previous, is currently rendered in pageBuffer, so a change of
	 * direction can first step the factory back over it.
	 */
	boolean wasScrollingUp;
	boolean wasScrollingDown;

	/**
	 * Set once the factory was found at its end or start; while it is still there, further drags
	 * that way reset offset and do nothing.
	 */
	boolean upEdgeReached;
	boolean downEdgeReached;

	NovelPage2 pageFactory;

	/**
	 * Height of each fixed strip, the factory's top margin plus one line spacing; the page region
	 * between the strips is height minus twice this.
	 */
	int headerHeight;

	int topHeight = 20;
	int moveStep = 20;
	/**
	 * Its sign picks where onDraw places the preview: -height puts it above the page, height
	 * below.
	 */
	int scrollTarget = 0;
	int moveSpeedUnit = 100;

	int width, height;

	public ScrollviewBook(Context context, AttributeSet attrs) {
		super(context, attrs);
		width = AppUtils.getScreenWidth(context);
		height = AppUtils.getScreenHeight(context);
		// drawPage on bufferCanvas renders into this full-screen bitmap, from which the preview
		// strips are cut.
		pageBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(pageBuffer);
	}

	/**
	 * Returns false, with offset reset, when the drag runs past the first or last page; otherwise
	 * true.
	 */
	boolean advancePage() {
		// 当前距离大于0 表示当前位移是从初始位置向下滑动距离
		if (offset > 0) {
			if (downEdgeReached) {
				if (pageFactory.isAtStart()) {
					offset = 0;
					wasScrollingDown = false;
					return false;
				}
			}
			if (!wasScrollingDown) {
				
				// The buffer still holds the next page, so the factory must step back over it
				// before stepping to the previous one.
				if (wasScrollingUp) {
					pageFactory.prevPage();
				}					
				
				if (pageFactory.isAtStart()) {
					downEdgeReached = true;
				}
							
				pageFactory.prevPage();

				pageFactory.drawPage(bufferCanvas);
				
				middleBitmap = Bitmap.createBitmap(pageBuffer, 0, headerHeight,
						width, height - headerHeight - headerHeight);
				bottomBitmap = Bitmap.createBitmap(pageBuffer, 0, height
						- headerHeight, width, headerHeight);
				wasScrollingDown = true;
				wasScrollingUp = false;
			}

			// Commits once the drag reaches the page region height: with height 1920 and
			// headerHeight 60, an offset of 1800 or more copies the preview into bitmap, resets
			// offset and prerenders the page before it.
			if (offset + headerHeight + headerHeight - height >= 0) {
				if (pageFactory.isAtStart()) {
					downEdgeReached=true;
				}
				copyIntoPage(pageBuffer);
				offset = 0;
				pageFactory.prevPage();

				pageFactory.drawPage(bufferCanvas);

				middleBitmap = Bitmap.createBitmap(pageBuffer, 0, headerHeight,
						width, height - headerHeight - headerHeight);
				bottomBitmap = Bitmap.createBitmap(pageBuffer, 0, height
						- headerHeight, width, headerHeight);
			}
			scrollTarget = -height;
			upEdgeReached = false;
			
		} else {
			if (upEdgeReached) {
				if (pageFactory.isAtEndPage()) {
					offset = 0;
					wasScrollingUp = false;
					return false;
				}
			}
			if (!wasScrollingUp) {
								
				if (wasScrollingDown) {
					pageFactory.nextPage();
				}
				if (pageFactory.isAtEndPage()) {
					upEdgeReached=true;
				}
				pageFactory.nextPage();

				pageFactory.drawPage(bufferCanvas);
				
				middleBitmap = Bitmap.createBitmap(pageBuffer, 0, headerHeight,
						width, height - headerHeight - headerHeight);
				bottomBitmap = Bitmap.createBitmap(pageBuffer, 0, height
						- headerHeight, width, headerHeight);
				wasScrollingUp = true;
				wasScrollingDown = false;
			}
						
			// Same as offset <= -(height - 2 * headerHeight); a zero offset also takes this
			// forward branch.
			if (offset - headerHeight+ height<=headerHeight) {
				// pageBuffer转换到 setImagebitmap(bitmap)
				if (pageFactory.isAtEndPage()) {
					upEdgeReached=true;
				}
				copyIntoPage(pageBuffer);
				offset = 0;
				pageFactory.nextPage();
				pageFactory.drawPage(bufferCanvas);

				middleBitmap = Bitmap.createBitmap(pageBuffer, 0, headerHeight,
						width, height - headerHeight - headerHeight);
				bottomBitmap = Bitmap.createBitmap(pageBuffer, 0, height
						- headerHeight, width, headerHeight);
			}
			scrollTarget = height;
			downEdgeReached = false;
			
		}
		return true;
	}

	public NovelPage2 getNovelPageFactory() {
		return pageFactory;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (locked) {
			// 画原始的图片
			canvas.drawBitmap(bitmap, 0, 0, null);
			// In locked mode only the top topHeight rows come from the buffer, with tailBitmap
			// beneath them.
			canvas.drawBitmap(Bitmap.createBitmap(pageBuffer, 0, 0, width,
					topHeight), 0, 0, null);
			canvas.drawBitmap(tailBitmap, 0, topHeight, null);
			return;
		}

		// 决定了当前图像的位置
		if (scrollTarget < 0) {
			// 在当前图片的基础上 多加一张图
			if (pageBitmap != null)
				canvas.drawBitmap(pageBitmap, 0, offset + headerHeight, null);
			// The preview sits at offset - height + 3 * headerHeight, so its bottom edge, after
			// height - 2 * headerHeight rows, meets the top of pageBitmap at offset +
			// headerHeight.
			if (middleBitmap != null)
				canvas.drawBitmap(middleBitmap, 0, offset + scrollTarget
						+ headerHeight * 3, null);
		} else {
			if (pageBitmap != null)
				canvas.drawBitmap(pageBitmap, 0, offset + headerHeight, null);
			// Here the preview starts at offset + height - headerHeight, exactly where pageBitmap
			// ends.
			if (middleBitmap != null)
				canvas.drawBitmap(middleBitmap, 0, offset + scrollTarget
						- headerHeight, null);
		}

		if (topBitmap != null) {
			canvas.drawBitmap(topBitmap, 0, 0, null);
		}
		if (bottomBitmap != null) {
			canvas.drawBitmap(bottomBitmap, 0, height - headerHeight, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (locked)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag is truncated to whole pixels and lastY advances by that same amount, so the
			// fractional remainder carries into the next event.
			int yMove = (int) (event.getY() - lastY);
			offset += yMove;
			advancePage();
			lastY += yMove;
			postInvalidate();
			break;

		}
		return true;
	}

	public void setAutoStopReadListener(AutoStopReadListener autoStopReadListener) {
		this.autoStopListener = autoStopReadListener;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageCanvas = new Canvas(this.bitmap);
		wasScrollingUp = false;
		wasScrollingDown = false;
		upEdgeReached = false;
		downEdgeReached = false;
	
		headerHeight = pageFactory.getTopMargin() + pageFactory.getLineSpacing();
		offset = 0;

		// Needs pageFactory set, and bitmap must be at least width by height pixels, or these
		// slices throw IllegalArgumentException.
		topBitmap = Bitmap.createBitmap(this.bitmap, 0, 0, width, headerHeight);
		
		bottomBitmap = Bitmap.createBitmap(this.bitmap, 0, height - headerHeight,
				width, headerHeight);
		pageBitmap = Bitmap.createBitmap(this.bitmap, 0, headerHeight, width,
				height - headerHeight-headerHeight);
		System.out.println(pageBitmap.getHeight()+"      "+ pageFactory.getTopMargin()+"      "+pageFactory.getLineSpacing());
		postInvalidate();
	}

	public void setMoveSpeed(int time) {
		// Example: time 5 gives count 50, so with height 1920 each step is 38 pixels; time 0 makes
		// count zero and the division throws ArithmeticException.
		int count = time * 1000 / moveSpeedUnit;
		moveStep = height / count;
	}

	public void setNovelPageFactory(NovelPage2 pageFactory) {
		this.pageFactory = pageFactory;
	}

	/**
	 * Draws the buffered page over bitmap and makes the current preview the visible page.
	 */
	void copyIntoPage(Bitmap bBitmap) {
		// 让 bitmap 加上新的bitmap
		imageCanvas = new Canvas(this.bitmap);
		imageCanvas.drawBitmap(bBitmap, 0, 0, new Paint());
		if (pageBitmap != null && middleBitmap != null) {
			pageBitmap = Bitmap.createBitmap(middleBitmap, 0, 0,
					width, middleBitmap.getHeight());
		}
	}
}
