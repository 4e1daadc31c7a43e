/*
 * Splits chapter text files into screen pages and draws them, together with a footer, a progress
 * box, a text selection and ad images. Chapter files are memory-mapped (current, previous, next),
 * cut into paragraphs at '\n' in the chapter's charset, wrapped with Paint.breakText and tracked
 * by byte offsets. openBook must run first: it maps the file, sets charsetName and indentBytes,
 * restores the saved start offset and starts ChapterLoader threads for the neighbours that exist.
 * nextPage, goPrevPage and skipToLastPage move the offsets, the draw methods render one page each,
 * and LoadListener is asked to change chapter. Ad state sits in static AdManager fields; the wrap
 * flags, loading and needDivider are static too.
 */
package com.alvevia.just.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.adv.StaReportT;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.eventbus.ChapterEvent;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.source.ChapterContentSource;
import com.alvevia.just.reader.mvp.model.impl.ChapterContentSourceImpl;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.reading.data.PBook;
import com.alvevia.just.reader.reading.shelf.BookCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovelPage {
    private static final String TAG = "bigreader------";
    String bookName;
    /**
     * Tells buildCurPage whether its next read of curBuf starts a fresh paragraph and so gets
     * indentBytes in front; false when the previous page stopped inside a paragraph. scanPrevBegin
     * also sets it. Being static, it is shared by all instances.
     */
    static boolean prevWrapFlag = true;
    /**
     * Same role for reads from prevBuf in buildPrevPage; buildPrevTail sets it for the page it
     * positions.
     */
    static boolean nextWrapFlag = true;
    /**
     * Same role for reads from nextBuf; buildNextPage sets it to true at the start of every call.
     */
    static boolean downWrapFlag = true;
    /**
     * Set to true by requestNextChapter and requestPrevChapter; while it is true, drawCurPage does
     * not rebuild an empty curLines. No method here sets it back to false.
     */
    public static boolean loading= false;
    /**
     * When true, drawCurPage draws a rule under the first line it draws on a first page and then
     * clears it, so the rule appears once each time it is set.
     */
    static boolean needDivider = true;
    /**
     * nextAdChecked decides which ad slot onAdClick reports: checkNextAd sets it to true, and
     * drawShareImage sets it to its isCur argument.
     */
    private boolean preAdChecked,nextAdChecked;
    /**
     * Maximum lines on one page, derived by computeLayout; every page builder stops at this count.
     */
    private int linesPerPage;
    /**
     * Pixel gap added under each line, read from ReaderPrefs in the constructor. The draw methods
     * also scale the paragraph gap by it, taking paraSpacing / 50 of 10 dp.
     */
    private int paraSpacing = 13;
    /**
     * Pixel width given to breakText: the screen width minus both side margins.
     */
    private float contentWidth;
    /**
     * Set when a page starts at offset 0 (drawCurPage, openBook) or when goPrevPage hits the
     * start; cleared by goPrevPage when it can move back.
     */
    private boolean firstPage;
    /**
     * Set whenever bytePosEnd has reached fileLength, by nextPage and drawCurPage.
     */
    private boolean lastPage;
    private int bgColorDefault = 0xffe1d8c4;
    private boolean boldMode;
    private Bitmap bgBitmap = null;
    private String charsetName;
    private String firstLineText;
    private StringBuffer pageTextBuf;
    private StringBuffer prevTextBuf;
    private StringBuffer nextTextBuf;
    private float contentHeight;
    private int chapterCount;
    // ///////////阅读逻辑
    private int bytePosBegin = 0;
    /**
     * Byte offset just past the last byte shown; nextPage and drawCurPage treat bytePosEnd >=
     * fileLength as the chapter end.
     */
    private int bytePosEnd = 0;
    private int fileLength = 0;
    /**
     * Start offset in prevBuf of the last page laid out by loadPrevPage; buildPrevTail walks back
     * from it.
     */
    private int prevLineStart = 0;
    /**
     * Read cursor in prevBuf, used and advanced by buildPrevPage.
     */
    private int lineStartPos = 0;
    private int prevFileLen = 0;
    private int nextFileStart = 0;
    /**
     * Read cursor in nextBuf, used and advanced by buildNextPage; ChapterLoader resets it to 0.
     */
    private int nextPos = 0;
    private int nextFileLen = 0;
    /**
     * Zero-based: isBookEnd compares it with chapterCount - 1, and drawCurPage shows it plus one
     * as the page number.
     */
    private int chapterIndex;
    /**
     * Read-only mapping of curFile; every offset into it is a byte offset in charsetName.
     */
    private MappedByteBuffer curBuf = null;
    private MappedByteBuffer prevBuf = null;
    private MappedByteBuffer nextBuf = null;
    private int selectColor = 0xff0000ff;
    private Vector<String> curLines = new Vector<String>();
    private Vector<String> prevLines = new Vector<String>();
    private Vector<String> nextLines = new Vector<String>();
    private int textColor = 0xff3f392e;
    private int topMargin = 38;
    private int leftMargin = 25;
    private LastPageListener lastPageListener = null;
    private LoadListener loadListener = null;
    private FirstPageListener firstPageListener = null;
    /**
     * -1 when no selection handle is held, 0 for the start handle, 1 for the end handle;
     * handleTouch ignores moves while it is -1.
     */
    int touchSide = -1;
    private File curFile = null;
    private File nextFile = null;
    private File prevFile = null;
    public boolean wideLayout = false;
    public int pageFlag;
    public int pageState = 0;
    private boolean pendingRedraw;
    private String chapterProgress;
    /**
     * Text size for the page number, footer and progress text; body lines use fontSizePx, and the
     * draw methods switch between the two.
     */
    float fontSize = 30;
    private int fontSizePx;
    RectF firstSelRect = null;
    final int paraIndent = 10;
    /**
     * Notch size from WindowUtils, or null without a notch; element 1 is added to top offsets.
     */
    private int[] navBarSize = null;
    private Context ctx;
    private Activity activity;
    private View view;
    private int screenW;
    private int screenH;
    private String bookKey;
    ChapterContentSource chapterModel;
    private String bookId;
    private Paint textPaint;
    private Paint linePaint;
    /**
     * Offsets paired with the two ad slots; drawShareImage copies the chosen one into adOffsetB.
     */
    private int adOffsetB, adOffsetA;
    private int spareOffset;
    /**
     * The text form of indentBytes; the draw methods count lines starting with it as paragraph
     * starts and give them extra space.
     */
    final String indentStr = "        ";
    /**
     * Eight spaces in the chapter's charset, set again when a chapter opens. Every framed read adds
     * this length, and every position update takes it off again.
     */
    byte indentBytes[] = indentStr.getBytes();
    /**
     * Screen bounds of the ad bitmap last drawn by drawShareImage, centred on the screen.
     */
    public Rect adRect;
    /**
     * Bounds of the cover banner last drawn by drawBanner, valid while bannerShown is true.
     */
    RectF bannerRect;
    boolean bannerShown = false;
    /**
     * When true, buildCurPage does not store the position, and nextPage neither calls
     * lastPageListener nor refreshes chapterProgress.
     */
    boolean skipSave = false;

    /**
     * Reads every display setting from ReaderPrefs before the first layout. computeLayout has to
     * run after fontSizePx, paraSpacing and both margins are set, as contentWidth and linesPerPage
     * come from them.
     */
    public NovelPage(Context context, Activity activity,View view, int w, int h) {
        adRect = new Rect();
        bannerRect = new RectF();
        this.ctx = context;
        // On notched screens the notch size is kept, and its height is added to the top of the
        // text and the page number.
        if(WindowUtils.hasNotch(context)){
            navBarSize = WindowUtils.getNotchSize(context);
        }
        this.activity = activity;
        this.view = view;
        screenW = w;
        screenH = h;
        chapterModel = new ChapterContentSourceImpl();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dashes of 14 and 45 pixels with 6-pixel gaps between them, the pattern shifted by 1
        // pixel; only linePaint uses it.
        PathEffect effect = new DashPathEffect(new float[] { 14, 6,45,6}, 1);
        linePaint.setPathEffect(effect);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        fontSizePx = new ReaderPrefs().getFontSize(context);
        textPaint.setTextSize(fontSizePx);
        paraSpacing = new ReaderPrefs().getLineSpaceSize(context);
        String fontPath = new ReaderPrefs().getFontPath(context);
        // A stored path of "-1" keeps the default typeface; one bundled font is loaded from
        // assets, and any other path only if that file exists.
        if(!fontPath.equals("-1")){
            if(fontPath.equals("font/DroidSansFallback.ttf")){
                textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(),fontPath));
            }else{
                if(new File(fontPath).exists()){
                    textPaint.setTypeface(Typeface.createFromFile(new File(fontPath)));
                }
            }
        }
        leftMargin = new ReaderPrefs().getMarginWidth(context, leftMargin);
        // The stored margin height is added to the default 38 rather than replacing it.
        topMargin += new ReaderPrefs().getMarginHeight(context, 0);
        computeLayout();
        textColor = new ReaderPrefs().getFontColor(context);
        // A stored text color of 0xffffffff is swapped for a fixed default; the background gets
        // the same treatment below.
        if (textColor == 0xffffffff)
            textColor = 0xff333333;
        bgColorDefault = new ReaderPrefs().getReadBackColor(context);
        if (bgColorDefault == 0xffffffff)
            bgColorDefault = 0xffe1d8c4;

        // Night mode overrides the colors just read; selectColor is read after it, so a stored
        // line color still wins.
        if(new ReaderPrefs().isNightMode(context)){
            setNightTheme(true);
        }
        selectColor = new ReaderPrefs().getLineColor(context);
        // -1 means no stored line color, and the text color is used instead.
        if(selectColor == -1){
            selectColor = textColor;
        }
        linePaint.setColor(selectColor);

        // Traditional mode also loads ChineseConverter through setTraditional.
        traditionalMode =   new ReaderPrefs().isJc(context);
        if(traditionalMode){
            setTraditional(true);
        }
        showPercent = new ReaderPrefs().isBfbInfo(context);
        boldMode = new ReaderPrefs().isBold(context);
        if(boldMode){
            setBold(true);
        }
    }

    /**
     * Counts chapters per book and calls openReader once the stored count has reached
     * AdManager.adInterval. Switching books stores the new id, sets the count to adInterval and
     * clears the last counted chapter. As a result, the first eligible chapter of a new book goes
     * straight to the openReader branch.
     */
    private void showStaAd() {
        Logger.logError(TAG,"showStaAd--------------------");
        StaReportT.getInstance().logChapter(bookId,chapterIndex,System.currentTimeMillis());
        if(!(AppPreferences.getInstance(APPApplication.getContext()).getCountedBook().equals(bookId))){
            Logger.logError(TAG,"sta change book");
            AppPreferences.getInstance(APPApplication.getContext()).setCountedBook(bookId);
            AppPreferences.getInstance(APPApplication.getContext()).setChaptersSinceAd(AdManager.adInterval);
            AppPreferences.getInstance(APPApplication.getContext()).setLastCountedChapter(-1);
        }
        if(!(AdManager.enabled)){
            return;
        }
        // Chapters below AdManager.freeChapters are never counted.
        if(chapterIndex < AdManager.freeChapters){
            return;
        }

        int lastCountedChapter = AppPreferences.getInstance(APPApplication.getContext()).getLastCountedChapter();
        // A chapter equal to the last counted one is not counted again, so reopening it leaves the
        // count as it is.
        if(chapterIndex == lastCountedChapter){
            Logger.logError(TAG,"sta same chapter return");
            return;
        }
        int chaptersSinceAd = AppPreferences.getInstance(APPApplication.getContext()).getChaptersSinceAd();
        // Example with adInterval 3 and a stored count of 1: chapter 10 is stored as last counted
        // and the count becomes 2; the next new chapter makes it 3, and the one after that reaches
        // the else branch.
        if (chaptersSinceAd <AdManager.adInterval) {
            AppPreferences.getInstance(APPApplication.getContext()).setLastCountedChapter(chapterIndex);
            AppPreferences.getInstance(APPApplication.getContext()).setChaptersSinceAd(++chaptersSinceAd);
            Logger.logError(TAG,"sta chalook plus plus");
        }
        else{
            // openReader runs only if AdManager.adList has entries; the stored count is not
            // changed in this branch.
            if(AdManager.adList != null && AdManager.adList.size() > 0){
                ((Read2Activity)activity).openReader(null);
            }else{
                Logger.logWarning(TAG,"adStalists is null");
            }
        }
    }

    /**
     * Drops the laid-out next page and, if a later chapter exists, starts a ChapterLoader to map
     * it; drawNextPage rebuilds nextLines when it finds them empty.
     */
    private void preloadNext() {
        nextLines.clear();
        if (chapterIndex + 1 < chapterCount) {
            new ChapterLoader(bookKey, chapterIndex+1, true).start();
        }
    }

    /**
     * Drops the laid-out previous page and, if an earlier chapter exists, starts a ChapterLoader
     * whose loadPrevPage call leaves prevLines at that chapter's last page.
     */
    private void preloadPrev() {
        prevLines.clear();
        if (chapterIndex - 1 >= 0) {
            new ChapterLoader(bookKey, chapterIndex-1, false).start();
        }
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    /**
     * True only on the first page of the first chapter while no previous chapter is mapped.
     */
    public boolean isBookStart() {
        return bytePosBegin <= 0 && prevFile == null && chapterIndex == 0;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    /**
     * True only on the last page of the last chapter while no next chapter is mapped.
     */
    public boolean isBookEnd() {
        return isLastPage() && nextFile == null && chapterIndex == chapterCount - 1;
    }

    /**
     * Lays out one page of the previous chapter from lineStartPos, with the same paragraph, wrap
     * and hand-back steps as buildCurPage but on prevBuf, prevFileLen and nextWrapFlag. Line
     * breaks here are measured with a new Paint that has only the text size set.
     */
    private Vector<String> buildPrevPage() {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSizePx);
        String strLine = "", rawLine = "";
        Vector<String> lines = new Vector<String>();
        while (lines.size() < linesPerPage && lineStartPos < prevFileLen) {
            byte[] paraBuf = readPrevLine(lineStartPos,nextWrapFlag);
            // The indent added by a framed read is not in the file, so it is left out of the
            // advance.
            lineStartPos += nextWrapFlag ?paraBuf.length - indentBytes.length: paraBuf.length;
            if (isBlankLine(paraBuf))
                continue;

            try {
                rawLine = new String(paraBuf, charsetName);
                try {
                    // If conversion throws, including when setTraditional could not load the
                    // converter, the text as read is wrapped instead.
                    strLine = traditionalMode ? chineseConverter.convert(rawLine) : rawLine;
                } catch (Exception e) {
                    strLine = rawLine;
                    while (strLine.length() > 0) {
                        int nSize = textPaint.breakText(strLine, true, contentWidth, null);
                        lines.add(strLine.substring(0, nSize));
                        strLine = strLine.substring(nSize);
                        if (lines.size() >= linesPerPage) {
                            break;
                        }
                    }
                    if (strLine.length() == 0) {
                        try {
                            lineStartPos -= strLine.getBytes(charsetName).length;
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                while (strLine.length() > 0) {
                    int nSize = textPaint.breakText(strLine, true, contentWidth, null);
                    lines.add(strLine.substring(0, nSize));
                    strLine = strLine.substring(nSize);
                    if (lines.size() >= linesPerPage) {
                        break;
                    }
                }
                if (strLine.length() == 0) {
                    try {
                        lineStartPos -= strLine.getBytes(charsetName).length;
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            while (strLine.length() > 0) {
                textPaint.setTextSize(fontSizePx);
                int nSize = textPaint.breakText(strLine, true, contentWidth, null);
                lines.add(strLine.substring(0, nSize));
                strLine = strLine.substring(nSize);
                if (lines.size() >= linesPerPage) {
                    break;
                }
            }
            nextWrapFlag = true;
            // lineStartPos is moved back by the bytes of the unshown tail, so the next call
            // resumes inside the paragraph without an indent.
            if (strLine.length() >= 0) {
                try {
                    lineStartPos -= rawLine.substring(Math.max(0, rawLine.length() - strLine.length())).getBytes(charsetName).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (strLine.length() > 0) {
                // the rest of the paragraph continues on the next page without indent
                nextWrapFlag = false;
            }
        }
        return lines;
    }

    /**
     * Lays out one page of the next chapter from nextPos, mirroring buildCurPage on nextBuf,
     * nextFileLen and downWrapFlag, again measuring with a Paint that carries only the text size.
     */
    private Vector<String> buildNextPage() {
        Logger.logDebug(TAG,"pageDownNext .......");
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSizePx);
        String strLine = "", rawLine = "";
        Vector<String> lines = new Vector<String>();

        byte[] paraBuf;

        // Reset here, so each call reads its first paragraph with the indent.
        downWrapFlag = true;
        while (lines.size() < linesPerPage && nextPos < nextFileLen) {
            paraBuf = readNextLine(nextPos,downWrapFlag);
            // Example: at nextPos 0, a framed 120-byte paragraph comes back as 128 bytes in a
            // one-byte-space charset, and nextPos moves to 120.
            nextPos += downWrapFlag ?paraBuf.length - indentBytes.length: paraBuf.length;
            if (isBlankLine(paraBuf))
                continue;

            try {
                rawLine = new String(paraBuf, charsetName);
                try {
                    strLine = traditionalMode ? chineseConverter.convert(rawLine) : rawLine;
                } catch (Exception e) {
                    strLine = rawLine;
                    while (strLine.length() > 0) {
                        int nSize = textPaint.breakText(strLine, true, contentWidth, null);
                        lines.add(strLine.substring(0, nSize));
                        strLine = strLine.substring(nSize);
                        if (lines.size() >= linesPerPage) {
                            break;
                        }
                    }
                    if (strLine.length() == 0) {
                        try {
                            nextPos -= strLine.getBytes(charsetName).length;
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                while (strLine.length() > 0) {
                    int nSize = textPaint.breakText(strLine, true, contentWidth, null);
                    lines.add(strLine.substring(0, nSize));
                    strLine = strLine.substring(nSize);
                    if (lines.size() >= linesPerPage) {
                        break;
                    }
                }
                if (strLine.length() == 0) {
                    try {
                        nextPos -= strLine.getBytes(charsetName).length;
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            while (strLine.length() > 0) {
                textPaint.setTextSize(fontSizePx);
                int nSize = textPaint.breakText(strLine, true, contentWidth, null);
                lines.add(strLine.substring(0, nSize));
                strLine = strLine.substring(nSize);
                if (lines.size() >= linesPerPage) {
                    break;
                }
            }
            downWrapFlag = true;
            // As in buildCurPage, the tail that did not fit is handed back so the following call
            // starts there.
            if (strLine.length() >= 0) {
                try {
                    nextPos -= rawLine.substring(Math.max(0, rawLine.length() - strLine.length())).getBytes(charsetName).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (strLine.length() > 0) {
                downWrapFlag = false;
            }
        }
        return lines;
    }

    /**
     * Fills up to linesPerPage lines from bytePosEnd onward and leaves bytePosEnd on the first
     * byte not shown; callers set bytePosBegin before calling. Paragraphs come from readCurLine;
     * blank ones are skipped but still advance the offset, and each of the others is wrapped with
     * textPaint.breakText to contentWidth.
     */
    private Vector<String> buildCurPage() {
        String strParagraph = "    ", rawParagraph = "";
        Vector<String> lines = new Vector<String>();

        byte[] paraBuf;
        // Stops when the page is full or the file is used up, so the last page of a chapter may
        // hold fewer lines.
        while (lines.size() < linesPerPage && bytePosEnd < fileLength) {
            paraBuf = readCurLine(bytePosEnd,prevWrapFlag);
            // With the flag set, a 300-byte paragraph comes back 8 bytes longer in a
            // one-byte-space charset, and only the 300 file bytes are added.
            bytePosEnd += prevWrapFlag ? (paraBuf.length - indentBytes.length) : paraBuf.length;
            if (isBlankLine(paraBuf))
                continue;

            try {
                rawParagraph = new String(paraBuf, charsetName);
                try {
                    // traditionalMode converts for display only; the byte counting below still
                    // works on rawParagraph.
                    strParagraph = traditionalMode ? chineseConverter.convert(rawParagraph) : rawParagraph;
                } catch (Exception e) {
                    strParagraph = rawParagraph;
                    while (strParagraph.length() > 0) {
                        int nSize = textPaint.breakText(strParagraph, true, contentWidth, null);
                        lines.add(strParagraph.substring(0, nSize));
                        strParagraph = strParagraph.substring(nSize);
                        if (lines.size() >= linesPerPage) {
                            break;
                        }
                    }
                    if (strParagraph.length() == 0) {
                        try {
                            bytePosEnd -= strParagraph.getBytes(charsetName).length;
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                while (strParagraph.length() > 0) {
                    int nSize = textPaint.breakText(strParagraph, true, contentWidth, null);
                    lines.add(strParagraph.substring(0, nSize));
                    strParagraph = strParagraph.substring(nSize);
                    if (lines.size() >= linesPerPage) {
                        break;
                    }
                }
                if (strParagraph.length() == 0) {
                    try {
                        bytePosEnd -= strParagraph.getBytes(charsetName).length;
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            while (strParagraph.length() > 0) {
                int nSize = textPaint.breakText(strParagraph, true, contentWidth, null);

                lines.add(strParagraph.substring(0, nSize));
                strParagraph = strParagraph.substring(nSize);

                if (lines.size() >= linesPerPage) {
                    break;
                }
            }
            prevWrapFlag = true;
            // Bytes of text that did not fit are handed back, so bytePosEnd ends on the first
            // character not shown. For example, if 40 bytes of the paragraph (in charsetName) are
            // left over, bytePosEnd moves back by 40. They are counted on the text as read from the
            // file, because traditional characters may not exist in charsetName.
            if (strParagraph.length() >= 0) {
                try {
                    bytePosEnd -= rawParagraph.substring(Math.max(0, rawParagraph.length() - strParagraph.length())).getBytes(charsetName).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // A cut paragraph makes the next page read on without an indent.
            if (strParagraph.length() > 0) {
                prevWrapFlag = false;
            }
        }
        // The stored value is bytePosBegin, the start of this page, keyed by the chapter file's
        // absolute path, which openBook reads back.
        if(!skipSave){
            ReaderPrefs setting = new ReaderPrefs();
            setting.setIntValue(ctx, curFile.getAbsolutePath(), bytePosBegin);
        }
        return lines;
    }
    /**
     * Moves bytePosBegin back by one page. It gathers whole paragraphs before bytePosBegin until
     * they wrap to at least linesPerPage lines or offset 0 is reached, then trims surplus lines
     * from the top. bytePosEnd is set to the result so buildCurPage can lay the page out forward.
     */
    private void scanPrevBegin() {
        if (bytePosBegin < 0) {
            bytePosBegin = 0;
        }
        String strParagraph = "";
        Vector<String> lines = new Vector<String>();
        // Each pass prepends the wrapped lines of one earlier paragraph, read by
        // readLineBeforeCur.
        while (lines.size() < linesPerPage && bytePosBegin > 0) {
            Vector<String> paraLines = new Vector<String>();
            byte[] paraBuf = readLineBeforeCur(bytePosBegin);
            if(isBlankLine(paraBuf)){
                // Blank paragraphs still move the offset, by their file length without the added
                // indent.
                bytePosBegin -= paraBuf.length-indentBytes.length;
                continue;
            }
            bytePosBegin -= paraBuf.length-indentBytes.length;
            if (bytePosBegin < 0) {
                bytePosBegin = 0;
            }
            try {
                strParagraph = new String(paraBuf, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            while (strParagraph.length() > 0) {
                int nSize = textPaint.breakText(strParagraph, true, contentWidth, null);
                paraLines.add(strParagraph.substring(0, nSize));
                strParagraph = strParagraph.substring(nSize);
            }
            lines.addAll(0, paraLines);
        }
        System.out.println("testpage up:" + bytePosBegin + "<<<<");
        // The loop stops as soon as the count is reached, so the surplus lines all belong to the
        // top paragraph and at least one of its lines stays; the page therefore starts inside it
        // and is read on without an indent.
        if (lines.size() > linesPerPage) {
            prevWrapFlag = false;
            // The first line to be dropped carries the eight-space indent, which is not in the
            // file, so its byte length is taken off beforehand.
            bytePosBegin -= indentBytes.length;
        }else{
            prevWrapFlag = true;
        }
        // Example: with linesPerPage 20 and 23 lines gathered, the top three lines are dropped and
        // their byte lengths in charsetName are added to bytePosBegin.
        while (lines.size() > linesPerPage) {
            try {
                bytePosBegin += lines.get(0).getBytes(charsetName).length;
                lines.remove(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        bytePosEnd = bytePosBegin;
    }

    public void setBold(boolean enabled) {
        textPaint.setFakeBoldText(enabled ? true : false);
    }

    /**
     * Reads one paragraph of prevBuf starting at pos, through its '\n' (two bytes in UTF-16) or up
     * to prevFileLen, and puts indentBytes in front when hasFrame is true. Callers take the indent
     * length off again when advancing.
     */
    private byte[] readPrevLine(int pos,boolean hasFrame) {
        int i;
        // UTF-16 text is scanned in two-byte units so that a 0x0A byte inside another character is
        // not taken as a line end; the two byte orders differ in which byte holds it.
        if (charsetName.equals("UTF-16LE")) {
            for (i = pos; i < prevFileLen - 1; ) {
                final byte b0 = prevBuf.get(i++);
                final byte b1 = prevBuf.get(i++);
                if (b0 == '\n' && b1 == 0x00) {
                    break;
                }
            }
        } else if (charsetName.equals("UTF-16BE")) {
            for (i = pos; i < prevFileLen - 1; ) {
                final byte b0 = prevBuf.get(i++);
                final byte b1 = prevBuf.get(i++);
                if (b0 == 0x00 && b1 == '\n') {
                    break;
                }
            }
        } else {
            // Any other charset is scanned byte by byte for 0x0A.
            for (i = pos; i < prevFileLen; ) {
                byte b0 = prevBuf.get(i++);
                if (b0 == '\n') {
                    break;
                }
            }
        }
        // Example: pos 40 and a '\n' at 99 give 60 bytes, or 68 with an 8-byte indent.
        int nParaSize = i - pos;
        byte[] buf = new byte[ hasFrame ? nParaSize +indentBytes.length : nParaSize];

        if(hasFrame){
            System.arraycopy(indentBytes,0,buf,0,indentBytes.length);
            for (i = 0; i < nParaSize; i++) {
                buf[i + indentBytes.length] = prevBuf.get(pos + i);
            }
        }else{
            for (i = 0; i < nParaSize; i++) {
                buf[i] = prevBuf.get(pos + i);
            }
        }
        return buf;
    }

    /**
     * Returns the paragraph of prevBuf that ends at pos, with indentBytes in front. It scans back
     * for the '\n' before the one that ends the paragraph and starts just after it, or at 0.
     */
    private byte[] readLineBeforePrev(int pos) {
        int i;
        if (!charsetName.equals("UTF-16LE")) {
            if (charsetName.equals("UTF-16BE")) {
                for (i = pos - 2; i > 0; i--) {
                    final byte b0 = prevBuf.get(i);
                    final byte b1 = prevBuf.get(i + 1);
                    if (b0 == 0x00 && b1 == '\n') {
                        // A '\n' at the very end of the range is the paragraph's own end, so it is
                        // skipped and the scan goes on to the one before.
                        if (i != pos - 2) {
                            i += 2;
                            break;
                        }

                    }
                }
            } else {
                for (i = pos - 1; i > 0; i--) {
                    byte b0 = prevBuf.get(i);
                    if (b0 == '\n') {
                        if (i != pos - 1) {
                            i++;
                            break;
                        }
                    }
                }
            }

        } else {
            for (i = pos - 2; i > 0; i--) {
                byte b0 = prevBuf.get(i);
                byte b1 = prevBuf.get(i + 1);
                if (b0 == '\n' && b1 == 0x00) {
                    if (i != pos - 2) {
                        i += 2;
                        break;
                    }

                }
            }
        }
        // Happens when pos is under 2 in UTF-16, so the loop never ran.
        if (i < 0) {
            i = 0; // read from the very beginning
        }

        // Example in a one-byte charset: pos 100 and a '\n' at 59 give bytes 60 to 99, 40 bytes,
        // returned as 48 with the indent.
        int nParaSize = pos - i;
        byte[] buf = new byte[nParaSize+indentBytes.length];
        System.arraycopy(indentBytes,0,buf,0,indentBytes.length);
        for (i = 0; i < nParaSize; i++) {
            buf[i+indentBytes.length] = prevBuf.get(i + pos - nParaSize);
        }
        return buf;
    }
    /**
     * Same backward paragraph read as readLineBeforePrev, over curBuf; scanPrevBegin calls it with
     * bytePosBegin.
     */
    private byte[] readLineBeforeCur(int pos) {
        int i;
        if (!charsetName.equals("UTF-16LE")) {
            if (charsetName.equals("UTF-16BE")) {
                for (i = pos - 2; i > 0; i--) {
                    final byte b0 = curBuf.get(i);
                    final byte b1 = curBuf.get(i + 1);
                    if (b0 == 0x00 && b1 == '\n') {
                        if (i != pos - 2) {
                            i += 2;
                            break;
                        }

                    }
                }
            } else {
                for (i = pos - 1; i > 0; i--) {
                    byte b0 = curBuf.get(i);
                    if (b0 == '\n') {
                        if (i != pos - 1) {
                            i++;
                            break;
                        }
                    }
                }
            }

        } else {
            for (i = pos - 2; i > 0; i--) {
                byte b0 = curBuf.get(i);
                byte b1 = curBuf.get(i + 1);
                if (b0 == '\n' && b1 == 0x00) {
                    if (i != pos - 2) {
                        i += 2;
                        break;
                    }

                }
            }
        }
        if (i < 0) {
            i = 0; // read from the very beginning
        }

        int nParaSize = pos - i;
        byte[] buf = new byte[nParaSize+indentBytes.length];
        System.arraycopy(indentBytes,0,buf,0,indentBytes.length);
        for (i = 0; i < nParaSize; i++) {
            buf[i+indentBytes.length] = curBuf.get(i + pos - nParaSize);
        }
        return buf;
    }
    /**
     * Same forward paragraph read as readPrevLine, over nextBuf and nextFileLen.
     */
    private byte[] readNextLine(int pos,boolean hasFrame) {
        Logger.logDebug(TAG,"readParagraphForwardNext .......");
        int i;
        if (charsetName.equals("UTF-16LE")) {
            for (i = pos; i < nextFileLen - 1; ) {
                final byte b0 = nextBuf.get(i++);
                final byte b1 = nextBuf.get(i++);
                if (b0 == '\n' && b1 == 0x00) {
                    break;
                }
            }
        } else if (charsetName.equals("UTF-16BE")) {
            for (i = pos; i < nextFileLen - 1; ) {
                final byte b0 = nextBuf.get(i++);
                final byte b1 = nextBuf.get(i++);
                if (b0 == 0x00 && b1 == '\n') {
                    break;
                }
            }
        } else {
            for (i = pos; i < nextFileLen; ) {
                byte b0 = nextBuf.get(i++);
                if (b0 == '\n') {
                    break;
                }
            }
        }
        int nParaSize = i - pos;
        byte[] buf = new byte[hasFrame ? nParaSize+indentBytes.length: nParaSize];


        if(hasFrame){
            System.arraycopy(indentBytes,0,buf,0,indentBytes.length);
            for (i = 0; i < nParaSize; i++) {
                buf[i + indentBytes.length] = nextBuf.get(pos + i);
            }
        }else{
            for (i = 0; i < nParaSize; i++) {
                buf[i] = nextBuf.get(pos + i);
            }
        }
        return buf;
    }

    /**
     * Same forward paragraph read as readPrevLine, over curBuf and fileLength; buildCurPage calls
     * it with bytePosEnd.
     */
    private byte[] readCurLine(int pos,boolean hasFrame) {
        int i;
        if (charsetName.equals("UTF-16LE")) {
            // The bound of fileLength - 1 keeps both bytes of the last unit inside the file.
            for (i = pos; i < fileLength - 1; ) {
                final byte b0 = curBuf.get(i++);
                final byte b1 = curBuf.get(i++);
                if (b0 == '\n' && b1 == 0x00) {
                    break;
                }
            }
        } else if (charsetName.equals("UTF-16BE")) {
            for (i = pos; i < fileLength - 1; ) {
                final byte b0 = curBuf.get(i++);
                final byte b1 = curBuf.get(i++);
                if (b0 == 0x00 && b1 == '\n') {
                    break;
                }
            }
        } else {
            for (i = pos; i < fileLength; ) {
                byte b0 = curBuf.get(i++);
                if (b0 == '\n') {
                    break;
                }
            }
        }
        int nParaSize = i - pos;
        byte[] buf = new byte[hasFrame ? nParaSize+indentBytes.length: nParaSize];

        if(hasFrame){
            System.arraycopy(indentBytes,0,buf,0,indentBytes.length);
            for (i = 0; i < nParaSize; i++) {
                buf[i + indentBytes.length] = curBuf.get(pos + i);
            }
        }else{
            for (i = 0; i < nParaSize; i++) {
                buf[i] = curBuf.get(pos + i);
            }
        }
        return buf;
    }

    /**
     * Advances to the page that starts at bytePosEnd. At the chapter end nothing is laid out:
     * lastPage is set, and lastPageListener, if any, is told unless skipSave is on.
     */
    public void nextPage() {
        Logger.logWarning(TAG,"nextPage-------");
        if (handlesHidden) {
            clearSelection();
            handlesHidden = false;
        }
        if (bytePosEnd >= fileLength) {
            lastPage = true;
            Logger.logWarning(TAG,"is LastPage ");
            if (lastPageListener != null && !skipSave) {
                lastPageListener.onLastPage();
            }
            return;
        }
        lastPage = false;
        curLines.clear();
        // The new page starts where the old one ended, so bytePosEnd must already point past the
        // page shown.
        bytePosBegin = bytePosEnd;
        curLines = buildCurPage();
        if (curLines.size() > 0) {
            firstLineText = curLines.get(0);
        }
        if(!skipSave)
            chapterProgress = AppUtils.getPercent(chapterIndex,chapterCount);
        String _sen = "";
        for (int i = 0; i < curLines.size(); i++) {
            _sen= _sen + curLines.get(i);
        }
    }

    /**
     * True only when bytePosEnd sits exactly on fileLength.
     */
    public boolean isAtFileEnd() {
        return bytePosEnd == fileLength;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void clearCurLines() {
        curLines = new Vector<String>();
    }

    /**
     * Draws num + "/" + chapterCount + "章" centred at the top, 35 pixels down plus the notch
     * height; callers set textPaint to fontSize first.
     */
    private void drawPageNumber(Canvas canvas, int num) {
        float marginTop = navBarSize != null ? 35 + navBarSize[1] : 35;
        String str = num + "/" + chapterCount+"章";

        textPaint.measureText(str);
        // Text wider than the screen minus both side margins is cut to what fits.
        String shown = str.substring(0,textPaint.breakText(str,true,screenW - leftMargin - leftMargin,null));
        canvas.drawText(shown,(screenW- (int)textPaint.measureText(shown))/2,marginTop, textPaint);
    }


    public void clearSelection() {
        firstSelRect = null;
        thirdSelRect = null;
        secondSelRect = null;
        touchSide = -1;
    }

    /**
     * Reports a click on the page ad to AdManager.clickOwnAd with the type of the slot last drawn:
     * pendingType when nextAdChecked is set, else lastPageType. Nothing is reported when that slot
     * is not ready.
     */
    public void onAdClick(MotionEvent e) {
        Logger.logWarning(TAG,"Ad click");
        int ownPosi = -1;
        if (nextAdChecked) {
            if (!isNextAdReady()) {
                return;
            }
            ownPosi = AdManager.pendingType;
        } else {
            if (!isPreAdReady()) {
                return;
            }
            ownPosi = AdManager.lastPageType;
        }
        AdManager.clickOwnAd(ownPosi);
    }

    RectF secondSelRect = null;
    RectF thirdSelRect = null;
    int selColor = 0xff006ab8;

    /**
     * Rebuilds up to three highlight rectangles from leftX, topY, rightX and bottomY. i is the
     * number of rows from the start row to the end row; topY and bottomY are both whole row
     * multiples plus topMargin, so it comes out whole, and a negative value leaves all three null.
     */
    void updateSelectionRects() {
        firstSelRect = null;
        thirdSelRect = null;
        secondSelRect = null;
        // Example: fontSizePx 40 and paraSpacing 20, with the start on row 2 and the end on row 5,
        // give i = 180 / 60 = 3.
        float i = (bottomY - topY) / (fontSizePx + paraSpacing);
        if(i == 0.0f){
            firstSelRect = new RectF(leftX, topY + paraSpacing, rightX, bottomY + (fontSizePx + paraSpacing)+13);
            System.out.println(topY + "   "+paraSpacing+"   " + bottomY);
        }
        if(i == 1.0f){
            // Two rows: the first rectangle runs from leftX to the right margin, the second from
            // the left margin to rightX.
            firstSelRect = new RectF(leftX, topY + paraSpacing, screenW - leftMargin, topY + (fontSizePx + paraSpacing)+paraSpacing);
            secondSelRect = new RectF(leftMargin, bottomY + paraSpacing,
                    rightX, bottomY + (fontSizePx + paraSpacing)+paraSpacing);
        }else if (i > 1.0f ) {

            firstSelRect = new RectF(leftX, topY + paraSpacing, screenW - leftMargin, topY + (fontSizePx + paraSpacing)+paraSpacing);
            secondSelRect = new RectF(leftMargin, bottomY + paraSpacing,
                    rightX, bottomY + (fontSizePx + paraSpacing)+paraSpacing);
            // More rows add a block from the left to the right margin for the i - 1 rows between,
            // starting at the first rectangle's bottom; for i = 3 and 60-pixel rows it is 120
            // pixels tall.
            thirdSelRect = new RectF(leftMargin, firstSelRect.bottom,
                    screenW-leftMargin, firstSelRect.bottom + (fontSizePx + paraSpacing)* (i - 1));
        }
    }

    public String getChapterProgress() {
        return chapterProgress;
    }

    /**
     * Counts bytes from start up to, but not including, the next '\n' or limit. In UTF-16 a '\n'
     * byte that ends its two-byte unit is counted too, so the unit stays whole. Returns 0 when
     * start is already at limit.
     */
    int lengthToLineEnd(int start, MappedByteBuffer buffer, int limit) {
        int i;
        for (i = start; i < limit; i++) {
            if (buffer.get(i) == '\n') {
                // Example in UTF-16BE: start 0 and bytes 00 41 00 0A find 0x0A at offset 3, an odd
                // distance, so 4 is returned.
                if (charsetName.startsWith("UTF-16") && (i - start) % 2 != 0) i++;
                break;
            }
        }
        return i - start;
    }

    /**
     * keyword is matched as plain text, so brackets and other symbols in it match themselves. Blocks
     * of 10240 bytes are stretched to the end of their last line, so a match within one line is
     * never cut by a block edge. For example, a block whose line runs 57 bytes past 10240 becomes
     * 10297 bytes, and the next block starts at offset 10297.
     */
    public ArrayList<Chapter> search(String keyword) {
        ArrayList<Chapter> results = new ArrayList<>();
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        byte[] block;
        // Each pass moves offset past the whole block, including its line-end extension, so no
        // byte is searched twice.
        for (long offset = 0; offset < fileLength; offset += block.length) {
            int blockSize;
            // A file under 10240 bytes is read as one block.
            if (fileLength < 10240) {
                blockSize = fileLength;
            } else {
                long size = 10240;
                if (10240 + offset > fileLength) {
                    size = fileLength - offset;
                }
                blockSize = (int) size;
            }
            // extend the block to the end of its last line
            block = new byte[blockSize + lengthToLineEnd((int) (blockSize + offset), curBuf, fileLength)];
            for (int i = 0; i < block.length; i++) {
                block[i] = curBuf.get((int) offset + i);
            }
            String text = null;
            try {
                // Each block is decoded on its own, which holds together because blocks end on
                // line ends.
                text = new String(block, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                int start;
                // The snippet takes up to 10 characters on each side of the match. A match
                // starting before character 10 gets no leading text, and one near the block end
                // gets no trailing text; a match at character 25 starts its snippet at 15.
                if (matcher.start() - 10 < 0) {
                    start = matcher.start();
                } else {
                    try {
                        start = matcher.start() - 10;
                    } catch (Exception e) {
                        e.printStackTrace();
                        start = 0;
                    }
                }
                try {
                    // The result offset is the byte length, in charsetName, of the text before the
                    // match plus the block offset, so it can serve as a curBuf offset;
                    // AppUtils.getPercent gets it together with fileLength.
                    results.add(new Chapter(text.substring(start,
                            matcher.end() + 10 > text.length() ? matcher.end() : matcher.end() + 10),
                            (int) (text.substring(0, matcher.start()).getBytes(charsetName).length + offset),
                            AppUtils.getPercent(text.substring(0, matcher.start()).getBytes(charsetName).length
                                    + (int) offset, fileLength), 0, 0, keyword.length()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println(SystemClock.currentThreadTimeMillis() + "<<end");
        return results;
    }

    /**
     * Draws the current page. curLines is built here if it is empty and loading is off; then
     * lastPage is refreshed, and the background, page number, highlights, text, optional divider
     * and banner are drawn, followed by the footer, progress box, time and selection handles.
     */
    public void drawCurPage(Canvas canvas) {
        Logger.logWarning(TAG,"NovelPage draw,begin:"+ bytePosBegin+",end:"+bytePosEnd);
        // Offset 0 marks the first page and re-arms the divider.
        if (bytePosBegin <= 0) {
            firstPage = true;
            needDivider = true;
        }
        if (!loading && curLines.size() == 0)
            curLines = buildCurPage();
        if (bytePosEnd >= fileLength) {
            lastPage = true;
        } else {
            lastPage = false;
        }
        // firstLineText and pageTextBuf are filled only while firstLineText is null, and only for
        // pages of more than one line.
        if (firstLineText == null && curLines != null && curLines.size() > 1) {
            firstLineText = curLines.get(0);
            pageTextBuf = new StringBuffer("");
            for (String line : curLines) {
                pageTextBuf.append(line);
            }
        }

        if (bgBitmap == null) {
            textPaint.setColor(textColor);
            canvas.drawColor(bgColorDefault);
        } else {
            textPaint.setColor(textColor);
            canvas.drawBitmap(bgBitmap, 0, 0, textPaint);
        }
        int topHeight = 0;
        if(WindowUtils.hasNotch(ctx)){
            int[] navSize = WindowUtils.getNotchSize(ctx);
            if(navSize != null && navSize.length >= 2){
                topHeight = navSize[1];
            }
        }
        // Local copies of the spacings, so the shrinking below never changes the stored values.
        int paragraphSpacing = SystemUtils.dipToPx(ctx, 10);
        int splitHeight = SystemUtils.dipToPx(ctx, 10);
        int split = 0;
        for(String str : curLines){
            if(str.startsWith(indentStr)){
                split++;
            }
        }
        int paraSpacing = this.paraSpacing;
        // Example: if dipToPx(10) gives 30 and paraSpacing is 25, paragraphSpace is 30 * 0.5 = 15.
        int paragraphSpace = (int) (paragraphSpacing * (this.paraSpacing/50f));
        int textHeight = curLines.size() * (fontSizePx + paraSpacing )+split*paragraphSpace+splitHeight;
        // shrink the spacings until the text fits on the screen
        while (textHeight > (screenH - (topHeight + topMargin + 20))){
            int failed = 0;
            if(paraSpacing > 0){
                paraSpacing--;
            }else{
                failed++;
            }
            if(paragraphSpace > 0){
                paragraphSpace--;
            }else{
                failed++;
            }
            // splitHeight only shrinks while it is divisible by 3, so from 30 it drops once to 29
            // and then stays; the other two lose 1 on each pass.
            if(splitHeight > 0 && splitHeight % 3 == 0){
                splitHeight = splitHeight - 1;
            }else{
                failed++;
            }
            // None of the three could shrink, so the loop gives up and the text may run past the
            // limit.
            if(failed == 3){
                break;
            }
            textHeight = curLines.size() * (fontSizePx + paraSpacing )+split*paragraphSpace+splitHeight;
        }

        int baseLine = 0;
        if (curLines.size() > 0) {
            // The page number uses the header size; the body text size is restored right after.
            textPaint.setTextSize(fontSize);
            drawPageNumber(canvas, chapterIndex + 1);
            textPaint.setTextSize(fontSizePx);
            baseLine = topMargin;
            textPaint.setColor(selColor);
            if(firstSelRect != null){
                canvas.drawRect(firstSelRect, textPaint);
            }
            if(thirdSelRect != null){
                canvas.drawRect(thirdSelRect, textPaint);
            }
            if(secondSelRect != null){
                canvas.drawRect(secondSelRect, textPaint);
            }
            textPaint.setColor(textColor);
            if(navBarSize != null){
                baseLine += navBarSize[1];
            }
            // Each line moves the baseline down by fontSizePx, plus paragraphSpace for indented
            // lines, before it is drawn, and by paraSpacing after.
            for (String line : curLines) {
                baseLine += fontSizePx;

                if(line.startsWith(indentStr)){
                    baseLine += paragraphSpace;
                }
                canvas.drawText(line, leftMargin, baseLine, textPaint);
                // The divider sits splitHeight below the first line and spans from the left margin
                // to 10 pixels short of the right edge.
                if (isFirstPage() && needDivider) {
                    needDivider = false;
                    baseLine += splitHeight;
                    canvas.drawLine(leftMargin, baseLine, screenW - 10, baseLine, textPaint);
                }

                baseLine += paraSpacing;
            }

        } else {
            Logger.logWarning(TAG,"mLines size is null");
        }

        //绘制广告
        drawBanner(canvas,baseLine);

        textPaint.setTextSize(fontSize);
        drawFooter(canvas);
        drawProgressBar(canvas);
        drawTitle(canvas);
        textPaint.setTextSize(fontSizePx);
        // The handle images are decoded from resources on every draw: the start one at topY, the
        // end one below bottomY by fontSizePx plus twice the stored paraSpacing.
        if (firstSelRect != null && !handlesHidden) {
            canvas.drawBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.select_handle_start), leftX-fontSizePx/2, topY, null);
            canvas.drawBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.select_handle_end), rightX-fontSizePx/2, bottomY + fontSizePx+this.paraSpacing+this.paraSpacing, null);

        }
    }

    /**
     * Draws AdManager.coverBitmap under the text when AdManager.enabled is false and the space
     * left, contentHeight minus offset, is taller than the bitmap; bannerShown and bannerRect then
     * record where it went.
     */
    public void drawBanner(Canvas canvas,int offset){
        //检测banner广告
        if(AdManager.enabled){
            Logger.logError(TAG,"staSwtich is on");
        }else {
            bannerShown = false;
            if(AdManager.coverBitmap != null){
                Logger.logError(TAG,"mHeight left "+(contentHeight - offset - 10));
                // Example: contentHeight 1800 and offset 1500 leave 300 pixels, so a 250-pixel
                // bitmap is drawn at y 1510, while a 350-pixel one is skipped.
                if(contentHeight - offset > AdManager.coverBitmap.getHeight()){
                    Bitmap forward = BitmapFactory.decodeResource(activity.getResources(), R.drawable.guanggao02);
                    canvas.drawBitmap(AdManager.coverBitmap,screenW/2 - AdManager.coverBitmap.getWidth()/2,offset + 10,null);
                    canvas.drawBitmap(forward,screenW - forward.getWidth()-40,offset + 50,null);
                    bannerRect = new RectF(screenW/2 - AdManager.coverBitmap.getWidth()/2,offset + 10,
                            screenW/2 + AdManager.coverBitmap.getWidth()/2,offset + AdManager.coverBitmap.getHeight() + 10);
                    bannerShown = true;
                }else{
                    Logger.logError(TAG,"mVisibleHeight is not enough,not draw Banner");
                }
            }else{
                Logger.logError(TAG,"bannerImg is null");
            }
        }

    }

    /**
     * Draws a page holding only the background, footer, progress box and one ad bitmap centred on
     * the screen. isCur true takes the image and state already in the splash slot; false takes
     * adBitmap with lastPageType and isLoaded.
     */
    public void drawShareImage(Canvas canvas,boolean isCur){
        nextAdChecked = isCur;
        if (bgBitmap == null) {
            textPaint.setColor(textColor);
            canvas.drawColor(bgColorDefault);
        } else {
            textPaint.setColor(textColor);
            canvas.drawBitmap(bgBitmap, 0, 0, textPaint);
        }
        textPaint.setTextSize(fontSize);
        drawFooter(canvas);
        drawProgressBar(canvas);
        drawTitle(canvas);
        textPaint.setTextSize(fontSizePx);
        try{
            Bitmap bitmap;
            int desType;
            boolean adReady;
            int adOffset;
            if(isCur){
                bitmap = AdManager.splashBitmap;
                desType = AdManager.pendingType;
                adReady = AdManager.isClicked;
                adOffset = adOffsetB;
            }else{
                bitmap = AdManager.adBitmap;
                desType = AdManager.lastPageType;
                adReady = AdManager.isLoaded;
                adOffset = adOffsetA;
            }
            // The chosen values are copied into the splash slot, the bitmap as a mutable copy, so
            // a later call with isCur true draws the same ad.
            AdManager.splashBitmap = bitmap.copy(bitmap.getConfig(),true);
            AdManager.isClicked = adReady;
            adOffsetB = adOffset;
            AdManager.pendingType = desType;
            // adRect is centred on the screen and keeps the bitmap's size.
            adRect = new Rect(screenW/2 - bitmap.getWidth()/2,screenH/2 - bitmap.getHeight()/2,
                    screenW/2 + bitmap.getWidth()/2, screenH/2 + bitmap.getHeight()/2);
            canvas.drawBitmap(bitmap,screenW/2 - bitmap.getWidth()/2,screenH/2 - bitmap.getHeight()/2,null);
            // A non-zero AdManager.selectStrategy adds the marker image 40 pixels from the right
            // edge and 40 pixels below the ad's top.
            int strategy = AdManager.selectStrategy();
            if(strategy != 0){
                Bitmap forward = BitmapFactory.decodeResource(activity.getResources(), R.drawable.guanggao02);
                canvas.drawBitmap(forward,screenW - forward.getWidth()-40,screenH/2 - bitmap.getHeight()/2+40,null);
            }

            // A ready ad is passed to AdManager.showOwnAd only when isCur is true; an ad that is
            // not ready only has its rectangle logged.
            if(adReady){
                Logger.logError(TAG,"img from own not to exe show");
                if(isCur){
                    AdManager.showOwnAd(desType);
                }
            }else{
                Logger.logWarning(TAG,"Rect:"+ adRect.left+" "+adRect.top+" "+adRect.right+" "+adRect.bottom);
            }
        }catch (Exception e){
            // A missing bitmap throws above and is only logged, leaving the page without the ad.
            Logger.logWarning(TAG,"aderror:"+ Log.getStackTraceString(e));
        }

    }

    public void onTouchEvent(MotionEvent e) {

    }

    /**
     * Asked to load a neighbouring chapter; onLoadPrev gets true from preChapter and false from
     * requestPrevChapter.
     */
    public interface LoadListener {
        void onLoadNext();
        void onLoadPrev(boolean needToLast);
    }

    public void setLoadListener(LoadListener l){
        Logger.logWarning(TAG,"set LoadMore");
        this.loadListener = l;
    }

    public interface FirstPageListener {
        void onFirstPage();
    }

    public interface LastPageListener {
        void onLastPage();
    }

    public void setFirstPageListener(FirstPageListener l){

        this.firstPageListener = l;
    }

    public void setLastPageListener(LastPageListener l){

        this.lastPageListener = l;
    }

    /**
     * Asks the listener for the next chapter without checking the position; requestNextChapter
     * does the same only at the chapter end.
     */
    public void nextChapter() {
        if(loadListener != null){
            loadListener.onLoadNext();
        }
    }

    public void preChapter() {
        if(loadListener != null){
            loadListener.onLoadPrev(true);
        }
    }

    public void onRelease() {

    }

    /**
     * The loop lays out pages forward until the file is used up. goPrevPage then lays out the page
     * that ends at the end of the file.
     */
    public void skipToLastPage() {
        curLines.clear();
        while (bytePosEnd < fileLength) {
            bytePosBegin = bytePosEnd;
            curLines = buildCurPage();
        }
        Logger.logDebug(TAG,"gotoZhuihou --prePage");
        bytePosBegin = bytePosEnd;
        goPrevPage();
    }

    /**
     * Moves lineStartPos through the whole previous chapter page by page, so prevLineStart ends on
     * the start of its last page and prevLines holds that page.
     */
    public void loadPrevPage() {

        prevLines.clear();
        while (lineStartPos < prevFileLen) {
            prevLineStart = lineStartPos;
            prevLines = buildPrevPage();
        }
    }

    /**
     * Positions the prevBuf cursors one page back from prevLineStart through buildPrevTail and
     * empties prevLines, so drawPrevPage lays out the page starting at lineStartPos.
     */
    public void loadPrevPageLast() {
        Logger.logWarning(TAG,"prePageLast-----------");
        prevLines.clear();
        buildPrevTail();
        prevLines.clear();
    }

    /**
     * Backward page scan on prevBuf, with the same steps as scanPrevBegin but using prevLineStart
     * and nextWrapFlag in place of bytePosBegin and prevWrapFlag.
     */
    private void buildPrevTail() {
        if (prevLineStart < 0) {
            prevLineStart = 0;
        }
        String strParagraph = "";
        Vector<String> lines = new Vector<String>();
        while (lines.size() < linesPerPage && prevLineStart > 0) {
            Vector<String> paraLines = new Vector<String>();
            byte[] paraBuf = readLineBeforePrev(prevLineStart);
            if(isBlankLine(paraBuf)){
                prevLineStart -= paraBuf.length - indentBytes.length;
                continue;
            }
            prevLineStart -= paraBuf.length - indentBytes.length;
            if (prevLineStart < 0) {
                prevLineStart = 0;
            }
            try {
                strParagraph = new String(paraBuf, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            while (strParagraph.length() > 0) {
                int nSize = textPaint.breakText(strParagraph, true, contentWidth, null);
                paraLines.add(strParagraph.substring(0, nSize));
                strParagraph = strParagraph.substring(nSize);
            }
            lines.addAll(0, paraLines);
        }
        System.out.println("testpage Lastup: " + prevLineStart + "<<<<");
        if (lines.size() > linesPerPage) {
            nextWrapFlag = false;
            prevLineStart -= indentBytes.length;
        }else{
            nextWrapFlag = true;
        }
        while (lines.size() > linesPerPage) {
            try {
                prevLineStart += lines.get(0).getBytes(charsetName).length;
                lines.remove(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // lineStartPos is where buildPrevPage will read from next.
        lineStartPos = prevLineStart;
    }

    /**
     * Moves one page back inside the current chapter. At offset 0 both offsets are pinned to 0 and
     * firstPageListener is told; otherwise scanPrevBegin finds the new start and buildCurPage lays
     * the page out forward.
     */
    public void goPrevPage() {
        Logger.logWarning(TAG,"prePage-----------,mByteBufBegin:"+bytePosBegin);
        if (handlesHidden) {
            clearSelection();
            handlesHidden = false;
        }
        if (bytePosBegin <= 0) {
            bytePosEnd = 0;
            bytePosBegin = 0;
            firstPage = true;
            Logger.logWarning(TAG,"is FirstPage ");
            if (firstPageListener != null)
                firstPageListener.onFirstPage();
            return;
        } else {
            firstPage = false;
        }
        curLines.clear();

        scanPrevBegin();

        curLines = buildCurPage();
        if (curLines.size() > 0) {
            firstLineText = curLines.get(0);
        }
        chapterProgress = AppUtils.getPercent(chapterIndex,chapterCount);
        String _sen = "";
        for (int i = 0; i < curLines.size(); i++) {
            _sen= _sen + curLines.get(i);
        }
    }




    /**
     * Maps a neighbouring chapter's file on a background thread. A next-direction load fills
     * nextFile, nextFileLen and nextBuf; a previous-direction load fills the prev fields and walks
     * them to the chapter's last page.
     */
    private class ChapterLoader extends Thread {

        private String bookKey;
        private int chapterIdx;
        private boolean isNextDir;
        private ChapterContentSource chapterFetcher;

        public ChapterLoader(String bookKey, int chapterIdx, boolean isNextDirection) {
            this.bookKey = bookKey;
            this.chapterIdx = chapterIdx;
            this.isNextDir = isNextDirection;
            this.chapterFetcher = new ChapterContentSourceImpl();
        }

        @Override
        public void run() {

            // The table of contents comes from BookCache; an index outside it or a missing table
            // ends the thread with no change.
            final BookChapters bookChapterList = BookCache.getInstance().loadChapters(bookKey);
            if (chapterIdx < 0 || bookChapterList == null || bookChapterList.getMixToc() == null)
                return;
            if (chapterIdx >= bookChapterList.getMixToc().getChapters().size())
                return;

            final String bookName = NovelPage.this.bookName;
            final List<BookChapters.MixTocBean.ChaptersBean> chapters = bookChapterList.getMixToc().getChapters();
            // A cached chapter is mapped directly; otherwise it is fetched first and mapped in
            // onSuccess, which builds the file path the same way.
            if(BookCache.getInstance().isChapterCached(bookKey, chapterIdx)) {
                final PBook nextBook = BookCache.getInstance().buildPBook(bookName, bookKey, chapterIdx);
                if (isNextDir) {
                    nextFile = new File(nextBook.getFilePath());
                    nextFileLen = (int) nextFile.length();
                    try {
                        nextBuf = new RandomAccessFile(nextFile, "r").getChannel().map(FileChannel.MapMode.READ_ONLY, 0, nextFileLen);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // nextPos returns to 0 so the next buildNextPage shows the chapter's first
                    // page; the ChapterEvent goes out only after nextBuf is assigned.
                    nextFileStart = nextPos = 0;

                    RxBus.getDefault().post(new ChapterEvent());
                } else {
                    prevFile = new File(nextBook.getFilePath());
                    prevFileLen = (int) prevFile.length();
                    try {
                        prevBuf = new RandomAccessFile(prevFile, "r").getChannel().map(FileChannel.MapMode.READ_ONLY, 0, prevFileLen);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Both prev cursors restart at 0 before loadPrevPage walks to the chapter's
                    // last page.
                    prevLineStart = lineStartPos = 0;
                    loadPrevPage();
                }
            } else {
                // The fetch is given the chapter's title and link from the table, plus the chapter
                // count.
                chapterFetcher.fetchChapter(bookName, bookKey, chapterIdx, chapters.get(chapterIdx).getTitle(), chapters.size(), chapters.get(chapterIdx).getLink(), new Callback2() {
                    @Override
                    public void onSuccess(Object data) {
                        final PBook book = BookCache.getInstance().buildPBook(bookName, bookKey, chapterIdx);
                        if (isNextDir) {
                            nextFile = new File(book.getFilePath());
                            nextFileLen = (int) nextFile.length();
                            try {
                                nextBuf = new RandomAccessFile(nextFile, "r").getChannel().map(FileChannel.MapMode.READ_ONLY, 0, nextFileLen);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            nextFileStart = nextPos = 0;

                            RxBus.getDefault().post(new ChapterEvent());
                        } else {
                            prevFile = new File(book.getFilePath());
                            prevFileLen = (int) prevFile.length();
                            try {
                                prevBuf = new RandomAccessFile(prevFile, "r").getChannel().map(FileChannel.MapMode.READ_ONLY, 0, prevFileLen);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            prevLineStart = lineStartPos = 0;
                            loadPrevPage();
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        }
    }

    public void setBeginPos(int pos) {
        bytePosBegin = pos;

    }

    public int getBeginPos() {
        return bytePosBegin;
    }

    public String getChapterLabel() {
        return AppUtils.getPercent(chapterIndex, chapterCount);
    }

    public void setEndPos(int pos) {
        bytePosEnd = pos;

    }

    /**
     * Empties curLines when an earlier chapter exists, sets loading so drawCurPage does not
     * rebuild in the meantime, and asks the listener with false.
     */
    public void requestPrevChapter() {
        if (chapterIndex > 0) {
            curLines.clear();
        }
        if(loadListener != null){
            Logger.logWarning(TAG,"loadPre-----------");
            loading = true;
            loadListener.onLoadPrev(false);
        }
    }

    /**
     * Returns true only when AdManager.enabled is false and the next-page ad is ready, marking
     * nextAdChecked; otherwise it logs and returns false.
     */
    public boolean checkNextAd(){
        String msg;
        if(AdManager.enabled){
            msg = "isNextShowAd switch on no ad";
        }else{
            if(canShowNextAd()){
                nextAdChecked = true;
                Logger.logWarning(TAG,"has Ad");
                return true;
            }
            msg = "no Ad";
        }
        Logger.logWarning(TAG,msg);
        return false;
    }

    /**
     * Same check for the previous-page slot, marking preAdChecked.
     */
    public boolean checkPreAd(){
        String msg;
        if(AdManager.enabled){
            msg = "isNextShowAd switch on no ad";
        }else{
            if(canShowPreAd()){
                preAdChecked = true;
                Logger.logWarning(TAG,"has Ad");
                return true;
            }
            msg = "no Ad";
        }
        Logger.logWarning(TAG,msg);
        return false;
    }

    /**
     * Acts only at the chapter end: empties curLines when a later chapter exists, sets loading and
     * asks the listener for the next chapter.
     */
    public void requestNextChapter() {
        if (bytePosEnd >= fileLength) {
            if (chapterIndex < chapterCount - 1) {
                curLines.clear();
            }
            if(loadListener != null){
                loading = true;
                Logger.logWarning(TAG,"loadMore-----------");
                loadListener.onLoadNext();
            }
        }
    }

    /**
     * A line counts as blank when it is empty, starts with byte 13, or holds only bytes 32 and
     * 0xa1 up to a byte 13 just before its last byte.
     */
    boolean isBlankLine(byte[] line){
        if(line.length == 0){
            return true;
        }else if(line[0] == 13){
            return true;
        }
        for(int i = 0;i<line.length;i++){
            // Example: spaces ending in 13, 10 return true at the 13; spaces ending in 10 alone go
            // on to the 10 and return false.
            if( i == line.length - 2){
                if(line[i] == 13){
                    return true;
                }
            }else{
                if((line[i] != 32) && (line[i] != (byte)0xa1)){
                    return false;
                }
            }

        }
        return false;
    }
    /**
     * Selection ends as {row, column} pairs, set by handleTouch.
     */
    int[] selStart = new int[2];
    int[] selEnd = new int[2];

    /**
     * Selection corners in screen pixels: leftX and topY for the start, rightX and bottomY for the
     * end; topY and bottomY are row tops.
     */
    float leftX, topY, rightX, bottomY;

    public void setCursorOffset(float pos) {
        cursorOffset = pos;
    }

    /**
     * Fraction shown by drawProgressBar, set through setCursorOffset.
     */
    private float cursorOffset = 0;
    /**
     * While true, the handles are not drawn; nextPage and goPrevPage clear the selection and set
     * it back to false.
     */
    public boolean handlesHidden = false;
    public boolean searchClosed;
    final int lineGap = 2;
    final int minSpacing = 1;


    /**
     * The start handle (0) is chosen when the touch is at least as close to topY as to bottomY and
     * closer to leftX than to rightX; anything else picks the end handle.
     */
    public void updateTouchSide(float x, float y) {
        if(Math.abs(y-topY)<=Math.abs(y-bottomY)&&Math.abs(x-leftX)<Math.abs(x-rightX)){
            touchSide = 0;
        }else{
            touchSide = 1;
        }
    }

    /**
     * Selects characters start to end of one line on the given row, measuring their pixel
     * positions with textPaint; both corners sit on the same row, so updateSelectionRects builds a
     * single rectangle.
     */
    public void selectRange(String line, int row, int start, int end) {
        System.out.println(row + "<<<");
        topY = (fontSizePx + paraSpacing)*row + topMargin;
        leftX = textPaint.measureText(line, 0, start) + leftMargin;
        rightX = textPaint.measureText(line, 0, end) + leftMargin;
        bottomY = (fontSizePx + paraSpacing)*row+ topMargin;
        updateSelectionRects();
    }

    /**
     * ACTION_UP selects from the touched cell to the end of its line; other actions move the held
     * handle to the touched cell. Touches below the page's lines, on blank lines or past a line's
     * length are ignored.
     */
    public void handleTouch(float x, float y, int action) {
        if(touchSide == -1 && action == MotionEvent.ACTION_MOVE){
            return;
        }
        System.out.println("点击的--" + x + "----" + y);
        // Example: fontSizePx 40 and paraSpacing 20 make rows 60 pixels tall; y 200 gives 200 / 60
        // = 3, minus 1, row 2, and x 130 gives column 130 / 40 = 3.
        int lin = (int) y / (fontSizePx + paraSpacing)-1;
        if(lin < 0){
            lin = 0;
        }
        float top = topMargin + (fontSizePx + paraSpacing)*lin;
        int columns = (int)x/fontSizePx;
        System.out.println("x:在的下标-"+ columns);
        if(lin >= curLines.size()){
            return;
        }
        if(curLines.get(lin).trim().equals("")){
            return;
        }
        if(curLines.get(lin).length() < columns){
            return;
        }
        float bottom =  top;

        // The highlight starts at the left margin while selStart records the touched column.
        if (action == MotionEvent.ACTION_UP) {
            leftX = leftMargin;
            topY = top;
            rightX = textPaint.measureText(curLines.get(lin),0,curLines.get(lin).length()) + leftMargin;
            bottomY = bottom;
            selStart = new int[] { lin, columns };
            selEnd = new int[] { lin, curLines.get(lin).length() };
        } else {
           float xx = textPaint.measureText(curLines.get(lin), 0, columns) + leftMargin;
            System.out.println("算出的坐标_" + xx + "---" + bottom);
            if (touchSide == 0) {
                // The start handle moves only while it stays left of rightX or on an earlier row;
                // the end handle below follows the mirrored rule.
                if (xx < rightX || bottom < bottomY) {
                    leftX = xx ;
                    topY = bottom;
                    selStart = new int[] { lin, columns };
                } else {
                    return;
                }

            } else {
                if (xx > leftX || bottom > topY ) {
                    rightX = xx ;
                    bottomY = bottom;
                    selEnd = new int[] { lin, columns + 0 };
                } else {
                    return;
                }
            }
        }
        updateSelectionRects();
    }

    /**
     * Makes file the current chapter and resets the per-chapter state; it must run before any page
     * method, as they all read curBuf, fileLength and charsetName. A null bookId is replaced so
     * showStaAd never compares against null.
     */
    public void openBook(String bookKey,String bookId, int chapter, File file,String charset) {
        this.bookId = bookId;
        if(bookId == null){
            this.bookId = "";
        }
        curFile = file;
        this.bookKey = bookKey;
        prevFile = null;
        nextFile = null;
        preAdChecked = false;
        nextAdChecked = false;
        chapterIndex = chapter;
        chapterCount = BookCache.getInstance().getTotalCount(bookKey);
        fileLength = (int) file.length();
        BookCache.getInstance().saveChapterIndex(bookKey, chapterIndex); //在这里保存章节索引
        try {
            curBuf = new RandomAccessFile(file, "r").getChannel().map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        charsetName = charset;
        // Example: eight bytes when each space takes one byte, sixteen in UTF-16LE or UTF-16BE.
        indentBytes = indentStr.getBytes(Charset.forName(charsetName));
        System.out.println(charset+"<<");
        ReaderPrefs setting = new ReaderPrefs();
        // The start offset that buildCurPage stored for this file path, 0 when none; both offsets
        // start there, so the first draw lays out from it.
        bytePosEnd = setting.getIntValue(ctx,file.getAbsolutePath(), 0);
        bytePosBegin = bytePosEnd;
        if(bytePosBegin == 0){
            needDivider = true;
            firstPage = true;
        }
        // The ad load, both preloads and the chapter counter run only after the file is mapped and
        // the offsets are set.
        adOffsetA = 0;
        loadOwnAd();
        preloadNext();
        preloadPrev();
        showStaAd();
    }



    ChineseConverter chineseConverter;

    boolean showPercent = false;

    boolean traditionalMode = false;

    public void setUseProgressText(boolean show) {
        showPercent = show;
    }


    /**
     * The converter is loaded only when enabling; if loading throws, conversion attempts fail and
     * the page builders fall back to the text as read.
     */
    public void setTraditional(boolean enabled) {
        traditionalMode = enabled;
        if (enabled) {
            try {
                chineseConverter = ChineseConverter.getInstance();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setPendingRedraw(boolean pendingRedraw) {
        this.pendingRedraw = pendingRedraw;
    }

    public int getBgColor() {
        return bgColorDefault;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        linePaint.setColor(selectColor);
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * Draws a 30-by-15-pixel outline with a 3-pixel tab at the bottom-left, then either
     * cursorOffset as a whole percent or a fill in proportion to it; 0.5 prints "50" or fills 13
     * of 26 pixels.
     */
    private void drawProgressBar(Canvas canvas) {
        textPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(10, screenH - 20, 40, screenH - 5, textPaint);
        textPaint.setStyle(Paint.Style.FILL);
        if (showPercent) {
            textPaint.setTextSize(fontSize - 15);
            canvas.drawText(((int) (cursorOffset * 100)) + "",15, screenH - 7, textPaint);
            textPaint.setTextSize(fontSize);
        } else {
            canvas.drawRect(12, screenH - 18, 12 + 26 * cursorOffset, screenH - 7, textPaint);
        }
        canvas.drawRect(40, screenH - 16, 43, screenH - 9, textPaint);
    }

    /**
     * Recomputes chapterProgress from chapterIndex and chapterCount on every draw and right-aligns
     * it 5 pixels from the right and bottom edges.
     */
    public void drawFooter(Canvas canvas) {
        chapterProgress = AppUtils.getPercent(chapterIndex,chapterCount);
        float width = textPaint.measureText(chapterProgress);
        canvas.drawText(chapterProgress, screenW - ((int) width + 5), screenH - 5, textPaint);
    }

    /**
     * Draws the string from AppUtils.getCurrentTime 40 pixels right of the left margin, on the
     * footer line.
     */
    private void drawTitle(Canvas canvas) {
        String time = AppUtils.getCurrentTime();
        canvas.drawText(time, leftMargin + 40, screenH - 5, textPaint);
    }

    public void showMenu() {
        ((Read2Activity)activity).hidePopupsOrToggleTools();
    }

    public void setBgColor(int color) {
        this.bgColorDefault = color;
    }

    public String getProgressText() {
        return chapterProgress;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }


    /**
     * Night mode uses fixed colors; leaving it reads the stored colors again and replaces a stored
     * 0xffffffff with fixed defaults.
     */
    public void setNightTheme(boolean enabled) {
        if (enabled) {
            selectColor = 0x7f808080;
            textColor = 0x7f808080;
            bgColorDefault = 0xff333333;
        } else {
            textColor = new ReaderPrefs().getFontColor(ctx);
            if (textColor == 0xffffffff)
                textColor = 0xff3f392e;
            bgColorDefault = new ReaderPrefs().getReadBackColor(ctx);
            if (bgColorDefault == 0xffffffff)
                bgColorDefault = 0xffe1d8c4;
        }
    }

    /**
     * Returns the first non-blank line of the page; with none, the earlier value stays, and null
     * is never returned.
     */
    public String getFirstLine() {
        for(String l : curLines){
            if(!(l.trim().equals(""))){
                firstLineText = l;
                break;
            }
        }
        if(firstLineText == null)
            firstLineText = "";
        return firstLineText;
    }

    /**
     * Example: screenH 1920, topMargin 38, paraSpacing 13 and fontSizePx 48 give contentHeight
     * 1920 - 76 - 13 = 1831 and 1831 / 63 = 29 lines per page.
     */
    void computeLayout() {

        contentWidth = screenW - 2 * leftMargin;
        contentHeight = screenH - (2 * topMargin) - paraSpacing;
        linesPerPage = (int) (contentHeight / (fontSizePx + paraSpacing +2));
    }

    /**
     * True when AdManager.adTask has ads left from adIndex onward.
     */
    public boolean hasOwnAd(){

        if(AdManager.adTask == null)
            return false;
        return AdManager.adTask.getAdList().size() > 0 && AdManager.adIndex < AdManager.adTask.getAdList().size();
    }

    /**
     * The previous-page slot is ready when a type is chosen, its image has loaded and the bitmap
     * exists; the next-page slot checks the splash fields the same way.
     */
    public boolean isPreAdReady(){

        return AdManager.lastPageType != -1 && AdManager.isLoaded && AdManager.adBitmap != null;
    }

    public boolean isNextAdReady(){
        return AdManager.pendingType != -1 && AdManager.isClicked && AdManager.splashBitmap != null;
    }

    public boolean canShowPreAd(){
        if(isPreAdReady()){
            return true;
        }
        return false;
    }

    public boolean canShowNextAd(){
        if(isNextAdReady()){
            return true;
        }
        return false;
    }

    /**
     * Scales each existing ad bitmap through BitmapUtils.scaleBitmap to the screen width in
     * portrait; in landscape each one keeps its own width.
     */
    public void scaleBitmaps(){
        int screenWNew = screenW;
        if(AdManager.adBitmap != null){
            int width = screenW;
            if(screenW > screenH){
                width = AdManager.adBitmap.getWidth();
            }
            AdManager.adBitmap = BitmapUtils.scaleBitmap(AdManager.adBitmap,width);
        }
        if(AdManager.splashBitmap != null){
            int width = screenW;
            if(screenW > screenH){
                width = AdManager.splashBitmap.getWidth();
            }
            AdManager.splashBitmap = BitmapUtils.scaleBitmap(AdManager.splashBitmap,width);
        }
        if(AdManager.coverBitmap != null){
            int width = screenW;
            if(screenW > screenH){
                width = AdManager.coverBitmap.getWidth();
            }
            AdManager.coverBitmap = BitmapUtils.scaleBitmap(AdManager.coverBitmap,width);
        }
    }

    public void loadOwnAd(){
        if(hasOwnAd()){
            Logger.logError(TAG,"has Own Ad()");
            loadOwnAdImage();
        }
    }

    /**
     * Downloads the ad at adIndex as bytes with Glide and decodes it into AdManager.adBitmap at
     * screen width; isLoaded is set once it is ready.
     */
    public void loadOwnAdImage(){
        try{
            AdManager.checkComponents();
            if(AdManager.adIndex >= AdManager.adTask.getAdList().size()){
                Logger.logError(TAG,"arrive the ownAd number");
                return;
            }
            // Loads within 2000 ms of the previous one are dropped; Math.abs also drops them if
            // the clock has moved backwards.
            if(Math.abs(System.currentTimeMillis() - AdManager.lastLoadTime) < 2000){
                Logger.logError(TAG,"not to double load own img");
                return;
            }
            AdManager.lastLoadTime = System.currentTimeMillis();
            // lastPageType is set before the download starts, so it names the ad being loaded.
            AdManager.lastPageType = AdManager.adIndex;
            Logger.logError(TAG,"ownPosition : "+ AdManager.lastPageType);
            Logger.logError(TAG,"img Url:"+
                    AdManager.adTask.getAdList().get(AdManager.lastPageType).getUrl());
                //加载自己广告图片
            Glide.with(activity)
                    .load(AdManager.adTask.getAdList().get(AdManager.lastPageType).getUrl())
                    .asBitmap()
                    .toBytes()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] resource, com.bumptech.glide.request.animation.GlideAnimation<? super byte[]> transition) {
                            int lastWidth = screenW;
                            // adIndex advances only here, once the image has arrived, so the next
                            // call after a download that never arrives tries the same ad again.
                            AdManager.adIndex ++;
                            // The old bitmap is recycled before it is replaced.
                            if (AdManager.adBitmap != null && !AdManager.adBitmap.isRecycled()) {
                                AdManager.adBitmap.recycle();
                            }
                            AdManager.adBitmap = BitmapUtils.decodeBitmap(resource, lastWidth);
                            //广告图片解码完成
                            AdManager.isLoaded = true;
                        }
                    });
        }catch (Exception e){
            Logger.logWarning(TAG,Log.getStackTraceString(e));
        }
    }

    /**
     * Draws the previous chapter's page from prevLines, laying it out with buildPrevPage when
     * empty, with the same spacing and line steps as drawCurPage but no divider.
     */
    public void drawPrevPage(Canvas canvas) {
        Logger.logWarning(TAG,"NovelPage drawLast,begin:"+ bytePosBegin+",end:"+bytePosEnd);
        if (prevLines.size() == 0) {
            prevLines = buildPrevPage();
        }
        if (prevLines != null && prevLines.size() > 1) {
            prevTextBuf = new StringBuffer("");
            for (String line : prevLines) {
                prevTextBuf.append(line);
            }
        }

        if (bgBitmap == null) {
            textPaint.setColor(textColor);
            canvas.drawColor(bgColorDefault);
        } else {
            textPaint.setColor(textColor);
            canvas.drawBitmap(bgBitmap, 0, 0, textPaint);
        }

        int baseLine = 0;
        int topHeight = 0;
        if(WindowUtils.hasNotch(ctx)){
            int[] navSize = WindowUtils.getNotchSize(ctx);
            if(navSize != null && navSize.length >= 2){
                topHeight = navSize[1];
            }
        }
        int paragraphSpacing = SystemUtils.dipToPx(ctx, 10);
        int splitHeight = SystemUtils.dipToPx(ctx, 10);
        int split = 0;
        for(String str : prevLines){
            if(str.startsWith(indentStr)){
                split++;
            }
        }
        int paraSpacing = this.paraSpacing;
        int paragraphSpace = (int) (paragraphSpacing * (this.paraSpacing/50f));
        int textHeight = prevLines.size() * (fontSizePx + paraSpacing )+split*paragraphSpace+splitHeight;
        // shrink the spacings until the text fits on the screen
        while (textHeight > (screenH - (topHeight + topMargin + 20))){
            int failed = 0;
            if(paraSpacing > 0){
                paraSpacing--;
            }else{
                failed++;
            }
            if(paragraphSpace > 0){
                paragraphSpace--;
            }else{
                failed++;
            }
            if(splitHeight > 0 && splitHeight % 3 == 0){
                splitHeight = splitHeight - 1;
            }else{
                failed++;
            }
            if(failed == 3){
                break;
            }
            textHeight = prevLines.size() * (fontSizePx + paraSpacing )+split*paragraphSpace+splitHeight;
        }

        if (prevLines.size() > 0) {
            textPaint.setTextSize(fontSize);
            // chapterIndex is zero-based, so this shows the previous chapter's 1-based number.
            drawPageNumber(canvas, chapterIndex );
            textPaint.setTextSize(fontSizePx);
            textPaint.setColor(selColor);
            if(firstSelRect != null){
                canvas.drawRect(firstSelRect, textPaint);
            }
            if(thirdSelRect != null){
                canvas.drawRect(thirdSelRect, textPaint);
            }
            if(secondSelRect != null){
                canvas.drawRect(secondSelRect, textPaint);
            }
            textPaint.setColor(textColor);
            baseLine = topMargin;
            for (String line : prevLines) {
                baseLine += fontSizePx;
                if(line.startsWith(indentStr)){
                    baseLine += paragraphSpace;
                }

                canvas.drawText(line, leftMargin, baseLine, textPaint);

                baseLine += paraSpacing;
            }
        } else {
            Logger.logWarning(TAG,"mLastLines size is null");
        }

        drawBanner(canvas,baseLine);

        textPaint.setTextSize(fontSize);
        drawFooter(canvas);
        drawProgressBar(canvas);
        drawTitle(canvas);
        textPaint.setTextSize(fontSizePx);
        if (firstSelRect != null && !handlesHidden) {
            canvas.drawBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.select_handle_start), leftX-fontSizePx/2, topY, null);
            canvas.drawBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.select_handle_end), rightX-fontSizePx/2, bottomY + fontSizePx+this.paraSpacing+this.paraSpacing, null);
        }
    }

    /**
     * Draws the next chapter's page from nextLines, building it with buildNextPage when empty; it
     * has no banner, and a divider follows the first line of every such page.
     */
    public void drawNextPage(Canvas canvas) {
        Logger.logWarning(TAG,"NovelPage drawNext");
        if (bytePosBegin <= 0) {
            firstPage = true;
            needDivider = true;
        }
        if (nextLines.size() == 0) {
            nextLines = buildNextPage();
        }
        if (nextLines != null && nextLines.size() > 1) {
            nextTextBuf = new StringBuffer("");
            for (String line : nextLines) {
                nextTextBuf.append(line);
            }
        }
        if (bgBitmap == null) {
            textPaint.setColor(textColor);
            canvas.drawColor(bgColorDefault);
        } else {
            textPaint.setColor(textColor);
            canvas.drawBitmap(bgBitmap, 0, 0, textPaint);
        }
        int baseLine = 0;
        int topHeight = 0;
        if(WindowUtils.hasNotch(ctx)){
            int[] navSize = WindowUtils.getNotchSize(ctx);
            if(navSize != null && navSize.length >= 2){
                topHeight = navSize[1];
            }
        }
        int paragraphSpacing = SystemUtils.dipToPx(ctx, 10);
        int splitHeight = SystemUtils.dipToPx(ctx, 10);
        int split = 0;
        for(String str : nextLines){
            if(str.startsWith(indentStr)){
                split++;
            }
        }
        int paraSpacing = this.paraSpacing;
        int paragraphSpace = (int) (paragraphSpacing * (this.paraSpacing/50f));
        int textHeight = nextLines.size() * (fontSizePx + paraSpacing )+split*paragraphSpace+splitHeight;
        // shrink the spacings until the text fits on the screen
        while (textHeight > (screenH - (topHeight + topMargin + 20))){
            int failed = 0;
            if(paraSpacing > 0){
                paraSpacing--;
            }else{
                failed++;
            }
            if(paragraphSpace > 0){
                paragraphSpace--;
            }else{
                failed++;
            }
            if(splitHeight > 0 && splitHeight % 3 == 0){
                splitHeight = splitHeight - 1;
            }else{
                failed++;
            }
            if(failed == 3){
                break;
            }
            textHeight = nextLines.size() * (fontSizePx + paraSpacing )+split*paragraphSpace+splitHeight;
        }

        if (nextLines.size() > 0) {
            textPaint.setTextSize(fontSize);
            // Two past the zero-based index gives the next chapter's 1-based number.
            drawPageNumber(canvas, chapterIndex + 2);
            textPaint.setTextSize(fontSizePx);
            textPaint.setColor(selColor);
            if(firstSelRect != null){
                canvas.drawRect(firstSelRect, textPaint);
            }
            if(thirdSelRect != null){
                canvas.drawRect(thirdSelRect, textPaint);
            }
            if(secondSelRect != null){
                canvas.drawRect(secondSelRect, textPaint);
            }
            textPaint.setColor(textColor);
            baseLine = topMargin;
            if(navBarSize != null){
                baseLine += navBarSize[1];
            }
            boolean first = true;
            for (String line : nextLines) {
                baseLine += fontSizePx;
                if(line.startsWith(indentStr)){
                    baseLine += paragraphSpace;
                }
                canvas.drawText(line, leftMargin, baseLine, textPaint);
                if(first){
                    first = false;
                    baseLine += splitHeight;
                    canvas.drawLine(leftMargin,baseLine,screenW-10,baseLine, textPaint);
                }
                baseLine += paraSpacing;
            }
        } else {
            Logger.logWarning(TAG,"mNextLines size is null");
        }
        textPaint.setTextSize(fontSize);
        drawFooter(canvas);
        drawProgressBar(canvas);
        drawTitle(canvas);
        textPaint.setTextSize(fontSizePx);
        if (firstSelRect != null && !handlesHidden) {
            canvas.drawBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.select_handle_start), leftX-fontSizePx/2, topY, null);
            canvas.drawBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.select_handle_end), rightX-fontSizePx/2, bottomY + fontSizePx+this.paraSpacing+this.paraSpacing, null);
        }
    }

}
