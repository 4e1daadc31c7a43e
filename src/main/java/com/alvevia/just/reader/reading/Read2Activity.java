/*
 * Shows one chapter of a book as flippable pages, together with the reader's settings popups and
 * menus. The PBook from the launching intent points to a chapter file, which NovelPage (the static
 * pageFactory) lays out. refreshPage draws the current and next pages into two off-screen bitmaps
 * that TransformPage shows and animates. When the factory needs a neighbouring chapter,
 * ChapterLoadThread reads it from BookCache or fetches it, then swaps in a new factory. Settings
 * handlers store their value with ReaderPrefs, then call rebuildPageFactory and refreshPage in
 * that order, because refreshPage draws whichever factory is current.
 */
package com.alvevia.just.reader.reading;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.gyf.barlibrary.ImmersionBar;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.adv.AdActivity;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.eventbus.CacheEvent;
import com.alvevia.just.reader.mvp.eventbus.ChapterEvent;
import com.alvevia.just.reader.mvp.eventbus.LoadAdEvent;
import com.alvevia.just.reader.mvp.eventbus.NextPageEvent;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.source.ChapterContentSource;
import com.alvevia.just.reader.mvp.model.impl.ChapterContentSourceImpl;
import com.alvevia.just.reader.mvp.ui.activities.MarkActivity;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.GridSpaceDecoration;
import com.alvevia.just.reader.network.DownloadService;
import com.alvevia.just.reader.reading.adapter.ColorAdapter;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.reading.data.BookMark;
import com.alvevia.just.reader.reading.data.PBook;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.AppUtils;
import com.alvevia.just.reader.utils.BookDbManager;
import com.alvevia.just.reader.utils.Chapter;
import com.alvevia.just.reader.utils.ChapterList;
import com.alvevia.just.reader.utils.DeleteRecordServer;
import com.alvevia.just.reader.utils.Logger;
import com.alvevia.just.reader.utils.NovelPage;
import com.alvevia.just.reader.utils.ReaderPrefs;
import com.alvevia.just.reader.utils.SystemUtils;
import com.alvevia.just.reader.utils.TransformPage;
import com.alvevia.just.reader.widget.SwitchToolView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Read2Activity extends Activity
{
	/**
	 * View that holds the front and back page bitmaps and turns touches or the auto-read timer
	 * into page flips; it must be handed each new factory through setFactory.
	 */
	TransformPage transformPage;
	/**
	 * Static so other classes can reach the live layout engine; it is replaced wholesale by
	 * rebuildPageFactory and onConfigurationChanged, and set to null in onDestroy.
	 */
	public static NovelPage pageFactory;
	/**
	 * 0 means the screen is currently landscape and 1 portrait, as menu item 2 and onCreate use
	 * it; the value is saved with ReaderPrefs.setScreen.
	 */
	int orientation=1;
	/**
	 * Overwritten from ReaderPrefs in onCreate; the three style presets set it to 16, 30 or 50,
	 * and the spacing seek bar only applies values of 10 or more.
	 */
	int lineSpacing=30;
	/**
	 * Moves in steps of 2 through changeFontSize, is saved to ReaderPrefs on every change, and is
	 * read back from ReaderPrefs in onCreate.
	 */
	int fontSize;
	SimpleDateFormat dateFormat;
	LinearLayout toolMain;
	/**
	 * Each entry maps "image" to a drawable id and "text" to a label; the list position is the
	 * case number in the grid's click switch, so reordering entries changes what each tile does.
	 */
	private ArrayList<HashMap<String, Object>> menuItems;
	FrameLayout.LayoutParams fullLayoutParams;

	LinearLayout loadingLayout;

	/**
	 * System screen-off timeout read in onCreate; onPause and onDestroy write it back so the
	 * reader's own sleepDelay only applies while this screen is in front.
	 */
	long screenTimeout;
	BroadcastReceiver screenReceiver=null;
	/**
	 * Display size from onCreate, used for popup widths and to right-align the "more" popup.
	 */
	Point screenSize;
	boolean voiceReading=false;
	FrameLayout.LayoutParams toolLayoutParams;
	MenuGridAdapter menuAdapter;
	LinearLayout touchDiv;
	/**
	 * Indexed by bgColorIndex from the colour grid; both this array and fontColors hold 16 entries
	 * and are indexed independently.
	 */
	public static final String bgColors[]=new String[]{"#f7f7f7","#decfad","#d5edc7","#264458","#e7f0db","#20321a","#453232","#f5d7df","#5e5e5e","#333333","#000000","#7c7364","#688080","#b69b94","#6b7d65","#cacbbb"};
	public static final String fontColors[]=new String[]{"#333333","#feffff","#c0c0c0","#8c8c8c","#666666","#010101","#e2dbd2","#d0dfd1","#b8d2cf","#dcdfce","#d9c7c2","#212936","#443f38","#354133","#3c4d4d","#5e5252"};

	PopupWindow spacingPopup;
	PopupWindow morePopup;
	PopupWindow progressPopup;
	String searchKey;
	String searchData;
	List<Chapter> searchResults;
	int searchIndex;
	ImageView lightModeIcon;
	/**
	 * Built lazily by startMarkAnimation on the first bookmark and reused afterwards.
	 */
	AnimatorSet markAnim=null;
	TextView bgColorText;
	TextView fontColorText;
	/**
	 * When true the window follows originalBrightness and the brightness seek bar is disabled;
	 * brightnessValue still keeps the user's own level so it can be restored.
	 */
	boolean systemBrightness;
	PopupWindow autoReadPopup;
	SeekBar brightnessSeekBar;

	ImageView markIcon;
	PopupWindow voicePopup;
	TextView autoReadText;
	RecyclerView colorRecycler;
	TextView stopAutoReadButton;
	PBook book;
	boolean boldEnabled=false;
	Handler handler;
	TextView marginHeightText;
	TextView marginWidthText;
	SeekBar marginHeightSeekBar;
	SeekBar marginWidthSeekBar;
	/**
	 * Mirrors the ReaderPrefs night flag; every newly built factory is told about it because a new
	 * NovelPage starts without the night theme.
	 */
	boolean nightMode=false;
	int pageMode;
	float pageOffset=0;
	boolean twiceLoaded=false;
	public ImmersionBar immersionBar;

	/**
	 * Reads the system setting "navigationbar_is_min": 1 gives a transparent navigation bar, any
	 * other value a black one with full screen switched off.
	 */
	protected ContentObserver navBarObserver = new ContentObserver(new Handler())
	{
		@Override
		public void onChange(boolean selfChange)
		{
			ImmersionBar bar;
			if (Settings.System.getInt(getContentResolver(), "navigationbar_is_min", 0) == 1)
				bar = immersionBar.transparentNavigationBar();
			else
				bar = immersionBar.navigationBarColor(android.R.color.black).fullScreen(false);

			// The ImmersionBar builder calls only configure the bar; init applies the
			// configuration to the window.
			bar.init();
		}
	};

	BroadcastReceiver batteryReceiver;
	Paint paint;
	/**
	 * Created during construction on the main thread, so Runnables posted from loader threads run
	 * on the UI thread; posted Runnables go through dispatchMessage directly, so SafeHandler's
	 * destroyed check applies to plain messages only, and onDestroy clears pending work instead.
	 */
	Handler mainHandler = new SafeHandler(this);

	int marginWidth;

	int marginHeight;

	SeekBar spacingSeekBar;
	boolean serial;

	SwitchToolView switchToolView;
	boolean debugMode=false;

	TextView readModeButton;

	/**
	 * Set only when the first render in onCreate lands on the last page of the chapter.
	 */
	private boolean pageDrawn=false;
	/**
	 * List views over the colour arrays, handed to ColorAdapter when the palette tab is switched.
	 */
	List<String> bgColorList = Arrays.asList(bgColors);
	List<String> fontColorList = Arrays.asList(fontColors);

	/**
	 * Records a bookmark for the current position: chapter index, the factory's begin offset, its
	 * first visible line and chapter progress, stamped with the current time. It then closes the
	 * top popup or toggles the toolbar, stores the mark, and plays the slide-down mark animation.
	 */
	public void AddMask(View view)
	{
		dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
		BookMark bookMark=new BookMark();
		bookMark.setBookId(book.getBookId());
		// The bookmark's id is the chapter index, so marks are grouped per chapter.
		bookMark.setId(this.book.getChapterIndex());
		bookMark.setTimes(dateFormat.format(new Date()));

		bookMark.setScroll(pageFactory.getBeginPos());
		bookMark.setMarks(pageFactory.getFirstLine());
		bookMark.setProgress(pageFactory.getChapterProgress());

		hidePopupsOrToggleTools();

		BookDbManager.getInstance(this.getApplicationContext()).getHelper(this.getApplicationContext()).addMark(bookMark);

		AppUtils.showToast(this, "添加书签成功",1000);

		// The animation's travel distance is read from the icon's height when it is first built,
		// and the same AnimatorSet is restarted on later bookmarks.
		if(markAnim==null)
		startMarkAnimation();

		markAnim.start();
	}


	public void Addspeak(View view)
	{
	}

	/**
	 * Toggles bold text; the switch background reflects the new state, the current factory is
	 * updated in place and the page is redrawn without building a new factory.
	 */
	public void ChulinearOnclick(View view)
	{

		if(boldEnabled)
		{
			boldSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
			boldEnabled = false;
		}
		else
		{
			boldSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
			boldEnabled = true;
		}

		pageFactory.setBold(boldEnabled);

		new ReaderPrefs().setBold(this,boldEnabled);

		refreshPage();


	}

	/**
	 * Leaves search-result mode: the highlighted range is cleared, the result navigation bar is
	 * hidden and the page is redrawn. The back key does the same when searchMode is set.
	 */
	public void ExitKeySearch(View view)
	{

		searchMode=false;

		pageFactory.clearSelection();

		((LinearLayout)findViewById(R.id.keyprogress)).setVisibility(View.GONE);

		refreshPage();
	}

	/**
	 * Toggles traditional characters; unlike the bold switch, the choice is stored with
	 * ReaderPrefs and then a new factory is built before redrawing, so the page is laid out again.
	 */
	public void FanlinearOnclick(View view)
	{


		if(traditionalChinese)
		{
			traditionalSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_font));
			traditionalChinese = false;
		}
		else
		{
			traditionalSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
			traditionalChinese = true;
		}

		pageFactory.setTraditional(traditionalChinese);

		new ReaderPrefs().setJc(this,traditionalChinese);

		Logger.logWarning("bigreader------", "up 11");
		rebuildPageFactory();

		refreshPage();
	}

	TextView traditionalSwitch;
	TextView boldSwitch;
	boolean traditionalChinese;

	public void FontAdd(View view)
	{
		changeFontSize(true);
	}

	public void FontDimin(View view)
	{
		changeFontSize(false);
	}

	TextView systemOptionText;
	TextView nightOptionText;


	/**
	 * Switches between the reader's own brightness and the system level. setBrightness overwrites
	 * brightnessValue, so the user's level is saved in tv first and put back after applying
	 * originalBrightness. With originalBrightness 120 and a user level of 200, switching to system
	 * shows 120/255 while brightnessValue stays 200 for the seek bar.
	 */
	public void ForSystemlinearOnclick(View view)
	{

		int tv=brightnessValue;

		if(systemBrightness)
		{
			systemBrightness=false;
			systemOptionText.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
			setBrightness(this, tv);
			brightnessSeekBar.setEnabled(true);
		}
		else
		{
			systemBrightness = true;
			systemOptionText.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
			setBrightness(this,originalBrightness);
			brightnessValue=tv;
			brightnessSeekBar.setEnabled(false);
		}

		new ReaderPrefs().setLightForSetting(this,systemBrightness);
	}

	public void Infosetting(View view)
	{
	}

	/**
	 * Handles the search-result bar and does nothing until a search has produced results:
	 * imageView1 steps back, imageView2 steps forward, and any other view reopens the search
	 * screen with the current results, key and index.
	 */
	public void KeyUpdate(View view)
	{
		if(searchResults!=null)
		{

		if(view.getId()==R.id.imageView1) {

		  turnPage(false);

		}
		else if(view.getId()==R.id.imageView2) {

		  turnPage(true);

		}
		else
		{
			Intent i=new Intent(this,SearchKeyActivity.class);

			i.putExtra("id",book.getChapterIndex());
			i.putExtra("data", searchData);
			i.putExtra("index",searchIndex);
			i.putExtra("key",searchKey);
			this.startActivityForResult(i,ReadModeConstants.RESULT_SEARCH);

		}


		}

	}

	/**
	 * Flips night mode without passing a view, so nightmode skips the toolbar handling; the
	 * option's background then shows the new state.
	 */
	public void LightlinearOnclick(View view)
	{
		nightmode(null);

		TextView tv=nightOptionText;
		if(!nightMode) {
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
		}
		else
		{
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
		}
	}

	/**
	 * Steps brightness by 5 (imageView2 lowers it) only when the reader's own level is in use. The
	 * seek bar and the stored pref take the raw value; setBrightness then clamps to 5..255 and
	 * writes the clamped value back to brightnessValue.
	 */
	public void LightoptinOnclick(View view)
	{
		if(!systemBrightness)
		{
			if(view.getId()==R.id.imageView2)
				brightnessValue -= 5;
			else
				brightnessValue += 5;

			brightnessSeekBar.setProgress(brightnessValue);
			new ReaderPrefs().setLightSum(this,brightnessValue);
			setBrightness(this,brightnessValue);
		}


	}
	/**
	 * Builds the popup on first use and toggles it under the top bar, offset horizontally by the
	 * screen width minus the popup's width setting.
	 */
	public void MoreOnclick(View view)
	{

		if(morePopup==null)
		initMorePopup();

		if(morePopup.isShowing())
		{
			morePopup.dismiss();


		}
		else
		{
			morePopup.showAsDropDown(topTop, this.screenSize.x - this.morePopup.getWidth(),0);
		}
	}

	LinearLayout topTop;

	/**
	 * Applies one of three style presets: each stores its preset id, margins and line spacing with
	 * ReaderPrefs, rebuilds and redraws the page, then resets all three preset icons and
	 * highlights the chosen one. It relies on fontPopupView, which initFontPopup sets.
	 */
	public void PrefsInfo(View view)
	{


		switch(view.getId()){

			case R.id.prefs_default:
				new ReaderPrefs().setPrefs(this, ReaderPrefs.PREFS_DEFAULT);
				marginWidth=15;
				marginHeight=0;
				lineSpacing = 16;
				new ReaderPrefs().setMarginWidth(getApplicationContext(), marginWidth);
				new ReaderPrefs().setMarginHeight(getApplicationContext(), marginHeight);
				new ReaderPrefs().setLineSpaceSize(getApplicationContext(), lineSpacing);
             	Logger.logWarning("bigreader------", "up 12");
				rebuildPageFactory();
				refreshPage();

				refreshStyleIcons();

				ImageView image = (ImageView)fontPopupView.findViewById(R.id.prefs_default);
				image.setImageResource(R.drawable.read_style_default_f);
				break;

			case R.id.prefs_jingpin:
				new ReaderPrefs().setPrefs(this, ReaderPrefs.PREFS_JINGPIN);
				marginWidth=38;
				marginHeight=20;
				lineSpacing = 30;
				new ReaderPrefs().setMarginWidth(getApplicationContext(), marginWidth);
				new ReaderPrefs().setMarginHeight(getApplicationContext(), marginHeight);
				new ReaderPrefs().setLineSpaceSize(getApplicationContext(), lineSpacing);
             	Logger.logWarning("bigreader------", "up 13");
				rebuildPageFactory();
				refreshPage();

				refreshStyleIcons();

				ImageView imagelinear1 = (ImageView)fontPopupView.findViewById(R.id.prefs_jingpin);
				imagelinear1.setImageResource(R.drawable.read_style_jingpin_f);
				break;

			case R.id.prefs_qingshuang:
				new ReaderPrefs().setPrefs(this, ReaderPrefs.PREFS_QINGSHUANG);
				marginWidth=54;
				marginHeight=45;
				lineSpacing = 50;
				new ReaderPrefs().setMarginWidth(getApplicationContext(), marginWidth);
				new ReaderPrefs().setMarginHeight(getApplicationContext(), marginHeight);
				new ReaderPrefs().setLineSpaceSize(getApplicationContext(), lineSpacing);
             	Logger.logWarning("bigreader------", "up 14");
				rebuildPageFactory();
				refreshPage();

				refreshStyleIcons();

				ImageView imagelinear2 = (ImageView)fontPopupView.findViewById(R.id.prefs_qingshuang);
				imagelinear2.setImageResource(R.drawable.read_style_qingshuang_f);
				break;

		}



	}

	/**
	 * Picks the next ad round-robin from a counter kept in AppPreferences. Each try reads the
	 * counter, stores adList[counter % size] in AdManager.currentAd and advances the counter,
	 * whether or not the ad is usable. With 3 ads and a counter of 4, index 1 is tried first, then
	 * 2, then 0. An empty list returns false and leaves the counter unchanged.
	 */
	private boolean hasPlayableAd()
	{
		for(int i=0;i<AdManager.adList.size();i++)
		{
			int adNow= AppPreferences.getInstance(APPApplication.getContext()).getAdNow();


			Logger.logError("bigreader------","adNow:"+adNow);
			AdManager.currentAd= AdManager.adList.get(adNow % AdManager.adList.size());



			Logger.logError("bigreader------","adlistBean:"+APPApplication.gsonInstance().toJson(AdManager.currentAd));

			AppPreferences.getInstance(APPApplication.getContext()).setAdNow(adNow + 1);

			if(AdManager.isAdType(AdManager.currentAd.getAdType()))
				return true;
		}



		return false;

	}

	private void afterCreate()
	{
	}

	/**
	 * Jumps to the previous or next directory entry inside the chapter, unless the indexed value
	 * stored for this chapter is 3. cachedIndex is worked out from the current offset on first
	 * use, then moved by one; with cachedIndex 4, predir asks getDirContent for entry 3 and moves
	 * the page to the offset it returns.
	 */
	public void ProgressChange_1(View view)
	{


		if(new ReaderPrefs().getIndexedValue(this,this.book.getChapterIndex())!=3) {

			if (this.cachedIndex == -1)
				this.cachedIndex = BookDbManager.getInstance(this.getApplicationContext()).getHelper(this.getApplicationContext()).countDirEntries(book.getChapterIndex(), this.pageFactory.getBeginPos());


			int oldPageIndex = this.cachedIndex;

			if (view.getId() == R.id.predir)
				this.cachedIndex--;
			else
				this.cachedIndex++;

			int dirPos = BookDbManager.getInstance(this.getApplicationContext()).getHelper(this.getApplicationContext()).getDirContent(book.getChapterIndex(), this.cachedIndex);

			// -1 means no entry exists at that index (before the first or past the last), so the
			// old index is restored and the page stays put.
			if (dirPos == -1) {

				this.cachedIndex = oldPageIndex;
				return;
			}

			// Setting both begin and end to the entry offset and dropping the cached lines makes
			// the next draw lay out from that offset.
			this.pageFactory.setBeginPos(dirPos);
			this.pageFactory.setEndPos(dirPos);
			this.pageFactory.clearCurLines();
			this.refreshPage();
			progressSeekBar.setProgress(book.getChapterIndex());
			this.progressText.setText(this.pageFactory.getProgressText());

		}

	}

	/**
	 * Opens font settings with request code 135; onActivityResult rebuilds the page when the
	 * result code is 135. It also dismisses fontPopup, which is built before this button can be
	 * reached from the font popup.
	 */
	public void SettingFont(View view)
	{


		Intent i= new Intent(this, FontSettingActivity.class);
		this.startActivityForResult(i, 135);
		fontPopup.dismiss();

	}

	public void StopAutoRead(View view)
	{
	}

	public void StopPeopleRead(View view)
	{
	}

	public void ToolHide(View view)
	{
		hidePopupsOrToggleTools();
	}

	/**
	 * Index 0 wipes the front canvas and any other value the back one. Drawing with the CLEAR
	 * transfer mode sets every pixel to transparent; the shared paint is switched back to SRC
	 * afterwards so later uses of it draw normally.
	 */
	void clearCanvas(int index)
	{
		if(paint==null)paint=new Paint();

		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));

		(index==0?canvasFront:canvasBack).drawPaint(paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
	}


    /**
     * Writing system settings throws a SecurityException when the app may not modify them; any
     * Throwable is logged and ignored, so the timeout simply stays as it was.
     */
    void setScreenOffTimeout(long timeout)
	{
		try
		{
			Settings.System.putLong(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        }
        catch(Throwable pmcerr)
		{
            Logger.logWarning("bigreader------",Log.getStackTraceString(pmcerr));
        }
    }
	/**
	 * The user's brightness on the 0..255 scale of Settings.System.SCREEN_BRIGHTNESS, stored with
	 * ReaderPrefs as the light sum.
	 */
	int brightnessValue;
	/**
	 * System brightness read in onCreate, or -1 if it can't be read; restored in onDestroy and
	 * used while systemBrightness is on.
	 */
	int originalBrightness;

	/**
	 * Clamps the level to 5..255, records it in brightnessValue, writes it to the system setting,
	 * and sets the window's screenBrightness to level/255, e.g. 128 gives about 0.502. Both writes
	 * share one try block, so an exception from the settings write also skips the window update.
	 */
	public void setBrightness(Activity mAt, int brightness)
	{


    	if(	brightness<=5)brightness=5;
		if(	brightness>255)brightness=255;

		brightnessValue=brightness;

		try
		{
			Settings.System.putInt(mAt.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,brightness);

			WindowManager.LayoutParams lp = mAt.getWindow().getAttributes();

			int brightnessSys=brightness;
			if(brightnessSys<=0)
				brightnessSys=1;

			lp.screenBrightness = brightnessSys / 255f;

			mAt.getWindow().setAttributes(lp);
		}
		catch(Exception ignore)
		{}
	}


	private String charset;
	/**
	 * Static handle to the running reader, set at the end of onCreate and cleared in onDestroy.
	 */
	private static Activity currentActivity;
	public static Activity getCurrentActivity() {
		return currentActivity;
	}
	/**
	 * The front bitmap holds the current page and the back bitmap the next page, or a copy of the
	 * front on a chapter's last page; both are sized to pageWidth by pageHeight.
	 */
	private Bitmap bitmapFront;
	private Canvas canvasFront;
	private Bitmap bitmapBack;
	private Canvas canvasBack;
	/**
	 * The current chapter's file, replaced every time book is rebuilt for another chapter.
	 */
	private File bookFile;

	void drawBitmapToLayer(Bitmap bmp)
	{
		canvasBack.drawBitmap(bmp,0,0,null);
	}



	/**
	 * Loads a neighbouring chapter off the UI thread and swaps it in. With keepPosition false the
	 * new chapter opens on its last page, which lets a backward flip continue from the end of the
	 * previous chapter.
	 */
	private class ChapterLoadThread extends Thread {

		private String bookId;
		private int chapterIndex;
		private boolean keepPosition;
		private ChapterContentSource chapterLoader;

		public ChapterLoadThread(String bookId, int chapterIndex , boolean keepPosition) {
			this.bookId = bookId;
			this.chapterIndex = chapterIndex;
			this.keepPosition = keepPosition;
			this.chapterLoader = new ChapterContentSourceImpl();
		}

		@Override
		public void run() {

						// The table of contents decides whether chapterIndex exists and supplies
						// the chapter's title and link for a fetch.
						BookChapters bookChapters = BookCache.getInstance().loadChapters(bookId);

			Logger.logWarning("bigreader------","Read2Activity chapter "+chapterIndex);
						// An index of -1 (before the first chapter), an index equal to the chapter
						// count, or a missing table skips loading and falls through to the cleanup
						// at the end of run.
						if (chapterIndex >= 0 && bookChapters != null && bookChapters.getMixToc() != null && chapterIndex < bookChapters.getMixToc().getChapters().size()) {

						final String displayName = book.getBookName();
						List<BookChapters.MixTocBean.ChaptersBean> chaptersBeans=bookChapters.getMixToc().getChapters();

						// A cached chapter is opened at once: the PBook and file are swapped and
						// the index saved here, while the factory rebuild is posted to the main
						// handler because it touches views.
						if (BookCache.getInstance().isChapterCached(bookId, chapterIndex)) {
							book = BookCache.getInstance().buildPBook(displayName, bookId, chapterIndex);
							bookFile = new File(book.getFilePath());
							BookCache.getInstance().saveChapterIndex(bookId, chapterIndex);

							mainHandler.post(new Runnable() {
									@Override
									public void run() {
										NovelPage.loading = false;
                     		         	Logger.logWarning("bigreader------", "up 16");

										rebuildPageFactory();
										// Begin and end at 0 open the new chapter at its start;
										// resetPageState then moves to the last page when
										// keepPosition is false.
										pageFactory.setBeginPos(0);
										pageFactory.setEndPos(0);
										if (!keepPosition)
											resetPageState();
										refreshPage();
										// Clears the paging flag so TransformPage accepts further
										// flips.
										transformPage.setPaging(false);
										hideLoading();
									}
								});

							return;
						} else {

							// An uncached chapter shows the loading overlay and is fetched by
							// title, chapter count and link; the callbacks below run the same swap
							// steps directly instead of posting them.
							showLoading();

								chapterLoader.fetchChapter(displayName, bookId, chapterIndex,
										chaptersBeans.get(chapterIndex).getTitle(),
										chaptersBeans.size(),
										chaptersBeans.get(chapterIndex).getLink(),
										new Callback2() {
											@Override
											public void onSuccess(Object result) {

												book = BookCache.getInstance().buildPBook(displayName, bookId, chapterIndex);
												bookFile = new File(book.getFilePath());
												BookCache.getInstance().saveChapterIndex(bookId, chapterIndex);

												NovelPage.loading = false;
                     		         		  	Logger.logWarning("bigreader------", "up 17");

												rebuildPageFactory();
												pageFactory.setBeginPos(0);
												pageFactory.setEndPos(0);
												if (!keepPosition)
													resetPageState();
												refreshPage();
												transformPage.setPaging(false);
												hideLoading();
											}

											// On failure the loading state and paging flag are
											// cleared, so the reader stays on the old chapter and
											// can flip again.
											@Override
											public void onError(String message) {
												hideLoading();
												NovelPage.loading = false;
												transformPage.setPaging(false);

											}
										});


							return;
						}
					}

			// Reached when the index is out of range or there is no table; resetting the static
			// loading flag and paging flag lets the page accept input again.
			hideLoading();
			NovelPage.loading = false;
			transformPage.setPaging(false);
		}
	}


	/**
	 * Shows an ad screen with filename as its "toolurl" extra when hasPlayableAd finds a usable
	 * ad, which has also stored it in AdManager.currentAd; otherwise only a log line is written.
	 */
	public	void openReader(String filename)
	{
		if(hasPlayableAd())
		{
			Intent i=new Intent(this,AdActivity.class);

			i.putExtra("toolurl",filename);
			this.startActivity(i);
		}
		else
		{

			Logger.logWarning("bigreader------","no type ok");
		}

	}

	/**
	 * Also reached from pinch zoom. A value above 105 no longer grows and one below 10 no longer
	 * shrinks, so 104 can become 106 and 10 can become 8. Each change is saved, then the factory
	 * is rebuilt and the page redrawn.
	 */
	public void changeFontSize(boolean increase)
	{


		if (increase)
		{
			if (fontSize > 105) {

				return;
			}

			fontSize += 2;

			new ReaderPrefs().setFontSize(getApplicationContext(), fontSize);
			Logger.logWarning("bigreader------", "up 5");
			rebuildPageFactory();
			refreshPage();

		}
		else
		{
			if (fontSize < 10)  {

				return;
			}

			fontSize -=2;

			new ReaderPrefs().setFontSize(getApplicationContext(), fontSize);
			Logger.logWarning("bigreader------", "up 6");
			rebuildPageFactory();
			refreshPage();


		}

		// The label exists only after the font popup has been built.
		if(fontSizeLabel!=null)
			fontSizeLabel.setText(new StringBuilder().append(fontSize).toString());

	}


	/**
	 * Refuses when the book is already fully downloaded or a download is running (cacheInProgress
	 * is kept by the CacheEvent subscription); otherwise starts DownloadService with the book id
	 * and name, and isGg set to the opposite of the serial flag.
	 */
	public void addCache(View view)
	{
		if(BookCache.getInstance().isBookDownloaded(book.getBookId()))
		{
			DialogUIUtils.showToast("您已缓存该书");
			return ;
		}
		else if(cacheInProgress)
		{
			DialogUIUtils.showToast("该书正在缓存中...");
			return ;
		}
		else
			DialogUIUtils.showToast("开始缓存");

		Intent intent=new Intent(this,DownloadService.class);
		intent.putExtra("bookId",book.getBookId());
		intent.putExtra("bookName",book.getBookName());
		intent.putExtra("isGg",!serial);
		this.startService(intent);

	}

	/**
	 * Builds the eight bottom-menu tiles; item 2's label names the orientation a tap switches to,
	 * so it reads portrait while the screen is landscape.
	 */
	void initMenuGrid()
	{
		GridView gridView = (GridView)findViewById(R.id.gridView1);
		menuItems = new ArrayList<HashMap<String,Object>>();

		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("image",R.drawable.ic_dir);
		map.put("text", "目录书签");
		menuItems.add(map);

		map = new HashMap<String,Object>();
		map.put("image", R.drawable.ic_progress);
		map.put("text", "跳转进度");
		menuItems.add(map);

		map = new HashMap<String,Object>();
		map.put("image", R.drawable.ic_changeview);
		map.put("text", orientation==0?"竖屏":"横屏");
		menuItems.add(map);


		map = new HashMap<String,Object>();
		map.put("image", R.drawable.ic_readmode);
		map.put("text", "自动阅读");
		menuItems.add(map);

		map = new HashMap<String,Object>();
		map.put("image", R.drawable.ic_fonsetting);
		map.put("text", "字体设置");
		menuItems.add(map);



		map = new HashMap<String,Object>();
		map.put("image", R.drawable.ic_mode);
		map.put("text", "阅读背景");
		menuItems.add(map);

		map = new HashMap<String,Object>();
		map.put("image", R.drawable.ic_lightoption);
		map.put("text", "亮度夜间");
		menuItems.add(map);

		map = new HashMap<String,Object>();
		map.put("image", R.drawable.ic_readsetting);
		map.put("text", "阅读设置");
		menuItems.add(map);

		menuAdapter = new MenuGridAdapter();
		gridView.setAdapter(menuAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4)
				{

					// p3 is the tapped position, matching the order of menuItems.
					switch(p3){

						// Bookmarks and contents: the read mode is recorded first, then
						// MarkActivity opens with request code 338, whose RESULT_OK reply carries
						// the chapter and offset to jump to.
						case 0:
							new ReaderPrefs().setReadMode(Read2Activity.this, ReadModeConstants.MODE_READ2);
							 Intent i=new Intent(Read2Activity.this,MarkActivity.class);
							 i.putExtra("chapter",book.getChapterIndex());
							 i.putExtra("data",pageFactory.getBeginPos());
							 i.putExtra("book",book);
							 i.putExtra("bookId",book.getBookId());
							 i.putExtra("bookName",book.getBookName());
							 Read2Activity.this.startActivityForResult(i,338);


							break;
						// The progress popup is built once; the seek bar and label are refreshed
						// from the current chapter each time it opens.
						case 1:



							if(progressPopup==null)
								initProgressPopup();
							progressSeekBar.setProgress(book.getChapterIndex());
							progressText.setText(pageFactory.getChapterLabel());
							progressPopup.showAtLocation(transformPage, Gravity.BOTTOM, 0,0);

							break;
						// Toggles between portrait and landscape, relabels the tile with the
						// opposite choice, saves the orientation and closes the menu.
						case 2:

							if(orientation==0)
							{
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								orientation=1;
								menuItems.get(2).put("text","横屏");
							}
							else
								if(orientation==1)
							{
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								orientation=0;
								menuItems.get(2).put("text","竖屏");
							}

							menuAdapter.notifyDataSetChanged();

							new ReaderPrefs().setScreen(Read2Activity.this, orientation);
							hidePopupsOrToggleTools();
							break;

						case 3:
							if(readModePopup==null)
							initAutoReadPopup();


							readModePopup.showAtLocation(transformPage, Gravity.BOTTOM, 0,0);

							break;
						// Font size and font name labels are refreshed every time before showing,
						// since they may have changed elsewhere.
						case 4:
							if(fontPopup==null)
								initFontPopup();


							fontSizeLabel.setText(new StringBuilder().append(fontSize).toString());
							fontStyleText.setText((new ReaderPrefs().getFontName(Read2Activity.this)));
							fontPopup.showAtLocation(transformPage, Gravity.BOTTOM, 0,0);
							break;
						// showBgPopup builds a new popup on each call, so it is only called while
						// none exists.
						case 5:
							if(bgPopup==null)
							showBgPopup();

							bgPopup.showAtLocation(transformPage, Gravity.BOTTOM, 0,0);
							break;
						case 6:

							if(lightOptionPopup==null)
							initLightPopup();
							lightOptionPopup.showAtLocation(transformPage, Gravity.BOTTOM, 0,0);


							break;
						// Opens the settings screen; its reply is handled under result code 333.
						case 7:

						new ReaderPrefs().setReadMode(Read2Activity.this, ReadModeConstants.MODE_READ2);
						Intent in = new Intent(Read2Activity.this,com.alvevia.just.reader.mvp.ui.activities.SettingActivity.class);
						Read2Activity.this.startActivityForResult(in, 333);
						break;

					}

					// Every item closes the toolbar afterwards and marks it hidden.
					toolMain.setVisibility(View.GONE);
					toolbarVisible = false;
					((LinearLayout)findViewById(R.id.touchdiv2)).setVisibility(View.GONE);
					animateToolbar(1);
				}
			});
	}

	/**
	 * Moves the search cursor one step, staying inside 0..size-1: with 3 results and index 2,
	 * "next" leaves it at 2. The match is highlighted and the page jumps to the result's id used
	 * as an offset. searchResults must be set, which KeyUpdate checks.
	 */
	void turnPage(boolean next)
	{

		if(next)
		{
			if(searchIndex<searchResults.size()-1)
				searchIndex++;
		}
		else
		{
			if(searchIndex>0)
				searchIndex--;
		}

		pageFactory.selectRange(searchResults.get(searchIndex).getTitle(),searchResults.get(searchIndex).getPageCount(),searchResults.get(searchIndex).getStartOffset(),searchResults.get(searchIndex).getEndOffset());

		pageFactory.handlesHidden=true;


		int index=searchResults.get(searchIndex).getId();

		pageFactory.setBeginPos(index);
		pageFactory.setEndPos(index);
		pageFactory.clearCurLines();
		refreshPage();


	}
	boolean toolbarVisible=false;

	/**
	 * Handles one tap in priority order: the first showing popup in the list below is dismissed;
	 * with none open, auto or voice reading shows or hides its own control popup; otherwise the
	 * toolbar is toggled. Each call does exactly one of these.
	 */
	public void hidePopupsOrToggleTools()
	{
		PopupWindow activePopup;

		if (bgPopup != null && bgPopup.isShowing())
		{
			activePopup = bgPopup;
		}
		else if (pagePopup != null && pagePopup.isShowing())
		{
			activePopup = pagePopup;
		}
		else if (spacingPopup != null && spacingPopup.isShowing())
		{
			activePopup = spacingPopup;
		}
		else if (fontPopup != null && fontPopup.isShowing())
		{
			activePopup = fontPopup;
		}
		else if (lightOptionPopup != null && lightOptionPopup.isShowing())
		{
			activePopup = lightOptionPopup;
		}
		else if (progressPopup != null && progressPopup.isShowing())
		{
			activePopup = progressPopup;
		}
		else if (voicePopup != null && voicePopup.isShowing())
		{
			activePopup = voicePopup;
		}
		else if (readModePopup != null && readModePopup.isShowing())
		{
			activePopup = readModePopup;
		}
		else if (morePopup != null && morePopup.isShowing())
		{
			activePopup = morePopup;
		}
		else
		{

			if(autoReading)
			{
				if(!autoReadPopup.isShowing())
				{
					autoReadPopup.showAtLocation(transformPage, Gravity.BOTTOM, 0,0);
					return;
				}
				else
				activePopup=autoReadPopup;

			}
			else if(voiceReading)
			{
				if(!voicePopup.isShowing())
				{
					voicePopup.showAtLocation(transformPage, Gravity.BOTTOM, 0,0);
					return;
				}
				else
				activePopup=voicePopup;

			}
			else
			{

			if (toolbarVisible)
			{
				toolMain.setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.touchdiv2)).setVisibility(View.GONE);
				animateToolbar(1);
			}
			else
			{
				toolMain.setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.touchdiv2)).setVisibility(View.VISIBLE);
				animateToolbar(0);
			}

			// Flipped only on this branch, so dismissing a popup never changes the recorded
			// toolbar state.
			toolbarVisible = !toolbarVisible;
			return;
			}
		}

		activePopup.dismiss();
	}


	AnimatorSet pageInAnim=null;
	AnimatorSet pageOutAnim=null;


	/**
	 * 0 slides the icon in and any other value slides it out; both animations are built together
	 * on first use.
	 */
	void animateToolbar(int index)
	{

		if(pageInAnim==null)
		{
			initToolAnimations();
		}

		(index==0?pageInAnim:pageOutAnim).start();

	}


	/**
	 * Switches from the font popup to the custom spacing popup and records style 4, for which
	 * initFontPopup highlights no preset icon.
	 */
	public void customInfo(View view)
	{
		if (spacingPopup == null)
		initSpacingPopup();

		fontPopup.dismiss();

		new ReaderPrefs().setPrefs(this, 4);

		spacingPopup.showAtLocation(transformPage,Gravity.BOTTOM, 0,0);

	}

	private int pageWidth;
	private int pageHeight;

	/**
	 * Must run after any change to the factory or its position, since it draws only from the
	 * current pageFactory into both bitmaps.
	 */
	void refreshPage()
	{
		clearCanvas(0);
		clearCanvas(1);

     	Logger.logWarning("bigreader------","DrawFactory");

		pageFactory.drawCurPage(canvasFront);
		pageFactory.nextPage();



		// The factory must stay on the current page. The current page goes to the front bitmap,
		// the factory steps forward to draw the next page into the back bitmap, then steps back.
		// On the last page there is no next page, so the front image is copied into the back
		// bitmap instead.
		if(pageFactory.isLastPage())
		{
			drawBitmapToLayer(bitmapFront);

		}
		else
		{

			pageFactory.drawCurPage(canvasBack);
			pageFactory.setLastPage(false);
			pageFactory.goPrevPage();

		}

		// Resets the flip offset so the new front image shows unshifted.
		transformPage.setXoffset(0);

		transformPage.setFactory(pageFactory);

		transformPage.setBitmap(bitmapFront,bitmapBack);

		transformPage.postInvalidate();

	}

	SeekBar progressSeekBar;
	TextView progressText;

	/**
	 * Builds the chapter-jump popup; the seek bar runs from 0 to the chapter count and applies
	 * only when released.
	 */
	void initProgressPopup()
	{
	    View progressView =getLayoutInflater().inflate(R.layout.book_progress, null);

		progressSeekBar = (SeekBar)progressView.findViewById(R.id.seekBar1);

		progressText=(TextView)progressView.findViewById(R.id.textView1);



		pageFactory.setChapterIndex(this.book.getChapterIndex());
		progressText.setText(pageFactory.getChapterLabel());


	    progressSeekBar.setMax(pageFactory.getChapterCount());

		progressPopup = new PopupWindow(progressView, screenSize.x, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		progressPopup.setBackgroundDrawable(new BitmapDrawable());
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int p2, boolean p3)
				{


				}

				@Override
				public void onStartTrackingTouch(SeekBar p1)
				{


				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{

					Logger.logError("bigreader------", "charsetName:" + charset);
					Logger.logError("bigreader------","_progress after："+(seekBar.getProgress()));

				// setMax(count) lets the bar reach count itself, which is not a valid index; with
				// 50 chapters, dragging to 50 opens chapter 49.
				final int _progress=	seekBar.getProgress()>=seekBar.getMax()?(seekBar.getProgress()-1):seekBar.getProgress();


					// A cached chapter is swapped in at once and opened at its start; otherwise it
					// is fetched on a new thread and swapped in from the callback.
					if (BookCache.getInstance().isChapterCached(book.getBookId(), _progress))
					{
						book = BookCache.getInstance().buildPBook(book.getBookName(), book.getBookId(), _progress);
						bookFile = new File(book.getFilePath());
						BookCache.getInstance().saveChapterIndex(book.getBookId(), _progress);

						Logger.logWarning("bigreader------", "up 3");
						rebuildPageFactory();
						pageFactory.setBeginPos(0);
						pageFactory.setEndPos(0);
						pageFactory.clearCurLines();
						refreshPage();
					}
				else
					{


						showLoading();
						new Thread(new Runnable(){

							@Override
							public void run()
							{
								List<BookChapters.MixTocBean.ChaptersBean> chaptersBeans=BookCache.getInstance().loadChapters(book.getBookId()).getMixToc().getChapters();


								chapterLoaderService.fetchChapter(book.getBookName(), book.getBookId(), _progress,
																  chaptersBeans.get(_progress).getTitle(),
																  chaptersBeans.size(),
																  chaptersBeans.get(_progress).getLink(),
																  new Callback2(){

										@Override
										public void onSuccess(Object result)
										{

											book = BookCache.getInstance().buildPBook(book.getBookName(), book.getBookId(), _progress);
											bookFile = new File(book.getFilePath());
											BookCache.getInstance().saveChapterIndex(book.getBookId(), _progress);

											NovelPage.loading = false;
                     		         		Logger.logWarning("bigreader------", "up 4");
											rebuildPageFactory();
											refreshPage();
											hideLoading();

										}

										@Override
										public void onError(String message)
										{

											hideLoading();
										}

									});

							}

						}).start();
							}


                   // Runs right after either branch, so on the fetch path the label and
                   // cachedIndex are computed before the new chapter arrives.
                   pageFactory.setChapterIndex(_progress);

				   progressText.setText(pageFactory.getChapterLabel());

				   // Recomputes the directory position that ProgressChange_1 steps from.
				   cachedIndex = BookDbManager.getInstance(getApplicationContext()).getHelper(getApplicationContext()).countDirEntries(book.getChapterIndex(), pageFactory.getBeginPos());

				}


		});
	}

	/**
	 * True while a CacheEvent for this book reports less than complete progress.
	 */
	boolean cacheInProgress;


	/**
	 * Builds the colour popup: a six-column grid shows either the background or the font palette,
	 * switched by two tabs, and tapping a swatch applies the chosen background and font colours
	 * together.
	 */
	void initBgPopup()
	{

		View bgView = this.getLayoutInflater().inflate(R.layout.bgsetting_pop, null);
		colorRecycler=(RecyclerView) bgView.findViewById(R.id.rvColor);
		fontColorText=(TextView) bgView.findViewById(R.id.tvFontColor);
		bgColorText=(TextView) bgView.findViewById(R.id.tvBgColor);
		line1=bgView.findViewById(R.id.vLine1);
		line2=bgView.findViewById(R.id.vLine2);

		//创建一个GridLayoutManager对象,一行显示6个元素
		GridLayoutManager gridLayoutManager=new GridLayoutManager(this, 6);
		colorRecycler.setLayoutManager(gridLayoutManager);

		//设置顶部、底部、左侧、右侧的高度
		HashMap<String,Integer> gridHeightMap=new HashMap<>();
		gridHeightMap.put("top_decoration", SystemUtils.dipToPx(this,20));
		gridHeightMap.put("bottom_decoration", SystemUtils.dipToPx(this,0));
		gridHeightMap.put("left_decoration", SystemUtils.dipToPx(this,10));
		gridHeightMap.put("right_decoration", SystemUtils.dipToPx(this,10));

		//添加recyclerView的间距
		colorRecycler.addItemDecoration(new GridSpaceDecoration(gridHeightMap));

		colorAdapter = new ColorAdapter(this,bgColorList);
		colorRecycler.setAdapter(colorAdapter);


		this.fontColorText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{

				fontColorSelected=true;
				fontColorText.setTextColor(getResources().getColor(R.color.active_color));
					line1.setVisibility(View.GONE);
					bgColorText.setTextColor(getResources().getColor(R.color.text_333));
					line2.setVisibility(View.VISIBLE);


					colorAdapter.setFontMode(fontColorSelected);
					colorAdapter.setData(fontColorList);  //将数据放入Adapter


				}
				});

				this.bgColorText.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View p1)
						{

							fontColorSelected = false;
							bgColorText.setTextColor(getResources().getColor(R.color.active_color));
							line1.setVisibility(View.VISIBLE);
							fontColorText.setTextColor(getResources().getColor(R.color.text_333));
							line2.setVisibility(View.GONE);


							colorAdapter.setFontMode(fontColorSelected);
							colorAdapter.setData(bgColorList);  //将数据放入Adapter

						}



					});
				colorAdapter.setOnItemClickListener(new BaseConcatAdapter.ColorClickListener(){

						@Override
						public void onItemClick(View view, RecyclerView.ViewHolder holder, int position)
						{


										// Each palette keeps its own selection index, so picking a
										// font colour keeps the background colour chosen earlier.
										if(fontColorSelected)
										{
											fontColorIndex = position;
											colorAdapter.setFontSelected(fontColorIndex);

										}
										else
										{
											bgColorIndex = position;
											colorAdapter.setBgSelected(bgColorIndex);

										}



						// Both indexes point into the 16-entry arrays that the grid shows, and
						// parseColor turns the hex strings into ARGB ints.
						applyColors(Color.parseColor(bgColors[bgColorIndex]),Color.parseColor(fontColors[fontColorIndex]));


						}




					@Override
					public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position)
					{

						// Returning false leaves long presses unconsumed.
						return false;
					}

				});

		bgPopup = new PopupWindow(bgView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		bgPopup.setBackgroundDrawable(new BitmapDrawable());
	}


	ColorAdapter colorAdapter;
	private boolean fontColorSelected=false;
	View line1;
	View line2;
	private int bgColorIndex=0;
	private int fontColorIndex=0;

	public void finishclick(View view) {
		finish();
	}

	/**
	 * fullScreenMode 0 means the status bar is shown. From 0 it sets FLAG_FULLSCREEN and becomes
	 * 1; otherwise setFlags with mask FLAG_FULLSCREEN keeps only bits inside the mask, so it
	 * clears full screen. The rebuild recomputes pageHeight for the new mode, and the mode is
	 * saved.
	 */
	public void full(View view)
	{

		if(fullScreenMode==0)
		getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
		getWindow().setFlags (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fullScreenMode = fullScreenMode==0?1:0;

        Logger.logWarning("bigreader------", "up 7");
		rebuildPageFactory();

		refreshPage();

		new ReaderPrefs().setFullMode(this, fullScreenMode);
	}

	int fullScreenMode;

	/**
	 * Creates a fresh popup each time it is called.
	 */
	void showBgPopup()
	{

    	initBgPopup();

	}

	/**
	 * Applying explicit colours also leaves night mode: the flag is cleared and saved, and the
	 * switch is set to position 1, the day position used in nightmode.
	 */
	void applyColors(int backColor, int fontColor)
	{
		pageFactory.setTextColor(fontColor);
		pageFactory.setBgColor(backColor);
		refreshPage();

		new ReaderPrefs().setReadBackColor(this, backColor);
		new ReaderPrefs().setFontColor(this, fontColor);
		new ReaderPrefs().setNightMode(this, false);

		nightMode = false;
		if (switchToolView != null)
			switchToolView.setCurrentSelect(1);
	}

	/**
	 * From ReaderPrefs.hasLine; when set, onCreate asks the first factory for a pending redraw.
	 */
	boolean dualPage;

    /**
     * Static so it can be read outside this class; every last-page listener clears it and stops
     * auto flipping.
     */
    public static boolean autoReading;

	long sleepDelay;
	/**
	 * Replaces the factory with a new NovelPage for the current book, chapter, file and charset.
	 * The width is kept and the height recomputed: without full screen,
	 * ReadModeConstants.pageCount pixels are subtracted from the screen height. Listeners and
	 * night theme are set again because they belong to the old instance. Callers set positions and
	 * call refreshPage afterwards.
	 */
	void rebuildPageFactory()
	{


		this.pageHeight = fullScreenMode==0?AppUtils.getScreenHeight(this) - ReadModeConstants.pageCount:AppUtils.getScreenHeight(this);
		Logger.logDebug("bigreader------","update factory height:"+pageHeight);


		pageFactory = new NovelPage(getApplicationContext(),this, transformPage, pageWidth, pageHeight);

		if(nightMode)
		pageFactory.setNightTheme(true);

		pageFactory.setFirstPageListener(new NovelPage.FirstPageListener(){

				@Override
				public void onFirstPage()
				{



				}
			});

		pageFactory.setLastPageListener(new NovelPage.LastPageListener(){

				@Override
				public void onLastPage()
				{

					if(autoReading)
					{
						autoReading=false;
						transformPage.stopAutoFlip();
					}
				}
			});
		pageFactory.setLoadListener(new NovelPage.LoadListener() {
				@Override
				public void onLoadNext()
				{

					// Asks for the following chapter unless the whole book is cached, opening it
					// at its start.
					String bookId=book.getBookId();

					if (!BookCache.getInstance().isBookFullyCached(bookId)) {
						new ChapterLoadThread(bookId, book.getChapterIndex() + 1, true).start();
					}

				}

				@Override
				public void onLoadPrev(boolean keepPosition)
				{

					// Passes the factory's keepPosition through, so a backward flip can open the
					// previous chapter on its last page.
					String bookId=book.getBookId();

					if (!BookCache.getInstance().isBookFullyCached(bookId)) {
						new ChapterLoadThread(bookId, book.getChapterIndex() - 1, keepPosition).start();
					}

				}
			});
		transformPage.setFactory(pageFactory);
		// The factory receives the latest battery level before the book is opened.
		pageFactory.setCursorOffset(batteryLevel);
		pageFactory.openBook(this.book.getBookId(),this.book.getBookName(),this.book.getChapterIndex(), bookFile, charset);

	}

	View fontPopupView;

	/**
	 * A focusable popup, closed by outside touches; a background drawable is set as well because
	 * some Android versions only dismiss on outside touch or back key when one is present.
	 */
	void initMorePopup()
	{
		View popView=getLayoutInflater().inflate(R.layout.morepop, null);
		morePopup=new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		morePopup.setBackgroundDrawable(new BitmapDrawable());
		morePopup.setOutsideTouchable(true);
	}

	/**
	 * Opens the search screen for the current chapter; its reply arrives with result code
	 * RESULT_SEARCH, bringing a JSON list of matches and the offset to show.
	 */
	public void insearch(View view)
	{

		hidePopupsOrToggleTools();

		new ReaderPrefs().setReadMode(this, ReadModeConstants.MODE_READ2);
		Intent i=new Intent(this,SearchKeyActivity.class);

		i.putExtra("id",book.getChapterIndex());

		this.startActivityForResult(i,ReadModeConstants.RESULT_SEARCH);

	}

	PopupWindow lightOptionPopup;

	/**
	 * Builds the brightness and night-mode popup; its two toggles repeat the logic of
	 * ForSystemlinearOnclick and LightlinearOnclick, and the seek bar runs over the 0..255
	 * brightness scale.
	 */
	void initLightPopup()
	{

		View lightoption = this.getLayoutInflater().inflate(R.layout.lightoption_select_pop, null);


		systemOptionText=(TextView) lightoption.findViewById(R.id.tvSystem);

		nightOptionText=(TextView) lightoption.findViewById(R.id.tvYejian);

		if(!systemBrightness) {
			systemOptionText.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));


		}


			if(!nightMode) {
				nightOptionText.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));


		}

				nightOptionText.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							nightmode(null);
							TextView tv=nightOptionText;

						if(!nightMode) {
							tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));



						}
						else
						{
							tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));

						}


							}
						});

				systemOptionText.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							if(systemBrightness)
							{
								systemBrightness=false;
								systemOptionText.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));
								setBrightness(Read2Activity.this, brightnessValue);
								brightnessSeekBar.setEnabled(true);
							}
							else
							{
								systemBrightness=true;
								systemOptionText.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
								// setBrightness overwrites brightnessValue with the system level,
								// so the user's level is kept in value and put back afterwards.
								int value=brightnessValue;
								setBrightness(Read2Activity.this, originalBrightness);
								brightnessValue=value;
								brightnessSeekBar.setEnabled(false);
							}

							new ReaderPrefs().setLightForSetting(Read2Activity.this, systemBrightness);
						}
					});

				SeekBar bar = (SeekBar)lightoption.findViewById(R.id.seekBar1);
				brightnessSeekBar = bar;
				bar.setMax(255);
				bar.setProgress(brightnessValue);
				if(systemBrightness)
				bar.setEnabled(false);
            	bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
						@Override
						public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser){

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar){}


						@Override
						public void onStopTrackingTouch(SeekBar seekBar){

						// Levels below 5 are raised to 5. The level is written to the system
						// setting and then read back, so the window follows what the system
						// actually holds; a progress of 3 gives 5/255, about 0.02.
						int bright=	seekBar.getProgress()<5?5:seekBar.getProgress();

						try
						{
							Settings.System.putInt(Read2Activity.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,bright);
						}
						catch(Exception ignore)
						{}

						int initBright=Settings.System.getInt(Read2Activity.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,-1);

						WindowManager.LayoutParams lp = Read2Activity.this.getWindow().getAttributes();

						float percentage=initBright/255f;
						// A failed read gives -1, whose ratio is negative, so the window
						// brightness is left unchanged.
						if(percentage>0&&percentage<=1)
							lp.screenBrightness =percentage;

						Read2Activity.this.getWindow().setAttributes(lp);

						// brightnessValue and the saved pref take the read-back value, not the
						// seek bar position.
						brightnessValue=initBright;

						new ReaderPrefs().setLightSum(Read2Activity.this,initBright);

						}
					});

				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The popup is not focusable, so key
				// events reach the activity, whose back-key handling dismisses it.
				lightOptionPopup = new PopupWindow(lightoption, -1, -2, false);
				lightOptionPopup.setBackgroundDrawable(new BitmapDrawable());

					}


	/**
	 * Builds the font popup and sets its controls from current state: the traditional switch from
	 * ReaderPrefs, the bold switch from boldEnabled, and the highlighted preset icon from the
	 * stored style, where style 4 (custom) highlights none.
	 */
	void initFontPopup()
	{

        View s = getLayoutInflater().inflate(R.layout.fontsetting_pop, null);

		fontPopupView=s;
		fontSizeLabel = (TextView) s.findViewById(R.id.fontsum);
		traditionalSwitch = (TextView)s.findViewById(R.id.tvJcSwich);
		traditionalChinese=new ReaderPrefs().isJc(this);

		if(!traditionalChinese)
        traditionalSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_font));
		else
		traditionalSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));

		boldSwitch = (TextView)s.findViewById(R.id.tvBoldSwitch);

		if(boldEnabled)
			boldSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360_f));
		else
			boldSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_360));

		fontStyleText=(TextView)s.findViewById(R.id.textView3);

		fontPopup = new PopupWindow(s, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);

		fontPopup.setBackgroundDrawable(new BitmapDrawable());

		ImageView image;

		switch(new ReaderPrefs().getPrefs(this)){
			case 1:
			image = (ImageView)fontPopupView.findViewById(R.id.prefs_default);
				image.setImageResource(R.drawable.read_style_default_f);
				break;
        	case 2:
			image = (ImageView)fontPopupView.findViewById(R.id.prefs_jingpin);
				image.setImageResource(R.drawable.read_style_jingpin_f);
				break;
        	case 3:
			image = (ImageView)fontPopupView.findViewById(R.id.prefs_qingshuang);
				image.setImageResource(R.drawable.read_style_qingshuang_f);
				break;
				case 4:

			break;


		}
	}

	TextView fontStyleText;
	TextView fontSizeLabel;
	PopupWindow bgPopup;
	PopupWindow readModePopup;


	/**
	 * Builds two popups: readModePopup, whose button starts auto flipping, and autoReadPopup,
	 * shown while auto reading, with a stop button and an interval bar from 0 to 30 seconds.
	 */
	void initAutoReadPopup()
	{
	    View spopup= this.getLayoutInflater().inflate(R.layout.readmode_select_pop, null);


		this.readModeButton=(TextView)spopup.findViewById(R.id.button1);
		readModeButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1){
					autoReading=true;
					transformPage.startAutoFlip();
					AppUtils.showToast(Read2Activity.this,"开始自动阅读",1000);
					readModePopup.dismiss();
				}

		});


		readModePopup = new PopupWindow(spopup,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

		readModePopup.setBackgroundDrawable(new BitmapDrawable());

		View autoreadmode = this.getLayoutInflater().inflate(R.layout.autoreadertool_pop, null);


		autoReadText=(TextView) autoreadmode.findViewById(R.id.textView1);
		this.stopAutoReadButton = (TextView) autoreadmode.findViewById(R.id.button1);

		stopAutoReadButton.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View p1){
            autoReading=false;
            transformPage.stopAutoFlip();


			DialogUIUtils.showToast("取消自动阅读");
			autoReadPopup.dismiss();

		}
	});

		// The stored interval is in milliseconds and shown in seconds.
		autoReadText.setText(new StringBuilder().append(ReadModeConstants.AUTO_READ_INTERVAL / 1000).toString());
		SeekBar bar = (SeekBar)autoreadmode.findViewById(R.id.seekBar1);



		bar.setMax(30);
		bar.setProgress(ReadModeConstants.AUTO_READ_INTERVAL/1000);

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser){


				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar){}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar){

					// A released value of 0 is ignored, so the interval never becomes zero.
					if(seekBar.getProgress()!=0)
					setAutoReadInterval(seekBar.getProgress());

				}
			});

		this.autoReadPopup = new PopupWindow(autoreadmode, -1, -2, true);
		this.autoReadPopup.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * The argument is in seconds, while ReadModeConstants.AUTO_READ_INTERVAL holds milliseconds:
	 * 8 becomes 8000. The page's version is bumped before auto flipping restarts with the new
	 * interval.
	 */
	public void setAutoReadInterval(int sum)
	{

		ReadModeConstants.AUTO_READ_INTERVAL = sum*1000;

		autoReadText.setText(new StringBuilder().append(ReadModeConstants.AUTO_READ_INTERVAL / 1000).toString());
		transformPage.incrementVersion();
		transformPage.startAutoFlip();
		new ReaderPrefs().setAutoReadTime(this,ReadModeConstants.AUTO_READ_INTERVAL / 1000);


	}

	PopupWindow fontPopup;

	PopupWindow pagePopup;
	TextView spacingText;

	/**
	 * The icon slides down from one icon height above to its place, waits a second, then slides
	 * back up; setDuration on the set gives each of the two moves 500 ms.
	 */
	void startMarkAnimation()
	{
		markIcon = (ImageView)findViewById(R.id.markmark);
		markIcon.setVisibility(View.VISIBLE);


		ObjectAnimator pageIn=ObjectAnimator.ofFloat(markIcon,"translationY",new float[]{-markIcon.getHeight(),0});
		ObjectAnimator pageOut=ObjectAnimator.ofFloat(markIcon,"translationY",new float[]{0,-markIcon.getHeight()});
		pageOut.setStartDelay(1000);

		markAnim= new AnimatorSet();

		markAnim .setDuration(500);

		markAnim.play(pageIn).before(pageOut);
	}

	/**
	 * Flips forward by feeding TransformPage a synthetic drag: down 100 px from the right edge, a
	 * move 100 px further left, and an up at the same x, 100 px higher. It serves the volume-down
	 * key and NextPageEvent, and recycles the events afterwards since MotionEvent.obtain draws
	 * them from a pool.
	 */
	void simulateSwipeNext()
	{
		hideLoading();

		Logger.logWarning("bigreader------", "Read2");



		long when=SystemClock.uptimeMillis();

		MotionEvent event1 = MotionEvent.obtain(
			when, when, MotionEvent.ACTION_DOWN, pageWidth-100f, pageHeight -200f, 0
		);


		   MotionEvent 	event3 = MotionEvent.obtain(
			when, when, MotionEvent.ACTION_MOVE, this.pageWidth-200, pageHeight -200f, 0
		);




		MotionEvent event = MotionEvent.obtain(
			when, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, pageWidth -200f, pageHeight-300, 0
		);



		transformPage.onTouchEvent(event1);
		transformPage.onTouchEvent(event3);
		transformPage.onTouchEvent(event);




		event.recycle();
		event1.recycle();
		event3.recycle();


	}




	/**
	 * Delegates chapter stepping to the factory, which asks for loads through its LoadListener.
	 */
	public void nextChapter(View view)
	{
			pageFactory.nextChapter();
	}



	/**
	 * Toggles the factory's night theme, redraws, shows a toast and saves the flag. A click from
	 * the layout passes a view, which also syncs the day/night switch (0 night, 1 day) and closes
	 * the toolbar; popup handlers pass null and keep their popup open.
	 */
	public void nightmode(View view)
	{

	String nightmode="";

			if(nightMode)
			{
				pageFactory.setNightTheme(false);
				refreshPage();
				nightMode=false;

				nightmode = "退出夜间模式";

			}
			else {
				pageFactory.setNightTheme(true);
				refreshPage();
				nightMode=true;
				nightmode = "进入夜间模式";

			}

			AppUtils.showToast(this,nightmode,1000);

			new ReaderPrefs().setNightMode(getApplicationContext(), nightMode);
			if(view!=null)
	{

				if (switchToolView != null)
				{
					if (nightMode)
					{
						switchToolView.setCurrentSelect(0);
					}
					else
					{
						switchToolView.setCurrentSelect(1);
					}
				}

				toolMain.setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.touchdiv2)).setVisibility(View.GONE);

				toolbarVisible = false;
				animateToolbar(1);
			}


	}


	/**
	 * Flips back with a synthetic drag from 100 px off the left edge toward the right, ending 10
	 * px short of the right edge.
	 */
	void simulateSwipePrev()
	{
		hideLoading();


		long when=SystemClock.uptimeMillis();

		MotionEvent event1 = MotionEvent.obtain(
			when, when, MotionEvent.ACTION_DOWN, 100f, pageHeight -200f, 0
		);


		MotionEvent 	event3 = MotionEvent.obtain(
			when, when, MotionEvent.ACTION_MOVE, 190f, pageHeight -150f, 0
		);




		MotionEvent event = MotionEvent.obtain(
			when, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, this.pageWidth -10f, pageHeight-100f, 0
		);



		transformPage.onTouchEvent(event1);
		transformPage.onTouchEvent(event3);
		transformPage.onTouchEvent(event);



		event.recycle();
		event1.recycle();
		event3.recycle();



	}

	/**
	 * Routes replies by code: request 338 with RESULT_OK opens a chapter at an offset; back,
	 * search and full-screen result codes move to the "scolly" offset and may restore search
	 * results; result code 333 applies settings; result code 135 relayouts after a font change.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);


		boolean backhandle=resultCode==ReadModeConstants.RESULT_BACK;

		boolean searchhandle=resultCode==ReadModeConstants.RESULT_SEARCH;

		boolean fullhandle=resultCode==ReadModeConstants.RESULT_FULL;

		if(requestCode == 338)
		{

			if(RESULT_OK == resultCode)
			{



				// The new factory must exist before the offset is read, since its begin position
				// is the default for "scolly".
				int chapter=	data.getIntExtra("chapter",0);


				book = BookCache.getInstance().buildPBook(book.getBookName(), book.getBookId(), chapter);
					bookFile = new File(book.getFilePath());
					BookCache.getInstance().saveChapterIndex(book.getBookId(), chapter);

    			Logger.logWarning("bigreader------", "up 1");


				this.rebuildPageFactory();


				int index = data.getIntExtra("scolly",pageFactory.getBeginPos());


				pageFactory.setBeginPos(index);
				pageFactory.setEndPos(index);
				pageFactory.clearCurLines();
				refreshPage();
				return;


			}
		}


		// The non-short-circuit | gives the same result as || on these plain booleans: any of the
		// three result codes with data moves the page.
		if(searchhandle|backhandle|fullhandle)
		if(data!=null)
		{


		this.pageFactory.handlesHidden=true;


			int index = data.getIntExtra("scolly",pageFactory.getBeginPos());


			pageFactory.setBeginPos(index);
			pageFactory.setEndPos(index);
			pageFactory.clearCurLines();
			refreshPage();



			// A "data" extra carries the search matches as ChapterList JSON; the results, key and
			// index are kept for turnPage and KeyUpdate, and the result bar is shown.
			if(data.getStringExtra("data")!=null)
			{

				Gson gson=new Gson();


			searchData=data.getStringExtra("data");

				searchKey = data.getStringExtra("key");

				searchResults = gson.fromJson(searchData, ChapterList.class).getChapters();

				searchIndex=data.getIntExtra("currentkeyindex",0);

				searchMode = true;

				((LinearLayout)findViewById(R.id.keyprogress)).setVisibility(View.VISIBLE);

		}

		}

		// Settings reply: a changed sleep delay is applied at once, volume-key paging and the
		// progress-text flag are taken over, a different full-screen mode is toggled through full,
		// and choosing MODE_READ1 hands the book to Read1Activity and closes this screen.
		if(resultCode==333)
	{

		if(data==null)
			return;

		long pmCloseSum=data.getLongExtra("pmcsum",sleepDelay);




		boolean yl=data.getBooleanExtra("ylfy",this.volumeKeyEnabled);

	     volumeKeyEnabled=yl;


		if(pmCloseSum!=sleepDelay)
		{
			sleepDelay=pmCloseSum;

			setScreenOffTimeout(sleepDelay);

		}

		boolean bfbChange=data.getBooleanExtra("bfbchange",false);

		pageFactory.setUseProgressText(bfbChange);
		refreshPage();

		if(data.getIntExtra("fullmode",fullScreenMode)!=fullScreenMode)
			full(null);

		if(data.getIntExtra("mode",ReadModeConstants.MODE_READ2)==ReadModeConstants.MODE_READ1)
		{
			startActivity(new Intent(this,Read1Activity.class).putExtra("pbook",book));
			finish();
		}

		}


		if(resultCode==135){
        	Logger.logWarning("bigreader------", "up 2");
			rebuildPageFactory();
			refreshPage();
		}
    }

	/**
	 * Recomputes the page size and rebuilds the factory, listeners and both bitmaps at the new
	 * size, so the bitmaps match the rotated screen before the redraw.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		this.pageWidth = AppUtils.getScreenWidth(this);
		this.pageHeight = AppUtils.getScreenHeight(this);

		if(fullScreenMode==0)
		this.pageHeight = AppUtils.getScreenHeight(this) - ReadModeConstants.pageCount;

		Logger.logWarning("bigreader------", "configure change ,Width and Height==================" + pageWidth + " " + this.pageHeight);

		this.transformPage.setScreenSize(this.pageWidth, this.pageHeight);

		pageFactory = new NovelPage(getApplicationContext(), this, transformPage, pageWidth, pageHeight);

		if(nightMode)
		pageFactory.setNightTheme(true);


		transformPage.setFactory(pageFactory);
		pageFactory.setCursorOffset(batteryLevel);
		pageFactory.openBook(this.book.getBookId(),this.book.getBookName(),this.book.getChapterIndex(), bookFile, charset);

		bitmapFront = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		bitmapBack = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);

		canvasFront = new Canvas(bitmapFront);
		canvasBack = new Canvas(bitmapBack);

		pageFactory.setFirstPageListener(new NovelPage.FirstPageListener(){

				@Override
				public void onFirstPage()
				{



				}
			});

		pageFactory.setLastPageListener(new NovelPage.LastPageListener(){

				@Override
				public void onLastPage()
				{
                    // handleMessage accepts message 0 and takes no action for it.
                    handler.sendEmptyMessage(0);
					if(autoReading)
					{
						autoReading=false;
						transformPage.stopAutoFlip();
					}

				}
			});
		pageFactory.setLoadListener(new NovelPage.LoadListener() {
				@Override
				public void onLoadNext()
				{

					String bookId=book.getBookId();

					if (!BookCache.getInstance().isBookFullyCached(bookId)) {
						new ChapterLoadThread(bookId, book.getChapterIndex() + 1, true).start();
					}

				}

				@Override
				public void onLoadPrev(boolean keepPosition)
				{


					String bookId=book.getBookId();

					if (!BookCache.getInstance().isBookFullyCached(bookId)) {
						new ChapterLoadThread(bookId, book.getChapterIndex() - 1, keepPosition).start();
					}

				}
			});

		// Called after the new bitmaps and listeners are in place and before the first redraw at
		// the new size.
		pageFactory.scaleBitmaps();
		refreshPage();



		}

	/**
	 * Battery charge as a fraction 0..1, e.g. level 45 of scale 100 gives 0.45.
	 */
	float batteryLevel=0;

	/**
	 * Sets up in a fixed order: the book from the intent (finishing at once if missing), window
	 * and brightness from prefs, the layout, charset and page size, both bitmaps, the first
	 * factory and first render, then menus, listeners, receivers, the screen timeout and event
	 * subscriptions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		Logger.logWarning("bigreader------", "Read2Activity onCreate");

		DialogUIUtils.setContext(this);

		chapterLoaderService=new ChapterContentSourceImpl();

		intent=getIntent();

		book=(PBook)intent.getSerializableExtra("pbook");
		if(book==null)
		{
			AppUtils.showToast(this,"文件错误",1000);
			this.finish();
			return;
		}

		batteryLevel=intent.getFloatExtra("batterylevel",batteryLevel);


		serial = intent.getBooleanExtra("isSerial", false);

		// Saves the starting chapter as the book's current one before anything else runs.
		BookCache.getInstance().saveChapterIndex(book.getBookId(), book.getChapterIndex());

		// 0 means the intent carried no level, so ReadModeConstants.readScale is used until the
		// battery broadcast arrives.
		if(batteryLevel==0)
			batteryLevel=ReadModeConstants.readScale;

		fullScreenMode = new ReaderPrefs().getFullMode(this);

		if(fullScreenMode==0)
			getWindow().setFlags (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		pageMode = new ReaderPrefs().getFanMode(this);
		orientation = new ReaderPrefs().getScreen(this);
		lineSpacing = new ReaderPrefs().getLineSpaceSize(getApplicationContext());


		if(orientation==0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		brightnessValue = new ReaderPrefs().getLightSum(this);
		systemBrightness = new ReaderPrefs().isLightForSetting(this);

		originalBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);


		// A stored level of -1 means the user never set one, so the system level is adopted;
		// otherwise it is applied unless the system level is followed.
		if(brightnessValue==-1)
		{
			brightnessValue=originalBrightness;
		}
		else
			if(!systemBrightness)setBrightness(this,brightnessValue);


		setContentView(R.layout.read2_layout);

		topTop=(LinearLayout)findViewById(R.id.toptop);
		bookFile = new File(book.getFilePath());


		toolMain=(LinearLayout)findViewById(R.id.toolmain);

		touchDiv=(LinearLayout)findViewById(R.id.touchdiv);


		// A charset of "-1" means unknown: it is detected from the file and stored both in the
		// database under the chapter index and on the PBook.
		if(book.getCharset().equals("-1"))
		{
			charset=AppUtils.getFileCharset(bookFile);
			BookDbManager.getInstance(this.getApplicationContext()).getHelper(this.getApplicationContext()).updateCodeing(book.getChapterIndex(), charset);

			book.setCharset(charset);

		}
		else
			charset=book.getCharset();

		screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);
		fullLayoutParams=new FrameLayout.LayoutParams(-1,-1);
		toolLayoutParams=(FrameLayout.LayoutParams) touchDiv.getLayoutParams();

		pageWidth = AppUtils.getScreenWidth(this);
		pageHeight = AppUtils.getScreenHeight(this);

		Logger.logWarning("bigreader------", "Width and Height==================" + pageWidth + " " + this.pageHeight);


		// Without full screen the status bar takes space, so ReadModeConstants.pageCount pixels
		// are removed from the page height.
		if(fullScreenMode==0)
		{
			pageHeight -= ReadModeConstants.pageCount;


			Logger.logWarning("bigreader------", "Width and Height==================full =0" + pageWidth + " " + this.pageHeight);
		}


	// On this one device model the page bitmaps use RGB_565, two bytes per pixel instead of four.
	if ("MI MAX 2".equals(Build.MODEL))

		{
			bitmapFront = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565);
			bitmapBack = Bitmap.createBitmap(pageWidth, pageHeight ,Bitmap.Config.RGB_565);


		}
		else
		{
			bitmapFront = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			bitmapBack = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);

		}

		canvasFront = new Canvas(bitmapFront);
		canvasBack = new Canvas(bitmapBack);

		transformPage = (TransformPage)findViewById(R.id.transformPage1);

		// The ad layout is inflated into its frame; the touch listener only logs and returns
		// false, so taps still reach the ad view.
		adFrame = (ViewGroup)findViewById(R.id.flGdt);
		adView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.gdt_layout, adFrame);
		adContainer = (ViewGroup)adView.findViewById(R.id.flContainer);

		adContainer.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View view, MotionEvent p2)
				{


					Logger.logWarning("bigreader------","click gdtAdContainer");

					return false;
				}
				//使得点击事件能够传递到广告view上。让广告点击事件生效
			});

		// This first factory gets the activity as context, while rebuildPageFactory passes the
		// application context.
		pageFactory = new NovelPage(this, this, transformPage, pageWidth, pageHeight);
		nightMode=new ReaderPrefs().isNightMode(getApplicationContext());
		if(nightMode)
		pageFactory.setNightTheme(true);
		dualPage = new ReaderPrefs().hasLine(this);
		boldEnabled = new ReaderPrefs().isBold(this);

	if (dualPage)pageFactory.setPendingRedraw(true);


		pageFactory.setSelectColor(new ReaderPrefs().getLineColor(this));


		fontSize = new ReaderPrefs().getFontSize(getApplicationContext());

		pageFactory.setCursorOffset(batteryLevel);
		pageFactory.openBook(this.book.getBookId(),this.book.getBookName(),this.book.getChapterIndex(), bookFile, charset);
		// Same draw sequence as refreshPage, run before the bitmaps are handed to TransformPage;
		// the fresh bitmaps need no clearing.
		pageFactory.drawCurPage(canvasFront);
		pageFactory.nextPage();

		// This first render follows the same steps as refreshPage: on a last page the front image
		// is copied into the back bitmap.
		if (pageFactory.isLastPage())
		{
			drawBitmapToLayer(bitmapFront);
			pageDrawn = true;
		}
	 	else
		{
			pageFactory.drawCurPage(canvasBack);
			pageFactory.setLastPage(false);
			pageFactory.goPrevPage();
		}


		transformPage.setFactory(pageFactory);
		transformPage.setBitmap(bitmapFront, bitmapBack);


		initMenuGrid();

		transformPage.setMoveCompleteListener(new TransformPage.MoveCompleteListener(){

				@Override
				public void onMoveComplete(boolean isnext)
				{
				}


			});
		transformPage.setOnLongClickListener(new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View p1)
		{
			return false;
		}

			});

			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		pageFactory.setFirstPageListener(new NovelPage.FirstPageListener(){

				@Override
				public void onFirstPage()
				{



				}
			});

		pageFactory.setLastPageListener(new NovelPage.LastPageListener(){

				@Override
				public void onLastPage()
				{

					handler.sendEmptyMessage(0);

					if(autoReading)
					{
						autoReading=false;
						transformPage.stopAutoFlip();
					}
				}
			});
		pageFactory.setLoadListener(new NovelPage.LoadListener() {
				@Override
				public void onLoadNext()
				{


					String bookId=book.getBookId();

					if (!BookCache.getInstance().isBookFullyCached(bookId)) {
						new ChapterLoadThread(bookId, book.getChapterIndex() + 1, true).start();
					}

				}

				@Override
				public void onLoadPrev(boolean keepPosition)
				{


					String bookId=book.getBookId();

					if (!BookCache.getInstance().isBookFullyCached(bookId)) {
						new ChapterLoadThread(bookId, book.getChapterIndex() - 1, keepPosition).start();
					}


				}
			});

		// Message 1 puts back the saved layout of the touch area; message 0 from the last-page
		// listeners has no action.
		handler = new Handler(){


				@Override
				public void handleMessage(Message p1)
				{


					switch (p1.what)
					{

						case 0:
							return;

						case 1:
							touchDiv.setLayoutParams(toolLayoutParams);
							break;

					}
				}


			};


		// Pinch zoom maps straight onto font size steps.
		transformPage.setZoomListener(new TransformPage.ZoomListener(){

				@Override
				public void onZoom(boolean type)
				{


					changeFontSize(type);

				}



			});


		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
		// soon as it is registered and then on each change.
		batteryReceiver=new BroadcastReceiver(){

				@Override
				public void onReceive(Context p1, Intent p2)
				{

					int level = p2.getIntExtra("level", 0);
					int scale = p2.getIntExtra("scale", 100);

					batteryLevel=(float)level/scale;

					transformPage.setBatterylevel(batteryLevel);

				}
			};

		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


		// The system timeout is saved before the reader's own delay replaces it, so onPause and
		// onDestroy can restore it.
		screenTimeout=Settings.System.getLong(Read2Activity.this.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT,ReaderPrefs.pmCloseDefaultMillis);

		sleepDelay=new ReaderPrefs().getPmCloseTime(this);

		setScreenOffTimeout(sleepDelay);

		volumeKeyEnabled=new ReaderPrefs().isYlfy(this);
		swipeEnabled=new ReaderPrefs().isTwoChange(this);
		subscribeEvents();
		currentActivity=this;
		afterCreate();
	}

	PowerManager powerManager;


	boolean swipeEnabled=true;


	boolean volumeKeyEnabled;
	/**
	 * The menu key toggles the tools unless text is being copied. Volume keys flip pages only when
	 * enabled and neither auto nor voice reading is active. Back unwinds one layer at a time in
	 * the order below and finishes only when nothing is left to close.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				if (transformPage.copying)
					return false;
				hidePopupsOrToggleTools();
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:


				if (volumeKeyEnabled&&!voiceReading&&!autoReading)
				{
					simulateSwipeNext();
					return true;
				}

				break;

			case KeyEvent.KEYCODE_VOLUME_UP:
				if (volumeKeyEnabled&&!voiceReading&&!autoReading)
				{
					simulateSwipePrev();
					return true;
				}
				break;


			case KeyEvent.KEYCODE_BACK:
				((LinearLayout)findViewById(R.id.touchdiv2)).setVisibility(View.GONE);

				if (this.searchMode)
				{
					this.searchMode = false;

					pageFactory.clearSelection();

					((LinearLayout)findViewById(R.id.keyprogress)).setVisibility(View.GONE);

					refreshPage();
					return true;
				}

				if (this.transformPage.copying)
				{
					transformPage.setCopying(false);

					pageFactory.clearSelection();
					refreshPage();

					copyPopup.dismiss();
					return true;
				}


				if (this.autoReading)
				{
					this.autoReading = false;
					transformPage.stopAutoFlip();


					DialogUIUtils.showToast("取消自动阅读");

					return true;
				}

				if (this.voicePopup != null && this.voicePopup.isShowing())
				{
					this.voicePopup.dismiss();
					return true;
				}

				if (this.morePopup != null && this.morePopup.isShowing())
				{
					this.morePopup.dismiss();
					return true;
				}

				if (this.voiceReading)
				{
					this.voiceReading = false;
					AppUtils.showToast(this, "取消语音阅读", 1000);

					pageFactory.pageFlag = 0;
					pageFactory.clearSelection();
					refreshPage();

					touchDiv.setLayoutParams(this.toolLayoutParams);
					return true;
				}

				if(toolbarVisible)
				{
					toolMain.setVisibility(View.GONE);
					this.toolbarVisible = !this.toolbarVisible;
					((LinearLayout)findViewById(R.id.touchdiv2)).setVisibility(View.GONE);
					animateToolbar(1);
					return true;
				}

				if(bgPopup != null && bgPopup.isShowing())
				{
					bgPopup.dismiss();
					return true;
				}

				if(fontPopup != null && fontPopup.isShowing())
				{
					fontPopup.dismiss();
					return true;
				}

				if(spacingPopup != null && spacingPopup.isShowing())
				{
					spacingPopup.dismiss();
					return true;
				}

				if(lightOptionPopup != null && lightOptionPopup.isShowing())
				{
					lightOptionPopup.dismiss();
					return true;
				}

				if(progressPopup != null && progressPopup.isShowing())
				{
					progressPopup.dismiss();
					return true;
				}

				if(pagePopup != null && pagePopup.isShowing())
				{
					pagePopup.dismiss();
					return true;
				}

				if(this.autoReadPopup != null && this.autoReadPopup.isShowing())
				{
					this.autoReadPopup.dismiss();
					return true;}

				// finish() falls through to default and then super.onKeyDown.
				this.finish();

			default:
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While volume-key paging is on, every key-up is consumed, not just the volume keys.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{

		if(this.volumeKeyEnabled)
			return true;

		return super.onKeyUp(keyCode, event);
	}


	/**
	 * Pending posts are dropped first. When onCreate finished early without a book, the rest is
	 * skipped because none of it was set up; otherwise bitmaps are freed, brightness and timeout
	 * restored, the read time saved, the shelf notified, the factory released and all
	 * subscriptions disposed.
	 */
	@Override
	protected void onDestroy()
	{

		super.onDestroy();

		mainHandler.removeCallbacksAndMessages(null);

		if(book==null)
			return;

		// Static, so the flag is shared by every instance and read by SafeHandler.
		destroyed = true;

		bitmapFront.recycle();
		bitmapBack.recycle();

		transformPage.release();

		setBrightness(this, originalBrightness);

		if(batteryReceiver != null)unregisterReceiver(batteryReceiver);

		setScreenOffTimeout(screenTimeout);

		BookCache.getInstance().saveLastRead(book.getBookId(), System.currentTimeMillis());

		Intent intent = new Intent(Read2Activity.this,DeleteRecordServer.class);

		intent.putExtra("currentpath",this.book.getFilePath());

		this.startService(intent);

		RxBus.getDefault().post(new ShelfEvent());

		pageFactory.onRelease();

		SystemUtils.disposeSubscription(cacheSub);
		SystemUtils.disposeSubscription(adSub);
		SystemUtils.disposeSubscription(chapterSub);
		SystemUtils.disposeSubscription(nextPageSub);

		pageFactory = null;

		currentActivity = null;
	}

	/**
	 * Feeds menuItems to the grid, reusing the recycled view when one is passed in.
	 */
	class MenuGridAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return menuItems.size();
		}

		@Override
		public Object getItem(int p1)
		{
			return menuItems.get(p1);
		}

		@Override
		public long getItemId(int p1)
		{
			return p1;
		}

		@Override
		public View getView(int p1, View p2, ViewGroup p3)
		{

			if(p2 == null)
			{
				LayoutInflater inflater=getLayoutInflater();
				p2 = inflater.inflate(R.layout.genregrid_item, null);
			}

			ImageView imagelinear = (ImageView)p2.findViewById(R.id.imageView1);
			imagelinear.setImageResource((Integer)menuItems.get(p1).get("image"));

			TextView text = (TextView)p2.findViewById(R.id.textView1);
			text.setText((String)menuItems.get(p1).get("text"));
			return p2;
		}
	}

	/**
	 * Restores the system timeout while the reader is in the background and saves progress, offset
	 * and read time for the chapter; at the end of the file the history record is updated too. Any
	 * exception is swallowed, so a failed save never blocks pausing.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		try
		{
			setScreenOffTimeout(this.screenTimeout);




			BookDbManager.getInstance(this.getApplicationContext()).getHelper(this.getApplicationContext()).updateProgress(this.book.getChapterIndex(), this.pageFactory.getChapterProgress(), this.pageFactory.getBeginPos());
			BookDbManager.getInstance(this.getApplicationContext()).getHelper(this.getApplicationContext()).updateReadTime(this.book.getChapterIndex());

			if (pageFactory.isAtFileEnd())
			{
				BookDbManager.getInstance(this.getApplicationContext()).getHelper(this.getApplicationContext()).updateHistoryFolder(this.book.getChapterIndex());
			}
		}
		catch (Exception ignore)
		{
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Pairs with onPause: the reader's own sleep delay applies again while it is in front.
		setScreenOffTimeout(sleepDelay);
	}

	boolean searchMode=false;

	/**
	 * Posted so loader threads can call it; the overlay takes the page's background and text
	 * colours, and the layout is kept for hideLoading.
	 */
	private void showLoading()
	{
		mainHandler.post(new Runnable(){

				@Override
				public void run()
				{

					Read2Activity.this.loadingLayout=(LinearLayout)findViewById(R.id.dialogui_ll_bg);
					Read2Activity.this.loadingLayout.setVisibility(View.VISIBLE);
					ProgressBar progressBar=(ProgressBar) findViewById(R.id.pb_bg);
					TextView dialogui_tv_msg=(TextView) findViewById(R.id.dialogui_tv_msg);
					Read2Activity.this.loadingLayout.setBackgroundColor(pageFactory.getBgColor());
					dialogui_tv_msg.setTextColor(pageFactory.getTextColor());
					Drawable progressDrawable = getResources().getDrawable(R.drawable.dialogui_rotate_mum_light);
					// 修改progressBar样式
					progressBar.setIndeterminateDrawable(progressDrawable);

				}

			});

	}


	private void hideLoading()
	{
		mainHandler.post(new Runnable(){

				@Override
				public void run()
				{
					// The layout stays null until showLoading has run once, so a hide before any
					// show is ignored.
					if  (Read2Activity.this.loadingLayout != null)
						Read2Activity.this.loadingLayout.setVisibility(View.GONE);

				}

			});
	}


	ViewGroup adFrame;
	ViewGroup adView;
	ViewGroup adContainer;
	ChapterContentSource chapterLoaderService;


	private static boolean destroyed;

	/**
	 * Holds its activity only weakly, so queued messages don't keep the activity in memory;
	 * messages are ignored once the static destroyed flag is set.
	 */
	public static class SafeHandler extends Handler {
		private final WeakReference<Activity> activityRef;

		public SafeHandler(Activity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// 检查 Activity 是否已经销毁
			if (destroyed) {
				return; // Activity 已销毁，不处理消息
			}

			super.handleMessage(msg);
		}
	}
	/**
	 * Builds 300 ms slide-in and slide-out moves of the light-mode icon, using its height at build
	 * time.
	 */
	void initToolAnimations()
	{
		lightModeIcon = (ImageView)findViewById(R.id.lightmode);
		lightModeIcon.setVisibility(View.VISIBLE);


		ObjectAnimator pageIn=ObjectAnimator.ofFloat(lightModeIcon,"translationY", new float[]{-lightModeIcon.getHeight(), 0});
		ObjectAnimator pageOut=ObjectAnimator.ofFloat(lightModeIcon,"translationY", new float[]{0, -lightModeIcon.getHeight()});

		pageInAnim=new AnimatorSet();
		pageOutAnim=new AnimatorSet();

		pageInAnim.setDuration(300);
		pageOutAnim.setDuration(300);

		pageInAnim.play(pageIn);
		pageOutAnim.play(pageOut);
	}


	/**
	 * Moves the factory to the chapter's last page, used when a backward flip opens the previous
	 * chapter.
	 */
	private void resetPageState()
	{
		pageFactory.skipToLastPage();
	}

	Disposable cacheSub,chapterSub,adSub,nextPageSub;

	/**
	 * Four RxBus subscriptions delivered on the main thread and disposed in onDestroy. CacheEvent
	 * tracks this book's download: percent 1 marks it finished and any other value marks it
	 * running, while events for other books are ignored. NextPageEvent flips forward with a
	 * synthetic swipe.
	 */
	private void subscribeEvents()
	{

		cacheSub = RxBus.getDefault().toObservable(CacheEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<CacheEvent>() {
                @Override
                public void accept(@NonNull CacheEvent event) throws Exception {


                    if (event.getBookId().equals(book.getBookId())  && event.getPercent() == 1) {

                        cacheInProgress = false;
                    }
					else if (event.getBookId().equals(book.getBookId()))

                        cacheInProgress = true;

                }
            });
	    adSub = RxBus.getDefault().toObservable(LoadAdEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<LoadAdEvent>() {

                @Override
                public void accept(@NonNull LoadAdEvent event) throws Exception {
				}

            });


            chapterSub = RxBus.getDefault().toObservable(ChapterEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<ChapterEvent>() {

                @Override
                public void accept(@NonNull ChapterEvent event) throws Exception {
					boolean drawn = pageDrawn;
				}

            });

            nextPageSub = RxBus.getDefault().toObservable(NextPageEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<NextPageEvent>() {

                @Override
                public void accept(@NonNull NextPageEvent event) throws Exception {

					simulateSwipeNext();
				}

            });

	}

	int lastIndex=-1;
	/**
	 * -1 means the directory position hasn't been computed for the current offset yet.
	 */
	int cachedIndex=-1;
	Intent intent;

	public void preChapter(View view)
	{
        pageFactory.preChapter();

	}

    boolean initialized=true;
	/**
	 * Builds the custom layout popup with three bars: margin width (0..99, applied only from 8
	 * up), margin height (0..99) and line spacing (0..88, applied only from 10 up). Each applied
	 * change is saved, then the page is rebuilt and redrawn.
	 */
	void initSpacingPopup()
	{
		View s = this.getLayoutInflater().inflate(R.layout.ziinfo_pop, null);
		marginWidthSeekBar = (SeekBar)s.findViewById(R.id.seekBar1);
		marginHeightSeekBar = (SeekBar)s.findViewById(R.id.seekBar5);
		spacingSeekBar = (SeekBar)s.findViewById(R.id.seekBar2);
		marginWidthText = (TextView)s.findViewById(R.id.marginwidthsum);
		marginHeightText = (TextView)s.findViewById(R.id.marginheightsum);

		spacingText = (TextView)s.findViewById(R.id.spacesum);

		marginWidth = new ReaderPrefs().getMarginWidth(this, 25);
		marginHeight = new ReaderPrefs().getMarginHeight(this, 0);

		marginWidthSeekBar.setProgress(marginWidth);
		marginHeightSeekBar.setProgress(marginHeight);
		marginWidthText.setText(new StringBuilder().append(marginWidth).toString());
		marginHeightText.setText(new StringBuilder().append(marginHeight).toString());

		this.marginWidthSeekBar.setMax(99);
		this.marginHeightSeekBar.setMax(99);
			this.marginWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar p1, int p2, boolean p3)
				{}

				@Override
				public void onStartTrackingTouch(SeekBar p1)
				{}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{

					// Values below 8 leave the prefs, the page and the label unchanged.
					if(marginWidthSeekBar.getProgress()>=8)
					{

					new ReaderPrefs().setMarginWidth(getApplicationContext(), marginWidthSeekBar.getProgress());
					Logger.logWarning("bigreader------", "up 8");
					rebuildPageFactory();
					refreshPage();


					marginWidthText.setText(String.valueOf(marginWidthSeekBar.getProgress()));

					}

				}
			});



				this.marginHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar p1, int p2, boolean p3)
				{}

				@Override
				public void onStartTrackingTouch(SeekBar p1)
				{}

				@Override
				public void onStopTrackingTouch(SeekBar p1)

				{

				new ReaderPrefs().setMarginHeight(getApplicationContext(), marginHeightSeekBar.getProgress());
				Logger.logWarning("bigreader------", "up 9");
				rebuildPageFactory();
				refreshPage();


				 marginHeightText.setText(String.valueOf(marginHeightSeekBar.getProgress()));

				}


			});




		this.spacingText.setText(new StringBuilder().append(lineSpacing).toString());
		spacingSeekBar.setMax(88);
		spacingSeekBar.setProgress(this.lineSpacing);


		spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
				{}

				@Override
				public void onStartTrackingTouch(SeekBar arg0)
				{}

				@Override
				public void onStopTrackingTouch(SeekBar arg0)
				{

				// The field takes the bar value before the check, so releasing at 6 sets
				// lineSpacing to 6 while the prefs, the page and the label stay as they were.
				lineSpacing =	spacingSeekBar.getProgress();

				if (lineSpacing < 10)
					return;


				new ReaderPrefs().setLineSpaceSize(getApplicationContext(), lineSpacing);
				Logger.logWarning("bigreader------", "up 10");
				rebuildPageFactory();
				refreshPage();

				spacingText.setText(new StringBuilder().append(lineSpacing).toString());

				}
			});

	spacingPopup = new PopupWindow(s,-1,-2,false);
	spacingPopup.setBackgroundDrawable(new BitmapDrawable());

	}


	PopupWindow copyPopup;


	/**
	 * Resets all three preset icons to the unselected look before one is highlighted.
	 */
	void refreshStyleIcons()
	{

		ImageView image;

		image = (ImageView)fontPopupView.findViewById(R.id.prefs_default);
		image.setImageResource(R.drawable.read_style_default);

		image = (ImageView)fontPopupView.findViewById(R.id.prefs_jingpin);
		image.setImageResource(R.drawable.read_style_jingpin);

		image = (ImageView)fontPopupView.findViewById(R.id.prefs_qingshuang);
		image.setImageResource(R.drawable.read_style_qingshuang);

	}

	/**
	 * Applies one of five fixed ARGB colour pairs picked by view id; any other view is ignored.
	 * Like the colour grid, it leaves night mode through applyColors.
	 */
	public void setReadBackColorclick(View view)
	{

		int backColor;
		int fontColor;

		switch (view.getId())
		{

			case R.id.imageView2:
				backColor = (int)-270875;
				fontColor = (int)-4765342;

				break;
			case R.id.imageView1:
				backColor = (int)-13091007;
				fontColor = (int)-7101272;
				break;
			case R.id.imageView3:
				backColor = (int)-1976124;
				fontColor = (int)-13421773;
				break;
			case R.id.imageView4:
				backColor = (int)-1971468;
				fontColor = (int)-13942690;
				break;
			case R.id.imageView5:
				backColor = (int)-2228276;
				fontColor = (int)-12300219;
				break;

			default:
				return;

		}
		applyColors(backColor, fontColor);

	}

}
