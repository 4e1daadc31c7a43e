/*
 * Renders a page-turn view in which the current page bitmap slides horizontally by xoffset over
 * the next page bitmap, with a scaled shadow drawn along its right edge. onTouchEvent sorts input
 * into taps (ad, banner, centre menu, left or right half), drags that move xoffset, and two-finger
 * pinches reported to ZoomListener. Flips go through animateFlip, which steps xoffset and messages
 * the Handler built in init. When a step reaches the end of travel, handleMessage swaps bitmaps
 * and asks the page factory for a normal page, an ad image, a chapter boundary or a chapter load.
 * setBitmap and setFactory have to be called before any touch or flip, because both canvases and
 * pageFactory are used without null checks.
 */
package com.alvevia.just.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.reading.ReadModeConstants;

public class TransformPage extends View {
	/**
	 * Generation counter read by autoFlipLoop; a loop whose snapshot differs after its sleep does
	 * nothing.
	 */
	int version = 1;
	public ZoomListener zoomListener;

	Bitmap shadowBitmap;
	Handler handler;
	private Canvas nextCanvas;
	private Canvas curCanvas;

	public float lastX, lastY;
	private boolean bannerShown;
	Paint xferPaint;

	Runnable longPressRunnable;
	private boolean destroyed;
	boolean adPending, chapterEnd;
	Paint shadowPaint;
	private boolean adPage;

	boolean multiTouch;
	boolean scrolling;

	boolean autoFlipping;
	long downTime;
	int longPressCount;
	boolean multiTouchEnabled;
	boolean paging;

	float xoffset;
	/**
	 * Passed to pageFactory.setCursorOffset before each page move; starts at 9 until
	 * setBatterylevel replaces it.
	 */
	float batteryLevel = 9;
	boolean enabled = true;
	private boolean adShown;
	private MotionEvent lastEvent;
	int pointerCount = 1;
	/**
	 * Set when a backward move loads the previous chapter's last page; the backward completion in
	 * handleMessage then calls requestPrevChapter once and clears it.
	 */
	boolean needRefill;
	// 下一页是否无效
	boolean invalid;
	/**
	 * 手指按下y坐标
	 */
	float downY;
	/**
	 * 上次触摸x坐标与手指按下x坐标
	 */
	float downX, startX;
	int screenHeight, screenWidth;
	public boolean copying = false;
	Bitmap curBitmap, nextBitmap;
	final int threshold = 3;
	boolean flipPrev, flipNext, touchPending;
	NovelPage pageFactory;
	/**
	 * Pixels moved per animation step.
	 */
	int flipSpeed = 60;
	/**
	 * Finger distance recorded at the end of onTouchEvent after a pointer-down or a pinch move, so
	 * each move is compared with the previous one.
	 */
	float pinchSpacing;

	public TransformPage(Context context) {
		super(context);
		screenWidth =AppUtils.getScreenWidth(context);
		screenHeight = AppUtils.getScreenHeight(context);
		init();
	}

	/**
	 * If the event has no second pointer, getX(1) throws IllegalArgumentException and 0 is
	 * returned. For example, points (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return 0f;
		}
	}

	/**
	 * Each call waits 6 ms on a new thread, then moves xoffset by one flipSpeed step on the
	 * handler's thread and posts `direction` as the message code. The handler calls back until the
	 * flip finishes. With screenWidth 1080 and step 60, a forward flip takes 18 steps. Only the
	 * backward direction is clamped at 0.
	 */
	public void animateFlip(final int direction) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(6L);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (direction == 1) {
								xoffset -= flipSpeed;
							} else {
								xoffset += flipSpeed;
								if (xoffset > 0)
									xoffset = 0;
							}
							handler.sendEmptyMessage(direction);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	public boolean isPaging() {
		return paging;
	}

	public void markNotAdPage() {
		Logger.logWarning("bigreader------", "change isAdpage false");
		adPage = false;
	}

