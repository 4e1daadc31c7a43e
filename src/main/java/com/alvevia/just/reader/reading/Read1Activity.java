/*
 * Runs an interactive text reader. A NovelPage2 lays out the open chapter and draws it through
 * pageCanvas into pageBitmap, which backgroundImage displays. Touches, volume keys and the tool
 * grid call prevPage, nextPage or handleTapZone, and these may show an ad page in between. Setting
 * changes are written to ReaderPrefs, then reloadBook replaces the static pageView and refreshPage
 * redraws. Chapter changes run on ChapterLoader threads that swap book and bookFile and reopen the
 * page view on the UI thread. Screen brightness and screen-off timeout are written to system
 * settings and put back in onPause or onDestroy.
 */
package com.alvevia.just.reader.reading;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.eventbus.CacheEvent;
import com.alvevia.just.reader.mvp.eventbus.LoadAdEvent;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.source.ChapterContentSource;
import com.alvevia.just.reader.mvp.model.impl.ChapterContentSourceImpl;
import com.alvevia.just.reader.mvp.ui.activities.MarkActivity;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.GridSpaceDecoration;
import com.alvevia.just.reader.network.DownloadService;
import com.alvevia.just.reader.reading.adapter.ColorAdapter;
import com.alvevia.just.reader.reading.data.BookMark;
import com.alvevia.just.reader.reading.data.PBook;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppUtils;
import com.alvevia.just.reader.utils.BookDbManager;
import com.alvevia.just.reader.utils.Chapter;
import com.alvevia.just.reader.utils.ChapterList;
import com.alvevia.just.reader.utils.DeleteRecordServer;
import com.alvevia.just.reader.utils.Logger;
import com.alvevia.just.reader.utils.NovelPage2;
import com.alvevia.just.reader.utils.ReaderPrefs;
import com.alvevia.just.reader.utils.SystemUtils;
import com.alvevia.just.reader.widget.SwitchToolView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Read1Activity extends Activity {
	/**
	 * Static and volatile because the startAutoRead worker threads poll it between page turns
	 * while the UI thread sets and clears it. Clearing it ends the loop at the next wake-up, which
	 * then posts message 4.
	 */
	public static volatile boolean autoReading;
	/**
	 * Bumped each time auto reading is started. After sleeping, a worker compares the value it
	 * captured with this one, so a chain begun by an earlier start exits instead of turning pages
	 * alongside the new one.
	 */
	volatile int autoReadGeneration;
	/**
	 * Static and reassigned by every reloadBook, so code must read it again after a reload;
	 * listeners are attached to each new instance there.
	 */
	public static NovelPage2 pageView;
	/**
	 * Background choices shown in the color popup. bgColorIndex indexes this array, and
	 * colorIndexOf maps a stored color back to a position, falling back to 0 when the stored color
	 * is not here.
	 */
	public static final String[] backgroundColors = {
			"#f7f7f7",
			"#decfad",
			"#d5edc7",
			"#264458",
			"#e7f0db",
			"#20321a",
			"#453232",
			"#f5d7df",
			"#5e5e5e",
			"#333333",
			"#000000",
			"#7c7364",
			"#688080",
			"#b69b94",
			"#6b7d65",
			"#cacbbb"
	};
	/**
	 * Font color choices indexed by fontColorIndex. It is chosen apart from the background index,
	 * so any background can be combined with any font color.
	 */
	public static final String[] fontColors = {
			"#333333",
			"#feffff",
			"#c0c0c0",
			"#8c8c8c",
			"#666666",
			"#010101",
			"#e2dbd2",
			"#d0dfd1",
			"#b8d2cf",
			"#dcdfce",
			"#d9c7c2",
			"#212936",
			"#443f38",
			"#354133",
			"#3c4d4d",
			"#5e5252"
	};
	/**
	 * Current font size, stepped by 2 in changeFontSize. Increases stop once it exceeds 105 and
	 * decreases once it falls below 10, so a value starting in that range stays within 8..107.
	 */
	int pendingFontSize;
	/**
	 * Position in searchResults of the match being shown; turnChapter keeps it between 0 and size
	 * - 1.
	 */
	int currentIndex;
	/**
	 * Screen-off timeout in milliseconds chosen for reading. It is applied in onCreate and
	 * onResume and replaced when SettingActivity returns a different pmcsum.
	 */
	long pmcSum;
	PopupWindow fontSpacingPopup;
	float touchDownX;
	float touchDownY;
	/**
	 * Tap-zone layout for handleTapZone: 0 splits the page into top and bottom halves, any other
	 * value into left and right halves.
	 */
	int flipMode;
	TextView fontNameText;
	PopupWindow fontPopup;
	TextView fontSumText;
	Intent mainIntent;
	Handler uiHandler;
	/**
	 * Display size captured once in setupToolGrid; onConfigurationChanged does not refresh it.
	 */
	int displayHeight;
	PopupWindow bgColorPopup;
	/*
	 * 系统设置变量
	 */
	int originalBrightness;
	/**
	 * Where the current press started on backgroundImage. A move of more than 30 px from here on
	 * either axis turns the press into a swipe, and the release X compared with this X picks the
	 * swipe direction.
	 */
	float touchStartX;
	float touchStartY;
	public View.OnTouchListener touchListener;
	/**
	 * Two-finger distance from the previous pinch event; the next move compares against it to
	 * decide whether to grow or shrink the font.
	 */
	float lastSpan;
	PopupWindow markPopup;
	TextView readModeButtonTwo;
	/**
	 * Display size in pixels, used to size the progress popup and to position the more popup.
	 */
	Point screenSize;
	View fontPopupView;
	SeekBar progressSeekBar;
	PopupWindow progressPopup;
	TextView progressText;
	/**
	 * Stored background color, used only to preselect the matching swatch when the color popup is
	 * built.
	 */
	int readBackColor;
	PopupWindow readModePopup;
	SimpleDateFormat dbf;
	SeekBar spacingSeekBar;
	TextView spacingText;
	/*
	 * 布局元件
	 */
	LinearLayout toolbar;
	LinearLayout mainLinTop;
	LinearLayout touchArea;
	LinearLayout maskLin;
	/**
	 * True while search-result navigation is visible. The back key clears it before any other
	 * state, and ExitKeySearch does the same from the bar.
	 */
	boolean mKeySearch;
	/**
	 * Whether pageView's script converter is on; loaded from ReaderPrefs when the font popup is
	 * built and toggled by FanlinearOnclick.
	 */
	boolean traditionalChinese;
	TextView traditionalText;
	/**
	 * mKey is the search term and mData the raw JSON of matches returned by SearchKeyActivity.
	 * Both are sent back when the user reopens the result list, while searchResults holds the same
	 * matches parsed by Gson.
	 */
	String mKey;
	String mData;
	List<Chapter> searchResults;
	ImageView lightModeView;
	/**
	 * When true, the window follows originalBrightness and the brightness seek bar is disabled.
	 * brightness keeps the user's own level, so turning this off restores it.
	 */
	boolean systemBrightness;
	/*
	 * 亮度调节
	 */
	SeekBar brightnessSeekBar;
	PopupWindow lightPopup;
	/**
	 * Reader brightness on the 0..255 system scale. A -1 from ReaderPrefs means none is saved yet,
	 * and onCreate then takes the current system value; setBrightness stores the value it reads
	 * back after clamping to 5..255.
	 */
	int brightness;
	/**
	 * Created on the first press. One copy is posted per ACTION_DOWN, and pendingLongPress tells
	 * the copies apart.
	 */
	Runnable longPressRunnable;
	PowerManager powerManager;
	/**
	 * Page margins in the units ReaderPrefs stores. The presets in PrefsInfo and the spacing popup
	 * sliders write them, and each write is followed by reloadBook.
	 */
	int marginHeight;
	SeekBar marginHeightSeekBar;
	TextView marginHeightText;
	int marginWidth;
	SeekBar marginWidthSeekBar;
	TextView marginWidthText;
	ImageView markView;
	PopupWindow morePopup;
	ChapterAdapter gridAdapter;
	FrameLayout.LayoutParams touchLayoutParams;
	/**
	 * System screen-off timeout found at creation. It is written back in onPause and onDestroy, so
	 * the reader's own timeout is undone when the activity leaves the foreground.
	 */
	long savedScreenOffTimeout;
	private int pageWidth;
	private File bookFile;
	private ArrayList<HashMap<String, Object>> gridItems;
	/**
	 * True while an ad page reached by a forward turn is on screen. The next backward turn redraws
	 * the cached page instead of going back, and taps go to pageView.onAdClick.
	 */
	private boolean adPageShown;
	/**
	 * Counterpart of adPageShown for an ad page reached by a backward turn; the next forward turn
	 * redraws the cached page.
	 */
	private boolean prevAdPage;
	int displayWidth;
	SwitchToolView switchTool;
	ChapterContentSource chapterSource;
	/**
	 * Passed inverted as the isGg extra when addCache starts DownloadService.
	 */
	boolean isSerial;
	Disposable cacheSubscription;
	Disposable adSubscription;
	/**
	 * Set by CacheEvent messages for this book: true while download progress arrives, false once
	 * percent reaches 1. addCache refuses a second download while it is true.
	 */
	boolean caching;
	LinearLayout mProgressBar;
	RecyclerView rvColor;
	ColorAdapter colorAdapter;
	TextView fontColorText;
	TextView bgColorText;
	View vLine1;
	View vLine2;
	TextView systemLabel;
	TextView nightLabel;
	/**
	 * Text encoding used to open bookFile. It is detected from the file and stored when the book
	 * arrives with "-1".
	 */
	private String charset;
	/*
	 * 绘图
	 */
	private Bitmap pageBitmap;
	/**
	 * pageCanvas draws into pageBitmap, which is pageWidth by pageHeight. Every draw path clears
	 * and paints through this canvas and then hands pageBitmap to backgroundImage.
	 */
	private Canvas pageCanvas;
	/**
	 * Page height in pixels: the full screen height in full-screen mode, otherwise screen height
	 * minus ReadModeConstants.pageCount. For example, a 1920 px screen with a pageCount of 75
	 * gives 1845. reloadBook recomputes it while pageWidth stays as last set.
	 */
	private int pageHeight;
	TextView copyLabel;
	TextView noteLabel;
	FrameLayout.LayoutParams fullParams;
	TextView readModeButtonOne;
	PopupWindow autoReadPopup;
	TextView autoReadSeconds;
	BroadcastReceiver batteryReceiver;
	ImageView backgroundImage;
	TextView boldText;
	Paint clearPaint;
	PopupWindow dialogPopup;
	/**
	 * Counts long-press runnables still pending. Each ACTION_DOWN adds one and each runnable
	 * subtracts one, and only the runnable that brings it to 0 can start selection. Two quick
	 * presses give 2: the first runnable drops it to 1 and returns, and the second drops it to 0
	 * and goes on if the finger is still down.
	 */
	int pendingLongPress;
	PopupWindow selectPopup;
	PBook book;
	int fontColor;
	/**
	 * Down position on touchArea, compared with later move events to detect a horizontal swipe of
	 * more than 30 px.
	 */
	float downX = 0.0F;
	float downY = 0.0F;
	/**
	 * Raw screen coordinates of the last touchArea press, logged when a tap lands on an ad page.
	 */
	float rawDownX = 0.0F;
	float rawDownY = 0.0F;
	AnimatorSet showAnim = null;
	AnimatorSet hideAnim = null;
	AnimatorSet markAnim = null;
	float batteryLevel = 0.0F;
	boolean boldEnabled = false;
	/**
	 * 0 keeps the status bar and shortens pageHeight by ReadModeConstants.pageCount; 1 is full
	 * screen. The choice is stored through ReaderPrefs.setFullMode.
	 */
	int fullScreenMode = 0;
	boolean keepScreenOn = false;
	/**
	 * Line spacing saved in ReaderPrefs. The spacing slider accepts 10..88, and the presets use
	 * 16, 30 or 60.
	 */
	int lineSpacingValue = 60;
	boolean nightMode = false;
	/**
	 * Requested orientation as the platform constant: 0 is landscape and 1 is portrait. The tool
	 * grid toggles between the two.
	 */
	int orientation = 1;
	BroadcastReceiver pendingReceiver = null;
	long animMsTime = -1L;
	/**
	 * Number of fingers down on backgroundImage. It is incremented on ACTION_POINTER_DOWN only
	 * when twoPageMode is on, and decremented on each ACTION_POINTER_UP.
	 */
	int pointerCount = 1;
	boolean brightnessMode = false;
	/**
	 * True while text selection is active. The long-press runnable sets it, and it changes what
	 * ACTION_DOWN and ACTION_UP do and blocks the menu key.
	 */
	boolean selectMode = false;
	boolean ttsReading = false;
	boolean pinching = false;
	/**
	 * swipAble allows one page turn per touchArea gesture. tapPending stays true until a swipe is
	 * recognised, so a release without that movement counts as a click.
	 */
	boolean swipAble = false;
	/**
	 * Index of the directory entry at the current position, -1 until first needed.
	 * ProgressChange_1 steps it, and the progress slider recomputes it after a jump.
	 */
	int bookmarkId = -1;
	boolean tapPending = true;
	boolean longPressing = false;
	boolean swiping = false;
	boolean toolsVisible = false;
	/**
	 * When false, second fingers are ignored, so pinching to change the font size is off. It is
	 * loaded from ReaderPrefs and updated by SettingActivity's twochange extra.
	 */
	boolean twoPageMode = true;
	/**
	 * True only while autoNextPage calls nextPage; reloadBook's end listener reads it.
	 */
	boolean flipping = false;
	/**
	 * When true, volume keys turn pages unless auto or voice reading is running, and onKeyUp
	 * swallows key releases.
	 */
	boolean volumeKeyPaging = false;
	/**
	 * Fixed-size list views over the two color arrays, used by colorIndexOf and given to
	 * ColorAdapter.
	 */
	List<String> bgColorList = Arrays.asList(Read1Activity.backgroundColors);
	List<String> fontColorList = Arrays.asList(Read1Activity.fontColors);
	/**
	 * Which tab of the color popup is active: true edits fontColorIndex, false edits bgColorIndex.
	 */
	private boolean fontColorSelected = false;
	private int bgColorIndex = 0;
	private int fontColorIndex = 0;

	/**
	 * Records a bookmark for the current page: the chapter index as id, a timestamp, the page's
	 * start offset, its first line and the page info. It then calls toggleToolbar so the first
	 * open popup or the toolbar changes state. It saves the mark through the database helper,
	 * shows a toast and plays the drop-and-lift mark animation, building it on first use.
	 */
	public  void AddMask(View view) {
		dbf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		BookMark bookMark = new BookMark();
		bookMark.setBookId(this.book.getBookId());
		bookMark.setId(this.book.getChapterIndex());
		bookMark.setTimes(dbf.format(new Date()));
		bookMark.setScroll(pageView.getPageStart());
		bookMark
				.setMarks(pageView
						.getFirstLine());
		bookMark.setProgress(pageView.getPageInfo());

		toggleToolbar();
		BookDbManager.getInstance(getApplicationContext())
				.getHelper(getApplicationContext())
				.addMark(bookMark);
		AppUtils.showToast(this,"添加书签成功",1000);
		
		if (markAnim == null) {
			createMarkAnimators();
		} 
		markAnim.start();// 执行动画
	}
	
	
	public  void Addspeak(
			View view) {
	}

	/**
	 * Flips bold text and switches the button drawable to match. It applies the flag to the
	 * current pageView and saves it, then redraws without reloading the book.
	 */
	public  void ChulinearOnclick(
			View view) {
		if (boldEnabled == true) {
			boldEnabled = false;
			boldText.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.shape_corner_360));
		} else {
			boldEnabled = true;
			boldText.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.shape_corner_360_f));
		}
		pageView.setBoldText(boldEnabled);
		new ReaderPrefs().setBold(this, boldEnabled);
		refreshPage();
	}

	/**
	 * Leaves search-result navigation: clears the highlighted match, hides the key progress bar
	 * and redraws.
	 */
	public  void ExitKeySearch(View view) {
		mKeySearch = false;
		pageView.clearSelection();
		((LinearLayout) findViewById(R.id.keyprogress))
				.setVisibility(View.GONE);
		refreshPage();
	}

	/**
	 * Toggles the script converter and its label. It applies the setting to the current pageView
	 * and saves it, then reloadBook builds a fresh NovelPage2 and refreshPage redraws.
	 */
	public  void FanlinearOnclick(
			View view) {
		if (traditionalChinese == true) {
			traditionalChinese = false;
			traditionalText.setText("繁");
		} else {
			traditionalChinese = true;
			traditionalText.setText("简");
		}
		pageView.setUseConverter(traditionalChinese);
		new ReaderPrefs().setJc(this, traditionalChinese);
		reloadBook();
		refreshPage();
	}

	public  void FontAdd(View view) {
		changeFontSize(true);
	}

	public  void FontDimin(View view) {
		changeFontSize(false);
	}

	/**
	 * Switches between the system level and the reader's own brightness. Turning system mode on
	 * makes setBrightness overwrite brightness with the value it reads back. The saved level is
	 * put back right after, so the next toggle can reapply it.
	 */
	public  void ForSystemlinearOnclick(
			View view) {
		if (systemBrightness == true) {
			systemBrightness = false;
			systemLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
			setBrightness(this, brightness);
			brightnessSeekBar.setEnabled(true);
		} else {
			systemBrightness = true;
			systemLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
			int temp = brightness;
			setBrightness(this, originalBrightness);
			brightness = temp;
			brightnessSeekBar.setEnabled(false);
			
		}
		  new ReaderPrefs().setLightForSetting(this, systemBrightness);
	}

	public  void Infosetting(View view) {}

	/**
	 * Handles the search bar buttons. imageView1 moves to the previous match and imageView2 to the
	 * next. Any other view reopens SearchKeyActivity with the current chapter, raw results, match
	 * index and key. Nothing happens until search results exist.
	 */
	public  void KeyUpdate(View view) {
		if (searchResults != null) {
			boolean previous = view.getId() == R.id.imageView1;
			if (previous) {
				turnChapter(false);
			} else if (view.getId() == R.id.imageView2) {
				turnChapter(true);
			} else {
				Intent intent = new Intent(this, SearchKeyActivity.class);
				intent.putExtra("id", book.getChapterIndex());
				intent.putExtra("data", mData);
				intent.putExtra("index", currentIndex);
				intent.putExtra("key", mKey);
				startActivityForResult(intent,
						ReadModeConstants.RESULT_SEARCH);
			}
		}
	}

	/**
	 * Passes null so nightmode skips its toolbar-hiding branch, then shows the label highlighted
	 * when night mode is now on.
	 */
	public  void LightlinearOnclick(
			View view) {
		nightmode(null);
		if (nightMode == false) {
			nightLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
		} else {
			nightLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
		}
	}

	/**
	 * Steps the manual brightness by 5, down for imageView2 and up otherwise, only while system
	 * brightness is off. The seek bar and ReaderPrefs get the stepped value first. setBrightness
	 * then clamps it to 5..255 and stores the read-back result in brightness.
	 */
	public  void LightoptinOnclick(
			View view) {
		if (systemBrightness == false) {
			if (view.getId() == R.id.imageView2) {
				brightness -= 5;
			} else {
				brightness += 5;
			}
			brightnessSeekBar.setProgress(brightness);
			new ReaderPrefs().setLightSum(this, brightness);
			setBrightness(this, brightness);
		}
	}

	/**
	 * Toggles the more popup, creating it on first use. It is anchored under mainLinTop with an X
	 * offset taken from the screen width minus the popup width.
	 */
	public  void MoreOnclick(View view) {
		if (morePopup == null)
			createMorePopup();
		if (morePopup.isShowing()) {
			morePopup.dismiss();
			return;
		}
		morePopup.showAsDropDown(mainLinTop,
				screenSize.x - morePopup.getWidth(), 0);
	}

	/**
	 * Applies one of three layout presets, each setting margin width, margin height and line
	 * spacing: default 15, 0, 16; jingpin 38, 20, 30; qingshuang 54, 45, 60. The values go to the
	 * fields and ReaderPrefs, and the book is reloaded and redrawn. The chosen icon is highlighted
	 * after resetStyleIcons clears all three, which relies on fontPopupView from the font popup.
	 */
	public  void PrefsInfo(View view) {
		switch (view.getId()) {
		case R.id.prefs_default:
			new ReaderPrefs().setPrefs(this, ReaderPrefs.PREFS_DEFAULT);
			marginWidth = 15;
			marginHeight = 0;
			lineSpacingValue = 16;
			new ReaderPrefs().setMarginWidth(getApplicationContext(),
					marginWidth);
			new ReaderPrefs().setMarginHeight(getApplicationContext(),
					marginHeight);
			new ReaderPrefs().setLineSpaceSize(getApplicationContext(),
					lineSpacingValue);

			reloadBook();
			refreshPage();
			resetStyleIcons();
			((ImageView) fontPopupView.findViewById(R.id.prefs_default))
					.setImageResource(R.drawable.read_style_default_f);
			break;
		case R.id.prefs_jingpin:
			new ReaderPrefs().setPrefs(this, ReaderPrefs.PREFS_JINGPIN);
			marginWidth = 38;
			marginHeight = 20;
			lineSpacingValue = 30;
			new ReaderPrefs().setMarginWidth(getApplicationContext(),
					marginWidth);
			new ReaderPrefs().setMarginHeight(getApplicationContext(),
					marginHeight);
			new ReaderPrefs().setLineSpaceSize(getApplicationContext(),
					lineSpacingValue);

			reloadBook();
			refreshPage();
			resetStyleIcons();
			((ImageView) fontPopupView.findViewById(R.id.prefs_jingpin))
					.setImageResource(R.drawable.read_style_jingpin_f);

			break;
		case R.id.prefs_qingshuang:
			new ReaderPrefs().setPrefs(this, ReaderPrefs.PREFS_QINGSHUANG);
			marginWidth = 54;
			marginHeight = 45;
			lineSpacingValue = 60;
			new ReaderPrefs().setMarginWidth(getApplicationContext(),
					marginWidth);
			new ReaderPrefs().setMarginHeight(getApplicationContext(),
					marginHeight);
			new ReaderPrefs().setLineSpaceSize(getApplicationContext(),
					lineSpacingValue);

			reloadBook();
			refreshPage();
			resetStyleIcons();
			((ImageView) fontPopupView.findViewById(R.id.prefs_qingshuang))
					.setImageResource(R.drawable.read_style_qingshuang_f);

		}

	}

	/**
	 * Moves to the previous or next directory entry within the chapter: predir goes back, any
	 * other view goes forward. It first calls loadPreviousChapter, then skips the rest when the
	 * indexed value for the chapter is 3. bookmarkId is filled from the current page start on
	 * first use. If getDirContent returns -1 for the new entry, the old id is restored and the
	 * page stays; otherwise the page jumps to the entry's offset and is redrawn.
	 */
	public  void ProgressChange_1(
			View view) {
		pageView.loadPreviousChapter();
		if (new ReaderPrefs().getIndexedValue(this, this.book.getChapterIndex()) != 3) {
			if (bookmarkId == -1) {
				bookmarkId = BookDbManager.getInstance(getApplicationContext()).getHelper(getApplicationContext()).countDirEntries(this.book.getChapterIndex(), pageView.getPageStart());
			}
			int DirBookMark = this.bookmarkId;
			BookDbManager.BookDbHelper helper = BookDbManager.getInstance(getApplicationContext()).getHelper(getApplicationContext());
			if (view.getId() == R.id.predir) {
				bookmarkId = bookmarkId - 1;
			} else {
				bookmarkId = bookmarkId + 1;
			}
			int dirStart = helper.getDirContent(this.book.getChapterIndex(), bookmarkId);
			if (dirStart == -1) {
				bookmarkId = DirBookMark;
				return;
			}
			pageView.setPageStart(dirStart);
			pageView.setPageEnd(dirStart);
			pageView.clearLines();
			refreshPage();
			progressSeekBar.setProgress(book.getChapterIndex());
			progressText.setText(pageView.getPageText());
		}
	}


	/**
	 * Opens FontSettingActivity with request code 135 and closes the font popup; onActivityResult
	 * reloads when the result code is 135.
	 */
	public  void SettingFont(View view) {
		Intent intent=new Intent(this,FontSettingActivity.class);
		startActivityForResult(intent, 135);
		fontPopup.dismiss();
	}

	/**
	 * Clears the auto-read flag; the sleeping worker sees this on its next wake and posts message
	 * 4 instead of turning a page.
	 */
	public  void StopAutoRead(
			View view) {
		autoReading = false;
		AppUtils.showToast(this, "取消自动阅读", 1000);
		autoReadPopup.dismiss();
	}

	

	public  void StopPeopleRead(
			View view) {
	}

	/**
	 * Plays the lightModeView slide: direction 0 shows it, anything else hides it. The animators
	 * are built on first use.
	 */
	void animateToolbar(int direction) {
		if (showAnim == null) {
			createLightAnimators();
		}

		if (direction == 0) {
			showAnim.start();
		} else {
			hideAnim.start();
		}
		
	}
	
	public  void ToolHide(View view) {
		toggleToolbar();
	}

	/**
	 * Shows the loading overlay tinted with the page's background and text colors. It is posted
	 * with runOnUiThread because ChapterLoader threads and the progress slider's fetch thread also
	 * call it.
	 */
	private void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar = (LinearLayout) findViewById(R.id.dialogui_ll_bg);
				mProgressBar.setVisibility(View.VISIBLE);
				ProgressBar bar = (ProgressBar) findViewById(R.id.pb_bg);
				TextView msg = (TextView) findViewById(R.id.dialogui_tv_msg);
				mProgressBar.setBackgroundColor(pageView.getBgColor());
				msg.setTextColor(pageView.getTextColor());
				bar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.dialogui_rotate_mum_light));
			}
		});
	}

	/**
	 * Hides the overlay if showLoading has ever found it. nextPage and prevPage call this on every
	 * turn, so an overlay left up is cleared by the next page turn.
	 */
	private void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Toggles the window's full-screen flag and fullScreenMode. It then reloads so reloadBook
	 * recomputes pageHeight for the new mode, redraws and saves the choice.
	 */
	public void full(View view) {
		if (fullScreenMode == 0) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullScreenMode = 1;
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullScreenMode = 0;
		}
		reloadBook();
		refreshPage();
		new ReaderPrefs().setFullMode(this, fullScreenMode);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean backSet = resultCode == ReadModeConstants.RESULT_BACK;
		boolean startread = resultCode == ReadModeConstants.RESULT_SEARCH;
		boolean delmark = resultCode == ReadModeConstants.RESULT_FULL;

		// MarkActivity returned a chapter: book is rebuilt for it from BookCache and reopened. The
		// page then jumps to the scolly offset, which defaults to the current page start, and no
		// further handling runs.
		if (requestCode == 338 && RESULT_OK == resultCode) {
			int jumpChapter = data.getIntExtra("chapter", 0);
			book = BookCache.getInstance().buildPBook(book.getBookName(), book.getBookId(), jumpChapter);
			bookFile = new File(book.getFilePath());
			BookCache.getInstance().saveChapterIndex(book.getBookId(), jumpChapter);
			reloadBook();
			// The same three calls, start and end set to one offset and then clearLines, are used
			// at every jump in this class before redrawing.
			int dataAll = data.getIntExtra("scolly", pageView.getPageStart());
			pageView.setPageStart(dataAll);
			pageView.setPageEnd(dataAll);
			pageView.clearLines();
			refreshPage();
			return;
		}

		// Any of the three result codes jumps to the returned offset. When a data string is also
		// present, it is the JSON list of search matches: Gson parses it and search navigation
		// starts at currentkeyindex.
		if (startread | backSet | delmark) {
			if (data != null) {
				pageView.handlesHidden = true;
				int dataAll = data.getIntExtra("scolly", pageView.getPageStart());
				pageView.setPageStart(dataAll);
				pageView.setPageEnd(dataAll);
				pageView.clearLines();
				refreshPage();
				if (data.getStringExtra("data") != null) {
					Gson g = new Gson();
					mData = data.getStringExtra("data");
					mKey = data.getStringExtra("key");
					searchResults = g.fromJson(mData, ChapterList.class).getChapters();
					currentIndex = data.getIntExtra("currentkeyindex", 0);
					mKeySearch = true;
					((LinearLayout) findViewById(R.id.keyprogress)).setVisibility(View.VISIBLE);
				}
			}
		}

		// 333 comes from SettingActivity. After applying the returned settings, the reader always
		// restarts in the Activity matching "mode": mode 3 reopens this class and every other mode
		// opens Read2Activity, the app's reader for the remaining page-turn modes, both under the
		// "pbook" key they read.
		if (requestCode == 333) {
			// SettingActivity may return without data; then nothing here is applied and the reader
			// stays open.
			if (data == null) {
				return;
			}
			int readModeTemp = data.getIntExtra("mode", -1);
			long newPmcSum = data.getLongExtra("pmcsum", pmcSum);
			volumeKeyPaging = data.getBooleanExtra("ylfy", volumeKeyPaging);
			twoPageMode = data.getBooleanExtra("twochange", twoPageMode);
			flipMode = data.getIntExtra("fanyemode", flipMode);
			// Only a changed timeout is written to the system setting.
			if (newPmcSum != pmcSum) {
				pmcSum = newPmcSum;
		    	setScreenOffTimeout(pmcSum);
		    }
			boolean bfbCHange = data.getBooleanExtra("bfbchange", false);
			if (bfbCHange) {
				pageView.setShowProgressText(true);
			} else {
				pageView.setShowProgressText(false);
			}
			refreshPage();
			Intent intent;
			String ym;
			if (readModeTemp == 2) {
				intent = new Intent(this, Read2Activity.class);
				ym = "pbook";
			} else if (readModeTemp == 1) {
				intent = new Intent(this, Read2Activity.class);
				ym = "pbook";
			} else if (readModeTemp == 3) {
				intent = new Intent(this, Read1Activity.class);
				ym = "pbook";
			} else {
				intent = new Intent(this, Read2Activity.class);
				ym = "pbook";
			}
			startActivity(intent.putExtra(ym, book));
			finish();
		}

		// Keyed on the result code rather than the request code, so any result of 135 triggers the
		// reload.
		if (resultCode == 135) {
			reloadBook();
			refreshPage();

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		pageWidth = AppUtils.getScreenWidth(this);
		pageHeight = AppUtils.getScreenHeight(this);
		if (fullScreenMode == 0) {

			pageHeight = AppUtils.getScreenHeight(this)
					- ReadModeConstants.pageCount;
		}
		reloadBook();
		pageBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		pageCanvas = new Canvas(pageBitmap);
		refreshPage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogUIUtils.setContext(this);
		chapterSource = new ChapterContentSourceImpl();
		
		mainIntent = getIntent();
		// The book arrives as a Serializable PBook under the pbook key, the same key
		// onActivityResult uses when it restarts a reader.
		book = (PBook) mainIntent.getSerializableExtra("pbook");
		
		// A battery level of 0, whether missing or real, falls back to ReadModeConstants.readScale
		// until the battery receiver reports one.
		batteryLevel = mainIntent.getFloatExtra("batterylevel", batteryLevel);
		isSerial=mainIntent.getBooleanExtra("isSerial", false);
		BookCache.getInstance().saveChapterIndex(book.getBookId(), book.getChapterIndex());
		if (batteryLevel == 0) {
			batteryLevel = ReadModeConstants.readScale;
		}
		// Only mode 0 changes the window flags here.
		fullScreenMode = new ReaderPrefs().getFullMode(this);
		if (fullScreenMode == 0) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		fontColor = new ReaderPrefs().getFontColor(this);
		orientation = new ReaderPrefs().getScreen(this);
		lineSpacingValue = new ReaderPrefs().getLineSpaceSize(this.getApplicationContext());

		// A stored 0 requests landscape; any other value leaves the orientation untouched.
		if (orientation == 0)
			setRequestedOrientation(0);
		
		brightness = new ReaderPrefs().getLightSum(this);
		systemBrightness = new ReaderPrefs().isLightForSetting(this);

		// A missing setting yields -4, which matches neither brightness mode, so brightnessMode
		// stays false.
		int autoVal = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, -4);
		if (autoVal == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			brightnessMode = true;
		}
		originalBrightness = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);
		// -1 means no saved reader brightness, so the current system value is adopted. Otherwise
		// the saved level is applied unless the user chose system brightness.
		if (brightness == -1) {
			brightness = originalBrightness;
		}else{
			if (!systemBrightness) {
				setBrightness(this, brightness);
			}
			
		}
		
		// The layout is set only after brightness handling; every findViewById below depends on
		// it.
		setContentView(R.layout.read1_layout);

		backgroundImage = (ImageView) findViewById(R.id.bkimg);
		mainLinTop = (LinearLayout) findViewById(R.id.toptop);
		maskLin = (LinearLayout) findViewById(R.id.touchdiv2);

		if (book == null) {
			AppUtils.showToast(this, "文件错误", 1000);
			finish();
		}
		bookFile = new File(book.getFilePath());
		toolbar = (LinearLayout) findViewById(R.id.toolmain);
		touchArea = (LinearLayout) findViewById(R.id.touchdiv);

		// A charset of "-1" marks an undetected encoding. AppUtils.getFileCharset guesses it from
		// the file, and the guess is saved with the chapter index and copied into book so later
		// reloads reuse it.
		if (book.getCharset().equals("-1")) {
			String guess = AppUtils.getFileCharset(bookFile);
			charset = guess;
			BookDbManager.getInstance(getApplicationContext()).getHelper(
					getApplicationContext()).updateCodeing(book.getChapterIndex(), guess);
			book.setCharset(charset);
		} else {
			charset = book.getCharset();
		}

		fullParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		touchLayoutParams = (FrameLayout.LayoutParams) touchArea
				.getLayoutParams();

		// Same page height rule as reloadBook; the bitmap is allocated only after pageWidth and
		// pageHeight are known.
		pageWidth = AppUtils.getScreenWidth(this);
		pageHeight = AppUtils.getScreenHeight(this);
		if (fullScreenMode == 0) {

			pageHeight -= ReadModeConstants.pageCount;
		}

		pageBitmap = Bitmap.createBitmap(pageWidth, pageHeight,
				Bitmap.Config.ARGB_8888);
		pageCanvas = new Canvas(pageBitmap);

		// First NovelPage2; each reloadBook later replaces it.
		pageView = new NovelPage2(this, this, backgroundImage, pageWidth,
				pageHeight);
		readBackColor = new ReaderPrefs().getReadBackColor(this);
		nightMode = new ReaderPrefs().isNightMode(this.getApplicationContext());
		keepScreenOn = new ReaderPrefs().hasLine(this);
		boldEnabled = new ReaderPrefs().isBold(this);
		if (keepScreenOn == true) {
			pageView.setTouchLocked(true);
		}
		pageView.setBoldText(new ReaderPrefs().isBold(this));
		pendingFontSize = new ReaderPrefs().getFontSize(this.getApplicationContext());
		pageView.setProgress(batteryLevel);

		// Opens the chapter and paints the first page into pageBitmap before the bitmap is shown.
		pageView.open(book.getBookId(),book.getBookName(), book.getChapterIndex(), bookFile, charset);
		pageView.drawPage(pageCanvas);
		backgroundImage.setImageBitmap(pageBitmap);

		// Gesture handling on the page image. ACTION_DOWN arms a 1.5 s long-press that starts text
		// selection, and ACTION_MOVE beyond 30 px marks a swipe and cancels the long-press.
		// ACTION_UP extends a selection, sends a tap to the ad page, turns a page by tap zone, or
		// turns by swipe direction. With twoPageMode, a second finger that arrives during a
		// pending long-press starts a pinch, and move events then change the font size.
		touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Updated on every event, so the long-press runnable selects at the latest finger
				// position rather than the down position.
				touchDownX = event.getX();
				touchDownY = event.getY();

				int actionCode = event.getAction();

				// Masking strips the pointer index, so pointer-down and pointer-up events from the
				// second finger match their cases.
				switch (actionCode & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					Logger.logWarning("=======", "down");
					touchStartX = event.getX();
					touchStartY = event.getY();

					if (selectMode == false) {
						longPressing = true;
						if (longPressRunnable == null){
							initLongPress();
						}
							
						// Posts a fresh long-press check on each press; pendingLongPress lets only
						// the newest one act.
						backgroundImage.postDelayed(longPressRunnable, 1500L);
						pendingLongPress++;
						pageView.setProgress(batteryLevel);
						return true;
					}

					// In selection mode a press does not arm the long-press; it hands the point to
					// pageView.updateTouchSide.
					pageView.updateTouchSide(event.getX(), event.getY());
					return true;
				case MotionEvent.ACTION_UP:
					Logger.logWarning("=======", "up");
					longPressing = false;
					// A release that ends a pinch skips all paging and only clears pinching.
					if (!pinching) {
						if (selectMode) {
							pageView.selectAt(event.getX(), event.getY(), 2);
							clearPage(0);
							pageView.drawPage(pageCanvas);
							backgroundImage.setImageBitmap(pageBitmap);
							return true;
						}
						// A release with no swipe is a tap. On an ad page it goes to onAdClick and
						// nothing else happens; otherwise handleTapZone turns a page by position.
						if (swiping == false) {
							if (adPageShown) {
								Logger.logWarning("bigreader------",
										"down " + rawDownX + " " + rawDownY);
								pageView.onAdClick();
								return true;
							}else if (prevAdPage) {
								Logger.logWarning("bigreader------",
										"down " + rawDownX + " " + rawDownY);
								pageView.onAdClick();
								return true;
							}
							handleTapZone(event);

						} else {
							// Swipe direction comes from the release X against the down X: moving
							// right or not at all goes back, moving left goes forward.
							if (event.getX() >= touchStartX) {
								Logger.logWarning("=======", "pre");
								prevPage();
							} else {
								Logger.logWarning("=======", "next");
								nextPage();
							}
						}

						// nextPage, prevPage and handleTapZone only draw into pageBitmap, so the
						// bitmap is set on the image here to show the result.
						backgroundImage.setImageBitmap(pageBitmap);
						swiping = false;
					}
					pinching = false;
					return true;
				case MotionEvent.ACTION_MOVE:

					Logger.logWarning("=======", "moving");
					if (!pinching) {
						if (selectMode == false) {
							// The 30 px threshold on either axis keeps small finger jitter from
							// cancelling a long-press.
							if (Math.abs(touchStartX - event.getX()) > 30
									|| Math.abs(touchStartY - event.getY()) > 30) {
								longPressing = false;
								swiping = true;
							}
						}
						return true;
					}
					// Pinch step: a span larger than last time enlarges the font and a smaller one
					// shrinks it, by 2 per move event. For example, lastSpan 200 and a current
					// span of 230 give 200 - 230 < 0, so the font grows. break then falls out of
					// the switch to record 230 as the new lastSpan.
					if (pointerCount >= 2) {
						if ((lastSpan - spanDistance(event)) < 0) {
							changeFontSize(true);
						} else {
							changeFontSize(false);
						}
						break;
					}
					return true;

				case MotionEvent.ACTION_POINTER_DOWN:

					// A second finger counts only in twoPageMode. It starts a pinch only if the
					// first press was still a pending long-press, meaning it had not moved 30 px,
					// and it cancels that long-press either way.
					if (twoPageMode) {
						pointerCount += 1;
						if (longPressing) {
							pinching = true;
						}
						longPressing = false;
						break;
					}
					return true;

				case MotionEvent.ACTION_POINTER_UP:
					pointerCount -= 1;
					return true;
				default:
					return true;
				}
				// 双指缩放时记录两指间距
				lastSpan = spanDistance(event);

				return true;

			}
		};

		backgroundImage.setOnTouchListener(touchListener);
		setupToolGrid();
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);

		pageView.setStartListener(new NovelPage2.StartListener() {

			@Override
			public void onStart() {

			}

		});
		// The end callback posts message 0, which the handler treats as a no-op, and clears the
		// voice and auto reading flags, so the auto-read worker stops at its next wake.
		pageView.setEndListener(new NovelPage2.EndListener() {
			@Override
			public void onEnd() {
				uiHandler.sendEmptyMessage(0);
				if (ttsReading) {
					ttsReading = false;
				}
				if (autoReading) {
					autoReading = false;
				}
				
			}
		});
		// When the page view crosses a chapter boundary, the overlay is shown and a ChapterLoader
		// fetches the neighbouring chapter unless BookCache reports the whole book cached. In that
		// case no loader starts and the overlay stays until the next nextPage or prevPage hides
		// it. Going forward passes true so the new chapter opens at its start; going back passes
		// the view's flag, and false opens the chapter at its last page.
		pageView.setChapterListener(new NovelPage2.ChapterListener() {

			@Override
			public void onNextChapter() {
				
				String bid = book.getBookId();
				showLoading();
				if (!BookCache.getInstance().isBookFullyCached(bid)) {
					new ChapterLoader(bid, book.getChapterIndex() + 1, true).start();
				}
			}

			@Override
			public void onPreChapter(boolean flag) {
				String bid = book.getBookId();
				showLoading();
				if (!BookCache.getInstance().isBookFullyCached(bid)) {
					new ChapterLoader(bid, book.getChapterIndex() - 1, flag).start();
				}
			}

		});
		
		// Created on the main thread, so messages from the auto-read worker run on the UI thread;
		// it must exist before the first end callback or auto-read tick. Codes: 1 and 347 restore
		// touchArea's layout, 3 and 346 turn a page, 4 announces the end of auto reading, and 345
		// and 347 redraw.
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 0:
					
					break;
				case 1:

					touchArea.setLayoutParams(touchLayoutParams);

					break;
				case 3:
					nextPage();
					backgroundImage.setImageBitmap(pageBitmap);
					break;
				case 4:
					AppUtils.showToast(Read1Activity.this,"结束自动阅读", 1000);
					break;
				case 345:
					refreshPage();
					break;
				case 346:
					autoNextPage();
					break;
				case 347:
					refreshPage();
					AppUtils.showToast(Read1Activity.this,"人声阅读完成",1000);
					touchArea.setLayoutParams(touchLayoutParams);
					break;
				default:
					break;
				}
			}

		};
		
		// Keeps batteryLevel as a fraction of full: a level of 45 on a scale of 100 gives 0.45.
		// The battery intent is sticky, so registering delivers the current state at once.
		// pageView receives the value on each press and on each reload.
		batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int rawLevel = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                batteryLevel = (float) rawLevel / scale;
            }
        };
        registerReceiver(batteryReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        // The system timeout is saved before setScreenOffTimeout replaces it, so onPause and
        // onDestroy can put it back. ReaderPrefs.pmCloseDefaultMillis is used when the setting is
        // missing.
        this.savedScreenOffTimeout = android.provider.Settings.System.getLong(getContentResolver(), "screen_off_timeout", ReaderPrefs.pmCloseDefaultMillis);
        this.pmcSum = new ReaderPrefs().getPmCloseTime(this);

        setScreenOffTimeout(pmcSum);
        volumeKeyPaging = new ReaderPrefs().isYlfy(this);
        flipMode = new ReaderPrefs().getFanMode(this);
        twoPageMode = new ReaderPrefs().isTwoChange(this);
		subscribeEvents();// 订阅
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageBitmap.recycle();
		setBrightness(this, originalBrightness);
		if (batteryReceiver != null){
			unregisterReceiver(batteryReceiver);
		}
        setScreenOffTimeout(savedScreenOffTimeout);
        BookCache.getInstance().saveLastRead(book.getBookId(), System.currentTimeMillis());

		Intent mm = new Intent(this, DeleteRecordServer.class);
		mm.putExtra("currentpath", book.getFilePath());
		startService(mm);
		 RxBus.getDefault().post(new ShelfEvent());
		SystemUtils.disposeSubscription(cacheSubscription);
		SystemUtils.disposeSubscription(adSubscription);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 避免在选择文字时显示撑头栏
			if (selectMode) {
				return false;
			}
			toggleToolbar();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			
			if (volumeKeyPaging & !ttsReading & !autoReading) {
				
				nextPage();
				
				backgroundImage.setImageBitmap(pageBitmap);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (volumeKeyPaging & !ttsReading & !autoReading) {
				
				prevPage();
				backgroundImage.setImageBitmap(pageBitmap);
				return true;
			}
		}  else if (keyCode == KeyEvent.KEYCODE_BACK) {
		    
		    ((LinearLayout) findViewById(R.id.touchdiv2)).setVisibility(View.GONE);
        	if (mKeySearch == true) {
                	mKeySearch = false;
                    pageView.clearSelection();
                    ((LinearLayout) findViewById(R.id.keyprogress)).setVisibility(View.GONE);
                    refreshPage();
                    return true;
                }
        	if (selectMode) {
                selectMode = false;
                touchArea.setVisibility(View.VISIBLE);
                pageView.clearSelection();
                refreshPage();
                selectPopup.dismiss();
                return true;
            }
            if (autoReading) {
                autoReading = false;
                AppUtils.showToast(this, "取消自动阅读", 1000);
                return true;
            }
            if (morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
                return true;
            }
            if (markPopup != null && markPopup.isShowing()) {
                markPopup.dismiss();
                return true;
            }
            
            
            if (ttsReading) {
                ttsReading = false;
                AppUtils.showToast(this, "取消语音阅读", 1000);
                pageView.currentIndex = 0;
                pageView.clearSelection();
                refreshPage();
                touchArea.setLayoutParams(touchLayoutParams);
                return true;
            }
            // Closing the toolbar mirrors toggleToolbar: it hides the bar and mask, flips
            // toolsVisible and slides lightModeView out.
            if (toolsVisible) {
            	toolbar.setVisibility(View.GONE);
            	toolsVisible = !toolsVisible;
                LinearLayout mm = (LinearLayout) findViewById(R.id.touchdiv2);
            	mm.setVisibility(View.GONE);
            	animateToolbar(1);
                return true;
            }
            if (bgColorPopup != null && bgColorPopup.isShowing()) {
                bgColorPopup.dismiss();
                return true;
            }
            if (fontPopup != null && fontPopup.isShowing()) {
                fontPopup.dismiss();
                return true;
            }
            if (fontSpacingPopup != null && fontSpacingPopup.isShowing()) {
                fontSpacingPopup.dismiss();
                return true;
            }
            if (lightPopup != null && lightPopup.isShowing()) {
                lightPopup.dismiss();
                return true;
            }
            if (progressPopup != null && progressPopup.isShowing()) {
                progressPopup.dismiss();
                return true;
            }
            if (dialogPopup != null && dialogPopup.isShowing()) {
                dialogPopup.dismiss();
                return true;
            }
            
            
		    finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (volumeKeyPaging) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setScreenOffTimeout(savedScreenOffTimeout);
		BookDbManager.getInstance(this).getHelper(this)
				.updateProgress(book.getChapterIndex(), pageView.getPageInfo(), pageView.getPageStart());
		 BookDbManager.getInstance(this) .getHelper(this).updateReadTime(book.getChapterIndex());
	        if (pageView.isFileEnd()) {
	            BookDbManager.getInstance(this).getHelper(this).updateHistoryFolder(book.getChapterIndex());
	        }
	}

	 @Override
	    protected void onResume() {
	        super.onResume();
	        setScreenOffTimeout(pmcSum);
	    }
	


	/**
	 * Each tick runs on a new thread. It sleeps for AUTO_READ_INTERVAL and exits if a newer start
	 * changed autoReadGeneration. Otherwise it posts message 3 to turn a page and schedules the
	 * next tick by calling itself, or posts message 4 once auto reading has been turned off. An
	 * InterruptedException ends the chain.
	 */
	void startAutoRead() {
		final int generation = autoReadGeneration;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(ReadModeConstants.AUTO_READ_INTERVAL);
					if (generation != autoReadGeneration) {
						return;
					}
					if (autoReading) {
						uiHandler.sendEmptyMessage(3);
						startAutoRead();
					} else {
						autoReading = false;
						uiHandler.sendEmptyMessage(4);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds the delayed long-press action. It acts only when it is the last pending copy and the
	 * finger is still down. It then enters selection mode, hides touchArea so touches reach the
	 * page image, and shows the selection popup. It starts a selection at the latest touch point
	 * and redraws into a newly allocated bitmap of the same size.
	 */
	void initLongPress() {
		longPressRunnable = new Runnable() {
		    @Override
			public void run() {
		        pendingLongPress--;
		        if ((pendingLongPress > 0) || (!longPressing))
					return;
				selectMode = true;
				touchArea.setVisibility(View.GONE);
				if (selectPopup == null) {
					createSelectPopup();
				}
				selectPopup.showAtLocation(backgroundImage, 0, 100, 100);
				pageView.selectAt(touchDownX, touchDownY, 1);
				
				pageBitmap = Bitmap.createBitmap(pageWidth, pageHeight,
						Bitmap.Config.ARGB_8888);
				pageCanvas = new Canvas(pageBitmap);
				
				pageView.drawPage(pageCanvas);
				backgroundImage.setImageBitmap(pageBitmap);
			
			}
		};
	}

	/**
	 * Builds the selection popup with three actions, each of which leaves selection mode, restores
	 * touchArea and closes the popup. textView1 copies the selected text, textView5 just cancels,
	 * and textView2 saves the selection as a note with the book file name appended.
	 */
	void createSelectPopup() {
		View view = getLayoutInflater().inflate(R.layout.selectpop, null);
		copyLabel = (TextView) view.findViewById(R.id.textView1);
		noteLabel = (TextView) view.findViewById(R.id.textView5);
		TextView txtNote = (TextView) view.findViewById(R.id.textView2);

		copyLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectMode = false;
				touchArea.setVisibility(View.VISIBLE);
				selectPopup.dismiss();
				String mlSentence = pageView.getSelectedText();
				pageView.clearSelection();
				refreshPage();
				AppUtils.showToast(Read1Activity.this,"已完成复制" ,
						1000);
				copyToClipboard(mlSentence);
			}
		});

		noteLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectMode = false;
				touchArea.setVisibility(View.VISIBLE);
				selectPopup.dismiss();
				 pageView.clearSelection();
				refreshPage();
			}
		});

		txtNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectMode = false;
				touchArea.setVisibility(View.VISIBLE);
				selectPopup.dismiss();
				String mSentence = pageView
						.getSelectedText();
				mSentence += "\n      --<<" + pageView.getBookFileName()
						+ ">>";
				addNote(mSentence);
				pageView.clearSelection();
				refreshPage();
				AppUtils.showToast(Read1Activity.this,"已添加笔记" ,
						1000);
			}
		});

		selectPopup = new PopupWindow(view, -2, -2);
		selectPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Advances a chapter and sets the progress text and slider from book's index plus one rather
	 * than reading the index back. It relies on progressText and progressSeekBar, which
	 * createProgressPopup creates.
	 */
	public  void nextChapter(View view) {
		pageView.nextChapter();
        progressText.setText(AppUtils.getPercent(book.getChapterIndex() + 1, pageView.getChapterCount()));
        progressSeekBar.setProgress(book.getChapterIndex() + 1);
	}

	/**
	 * Toggles night mode on the page view, redraws and saves the setting. A non-null view means
	 * the call came from a toolbar button, so the switch widget is synced and the toolbar is
	 * closed. Callers inside the light popup pass null to keep it open.
	 */
	public  void nightmode(View view) {
		if (nightMode) {
			pageView.setNightMode(false);
			refreshPage();
			nightMode = false;
			AppUtils.showToast(this, "退出夜间模式", 1000);
		} else {
			pageView.setNightMode(true);
			refreshPage();
			nightMode = true;
			AppUtils.showToast(this, "进入夜间模式", 1000);
		}
		new ReaderPrefs().setNightMode(this.getApplicationContext(), nightMode);
		if (view != null) {
			if (switchTool != null) {
				if (nightMode) {
					switchTool.setCurrentSelect(0);
				} else {
					switchTool.setCurrentSelect(1);
				}
			}
			toolbar.setVisibility(View.GONE);
			LinearLayout mm = (LinearLayout) findViewById(R.id.touchdiv2);
			mm.setVisibility(View.GONE);
			toolsVisible = false;
			animateToolbar(1);
		}
	}
	
	/**
	 * Wipes pageBitmap to transparent with a CLEAR transfer mode before a fresh draw. A non-zero
	 * argument first asks pageView to save its last lines; the ad-page paths pass 1, and a later
	 * turn away from an ad calls drawCachedPage.
	 */
	void clearPage(int hideFloating) {
		if (clearPaint == null) {
			clearPaint = new Paint();
		}
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		if (hideFloating != 0)
			pageView.saveLastLines();

		pageCanvas.drawPaint(clearPaint);
	}

	/**
	 * Rebuilds the page view with the current page size, night mode, listeners and battery level,
	 * then opens book's current chapter from bookFile with charset. Callers that need a particular
	 * position set the page start and end and clear lines afterwards, then call refreshPage to
	 * draw.
	 */
	void reloadBook() {
		// Recomputed so full-screen changes take effect; pageWidth is left as last set.
		pageHeight = fullScreenMode == 0 ? AppUtils.getScreenHeight(this)- ReadModeConstants.pageCount : AppUtils.getScreenHeight(this);
		// Built with the application context, unlike the first view in onCreate.
		pageView = new NovelPage2(this.getApplicationContext(),this, backgroundImage, pageWidth, pageHeight);
		if (this.nightMode == true) {
			pageView.setNightMode(true);
		}
		pageView.setStartListener(new NovelPage2.StartListener() {

			@Override
			public void onStart() {
			}

		});
		pageView.setChapterListener(new NovelPage2.ChapterListener() {

			@Override
			public void onNextChapter() {
				showLoading();
				String bid = book.getBookId();
				if (!BookCache.getInstance().isBookFullyCached(bid)) {
					new ChapterLoader(bid, book.getChapterIndex() + 1, true).start();
				}
			}

			@Override
			public void onPreChapter(boolean flag) {
				showLoading();
				String bid = book.getBookId();
				if (!BookCache.getInstance().isBookFullyCached(bid)) {
					new ChapterLoader(bid, book.getChapterIndex() - 1, flag).start();
				}
			}

		});
		// Unlike onCreate's end listener, this one posts no handler message; it only stops voice
		// and auto reading.
		pageView.setEndListener(new NovelPage2.EndListener() {
			@Override
			public void onEnd() {
				boolean hs = flipping;
				if (ttsReading) {
					ttsReading = false;
				}
				if (autoReading) {
					autoReading = false;
				}
			}
		});
		
		pageView.setProgress(batteryLevel);
		pageView.open(book.getBookId(),book.getBookName(), book.getChapterIndex(), bookFile, charset);
	}

	/**
	 * Background thread that loads one neighbouring chapter. It reads the table of contents from
	 * BookCache and gives up on an out-of-range index. It uses the cached chapter file when
	 * present and fetches it through ChapterContentSource otherwise. Then it swaps book and
	 * bookFile and reopens the page view. NovelPage2.loadingChapter is cleared on every path.
	 */
	private class ChapterLoader extends Thread {
		private String bookId;
		private int chapterIndex;
		private boolean autoRead;
		private ChapterContentSource chapterSource;

		/**
		 * autoRead true opens the loaded chapter at its start; false calls stopPageTurn, so a
		 * backward move lands on the new chapter's last page.
		 */
		public ChapterLoader(String bookId, int chapterIndex, boolean autoRead) {
			this.bookId = bookId;
			this.chapterIndex = chapterIndex;
			this.autoRead = autoRead;
			this.chapterSource = new ChapterContentSourceImpl();
		}

		@Override
		public void run() {

			BookChapters chapters = BookCache.getInstance().loadChapters(bookId);
			// An index past either end, such as -1 when going back from the first chapter, only
			// hides the overlay and clears the loading flag.
			if (chapterIndex < 0 || chapterIndex >= chapters.getMixToc().getChapters().size()) {
				hideLoading();
                NovelPage2.loadingChapter = false;
				
				return;
			}
			final String bookName = book.getBookName();
			List<BookChapters.MixTocBean.ChaptersBean> chapters2 = chapters.getMixToc().getChapters();
			// 检查本地是否已缓存
			boolean cached = BookCache.getInstance().isChapterCached(bookId, chapterIndex);
			// book, bookFile and the ad flags are updated on this thread, but reloadBook and
			// drawing are posted to the UI thread. Both ad flags are reset because the new chapter
			// starts without an ad page.
			if (cached) {
				book = BookCache.getInstance().buildPBook(bookName, bookId, chapterIndex);
				bookFile = new File(book.getFilePath());
				prevAdPage = false;
				adPageShown = false;
				BookCache.getInstance().saveChapterIndex(bookId, chapterIndex);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NovelPage2.loadingChapter = false;
						reloadBook();
						if (!autoRead) {
							stopPageTurn();
						}
						refreshPage();
						hideLoading();
						
					}
				});
			} else {
				// The fetch takes the chapter title, chapter count and link from the table of
				// contents. On success, the same switch as the cached branch runs inside the
				// callback.
				chapterSource.fetchChapter(bookName, bookId, chapterIndex, chapters2.get(chapterIndex).getTitle(), chapters2.size(),chapters2.get(chapterIndex).getLink(), new Callback2() {
	                @Override
	                public void onSuccess(Object content) {
	                    book = BookCache.getInstance().buildPBook(bookName, bookId, chapterIndex);
	                    bookFile = new File(book.getFilePath());
	                    prevAdPage = false;
	                    adPageShown = false;
	                    BookCache.getInstance().saveChapterIndex(bookId, chapterIndex);
	                    NovelPage2.loadingChapter = false;
	                    reloadBook();
	                    if(!autoRead){
	                        stopPageTurn();
	                    }
	                    refreshPage();
	                    hideLoading();
	                    
	                }

	                @Override
	                public void onError(String error) {
	                    // On failure the book stays on the current chapter; only the loading flag
	                    // and overlay are reset.
	                    NovelPage2.loadingChapter = false;
	                    hideLoading();
	                }
	            });
			}
		}

	}

	/**
	 * Distance between the first two pointers by Pythagoras: pointers at (0,0) and (30,40) give
	 * 50. With only one pointer, getX(1) throws IllegalArgumentException and 0 is returned.
	 */
	private float spanDistance(MotionEvent event) {
		float result;
		try {
			float firstPointX = event.getX(0);
			float firstPointY = event.getY(0);
			float secondPointX = event.getX(1);
			float secondPointY = event.getY(1);

			float offX = firstPointX - secondPointX;
			float offY = firstPointY - secondPointY;
			result = (float) Math.sqrt(offX * offX + offY * offY);
		} catch (IllegalArgumentException caught) {
			caught.printStackTrace();
			result = 0;
		}
		return result;
	}
	
	/**
	 * Starts a full-book download unless BookCache says the book is already downloaded or a
	 * CacheEvent showed a download in progress.
	 */
	public  void addCache(View view) {
        if (BookCache.getInstance().isBookDownloaded(book.getBookId())) {
            DialogUIUtils.showToast("您已缓存该书");
        } else if (caching) {
            DialogUIUtils.showToast("该书正在缓存中...");
        } else {
            DialogUIUtils.showToast("开始缓存");
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("bookId", book.getBookId());
            intent.putExtra("bookName", book.getBookName());
            intent.putExtra("isGg", !isSerial);
            startService(intent);
        }
    }
	
	/**
	 * Saves a note like AddMask's bookmark, but with the given text, the page's position key and
	 * no book id.
	 */
	public  void addNote(String text) {
		dbf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		BookMark mark = new BookMark();
		mark.setId(book.getChapterIndex());
		mark.setTimes(dbf.format(new Date()));
		mark.setScroll(pageView.getPageStart());
		mark.setMarks(text);
		mark.setProgress(pageView.getPageInfo());
		mark.setQuindex(pageView.getPositionKey());
		BookDbManager.getInstance(getApplicationContext()).getHelper(getApplicationContext()).addNote(mark);
	}
	
	/**
	 * Moves to the next or previous search match, staying put at either end: with 3 matches and
	 * currentIndex 2, forward keeps 2. The match's title, page count and offsets go to selectRange
	 * for highlighting. The page then jumps to the match's id as the text offset and redraws.
	 */
	void turnChapter(boolean forward) {
		if (forward) {
			if (currentIndex < searchResults.size() - 1) {
				currentIndex = currentIndex + 1;
			}
		} else {
			if (currentIndex > 0) {
				currentIndex = currentIndex - 1;
			}
		}
		pageView.selectRange(searchResults.get(currentIndex).getTitle(),
				searchResults.get(currentIndex).getPageCount(),
				searchResults.get(currentIndex).getStartOffset(),
				searchResults.get(currentIndex).getEndOffset());
		pageView.handlesHidden = true;
		int start = searchResults.get(currentIndex).getId();
		pageView.setPageStart(start);
		pageView.setPageEnd(start);
		pageView.clearLines();
		refreshPage();
	}

	/**
	 * The standard redraw: clear the bitmap, draw the current page into it and hand it to the
	 * image.
	 */
	void refreshPage() {
		clearPage(0);
		pageView.drawPage(pageCanvas);
		backgroundImage.setImageBitmap(pageBitmap);
	}

	/**
	 * Used by ChapterLoader when a chapter is entered backwards.
	 */
	private void stopPageTurn() {
        pageView.loadLastPage();
    }

	/**
	 * Does one action per call, in priority order. It dismisses the first open popup it finds;
	 * otherwise, during auto reading, it toggles the auto-read control popup. Failing both, it
	 * toggles the toolbar, mask and slide animation, or during voice reading toggles markPopup
	 * instead.
	 */
	void toggleToolbar() {
		if (bgColorPopup != null && bgColorPopup.isShowing()) {
			bgColorPopup.dismiss();
		} else if (dialogPopup != null && dialogPopup.isShowing()) {
			dialogPopup.dismiss();
		} else if (fontSpacingPopup != null && fontSpacingPopup.isShowing()) {
			fontSpacingPopup.dismiss();
		} else if (fontPopup != null && fontPopup.isShowing()) {
			fontPopup.dismiss();
		} else if (lightPopup != null && lightPopup.isShowing()) {
			lightPopup.dismiss();
		} else if (morePopup != null && morePopup.isShowing()) {
			morePopup.dismiss();
		} else if (progressPopup != null && progressPopup.isShowing()) {
			progressPopup.dismiss();
		} else if (markPopup != null && markPopup.isShowing()) {
			markPopup.dismiss();
		} else if (readModePopup != null && readModePopup.isShowing()) {
			readModePopup.dismiss();
		} else if (autoReading) {
			if (!autoReadPopup.isShowing()) {
				autoReadPopup.showAtLocation(backgroundImage, Gravity.BOTTOM, 0,
						0);
			} else {
				autoReadPopup.dismiss();
			}
		} else {
			if (!ttsReading) {
				if (toolsVisible) {
					toolbar.setVisibility(View.GONE);
					LinearLayout mm = (LinearLayout) findViewById(R.id.touchdiv2);
					mm.setVisibility(View.GONE);
					animateToolbar(1);
				} else {
					toolbar.setVisibility(View.VISIBLE);
					LinearLayout mm = (LinearLayout) findViewById(R.id.touchdiv2);
					mm.setVisibility(View.VISIBLE);
					animateToolbar(0);
				}
				toolsVisible = !toolsVisible;
			} else {
				if (!markPopup.isShowing()){
					markPopup.showAtLocation(backgroundImage, Gravity.BOTTOM, 0,
							0);
				}else{
					markPopup.dismiss();
				}
			}

		}
	}

	/**
	 * Clamps to 5..255, writes the system SCREEN_BRIGHTNESS and reads it back. The window
	 * brightness becomes that value over 255, so 128 gives about 0.50. If the read-back is -1, the
	 * window keeps its setting and brightness becomes -1.
	 */
	public void setBrightness(Activity activity, int brightness) {
		if (brightness <= 5) {
			brightness = 5;
		}
		if (brightness > 255) {
			brightness = 255;
		}
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, brightness);
		int value = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		float f = value / 255.0f;
		if (f > 0 && f <= 1.0) {
			lp.screenBrightness = f;
		}
		getWindow().setAttributes(lp);
		this.brightness = value;
	}

	/**
	 * Picks the direction from the tap position with integer halves. In mode 0 on an 1800 px page,
	 * y up to 900 goes back and 901 onwards goes forward; other modes split on x the same way.
	 * Drawing goes into pageBitmap only.
	 */
	void handleTapZone(MotionEvent event) {
		Logger.logError("bigreader------", "Height:"+pageHeight+" Width:"+pageWidth);
		
		Logger.logError("bigreader------", "Read1 Fanye X:"+event.getX()+" Y:"+event.getY());
		if (flipMode == 0) {
			Logger.logError("bigreader------", "Read1 fanyemode=0");
			if (event.getY() <=  pageHeight / 2)
				prevPage();
			else
				nextPage();
		} else{
			if (event.getX() <= pageWidth / 2)
				prevPage();
			else
				nextPage();
		}
	
	}

   /**
    * Copies the text with surrounding whitespace trimmed, using the text-only ClipboardManager
    * setter.
    */
   void copyToClipboard(String text) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(text.trim());
    }

   /**
    * true grows and false shrinks the font by 2, refusing when it is already above 105 or below
    * 10. The size is saved, the book reloaded and redrawn, and the font popup's label updated if
    * the popup exists.
    */
   public void changeFontSize(boolean state) {
       if (state) {
           if (pendingFontSize > 105) {
               return;
           }
           pendingFontSize += 2;
           new ReaderPrefs().setFontSize(this.getApplicationContext(), pendingFontSize);
       } else {
           if (pendingFontSize < 10) {
               return;
           }
           pendingFontSize -= 2;
           new ReaderPrefs().setFontSize(this.getApplicationContext(), pendingFontSize);
       }

       reloadBook();
       refreshPage();
       if (fontSumText != null)
       fontSumText.setText(pendingFontSize + "");

   }

	/**
	 * Listens on RxBus with delivery on the main thread. CacheEvents for other books are ignored.
	 * For this book, percent 1 means the download finished and anything else means it is running.
	 * Both subscriptions are disposed in onDestroy.
	 */
	private void subscribeEvents() {
        cacheSubscription = RxBus.getDefault().toObservable(CacheEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CacheEvent>() {
            @Override
            public void accept(@NonNull CacheEvent event) throws Exception {
                if (event.getBookId().equals(book.getBookId()) && event.getPercent() == 1) {
                    // 缓存完成
                    caching = false;
                } else if (event.getBookId().equals(book.getBookId())) {

                    caching = true;
                }
            }
        });
        adSubscription = RxBus.getDefault().toObservable(LoadAdEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LoadAdEvent>() {
            @Override
            public void accept(@NonNull LoadAdEvent event) throws Exception {
            }
        });
    }
  
  /**
   * Opens SearchKeyActivity for the current chapter with RESULT_SEARCH as the request code;
   * matches come back through onActivityResult.
   */
  public  void insearch(View view) {
	  toggleToolbar();
      startActivityForResult(new Intent(this, SearchKeyActivity.class).putExtra("id", book.getChapterIndex()), ReadModeConstants.RESULT_SEARCH);
  }

  /**
   * Forward turn, drawn into pageBitmap only, so callers set the bitmap on the image or call
   * refreshPage. Leaving a backward ad page restores the cached page. Otherwise the page view
   * decides whether an end-of-chapter ad or the next normal page comes next.
   */
  void nextPage() {
      hideLoading();
      if (prevAdPage) {
          clearPage(0);
          pageView.drawCachedPage(pageCanvas);
          prevAdPage = false;
          return;
      }
      if (pageView.shouldShowEndAd()) {
          adPageShown = true;
          showNextAdPage();
      } else {
          adPageShown = false;
          Logger.logError("bigreader------", "Read1 nextPage");
          clearPage(0);
          pageView.nextPage();
          pageView.drawPage(pageCanvas);
      }
  }

  /**
   * Sets adPageShown itself, as nextPage also does, then draws the ad over the cleared bitmap.
   */
  void showNextAdPage() {
      adPageShown = true;
      Logger.logError("bigreader------", "Read1 nextAdPage");
      clearPage(1);
      pageView.drawAdPage(pageCanvas);
  }

  void showPrevAdPage() {
      prevAdPage = true;
      Logger.logError("bigreader------", "Read1 lastAdPage");
      clearPage(1);
      pageView.drawAdPage(pageCanvas);
  }

  /**
   * Backward turn mirroring nextPage: leaving a forward ad page restores the cached page, and a
   * start ad is considered only after the first chapter.
   */
  void prevPage() {
      hideLoading();
      if (adPageShown) {
          clearPage(0);
          pageView.drawCachedPage(pageCanvas);
          adPageShown = false;
          return;
      }
      if ((book.getChapterIndex() > 0) && pageView.shouldShowStartAd()) {
          prevAdPage = true;
          showPrevAdPage();
      } else {
          prevAdPage = false;
          Logger.logError("bigreader------", "Read1 prePage");
          clearPage(0);
          pageView.prevPage();
          pageView.drawPage(pageCanvas);
      }
  }
  
  /**
   * flipping is true only during the turn; refreshPage then draws and shows the page.
   */
  void autoNextPage() {
      flipping = true;
      nextPage();
      flipping = false;
      refreshPage();
  }

	/**
	 * Linear search of the chosen list by parsed color value. A color not in the list, such as one
	 * set by setReadBackColorclick, maps to 0.
	 */
	private int colorIndexOf(int color, boolean font) {
		if (font) {
			for (int index = 0; index < fontColorList.size(); index++) {
				if (Color.parseColor(fontColorList.get(index)) == color) {
					return index;
				}
			}
		} else {
			for (int index = 0; index < bgColorList.size(); index++) {
				if (Color.parseColor(bgColorList.get(index)) == color) {
					return index;
				}
			}
		}
		return 0;
	}

	/**
	 * Fills the tool grid with eight entries whose positions are wired into the click switch
	 * below, so their order matters. Each click runs its action and then closes the toolbar. This
	 * method also captures the display size and installs touchArea's listener for taps and
	 * horizontal swipes.
	 */
	void setupToolGrid() {
		GridView grid = (GridView) findViewById(R.id.gridView1);
		gridItems = new ArrayList<>();
		HashMap<String, Object> dirItem = new HashMap<>();
		dirItem.put("image", R.drawable.ic_dir);
		dirItem.put("text", "目录书签");
		gridItems.add(dirItem);
		HashMap<String, Object> progressItem = new HashMap<>();
		progressItem.put("image", R.drawable.ic_progress);
		progressItem.put("text", "跳转进度");
		gridItems.add(progressItem);
		HashMap<String, Object> orientationItem = new HashMap<>();
		orientationItem.put("image", R.drawable.ic_changeview);
		orientationItem.put("text", orientation == 0 ? "竖屏" : "横屏");
		gridItems.add(orientationItem);
		HashMap<String, Object> autoReadItem = new HashMap<>();
		autoReadItem.put("image", R.drawable.ic_readmode);
		autoReadItem.put("text", "自动阅读");
		gridItems.add(autoReadItem);
		HashMap<String, Object> fontItem = new HashMap<>();
		fontItem.put("image", R.drawable.ic_fonsetting);
		fontItem.put("text", "字体设置");
		gridItems.add(fontItem);
		HashMap<String, Object> bgItem = new HashMap<>();
		bgItem.put("image", R.drawable.ic_mode);
		bgItem.put("text", "阅读背景");
		gridItems.add(bgItem);
		HashMap<String, Object> lightItem = new HashMap<>();
		lightItem.put("image", R.drawable.ic_lightoption);
		lightItem.put("text", "亮度夜间");
		gridItems.add(lightItem);
		HashMap<String, Object> settingItem = new HashMap<>();
		settingItem.put("image", R.drawable.ic_readsetting);
		settingItem.put("text", "阅读设置");
		gridItems.add(settingItem);
		gridAdapter = new ChapterAdapter();
		grid.setAdapter(gridAdapter);
		screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);
		displayWidth = screenSize.x;
		displayHeight = screenSize.y;
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				PopupWindow popup;
				switch (position) {
				case 0: {
					// Saves MODE_READ1 as the read mode before opening MarkActivity; its result
					// comes back as request 338.
					new ReaderPrefs().setReadMode(Read1Activity.this, ReadModeConstants.MODE_READ1);
					Intent intent = new Intent(Read1Activity.this, MarkActivity.class);
					intent.putExtra("chapter", book.getChapterIndex());
					intent.putExtra("data", pageView.getPageStart());
					intent.putExtra("book", book);
					intent.putExtra("bookId", book.getBookId());
					intent.putExtra("bookName", book.getBookName());
					startActivityForResult(intent, 338);
					break;
				}
				case 1:
					if (progressPopup == null) {
						createProgressPopup();
					}
					progressSeekBar.setProgress(book.getChapterIndex());
					progressText.setText(pageView.getChapterText());
					popup = progressPopup;
					popup.showAtLocation(backgroundImage, Gravity.BOTTOM, 0, 0);
					break;
				case 2:
					// Toggles between landscape (0) and portrait (1), swaps the grid label and
					// saves the choice.
					if (orientation == 0) {
						setRequestedOrientation(1);
						orientation = 1;
						gridItems.get(2).put("text", "横屏");
					} else if (orientation == 1) {
						setRequestedOrientation(0);
						orientation = 0;
						gridItems.get(2).put("text", "竖屏");
					}
					gridAdapter.notifyDataSetChanged();
					new ReaderPrefs().setScreen(Read1Activity.this, orientation);
					maskLin.setVisibility(View.GONE);
					break;
				case 3:
					if (readModePopup == null) {
						createReadModePopup();
					}
					popup = readModePopup;
					popup.showAtLocation(backgroundImage, Gravity.BOTTOM, 0, 0);
					break;
				case 4:
					if (fontPopup == null) {
						createFontPopup();
					}
					fontSumText.setText(String.valueOf(pendingFontSize));
					fontNameText.setText(new ReaderPrefs().getFontName(Read1Activity.this));
					popup = fontPopup;
					popup.showAtLocation(backgroundImage, Gravity.BOTTOM, 0, 0);
					break;
				case 5:
					if (bgColorPopup == null) {
						initBgColorPopup();
					}
					popup = bgColorPopup;
					popup.showAtLocation(backgroundImage, Gravity.BOTTOM, 0, 0);
					break;
				case 6:
					if (lightPopup == null) {
						createLightPopup();
					}
					popup = lightPopup;
					popup.showAtLocation(backgroundImage, Gravity.BOTTOM, 0, 0);
					break;
				case 7:
					startActivityForResult(new Intent(Read1Activity.this, SettingActivity.class), 333);
					break;
				default:
					break;
				}
				// Shared close-down for every item. It assumes the toolbar was visible when the
				// item was clicked, so toolsVisible flips to false.
				toolbar.setVisibility(View.GONE);
				toolsVisible = !toolsVisible;
				maskLin.setVisibility(View.GONE);
				animateToolbar(1);
			}
		});
		// touchArea gestures: a press records the start point, and a release without a swipe
		// performs a click, or on an ad page goes to onAdClick. A horizontal move of more than 30
		// px turns one page per gesture, right for back and left for forward.
		touchArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Logger.logWarning("bigreader------", "down ");
					tapPending = true;
					swipAble = true;
					downX = event.getX();
					downY = event.getY();
					rawDownX = event.getRawX();
					rawDownY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					if (adPageShown || prevAdPage) {
						Logger.logWarning("bigreader------", "down " + rawDownX + " " + rawDownY);
						pageView.onAdClick();
						return true;
					}
					if (tapPending) {
						touchArea.performClick();
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// 横向滑动超过阈值时翻页
					if (Math.abs(event.getX() - downX) > 30.0F && swipAble) {
						swipAble = false;
						tapPending = false;
						if (event.getX() >= downX) {
							prevPage();
							return true;
						}
						nextPage();
						return true;
					}
					break;
				default:
					return true;
				}
				return true;
			}
		});
	}

	/**
	 * Applies both colors to the page view, redraws, saves them and leaves night mode, syncing the
	 * switch widget when it exists.
	 */
	void setReadColors(int bgColor, int textColor) {
		pageView.setTextColor(textColor);
		pageView.setBgColor(bgColor);
		refreshPage();
		new ReaderPrefs().setReadBackColor(this, bgColor);
		new ReaderPrefs().setFontColor(this, textColor);
		new ReaderPrefs().setNightMode(this, false);
		nightMode = false;
		if (switchTool != null) {
			switchTool.setCurrentSelect(1);
		}
	}

	/**
	 * Writes the system-wide screen-off timeout in milliseconds.
	 */
	void setScreenOffTimeout(long timeout) {
		Settings.System.putLong(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
	}

	/**
	 * AUTO_READ_INTERVAL is stored in milliseconds and shared through the static field, so threads
	 * already sleeping pick it up on their next cycle. For example, 5 s gives 5000 ms.
	 */
	public void setAutoReadSeconds(int seconds) {
		ReadModeConstants.AUTO_READ_INTERVAL = seconds * 1000;
		autoReadSeconds.setText(String.valueOf(ReadModeConstants.AUTO_READ_INTERVAL / 1000));
		new ReaderPrefs().setAutoReadTime(this, ReadModeConstants.AUTO_READ_INTERVAL / 1000);
	}

	/**
	 * Swaps the font popup for the custom spacing popup and stores preset 4.
	 */
	public void customInfo(View view) {
		if (fontSpacingPopup == null) {
			createSpacingPopup();
		}
		fontPopup.dismiss();
		new ReaderPrefs().setPrefs(this, 4);
		fontSpacingPopup.showAtLocation(backgroundImage, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds the chapter slider, sized to the chapter count. Releasing it jumps to that chapter at
	 * offset 0 from the cache, or fetches it on a background thread first. Either way, the page
	 * view's chapter label and bookmarkId are updated right away.
	 */
	void createProgressPopup() {
		View view = getLayoutInflater().inflate(R.layout.book_progress, null);
		progressSeekBar = (SeekBar) view.findViewById(R.id.seekBar1);
		progressText = (TextView) view.findViewById(R.id.textView1);
		pageView.setChapterIndex(book.getChapterIndex());
		progressText.setText(pageView.getChapterText());
		progressSeekBar.setMax(pageView.getChapterCount());
		progressPopup = new PopupWindow(view, screenSize.x, -2, true);
		progressPopup.setBackgroundDrawable(new BitmapDrawable());
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				Logger.logError("bigreader------", "charsetName:" + charset);
				Logger.logError("bigreader------", "_progress after：" + bar.getProgress());
				int target;
				// A release at the maximum is treated as the last chapter: with 120 chapters, 120
				// becomes 119.
				if (bar.getProgress() >= bar.getMax()) {
					target = bar.getProgress() - 1;
				} else {
					target = bar.getProgress();
				}
				if (BookCache.getInstance().isChapterCached(book.getBookId(), target)) {
					book = BookCache.getInstance().buildPBook(book.getBookName(), book.getBookId(), target);
					bookFile = new File(book.getFilePath());
					BookCache.getInstance().saveChapterIndex(book.getBookId(), target);
					reloadBook();
					pageView.setPageStart(0);
					pageView.setPageEnd(0);
					pageView.clearLines();
					refreshPage();
				} else {
					// For an uncached target, the fetch runs off the UI thread and the reload
					// happens in its callback.
					showLoading();
					final int chapter = target;
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<BookChapters.MixTocBean.ChaptersBean> chapters = BookCache.getInstance()
									.loadChapters(book.getBookId()).getMixToc().getChapters();
							chapterSource.fetchChapter(book.getBookName(), book.getBookId(), chapter,
									chapters.get(chapter).getTitle(), chapters.size(), chapters.get(chapter).getLink(),
									new Callback2() {
								@Override
								public void onSuccess(Object content) {
									book = BookCache.getInstance().buildPBook(book.getBookName(), book.getBookId(), chapter);
									bookFile = new File(book.getFilePath());
									BookCache.getInstance().saveChapterIndex(book.getBookId(), chapter);
									NovelPage2.loadingChapter = false;
									reloadBook();
									refreshPage();
									hideLoading();
								}

								@Override
								public void onError(String error) {
									hideLoading();
								}
							});
						}
					}).start();
				}
				pageView.setChapterIndex(target);
				progressText.setText(pageView.getChapterText());
				bookmarkId = BookDbManager.getInstance(getApplicationContext())
						.getHelper(getApplicationContext()).countDirEntries(book.getChapterIndex(), pageView.getPageStart());
			}
		});
	}

	/**
	 * Builds the color popup: a 6-column grid that shows background swatches first, preselected
	 * from the stored colors. The two tabs swap the grid between the font and background lists. A
	 * tap updates the index for the active tab and applies both current colors.
	 */
	void createBgColorPopup() {
		View view = getLayoutInflater().inflate(R.layout.bgsetting_pop, null);
		rvColor = (RecyclerView) view.findViewById(R.id.rvColor);
		fontColorText = (TextView) view.findViewById(R.id.tvFontColor);
		bgColorText = (TextView) view.findViewById(R.id.tvBgColor);
		vLine1 = view.findViewById(R.id.vLine1);
		vLine2 = view.findViewById(R.id.vLine2);
		rvColor.setLayoutManager(new GridLayoutManager(this, 6));
		HashMap<String, Integer> decorations = new HashMap<>();
		decorations.put("top_decoration", SystemUtils.dipToPx(this, 20.0F));
		decorations.put("bottom_decoration", SystemUtils.dipToPx(this, 0.0F));
		decorations.put("left_decoration", SystemUtils.dipToPx(this, 10.0F));
		decorations.put("right_decoration", SystemUtils.dipToPx(this, 10.0F));
		rvColor.addItemDecoration(new GridSpaceDecoration(decorations));
		colorAdapter = new ColorAdapter(this, bgColorList);
		bgColorIndex = colorIndexOf(readBackColor, false);
		fontColorIndex = colorIndexOf(fontColor, true);
		colorAdapter.setBgSelected(bgColorIndex);
		colorAdapter.setFontSelected(fontColorIndex);
		rvColor.setAdapter(colorAdapter);
		fontColorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontColorSelected = true;
				fontColorText.setTextColor(getResources().getColor(R.color.active_color));
				vLine1.setVisibility(View.GONE);
				bgColorText.setTextColor(getResources().getColor(R.color.text_333));
				vLine2.setVisibility(View.VISIBLE);
				colorAdapter.setFontMode(fontColorSelected);
				colorAdapter.setData(fontColorList);
			}
		});
		bgColorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontColorSelected = false;
				bgColorText.setTextColor(getResources().getColor(R.color.active_color));
				vLine1.setVisibility(View.VISIBLE);
				fontColorText.setTextColor(getResources().getColor(R.color.text_333));
				vLine2.setVisibility(View.GONE);
				colorAdapter.setFontMode(fontColorSelected);
				colorAdapter.setData(bgColorList);
			}
		});
		colorAdapter.setOnItemClickListener(new BaseConcatAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
				if (fontColorSelected) {
					fontColorIndex = position;
					colorAdapter.setFontSelected(fontColorIndex);
				} else {
					bgColorIndex = position;
					colorAdapter.setBgSelected(bgColorIndex);
				}
				// Both indexes are applied together, so picking a font color reapplies the current
				// background swatch too.
				setReadColors(Color.parseColor(backgroundColors[bgColorIndex]),
						Color.parseColor(fontColors[fontColorIndex]));
			}

			@Override
			public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		// -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
		bgColorPopup = new PopupWindow(view, -1, -2);
		bgColorPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	void initBgColorPopup() {
		createBgColorPopup();
	}

	public void finishclick(View view) {
		finish();
	}

	void createMorePopup() {
		View view = getLayoutInflater().inflate(R.layout.morepop, null);
		morePopup = new PopupWindow(view, -2, -2, true);
		morePopup.setBackgroundDrawable(new BitmapDrawable());
		morePopup.setOutsideTouchable(true);
	}

	/**
	 * Refuses at chapter 0; otherwise mirrors nextChapter with the index minus one.
	 */
	public void preChapter(View view) {
		if (book.getChapterIndex() == 0) {
			DialogUIUtils.showToast("当前已是第一章");
			return;
		}
		pageView.preChapter();
		progressText.setText(AppUtils.getPercent(book.getChapterIndex() - 1, pageView.getChapterCount()));
		progressSeekBar.setProgress(book.getChapterIndex() - 1);
	}

	/**
	 * Builds the custom layout popup with three sliders. Margin width below 8 and line spacing
	 * below 10 are not saved, while margin height is saved at any value. Each saved change reloads
	 * and redraws the book.
	 */
	void createSpacingPopup() {
		View view = getLayoutInflater().inflate(R.layout.ziinfo_pop, null);
		marginWidthSeekBar = (SeekBar) view.findViewById(R.id.seekBar1);
		marginHeightSeekBar = (SeekBar) view.findViewById(R.id.seekBar5);
		spacingSeekBar = (SeekBar) view.findViewById(R.id.seekBar2);
		marginWidthText = (TextView) view.findViewById(R.id.marginwidthsum);
		marginHeightText = (TextView) view.findViewById(R.id.marginheightsum);
		spacingText = (TextView) view.findViewById(R.id.spacesum);
		// Defaults of 54 and 45 apply when nothing is saved.
		marginWidth = new ReaderPrefs().getMarginWidth(this, 54);
		marginHeight = new ReaderPrefs().getMarginHeight(this, 45);
		marginWidthSeekBar.setProgress(marginWidth);
		marginHeightSeekBar.setProgress(marginHeight);
		marginWidthText.setText(String.valueOf(marginWidth));
		marginHeightText.setText(String.valueOf(marginHeight));
		marginWidthSeekBar.setMax(99);
		marginHeightSeekBar.setMax(99);
		marginWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				if (marginWidthSeekBar.getProgress() >= 8) {
					new ReaderPrefs().setMarginWidth(getApplicationContext(), marginWidthSeekBar.getProgress());
					reloadBook();
					refreshPage();
					marginWidthText.setText("" + marginWidthSeekBar.getProgress());
				}
			}
		});
		marginHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				new ReaderPrefs().setMarginHeight(getApplicationContext(), marginHeightSeekBar.getProgress());
				reloadBook();
				refreshPage();
				marginHeightText.setText("" + marginHeightSeekBar.getProgress());
			}
		});
		spacingText.setText(String.valueOf(lineSpacingValue));
		spacingSeekBar.setMax(88);
		spacingSeekBar.setProgress(lineSpacingValue);
		spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				lineSpacingValue = spacingSeekBar.getProgress();
				if (lineSpacingValue >= 10) {
					new ReaderPrefs().setLineSpaceSize(getApplicationContext(), lineSpacingValue);
					reloadBook();
					refreshPage();
					spacingText.setText(String.valueOf(lineSpacingValue));
				}
			}
		});
		fontSpacingPopup = new PopupWindow(view, -1, -2, false);
		fontSpacingPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Builds the brightness popup. Its night and system toggles repeat LightlinearOnclick and
	 * ForSystemlinearOnclick, and the slider is disabled while system brightness is on.
	 */
	void createLightPopup() {
		View view = getLayoutInflater().inflate(R.layout.lightoption_select_pop, null);
		systemLabel = (TextView) view.findViewById(R.id.tvSystem);
		nightLabel = (TextView) view.findViewById(R.id.tvYejian);
		if (!systemBrightness) {
			systemLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
		}
		if (!nightMode) {
			nightLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
		}
		nightLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nightmode(null);
				if (nightMode == false) {
					nightLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
				} else {
					nightLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
				}
			}
		});
		systemLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (systemBrightness) {
					systemBrightness = false;
					systemLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
					setBrightness(Read1Activity.this, brightness);
					brightnessSeekBar.setEnabled(true);
				} else {
					systemBrightness = true;
					systemLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
					int temp = brightness;
					setBrightness(Read1Activity.this, originalBrightness);
					brightness = temp;
					brightnessSeekBar.setEnabled(false);
				}
				new ReaderPrefs().setLightForSetting(Read1Activity.this, systemBrightness);
			}
		});
		brightnessSeekBar = (SeekBar) view.findViewById(R.id.seekBar1);
		brightnessSeekBar.setMax(255);
		brightnessSeekBar.setProgress(brightness);
		if (systemBrightness) {
			brightnessSeekBar.setEnabled(false);
		}
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				int progress = bar.getProgress();
				// Releasing the slider writes at least 5 to the system setting, ignoring a failed
				// write. It then reads the value back, applies it to the window as value / 255 and
				// saves it. A release at 3 writes 5, and the window gets about 0.02.
				int level = progress < 5 ? 5 : progress;
				try {
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
				} catch (Exception ignore) {
				}
				int value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				float f = value / 255.0F;
				if (f > 0.0F && f <= 1.0F) {
					lp.screenBrightness = f;
				}
				getWindow().setAttributes(lp);
				brightness = value;
				new ReaderPrefs().setLightSum(Read1Activity.this, value);
			}
		});
		lightPopup = new PopupWindow(view, -1, -2, false);
		lightPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Builds the auto-read start popup and the auto-read control popup. Starting bumps
	 * autoReadGeneration before startAutoRead, so any earlier worker chain stops. The interval
	 * slider runs 0..30 seconds, and a release at 0 is ignored.
	 */
	void createReadModePopup() {
		View view = getLayoutInflater().inflate(R.layout.readmode_select_pop, null);
		readModeButtonOne = (TextView) view.findViewById(R.id.button1);
		readModeButtonTwo = (TextView) view.findViewById(R.id.button2);
		readModeButtonOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoReading = true;
				autoReadGeneration++;
				startAutoRead();
				AppUtils.showToast(Read1Activity.this, "开始自动阅读", 1000);
				readModePopup.dismiss();
			}
		});
		readModePopup = new PopupWindow(view, -1, -2, true);
		readModePopup.setBackgroundDrawable(new BitmapDrawable());
		View toolView = getLayoutInflater().inflate(R.layout.autoreadertool_pop, null);
		autoReadSeconds = (TextView) toolView.findViewById(R.id.textView1);
		autoReadSeconds.setText(String.valueOf(ReadModeConstants.AUTO_READ_INTERVAL / 1000));
		SeekBar intervalBar = (SeekBar) toolView.findViewById(R.id.seekBar1);
		intervalBar.setMax(30);
		intervalBar.setProgress(ReadModeConstants.AUTO_READ_INTERVAL / 1000);
		intervalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				if (bar.getProgress() != 0) {
					setAutoReadSeconds(bar.getProgress());
				}
			}
		});
		autoReadPopup = new PopupWindow(toolView, -1, -2, true);
		autoReadPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Five fixed background and text color pairs keyed by the tapped view id; any other id changes
	 * nothing.
	 */
	public void setReadBackColorclick(View view) {
		int id = view.getId();
		int bgColor;
		int textColor;
		if (id == R.id.imageView2) {
			bgColor = -270875;
			textColor = -4765342;
		} else if (id == R.id.imageView1) {
			bgColor = -13091007;
			textColor = -7101272;
		} else if (id == R.id.imageView3) {
			bgColor = -1976124;
			textColor = -13421773;
		} else if (id == R.id.imageView4) {
			bgColor = -1971468;
			textColor = -13942690;
		} else if (id == R.id.imageView5) {
			bgColor = -2228276;
			textColor = -12300219;
		} else {
			return;
		}
		setReadColors(bgColor, textColor);
	}

	/**
	 * Slides lightModeView between one view height above its place and its resting place over 300
	 * ms. The height is read when the animators are built.
	 */
	void createLightAnimators() {
		lightModeView = (ImageView) findViewById(R.id.lightmode);
		lightModeView.setVisibility(View.VISIBLE);
		ObjectAnimator showAnimator = ObjectAnimator.ofFloat(lightModeView, "translationY", new float[]{-lightModeView.getHeight(), 0.0F});
		ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(lightModeView, "translationY", new float[]{0.0F, -lightModeView.getHeight()});
		showAnim = new AnimatorSet();
		hideAnim = new AnimatorSet();
		showAnim.setDuration(300L);
		hideAnim.setDuration(300L);
		showAnim.play(showAnimator);
		hideAnim.play(hideAnimator);
	}

	/**
	 * Drops markView in, then after a 1 s delay lifts it back out; each leg takes 500 ms.
	 */
	void createMarkAnimators() {
		markView = (ImageView) findViewById(R.id.markmark);
		markView.setVisibility(View.VISIBLE);
		ObjectAnimator dropAnimator = ObjectAnimator.ofFloat(markView, "translationY", new float[]{-markView.getHeight(), 0.0F});
		ObjectAnimator liftAnimator = ObjectAnimator.ofFloat(markView, "translationY", new float[]{0.0F, -markView.getHeight()});
		liftAnimator.setStartDelay(1000L);
		markAnim = new AnimatorSet();
		markAnim.setDuration(500L);
		markAnim.play(dropAnimator).before(liftAnimator);
	}

	/**
	 * Builds the font popup, showing the current bold and converter state and highlighting the
	 * preset saved as 1, 2 or 3.
	 */
	void createFontPopup() {
		View view = getLayoutInflater().inflate(R.layout.fontsetting_pop, null);
		fontPopupView = view;
		fontSumText = (TextView) view.findViewById(R.id.fontsum);
		traditionalText = (TextView) view.findViewById(R.id.tvJcSwich);
		traditionalChinese = new ReaderPrefs().isJc(this);
		if (!traditionalChinese) {
			traditionalText.setText("繁");
		}
		boldText = (TextView) view.findViewById(R.id.tvBoldSwitch);
		if (boldEnabled) {
			boldText.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
		} else {
			boldText.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
		}
		fontNameText = (TextView) view.findViewById(R.id.textView3);
		fontPopup = new PopupWindow(view, -1, -2, false);
		fontPopup.setBackgroundDrawable(new BitmapDrawable());
		switch (new ReaderPrefs().getPrefs(this)) {
		case 1:
			((ImageView) fontPopupView.findViewById(R.id.prefs_default))
					.setImageResource(R.drawable.read_style_default_f);
			break;
		case 2:
			((ImageView) fontPopupView.findViewById(R.id.prefs_jingpin))
					.setImageResource(R.drawable.read_style_jingpin_f);
			break;
		case 3:
			((ImageView) fontPopupView.findViewById(R.id.prefs_qingshuang))
					.setImageResource(R.drawable.read_style_qingshuang_f);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns all three preset icons to their unselected images before one is highlighted.
	 */
	void resetStyleIcons() {
		((ImageView) fontPopupView.findViewById(R.id.prefs_default))
				.setImageResource(R.drawable.read_style_default);
		((ImageView) fontPopupView.findViewById(R.id.prefs_jingpin))
				.setImageResource(R.drawable.read_style_jingpin);
		((ImageView) fontPopupView.findViewById(R.id.prefs_qingshuang))
				.setImageResource(R.drawable.read_style_qingshuang);
	}

	/**
	 * Adapter for the tool grid. It reads image and text from gridItems and reuses convertView
	 * when one is given.
	 */
	class ChapterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return gridItems.size();
		}

		@Override
		public Object getItem(int position) {
			return gridItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.genregrid_item, null);
			}
			((ImageView) convertView.findViewById(R.id.imageView1))
					.setImageResource((Integer) gridItems.get(position).get("image"));
			((TextView) convertView.findViewById(R.id.textView1))
					.setText((String) gridItems.get(position).get("text"));
			return convertView;
		}
	}
    
}