	// 清除画布
	void clearCanvas(int which) {
		if (xferPaint == null) {
			xferPaint = new Paint();
			xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		Canvas c = (which == 0) ? curCanvas : nextCanvas;
		c.drawPaint(xferPaint);
	}

	public void markAdPage() {
		Logger.logWarning("bigreader------", "change isAdpage true");
		adPage = true;
	}

	public TransformPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the preference that decides whether a second finger may start a pinch.
		boolean multiTouch = new ReaderPrefs().isTwoChange(context);
		multiTouchEnabled = multiTouch;
		// 确定屏幕宽高
		screenWidth =AppUtils.getScreenWidth(context);
		screenHeight = AppUtils.getScreenHeight(context);
		init();

		// 加载阴影
		shadowBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bookshelf_header_shadow);
		Matrix sMatrix = new Matrix();
		// Keeps the shadow 1.7 times its width and stretches it to screen height; an image 100 px
		// high on a 1920 px screen gets a y scale of 19.2.
		sMatrix.setScale(1.7f, screenHeight / (float) shadowBitmap.getHeight());
		shadowBitmap = Bitmap.createBitmap(shadowBitmap, 0, 0,
				shadowBitmap.getWidth(), shadowBitmap.getHeight(), sMatrix,
				true);

	}

	void init() {
		shadowPaint = new Paint();
		shadowPaint.setColor(0x9f000000);
		destroyed = false;

		// Created without a Looper argument, so it runs on the thread that builds the view;
		// animateFlip threads reach the view only through it.
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Set by release, so messages from flip threads still sleeping at that time are
				// dropped here.
				if (destroyed)
					return;
				postInvalidate();
				if (msg.what == 1) {
					// Forward flip: keep stepping until the current page has moved a full screen
					// width to the left.
					if (xoffset > -screenWidth) {
						animateFlip(1);
					} else {
						// The paging flag makes the completion below run once per flip; a repeated
						// message at full travel returns here.
						if(!isPaging()){
							setPaging(true);
						}
						else
							return;
						pageFactory.setCursorOffset(batteryLevel);
						Logger.logWarning("bigreader------", "TransformPage what 1");

						// nextPage is skipped when a chapter-last page is pending and a splash
						// bitmap exists.
						if (!chapterLastPending
								|| AdManager.splashBitmap == null)
							pageFactory.nextPage();
						invalid = false;
						// Probes one page further: invalid ends true only when both nextPage calls
						// land on pages that are not last. That branch draws the probed page into
						// the next canvas and steps back with goPrevPage.
						if (!pageFactory.isLastPage()) {
							invalid = true;
							if (!chapterLastPending
									|| AdManager.splashBitmap == null)
								pageFactory.nextPage();
							if (pageFactory.isLastPage())
								invalid = false;
						}

						if (invalid) {
							adPending = false;
							if (!adPage && !chapterLastPending)
								chapterEnd = false;
							copyToCurrentPage(nextBitmap);
							clearCanvas(1);
							pageFactory.drawCurPage(nextCanvas);
							if (pageFactory.bannerShown)
								adShown = true;
							else
								adShown = false;
							xoffset = 0;
							markNotAdPage();
							pageFactory.goPrevPage();
							setPaging(false);
						// 弹下一篇广告
						} else if (!adPending && pageFactory.checkPreAd()
								&& !isAdPage()) {
							Logger.logWarning("bigreader------", "Read2 draw ad Next");
							if (adShown)
								bannerShown = true;
							else
								bannerShown = false;
							adShown = false;
							copyToCurrentPage(nextBitmap);

							chapterNext = false;
							adPending = true;
							markNotAdPage();
							
							clearCanvas(1);
							pageFactory.drawShareImage(nextCanvas, false);

							xoffset = 0;
							setPaging(false);
						} else if (chapterNext || pageFactory.isBookEnd()) {
							Logger.logWarning("bigreader------", "Read2 loadMore");

							markNotAdPage();
							copyToCurrentPage(nextBitmap);
							pageFactory.requestNextChapter();				
						}
						// 弹下一篇广告结束
						else {
							if (adShown)
								bannerShown = true;
							else
								bannerShown = false;
							adShown = false;
							copyToCurrentPage(nextBitmap);
							Logger.logWarning("bigreader------", "Read2 draw chapter Next");
							chapterNext = true;
							// An ad was shown before this chapter page, so the page is flagged as
							// an ad page and the factory's own ad may be shown.
							if (adPending) {
								markAdPage();
								if (pageFactory.isPreAdReady())
									AdManager.showOwnAd(AdManager.lastPageType);
							} else
								markNotAdPage();
							clearCanvas(1);
							pageFactory.drawNextPage(nextCanvas);
							xoffset = 0;
							setPaging(false);
						}
						chapterLastPending = false;
						postInvalidate();
						if(moveCompleteListener==null)
							return;
						// Every completion that gets here reports the factory's isLastPage()
						// result.
						if (pageFactory.isLastPage()) {
							moveCompleteListener.onMoveComplete(true);
						} else {
							moveCompleteListener.onMoveComplete(false);
						}

					}
				} else if (msg.what == 2) {
					// Backward flip: steps continue until animateFlip clamps xoffset at 0.
					if (xoffset < 0) {
						animateFlip(2);
					} else {
						if(isPaging()){
							return ;
						}
						chapterNext = false;
						// 当到达前一章的时候，需要预加载前章
						if (needRefill) {
							pageFactory.requestPrevChapter();
							needRefill = false;
						}
					}
				}
			}
		};
		// Each ACTION_DOWN increments longPressCount and posts this runnable 1500 ms later; only
		// the run that brings the count to 0, the one from the latest press, can fire. Two quick
		// presses give count 2: the first run leaves 1 and does nothing, the second reaches 0 and
		// long-clicks if the finger is still down without moving.
		longPressRunnable = new Runnable() {
			@Override
			public void run() {
				longPressCount--;
				if (longPressCount <= 0 && longPressing) {
					performLongClick();
				}
			}
		};
	}

	/**
	 * flipNext wins if both flags are set; with neither set nothing animates.
	 */
	void flipByOption() {
		Logger.logWarning("bigreader------", "TransformPage Pageoption");
		int d;
		if (flipNext)
			d = 1;
		else if (flipPrev)
			d = 2;
		else
			return;
		animateFlip(d);
	}

	public void startAutoFlip() {
		autoFlipping = true;
		autoFlipLoop();
	}

	/**
	 * Re-arms itself on a fresh thread every ReadModeConstants.AUTO_READ_INTERVAL ms.
	 * incrementVersion() cancels every loop already sleeping, because its snapshot no longer matches.
	 */
	void autoFlipLoop() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int v = version;
					Thread.sleep(ReadModeConstants.AUTO_READ_INTERVAL);
					if (v == version) {
						if (autoFlipping) {
							animateFlip(1);
							autoFlipLoop();
						} else {
							// Reached when stopAutoFlip cleared the flag during the sleep; the
							// loop also clears the activity's autoReading flag and does not
							// re-arm.
							autoFlipping = false;
							Read2Activity.autoReading = false;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public float getBatterylevel() {
		return batteryLevel;
	}

	public ZoomListener getZoomListener() {
		return zoomListener;
	}

	public float getXoffset() {
		return xoffset;
	}

	public void incrementVersion() {
		version++;
	}

	public void stopAutoFlip() {
		autoFlipping = false;
	}

	/**
	 * Pending handler work is removed first and destroyed set, so flip threads that post later end
	 * in handleMessage without drawing; the recycled bitmaps must not be drawn again.
	 */
	public void release() {
		handler.removeCallbacksAndMessages(null);
		destroyed = true;

		nextBitmap.recycle();
		curBitmap.recycle();
		shadowBitmap.recycle();
	}

	public boolean isAdPage() {
		Logger.logWarning("bigreader------", "isAdpage " + adPage);
		// The flag alone is not enough: the factory must also report that a previous or next ad
		// can be shown.
		return adPage && (pageFactory.canShowPreAd() || pageFactory.canShowNextAd());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (nextBitmap != null)
			canvas.drawBitmap(nextBitmap, 0, 0, null);
		if (curBitmap != null)
			canvas.drawBitmap(curBitmap, xoffset, 0, null);
		canvas.drawBitmap(shadowBitmap, screenWidth + xoffset, 0, null);
		System.out.println(screenWidth + "     " + xoffset);
	}

	boolean longPressing;
	boolean flipStarted;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking the action separates secondary-finger down and up events from the first finger's
		// events.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN: {
			if (multiTouchEnabled)
				pointerCount++;
			else
				return true;
			// A second finger placed while a long press is still possible turns the gesture into a
			// pinch; the break below records the starting spacing.
			if (longPressing)
				multiTouch = true;
			longPressing = false;
		}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			pointerCount--;
			return true;
		case MotionEvent.ACTION_DOWN:
			// 当按下时，记录手指按下的时间
			downTime = SystemClock.currentThreadTimeMillis();
			pointerCount = 1;
			if (lastEvent != null)
				lastEvent.recycle();
			// Keeps a private copy of the down event, which the framework recycles after dispatch;
			// taps on ads and banners are forwarded from this copy on ACTION_UP.
			lastEvent = MotionEvent.obtain(event);
			// 记录按下的坐标位置
			startX = event.getX();
			downX = event.getX();
			downY = event.getY();
			lastX = event.getX();
			lastY = event.getY();
			if (!copying) {
				touchPending = true;
				longPressing = true;
				postDelayed(longPressRunnable, 1500L);
				longPressCount++;
			} else
				pageFactory.updateTouchSide(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			touchPending = false;
			if (multiTouch && pointerCount >= 2) {
				float newSpacing = spacing(event);
				float delta = pinchSpacing - newSpacing;
				// Fingers moving together, or not moving, report false; moving apart reports true.
				if (delta >= 0) {
					System.out.println("缩小");
					if (zoomListener != null)
						zoomListener.onZoom(false);
				} else {
					if (zoomListener != null)
						zoomListener.onZoom(true);
				}
				break;
			}
			lastX = event.getX();
			lastY = event.getY();
			if (copying) {
				return true;
			}
			// A move counts as a drag after more than 60 px from the press on either axis; from
			// startX 500, x = 430 is 70 px and starts scrolling.
			if (Math.abs(startX - event.getX()) > 60
					|| Math.abs(downY - event.getY()) > 60) {
				longPressing = false;
				touchPending = false;
				scrolling = true;
				// Adds only the movement since the previous event, because downX is reset to the
				// current x after every move.
				xoffset += event.getX() - downX;
				flipPrev = false;
				flipNext = false;
				if (event.getX() - downX > 0) {
					// The first rightward movement of a gesture loads the previous page into
					// curCanvas and moves it to -screenWidth + 10, so it slides in from the left
					// over the old page copied into nextBitmap.
					if (flipStarted == false) {
						flipStarted = true;
						if (pageFactory.isBookStart()) {
							DialogUIUtils.showToast("当前已是第一页");
							downX = event.getX();
							postInvalidate();
							return true;
						}
						pageFactory.setCursorOffset(batteryLevel);
						// goPrevPage is skipped while the shown page is an ad page or a
						// chapter-next page.
						if (adPage || chapterNext) {}
						else{
						Logger.logDebug("bigreader------", "transform4 --prePage");
						pageFactory.goPrevPage();}
						xoffset = -screenWidth + 10;

						if (!pageFactory.isFirstPage()) {
							if (bannerShown)
								adShown = true;
							else
								adShown = false;
							copyToNextPage(curBitmap);
							if (adPage || chapterNext) {
							} else
								adPending = false;
							clearCanvas(0);
							markNotAdPage();
							pageFactory.drawCurPage(curCanvas);
							if (pageFactory.bannerShown)
								bannerShown = true;
							else
								bannerShown = false;
						} else if (pageFactory.isBookStart()) {
							DialogUIUtils.showToast("当前已是第一页");
							return true;
						} else if (!chapterEnd && pageFactory.checkNextAd()
								&& !isAdPage()) {
							markAdPage();
							Logger.logWarning("bigreader------", "Read2 draw ad Last");
							if (bannerShown)
								adShown = true;
							else
								adShown = false;
							copyToNextPage(curBitmap);
							
							clearCanvas(0);
							pageFactory.drawShareImage(curCanvas, true);
							bannerShown = false;

						}
						else if (chapterLastPending || pageFactory.isBookStart()) {
							Logger.logWarning("bigreader------", "Read2 load pre");
							markNotAdPage();
							if (bannerShown)
								adShown = true;
							else
								adShown = false;
							copyToNextPage(curBitmap);
							pageFactory.loadPrevPageLast();
							pageFactory.drawPrevPage(curCanvas);
							if (pageFactory.bannerShown)
								bannerShown = true;
							else
								bannerShown = false;
							needRefill = true;
							
						} else {
							// First move past the chapter start: a chapter-last page is drawn and
							// chapterLastPending set, so the next attempt takes the load branch
							// above.
							Logger.logWarning("bigreader------", "Read2 draw chapter last");
							chapterLastPending = true;
							if (adPage)
								chapterEnd = true;
							markNotAdPage();
							if (bannerShown)
								adShown = true;
							else
								adShown = false;
							copyToNextPage(curBitmap);
							clearCanvas(0);
							pageFactory.drawPrevPage(curCanvas);
							if (pageFactory.bannerShown)
								bannerShown = true;
							else
								bannerShown = false;
						}
					}
				}
				// 手指左滑时的判断
				else {
					// A left drag checks for the book end, where the current page stays in place.
					// Otherwise the current page follows the finger off to the left.
					if ((event.getX() - downX < 0) && (flipStarted != true)) {
						flipStarted = true;
						if (pageFactory.isBookEnd()) {
							DialogUIUtils.showToast("当前已是最后一页");
						}
					}
					// At the book end the current page stays at 0 whatever the drag.
					if (pageFactory.isBookEnd()) {
						xoffset = 0;
					}
				}
			}
			downX = event.getX();
			postInvalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A gesture that became a pinch ends with no tap or flip.
			if (!multiTouch) {
				// 需要区分是滑动事件还是点击事件
				if (!copying) {
					if (!scrolling) {
						// 按下时坐标,等于抬起时坐标，表示此次触摸事件是点击事件
						// 当发现点中广告时，将点击信息传递给广告
						if (isAdPage()) {
							Logger.logWarning("bigreader------","user click the ad");
							pageFactory.onAdClick(lastEvent);
							return true;
						} else if (bannerShown
								&& pageFactory.bannerRect.left < lastEvent
										.getX()
								&& pageFactory.bannerRect.right > lastEvent
										.getX()
								&& pageFactory.bannerRect.bottom > lastEvent
										.getY()
								&& pageFactory.bannerRect.top < lastEvent
										.getY()) {
							Logger.logWarning("bigreader------","user click the banner");
							pageFactory.onTouchEvent(lastEvent);
							return true;
						} else if (lastX > screenWidth / 2 - 100
								&& lastX < screenWidth / 2 + 100) {
							pageFactory.showMenu();
							return true;
						} else if (downX > screenWidth / 2) {

							xoffset = 0;
							if (pageFactory.isBookEnd()) {
	                        	DialogUIUtils.showToast("当前已是最后一页");
								return true;
							} else
								animateFlip(1);
						} else {
							if (pageFactory.isBookStart()) {
	                        	DialogUIUtils.showToast("当前已是第一页");
	                        	pointerCount = 1;
	                        	multiTouch = false;
	                        	scrolling = false;
								return true;
							}
							// The previous page is drawn fully off-screen to the left, and
							// animateFlip(2) below slides it back to 0.
							xoffset = -screenWidth;
							pageFactory.setCursorOffset(batteryLevel);
							if (adPage || chapterNext) {}
							else
								pageFactory.goPrevPage();
							if (!pageFactory.isFirstPage()) {
								if (!adPage && !chapterNext
										)
									adPending = false;
								if (bannerShown)
									adShown = true;
								else
									adShown = false;
								copyToNextPage(curBitmap);
								clearCanvas(0);
								markNotAdPage();
								pageFactory.drawCurPage(curCanvas);
								if (pageFactory.bannerShown)
									bannerShown = true;
								else
									bannerShown = false;
							} else if (!chapterEnd
									&& pageFactory.checkNextAd()
									&& !isAdPage()) {
								markAdPage();
								Logger.logWarning("bigreader------", "Read2 draw ad Last");
								if (bannerShown)
									adShown = true;
								else
									adShown = false;
								copyToNextPage(curBitmap);
								clearCanvas(0);
								pageFactory.drawShareImage(curCanvas, true);
								bannerShown = false;
							} else if (chapterLastPending
									|| pageFactory.isBookStart()) {
								Logger.logWarning("bigreader------", "Read2 load pre");
								markNotAdPage();
								if (bannerShown)
									adShown = true;
								else
									adShown = false;
								copyToNextPage(curBitmap);
								pageFactory.loadPrevPageLast();
								pageFactory.drawPrevPage(curCanvas);
								if (pageFactory.bannerShown)
									bannerShown = true;
								else
									bannerShown = false;
								needRefill = true;
							}

							else {
								chapterLastPending = true;
								Logger.logWarning(
										"bigreader------", "Read2 draw chapter last");
								if (adPage)
									chapterEnd = true;
								markNotAdPage();
								if (bannerShown)
									adShown = true;
								else
									adShown = false;
								copyToNextPage(curBitmap);
								clearCanvas(0);
								pageFactory.drawPrevPage(curCanvas);

								if (!pageFactory.bannerShown)
									bannerShown = false;
								else
									bannerShown = true;
							}
							
							animateFlip(2);
						}
					} else {
						// The net direction since the press decides the flip; at the book end
						// flipNext stays false, so a left drag does not animate.
						if (event.getX() - startX > 0) {
							flipPrev = true;
							flipNext = false;
						} else {
							flipNext = !pageFactory.isBookEnd();
							flipPrev = false;
						}
						flipByOption();
					}
					flipStarted = false;
					longPressing = false;
					downX = 0;
				} else {
					// After a copy gesture both bitmaps are rebuilt: the current page is redrawn,
					// then nextPage probes ahead. At the last page nextBitmap mirrors the current
					// page; otherwise the following page is drawn into it and the factory steps
					// back.
					pageFactory.handleTouch(event.getX(), event.getY(), 2);
					// 清除画笔划线
					clearCanvas(0);
					clearCanvas(1);
					// 更新页
					pageFactory.drawCurPage(curCanvas);
					Logger.logWarning("bigreader------", "TransformPage onTouch");
					pageFactory.nextPage();
					if (pageFactory.isLastPage()) {
						copyToNextPage(curBitmap);
					} else {
						pageFactory.drawCurPage(nextCanvas);
						pageFactory.setLastPage(false);
						pageFactory.goPrevPage();
					}
					postInvalidate();
				}
			}
			pointerCount = 1;
			multiTouch = false;
			scrolling = false;
			return true;
		default:
			return true;
		}
		// Only pointer-down and pinch-move events reach here, by way of break.
		pinchSpacing = spacing(event);
		return true;
	}

	public void setBatterylevel(float f) {
		batteryLevel = f;
	}

	/**
	 * Both canvases draw straight into these bitmaps, so the bitmaps have to be mutable or the
	 * Canvas constructor throws.
	 */
	public void setBitmap(Bitmap curBitmap, Bitmap nextBitmap) {
		this.curBitmap = curBitmap;
		this.nextBitmap = nextBitmap;
		curCanvas = new Canvas(this.curBitmap);
		nextCanvas = new Canvas(this.nextBitmap);
	}

	public void setCopying(boolean b) {
		copying = b;
	}

	/**
	 * Resets every ad and chapter-boundary flag, so a new factory starts from a plain text page.
	 */
	public void setFactory(NovelPage factory) {

		pageFactory = factory;
		markNotAdPage();
		adPending = false;
		chapterNext = false;
		chapterLastPending = false;
		chapterEnd = false;
	}

	public void setZoomListener(ZoomListener listener) {
		zoomListener = listener;
	}

	private boolean chapterNext, chapterLastPending;

	public void setMoveCompleteListener(MoveCompleteListener moveCompleteListener) {
		this.moveCompleteListener = moveCompleteListener;
	}

	public synchronized void setPaging(boolean paging) {
		this.paging = paging;
	}

	// 设置下一幅位置
	public void setXoffset(float f) {
		xoffset = f;
	}

	public void copyToCurrentPage(Bitmap bitmap) {
		clearCanvas(0);
		curCanvas.drawBitmap(bitmap, 0, 0, null);
	}

	public void copyToNextPage(Bitmap bitmap) {
		clearCanvas(1);
		nextCanvas.drawBitmap(bitmap, 0, 0, null);
	}

	/**
	 * Two-finger pinch changes the font size; onZoom(false) should make text
	 * smaller
	 * 
	 */
	public interface ZoomListener {
		void onZoom(boolean byOne);

	}

	MoveCompleteListener moveCompleteListener;

	/**
	 * Told after each forward completion in handleMessage, with the factory's isLastPage() result
	 * as the argument.
	 */
	public interface MoveCompleteListener {
		void onMoveComplete(boolean hasMore);
	}
}
