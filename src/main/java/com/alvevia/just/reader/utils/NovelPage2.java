/*
 * Lays out and draws pages of a plain-text book held in a read-only memory-mapped file, tracking
 * the shown page as the byte offsets pageStart and pageEnd. open maps the file and restores the
 * saved offset. readLinesForward then splits the bytes at newlines, decodes them in the book's
 * charset and wraps them with Paint.breakText into at most linesPerPage rows; readLinesBackward
 * finds where the previous page starts. drawPage and drawCachedPage paint the rows, the selection
 * highlight built by selectAt and updateSelectionRects, and a footer. searchMatches and
 * scanChapterTitles scan the whole file in newline-aligned chunks of about 10240 bytes.
 */
package com.alvevia.just.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.reading.ReadModeConstants;
import com.alvevia.just.reader.reading.shelf.BookCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovelPage2 {
	final int minGap = 2;
	private Activity hostActivity;
	private Context context;
	
	private Paint textPaint, linePaint;
	/**
	 * Wrapped display rows of the current page; drawPage reads a new page only while this is
	 * empty.
	 */
	private Vector<String> lines = new Vector<String>();
	final int modeFirst = 1;
	public boolean handlesHidden = false;
	/**
	 * Byte length of the mapped file, set by open; every read and scan loop stops at it.
	 */
	private int fileLength=0;
	/**
	 * pageStart is the byte offset of the shown page's first row and pageEnd the offset where the
	 * next forward read begins; readLinesBackward moves pageStart back and then sets pageEnd equal
	 * to it.
	 */
	private int pageStart = 0;
	private int pageEnd = 0;
	/**
	 * Offsets paired with the bitmap drawn by drawAdPage; cacheOffsetSaved keeps the one chosen on
	 * the last call.
	 */
	private int cacheOffset = 0;
	private int cacheOffsetSaved = 0;
	private int viewWidth;
	private int viewHeight;
	private int fontSize;

	/**
	 * Base top margin; the constructor adds the stored extra margin height to it.
	 */
	private int topMargin = 38;
	private int leftMargin = 25;
	private int lineSpacing = 13;
	private int textColor = 0xFF3F392E;
	private int linesPerPage;
	private int lineColor = 0xFF0000FF;
	private int bgColor = 0xFFE1D8C4;
	private Bitmap bgBitmap = null;
	float textSize = 30.0F;
	private float contentWidth;
	private float contentHeight;
	private boolean boldText;
	private String charset;
	private Bitmap snapshot;
	private ImageView coverView;
	private boolean atPageStart;
	private String firstLine;
	private StringBuffer allLines;
	private float progress = 0.0F;
	private String bookPath ;
	private String pageInfo;
	private int chapterIndex;
	private ChapterListener chapterListener = null;
	public Rect drawBounds=new Rect();
	private StartListener startListener = null;
	private EndListener endListener = null;
	private boolean adShownStart,adShownEnd;
	private boolean atPageEnd;
	private int chapterCount;
	/**
	 * Static, so shared by every instance; set true when a chapter load is requested, and while
	 * true drawPage does not read rows.
	 */
	public static boolean loadingChapter;
	private String title;
	/**
	 * -1 means no selection handle is being dragged, 0 the start handle, 1 the end handle.
	 */
	int touchMode=-1;
	private boolean touchLocked;
	public boolean pending = false;

    public interface StartListener {
        public void onStart();
    }

    public interface EndListener {
        public void onEnd();
    }
	
	/**
	 * loadPreviousChapter calls onPreChapter with false and preChapter with true.
	 */
	public interface ChapterListener {
		public void onNextChapter();

		public void onPreChapter(boolean changePage);
	}

	public void setStartListener(StartListener startListener) {
		this.startListener = startListener;
	}

	public void setEndListener(EndListener endListener) {
		this.endListener = endListener;
	}

	/**
	 * Reads the stored reading preferences into the paints and fields; updateLayout runs only
	 * after font size, line spacing and both margins are set, since it derives the page geometry
	 * from them.
	 */
	public NovelPage2(Context context, Activity hostActivity, ImageView coverView,
			int width, int height) {
		this.context = context;
		this.hostActivity = hostActivity;
		this.coverView = coverView;
		viewWidth = width;
		viewHeight = height;

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Dash pattern of 14 px drawn, 6 gap, 45 drawn, 6 gap, starting at phase 1.
		float[] intervals = { 14, 6, 45, 6 };
		PathEffect effect = new DashPathEffect(intervals, 1);
		linePaint.setPathEffect(effect);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		ReaderPrefs prefs = new ReaderPrefs();
		fontSize = prefs.getFontSize(context);
		textPaint.setTextSize(fontSize);
		lineSpacing = prefs.getLineSpaceSize(context);

		String fontPath = prefs.getFontPath(context);
		// "-1" means no custom font; the bundled font path loads from assets, any other path only
		// if that file exists, otherwise the default typeface stays.
		if (!fontPath.equals("-1")) { // 使用自带字体
			if (fontPath.equals("font/DroidSansFallback.ttf")) {
				// 字体文件放在asset下
				Typeface typeFace = Typeface.createFromAsset(context.getAssets(), fontPath);
				textPaint.setTypeface(typeFace);
			} else {
				if (new File(fontPath).exists()) {
					Typeface typeFace = Typeface.createFromFile(new File(
							fontPath));
					textPaint.setTypeface(typeFace);
				}
			}

		}
		leftMargin = prefs.getMarginWidth(context, leftMargin); // 离左侧的距离
		topMargin = topMargin
				+ prefs.getMarginHeight(context, 0);
		updateLayout();
		textColor = prefs.getFontColor(context);
		// A stored pure white text colour becomes 0xFF333333 and a pure white background the
		// default paper colour 0xFFE1D8C4.
		if (textColor == 0xFFFFFFFF)
			textColor = 0xFF333333;
		bgColor = prefs.getReadBackColor(context);
		if (bgColor == 0xFFFFFFFF)
			bgColor = 0xFFE1D8C4;

		// Night mode is applied after the stored colours are read, so its greys replace them.
		if(prefs.isNightMode(context)==true){
			setNightMode(true);
		}
		// A stored line colour of -1 falls back to textColor, which in night mode is already the
		// night grey.
		lineColor = prefs.getLineColor(context);
		if (lineColor == -1) {
			lineColor = textColor;
		}
		linePaint.setColor(lineColor);
		useConverter = prefs.isJc(context);
		if(useConverter){
			setUseConverter(true);
		}
		showProgressText=prefs.isBfbInfo(context);
		
		boldText=prefs.isBold(context);
		if(boldText){
			setBoldText(boldText);
		}
	}
	public int currentIndex=0;
	/**
	 * Returns the bytes from start through the next newline inclusive, or to the end of file when
	 * none follows; e.g. UTF-8 "ab\ncd" from 0 gives the 3 bytes "ab\n". UTF-16 steps two bytes at
	 * a time and tests for the LF unit in its byte order, so start must be unit-aligned. Start at
	 * or past fileLength gives an empty array.
	 */
	byte[] readLineAfter(int start) {
		int end = start;
		if (charset.equals("UTF-16LE")) {
			byte b1, b2;
			while (end < fileLength - 1) {
				b1 = fileBuffer.get(end++);
				b2 = fileBuffer.get(end++);
				if (b1 == 0x0A && b2 == 0x00) {
					break;
				}
			}
		} else if (charset.equals("UTF-16BE")) {
			byte b1, b2;
			while (end < fileLength - 1) {
				b1 = fileBuffer.get(end++);
				b2 = fileBuffer.get(end++);
				if (b1 == 0x00 && b2 == 0x0A) {
					break;
				}
			}

		} else {
			byte b;
			while (end < fileLength) {
				b = fileBuffer.get(end++);
				if (b == 0x0A) {
					break;
				}
			}
		}
		int nReadLength = end - start;

		byte[] inSentence = new byte[nReadLength];
		for (int i = 0; i < inSentence.length; i++) {
			inSentence[i] = fileBuffer.get(start + i);
		}
		return inSentence;
	}

	/**
	 * Returns the line that ends exactly at start, from just after the newline before it up to
	 * start. The end != start - 2 (or start - 1) test skips the newline that closes this very
	 * line. E.g. UTF-8 "ab\ncd\n" with start 6: the LF at 5 is skipped, the LF at 2 is found, and
	 * bytes 3..5 "cd\n" are returned.
	 */
	byte[] readLineBefore(int start) {
		int end = start;
		if (charset.equals("UTF-16LE")) {
			end -= 2;
			byte b1, b2;
			while (end > 0) {
				b1 = fileBuffer.get(end);
				b2 = fileBuffer.get(end + 1);
				if (b1 == 0x0A && b2 == 0x00 && end != start - 2) {
					end += 2;
					break;
				}
				end--;
			}
		} else if (charset.equals("UTF-16BE")) {
			end -= 2;
			byte b1, b2;
			while (end > 0) {
				b1 = fileBuffer.get(end);
				b2 = fileBuffer.get(end + 1);
				if (b1 == 0x00 && b2 == 0x0A && end != start - 2) {
					end += 2;
					break;
				}
				end--;
			}

		} else {
			end -= 1;
			byte b;
			while (end > 0) {
				b = fileBuffer.get(end);
				if (b == 0x0A && end != start - 1) {
					end += 1;
					break;
				}
				end--;
			}
		}

		// With start 0 the first step leaves end at -1 (or -2); clamping gives an empty array.
		if (end < 0)
			end = 0;
		int nReadLength = start - end;

		byte[] inSentence = new byte[nReadLength];
		for (int i = 0; i < inSentence.length; i++) {
			inSentence[i] = fileBuffer.get(end + i);
		}

		return inSentence;
	}

	/**
	 * Fills one page starting at pageEnd and leaves pageEnd just after the last text placed.
	 * Source lines that isBlankLine accepts are consumed without producing rows. The loop ends
	 * when the page holds linesPerPage rows or the file ends.
	 */
	private Vector<String> readLinesForward() {
		Vector<String> pageLines = new Vector<String>();
		byte[] inSentence;
		String line = "";
		while (pageLines.size() < linesPerPage && pageEnd < fileLength) {
			inSentence = readLineAfter(pageEnd);
			// 读到空行跳过。
			if (isBlankLine(inSentence)) {

				pageEnd += inSentence.length;
				continue;
			} else {
				pageEnd += inSentence.length;
			}

			try {
				String rawLine = new String(inSentence, charset);
				try {
					// Converts the decoded line when the converter is on; if convert throws, the
					// raw text is wrapped instead.
					line = useConverter ? converter.convert(rawLine) : rawLine;
				} catch (Exception e) {
					line = rawLine;
					while (line.length() > 0) {
						int numBytes = textPaint.breakText(line, true, contentWidth,
								null);
						pageLines.add(line.substring(0, numBytes));
						line = line.substring(numBytes);
						if (pageLines.size() >= linesPerPage) {
							break;
						}
					}
					if (line.length() == 0) {
						try {
							pageEnd -= line.getBytes(charset).length;
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
				}

			} catch (UnsupportedEncodingException e1) {
				while (line.length() > 0) {
					int numBytes = textPaint.breakText(line, true, contentWidth,
							null);
					pageLines.add(line.substring(0, numBytes));
					line = line.substring(numBytes);
					if (pageLines.size() >= linesPerPage) {
						break;
					}
				}
				if (line.length() == 0) {
					try {
						pageEnd -= line.getBytes(charset).length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// breakText returns how many characters fit in contentWidth pixels; each fitting
			// prefix becomes a row, and wrapping stops once the page is full, leaving the rest in
			// line.
			while (line.length() > 0) {
				int numBytes = textPaint.breakText(line, true, contentWidth,
						null);
				pageLines.add(line.substring(0, numBytes));
				line = line.substring(numBytes);
				if (pageLines.size() >= linesPerPage) {
					break;
				}
			}
			// 未排进本页的剩余文字退回到下一页
			if (line.length() >= 0) {
				try {
					pageEnd -= line.getBytes(charset).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		// Outside ad mode the page start is stored under the book file's absolute path, the key
		// open reads back as the resume offset.
		if (adMode==false) {
			new ReaderPrefs().setIntValue(context, bookFile.getAbsolutePath(), pageStart);
		}

		return pageLines;
	}

	/**
	 * Walks back from pageStart one source line at a time until at least linesPerPage rows are
	 * gathered or the file start is reached. Surplus rows at the top are then dropped, each adding
	 * its encoded length back to pageStart: with 20 rows per page and 23 gathered, the first 3
	 * rows' bytes are skipped. Only the offsets are kept; pageEnd is set to pageStart so a
	 * following readLinesForward rebuilds this page.
	 */
	private void readLinesBackward() {
		if (pageStart < 0)
			pageStart = 0;
		byte[] bLine = null;
		Vector<String> preLines = new Vector<String>();
		String line = "";

		while (preLines.size() < linesPerPage && pageStart > 0) {
			Vector<String> subLines = new Vector<String>();
			bLine = readLineBefore(pageStart);
			if (isBlankLine(bLine)) {
				pageStart = pageStart - bLine.length;
				continue;
			} else {
				pageStart = pageStart - bLine.length;
			}
			if (pageStart < 0) {
				pageStart = 0;
			}
			try {
				line = new String(bLine, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			while (line.length() > 0) {
				int numChars = textPaint.breakText(line, true, contentWidth, null);
				subLines.add(line.substring(0, numChars));
				line = line.substring(numChars);

			}
			// Rows of each earlier line are prepended, keeping preLines in reading order.
			preLines.addAll(0, subLines);

		}
		System.out.println(pageStart+"<<<<");
		while (preLines.size() > linesPerPage) {
			try {
				pageStart += preLines.get(0).getBytes(charset).length;
				preLines.remove(0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		pageEnd = pageStart;
	}



	/**
	 * Cuts the title to the width between both margins and centres it on baseline y 35; open
	 * replaces a null title with "".
	 */
	private void drawTitle(Canvas canvas){
		String str=title;
		textPaint.measureText(str);
		int numChars = textPaint.breakText(str, true,
				viewWidth-leftMargin-leftMargin, null);
		str=str.substring(0, numChars);
		int widthX = (int) textPaint.measureText(str);
		canvas.drawText(str, (viewWidth-widthX)/2, 35, textPaint);
	}
	
	/**
	 * Draws an outline box from x 10 to 40 at the bottom edge and a 3 px tab to its right. Inside
	 * it is either the percentage as text at textSize - 15 or a bar 26 * progress wide, e.g.
	 * progress 0.5 gives a bar from x 12 to 25; progress is read as a 0..1 fraction.
	 */
	private void drawProgress(Canvas canvas) {

		textPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(10, viewHeight - 20, 40, viewHeight - 5, textPaint);
		textPaint.setStyle(Paint.Style.FILL);
		if(showProgressText){ // 画百分比文字
			textPaint.setTextSize(textSize - 15);
			canvas.drawText((int) (progress * 100) + "", 15, viewHeight -7, textPaint);
			textPaint.setTextSize(textSize);
		}else{
			canvas.drawRect(12, viewHeight - 18,
				12 + 26 * progress, viewHeight - 7, textPaint);
		}
		canvas.drawRect(40, viewHeight - 16, 43, viewHeight - 9, textPaint);

	}

	/**
	 * Current time text placed 40 px right of the left margin on the bottom baseline.
	 */
	private void drawStatusText(Canvas canvas) {
		String timeStr = AppUtils.getCurrentTime();
		canvas.drawText(timeStr, (leftMargin) + 40, viewHeight- 5, textPaint);

	}
	boolean showProgressText=false;
	/**
	 * True for an empty array, for one starting with CR, or when every byte before the
	 * second-to-last is a space or 0xA1 and the second-to-last is CR, as in a CRLF line of spaces.
	 * Any other byte before that point gives false, as does ending without that CR, so a bare LF
	 * line {0x0A} is not blank.
	 */
	boolean isBlankLine(byte[] bytes) {
		if (bytes.length == 0)
			return true;
		if (bytes[0] == '\r') {
			return true;
		}
		for (int i = 0; i < bytes.length; i++) {
			if (i != bytes.length - 2) {
				if (bytes[i] != ' ' && bytes[i] != (byte) 0XA1) {
					return false;
				}
			} else {
				if (bytes[i] == '\r') {
					return true;
				}
			}
		}
		return false;
	}

	public void setTouchLocked(boolean locked) {
		this.touchLocked = locked;
	}

	/**
	 * E.g. viewHeight 800, topMargin 38, lineSpacing 13, fontSize 30: contentHeight = 800 - 76 -
	 * 13 = 711 and linesPerPage = 711 / 43 = 16. Nothing else here recomputes these, so this must
	 * run again after margins, spacing or font size change.
	 */
	void updateLayout() {
		contentWidth = (viewWidth - leftMargin * 2);

		contentHeight = viewHeight - topMargin * 2 - lineSpacing;

		linesPerPage = (int) (contentHeight / (fontSize + lineSpacing));
	}



	/**
	 * Only stores the colour; drawPage applies it to textPaint on the next draw.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setBoldText(boolean isBold) {
		textPaint.setFakeBoldText(isBold);
	}

	
	ChineseConverter converter;
	boolean useConverter=false;
	/**
	 * Enabling fetches the shared converter; if that throws IOException the error is printed and
	 * converter keeps its previous value.
	 */
	public void setUseConverter(boolean useCon) {
		this.useConverter = useCon;
		if (useCon) {
			try {
				converter = ChineseConverter.getInstance();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Fill colour of the selection rectangles.
	 */
	int highlightColor=0xFF006AB8 ;
	

	/**
	 * Off reloads text and background colours from preferences, with the white substitutes
	 * 0xFF3F392E for text and 0xFFE1D8C4 for background.
	 */
	public void setNightMode(boolean b) {
		if(b){
			lineColor=0x7F808080;
			textColor=0x7F808080;
			bgColor=0xFF333333;
		}
		else{
			textColor = new ReaderPrefs().getFontColor(context);
			if (textColor == 0xFFFFFFFF)
				textColor = 0xFF3F392E;
			bgColor = new ReaderPrefs().getReadBackColor(context);
			if (bgColor == 0xFFFFFFFF)
				bgColor = 0xFFE1D8C4;
		}
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		linePaint.setColor(lineColor);
	}

	private File bookFile = null;
	/**
	 * Depends on bookFile, which open sets.
	 */
	public String getBookFileName(){
		return AppUtils.removeExtension(bookFile.getName());
	}
	/**
	 * keyword is matched as plain text, so its special characters match themselves. Each hit
	 * stores up to 10 characters of context on each side and the match's byte offset in the file.
	 */
	public ArrayList<Chapter> searchMatches(String keyword){
		ArrayList<Chapter> arrayList=new ArrayList<Chapter>();
		Pattern p=Pattern.compile(Pattern.quote(keyword));
		int end;
		long filePointer=0;
		byte [] temp;
		// Each chunk is up to 10240 bytes from filePointer plus the bytes up to the next newline,
		// so a line is never split between chunks and its multibyte characters decode whole;
		// filePointer then advances by the full chunk length.
		while(filePointer<fileLength){
			if (fileLength < 10240) {
				end = fileLength;
			} else {
				if (filePointer + 10240 > fileLength)
					end = (int) (fileLength - filePointer);
				else
					end = 10240;
			}

			int nChapterLength = end;
			int temp2=(int) (end+filePointer);
			// The chunk stops just before the newline byte, so that byte opens the next chunk
			// (in UTF-16, unless it ends its two-byte unit).
			int get = findLineEnd(temp2, fileBuffer, fileLength);
			temp=new byte[(int) (nChapterLength+get)];
			for (int i = 0; i < temp.length; i++) {
				temp[i] = fileBuffer.get((int) (i + filePointer));
			}
			String chapStr = null;
			try {
				chapStr = new String(temp,charset);
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			Matcher m=p.matcher(chapStr);
			while(m.find()){
				int firstCharIndex,lastCharIndex;
				// With fewer than 10 characters before the match no leading context is kept, and
				// with fewer than 10 after it no trailing context.
				if(m.start()-10<0){
					firstCharIndex=m.start();
				}else{
					try {
						firstCharIndex=m.start()-10;
					} catch (Exception e) {
						e.printStackTrace();
						firstCharIndex=0;
					}
				}
				if(m.end()+10>chapStr.length()){
					lastCharIndex=m.end();
				}else{
					lastCharIndex=m.end()+10;
				}
				try {
					// The byte offset is the encoded length of the chunk text before the match
					// plus filePointer; e.g. in UTF-8, 5 three-byte characters before a match in a
					// chunk at 10300 give 10315. The keyword length is stored alongside.
					arrayList.add(new Chapter(chapStr.substring(firstCharIndex,lastCharIndex),(int)(chapStr.substring(0, m.start()).getBytes(charset).length+filePointer),AppUtils.getPercent(chapStr.substring(0, m.start()).getBytes(charset).length+(int)filePointer, fileLength),0,0,keyword.length()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			filePointer+=temp.length;
		}
		System.out.println(SystemClock.currentThreadTimeMillis()+"<<end");
		return arrayList;
	}

	
	/**
	 * Rebuilds ReadModeConstants.chapterHeadings from the headings found chunk by chunk, like
	 * searchMatches. The pattern needs a CRLF after the heading, so headings ended by a bare LF do
	 * not match. The "updatedir" broadcast is sent even when scanning throws.
	 */
	public void scanChapterTitles(){

		System.out.println(SystemClock.currentThreadTimeMillis()+"<<start");
		Intent intent = new Intent();
		intent.setAction("updatedir");
		ReadModeConstants.chapterHeadings=new ArrayList<Chapter>();
		try {
			// Matches an optional prefix, 第, 1 to 12 numeral characters (Chinese numerals, ASCII
			// or full-width digits, dashes), one of 章 节 回 卷, and the rest of the line through
			// CRLF.
			Pattern p = Pattern.compile("(?:正文 )?(第)([―－\\-─—壹贰叁肆伍陆柒捌玖一二两三四五六七八九十○〇零百千O0-9０-９]{1,12})(章|节|回|卷)(.*?\r\n)"); 
			int end;
			long filePointer=0;
			byte [] temp;
			while(filePointer<fileLength){
				if (fileLength < 10240) {
					end = fileLength;
				} else {
					if (filePointer + 10240 > fileLength)
						end = (int) (fileLength - filePointer);
					else
						end = 10240;
				}
				
				int nChapterLength = end;
				int temp2=(int) (end+filePointer);
				int get = findLineEnd(temp2, fileBuffer, fileLength);
				temp=new byte[(int) (nChapterLength+get)];
				for (int i = 0; i < temp.length; i++) {
					temp[i] = fileBuffer.get((int) (i + filePointer));
				}
				// An unsupported charset throws here, ending the scan while keeping the headings
				// already found.
				String chapStr = new String(temp,charset);
				Matcher m=p.matcher(chapStr);
				while(m.find()){
					int offset = m.start();
					// Stores the whole match, trailing CRLF included, with its byte offset
					// computed as in searchMatches.
					ReadModeConstants.chapterHeadings.add(new Chapter(m.group(), (int)(chapStr.substring(0, offset).getBytes(charset).length+filePointer),""));
				} 
				filePointer+=temp.length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(SystemClock.currentThreadTimeMillis()+"<<end");
		context.sendBroadcast(intent);
	}
	/**
	 * Counts the bytes from start up to but not including the next 0x0A, or up to fileLength. In
	 * UTF-16 a 0x0A that ends its two-byte unit is counted too, so the unit stays whole. The
	 * count is 0 when start is on a newline or at or past the end.
	 */
	int findLineEnd(int start,MappedByteBuffer buffer,int fileLength){
		int end=start;
		while(end<fileLength){
			if(buffer.get(end)==0x0A){
				// In UTF-16BE with start aligned, the unit 00 0A puts 0A at an odd distance, e.g.
				// 5, so 6 is returned and the unit stays in this chunk.
				if(charset.startsWith("UTF-16")&&(end-start)%2!=0) end++;
				break;
			}
			end++;
		}

		return end-start;
	}

	private MappedByteBuffer fileBuffer=null;
	
	/**
	 * Must be called before any page is read or drawn. Maps the whole file read-only; on an I/O
	 * error the exception is printed and fileBuffer keeps its previous value. The ad flags are
	 * reset and chapterCount fetched for bookPath.
	 */
	public void open(String bookPath,String title,int chapterIndex,File file,String charset) {
		this.title=title;
		if(title==null){
			this.title="";
		}
		this.bookFile=file;
		this.bookPath=bookPath;
		adShownEnd=false;
		adShownStart=false;
		this.chapterIndex=chapterIndex;
		chapterCount=BookCache.getInstance().getTotalCount(bookPath);
		fileLength=(int) file.length();
		try {
			fileBuffer = new RandomAccessFile(file, "r").getChannel()
					.map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.charset = charset;
		System.out.println(charset + "<<");
		// Resumes at the offset readLinesForward saved for this path, or 0 for a new book.
		pageStart = pageEnd = new ReaderPrefs().getIntValue(context, file.getAbsolutePath(),0);
		cacheOffset = 0;
	}


	/**
	 * Reads a page only when lines is empty and no chapter load is running. firstLine and allLines
	 * are captured once, while firstLine is null and the page has more than one row. Selection
	 * rectangles are painted before the text so the text lies over them. Baselines start at
	 * topMargin + lineSpacing + fontSize and step by fontSize + lineSpacing: 81, 124, 167 for
	 * margins 38, spacing 13, size 30.
	 */
	public void drawPage(Canvas canvas) {
		Logger.logError("bigreader------","NovelPage draw");
		if(!loadingChapter && lines.size()==0){//下一章正在添加时不读取
			lines = readLinesForward();
		}
		if (pageEnd >= fileLength) {
			atPageEnd = true;
		} else {
			atPageEnd = false;
		}
		if (firstLine == null && lines != null && lines.size() > 1) {
			firstLine = lines.get(0);
			allLines=new StringBuffer("");
			for(String i:lines){
				allLines.append(i);
			}
		}
		if (bgBitmap == null) {
			textPaint.setColor(textColor);
			canvas.drawColor(bgColor);
		} else {
			textPaint.setColor(textColor);
			canvas.drawBitmap(bgBitmap, 0, 0, textPaint);
		}

			if (lines.size() > 0) {
				{
					textPaint.setTextSize(textSize);
					drawTitle(canvas);
					textPaint.setTextSize(fontSize);
					textPaint.setColor(highlightColor);
					if (firstLineRect != null) {
						canvas.drawRect(firstLineRect,textPaint);
					}
					if(lineRectMid!=null){
						canvas.drawRect(lineRectMid,textPaint);
					}
					if(lineRectEnd!=null){
						canvas.drawRect(lineRectEnd,textPaint);
					}
				}
				textPaint.setColor(textColor);
				int topX = topMargin + lineSpacing;
				for (String str : lines) {
					topX += fontSize;
					canvas.drawText(str, leftMargin, topX, textPaint);
					topX += lineSpacing;
				}

			}
			textPaint.setTextSize(textSize);
			drawChapterInfo(canvas);
			drawProgress(canvas);
			drawStatusText(canvas);
			textPaint.setTextSize(fontSize);
			if (firstLineRect != null&&!handlesHidden) {
				// Handle images are decoded on each draw; the start handle sits at the start row,
				// the end handle below the end row.
				Bitmap start = BitmapFactory.decodeResource(context.getResources(),R.drawable.select_handle_start);
				canvas.drawBitmap(start,selectStartX-fontSize/2,selectStartY,null);
				Bitmap end = BitmapFactory.decodeResource(context.getResources(),R.drawable.select_handle_end);
				canvas.drawBitmap(end,selectEndX-fontSize/2,selectEndY+fontSize+lineSpacing+lineSpacing,null);
			}
	}

	/**
	 * Clears the rows only when an earlier chapter exists, then marks a chapter load as running
	 * and asks the listener for the previous chapter with changePage false.
	 */
	public void loadPreviousChapter() {
		if(chapterIndex>0){
			lines.clear();
		}
		if (chapterListener != null) {
			Logger.logWarning("bigreader------","loadPre-----------");
			loadingChapter=true;
			chapterListener.onPreChapter(false);
		}
	}

	public void nextChapter() {
		if (chapterListener != null) {
			chapterListener.onNextChapter();
		}
	}

	public void preChapter() {
		if (chapterListener != null) {
			chapterListener.onPreChapter(true);
		}
	}

	/**
	 * Acts only once pageEnd has reached the end of file; rows are cleared unless this is the last
	 * chapter, and the listener is asked for the next one.
	 */
	public void loadNextChapterIfNeeded() {
		if (pageEnd >= fileLength){
			if(chapterIndex<chapterCount-1){
				lines.clear();
			}
			if (chapterListener != null) {
				loadingChapter=true;
				Logger.logWarning("bigreader------","loadMore-----------");
				chapterListener.onNextChapter();
			}
		}
	}

	public void setChapterListener(ChapterListener chapterListener) {
		this.chapterListener = chapterListener;
	}
	

	/**
	 * Returns false, so shouldShowEndAd returns false.
	 */
	public boolean hasEndAd() {
		return false;
	}

	public boolean hasStartAd() {
		return false;
	}

	/**
	 * Copy of the page rows taken by saveLastLines and restored by drawCachedPage.
	 */
	private Vector<String> lastLines = new Vector<String>();

	public void saveLastLines() {
		Logger.logWarning("bigreader------","save Last " + lines.size());
		lastLines.clear();
		lastLines.addAll(lines);
	}

	/**
	 * Reads forward page by page from the current pageEnd until the file ends, leaving the last
	 * page in lines; each read also stores its pageStart in preferences.
	 */
	public void loadLastPage() {
		lines.clear();
		while (pageEnd < fileLength) {
			pageStart = pageEnd;
			lines = readLinesForward();
		}
		if(lines.size()>0){
			firstLine = lines.get(0);
		}
		pageInfo = AppUtils.getPercent(pageStart, fileLength);

	}

	/**
	 * loadNextChapterIfNeeded runs before the end check, so at the end of file a next-chapter
	 * request precedes endListener, which is skipped in ad mode. Otherwise the new page starts
	 * where the last one stopped.
	 */
	public void nextPage() {
		Logger.logWarning("bigreader------","NextPage-----------");
		if(handlesHidden){//隐藏掉选中文字
			clearSelection();
			handlesHidden=false;
		}
		loadNextChapterIfNeeded();
		if (pageEnd >= fileLength) {
			atPageEnd = true;
			if (endListener != null&&adMode==false) {
				endListener.onEnd();
			}
		} else {
			atPageEnd = false;

			lines.clear();
			pageStart = pageEnd;
			lines = readLinesForward();

			if(lines.size()>0){
				firstLine = lines.get(0);
			}
			if(adMode==false){
				pageInfo = AppUtils.getPercent(pageStart, fileLength);
			}
		}

	}

	public void onAdClick() {
		Logger.logError("bigreader------","Ad click");
	}

	/**
	 * True once pageEnd reaches fileLength, else the flag left by the last draw or page turn.
	 */
	public boolean isAtEndPage() {
		if (pageEnd >= fileLength) {
			return true;
		} 
		return atPageEnd;
	}

	public boolean isAtStart() {
		if (pageStart == 0) {
			return true;
		}
		return atPageStart;
	}

	/**
	 * At the start of file this requests the previous chapter and notifies startListener.
	 * Otherwise readLinesBackward must run first, setting both offsets to the earlier page's
	 * start, before readLinesForward refills the rows from there.
	 */
	public void prevPage() {
		Logger.logWarning("bigreader------","prePage-----------");
		if(handlesHidden){
			clearSelection();
			handlesHidden=false;
		}
		if (pageStart <= 0) {
			pageStart=0;
			loadPreviousChapter();
			atPageStart = true;
			if (startListener != null) {
				startListener.onStart();
			}
		} else {
			atPageStart = false;

			lines.clear();
			readLinesBackward();
			lines = readLinesForward();
			if(lines.size()>0){
				firstLine = lines.get(0);
			}
			pageInfo = AppUtils.getPercent(pageStart, fileLength);
		}

	}

	/**
	 * Puts both handles on row lineIndex at y (fontSize + lineSpacing) * lineIndex + topMargin,
	 * e.g. 2 * 43 + 38 = 124; x is leftMargin plus the measured width of the first x1 or x2
	 * characters.
	 */
	public void selectRange(String line,int lineIndex,int x1,int x2){
		System.out.println(lineIndex+"<<<");
		selectStartY=(fontSize + lineSpacing) * lineIndex + topMargin;
		selectStartX=leftMargin+textPaint.measureText(line,0,x1);
		
		selectEndX=leftMargin+textPaint.measureText(line,0,x2);
		selectEndY=(fontSize + lineSpacing) * lineIndex + topMargin;
		updateSelectionRects();
	}
	RectF firstLineRect = null;
	float selectStartX;
	float selectStartY;
	float selectEndX;
	float selectEndY;
	RectF lineRectEnd = null;
	RectF lineRectMid = null;
	/**
	 * y1 is how many rows the end handle lies below the start. At 0 one rectangle spans start x to
	 * end x; at 1 the start row runs to the right margin and the end row from the left margin;
	 * above 1 a middle block of y1 - 1 rows is added, e.g. start row 2, end row 5 gives a 2-row
	 * block of 86 px with fontSize 30 and spacing 13.
	 */
	void updateSelectionRects(){
		firstLineRect = null;
		lineRectMid = null;
		lineRectEnd = null;
		float y1 = (selectEndY - selectStartY) / (fontSize + lineSpacing);
		if (y1 == 0){
			int height=fontSize + lineSpacing;
			firstLineRect = new RectF(selectStartX,selectStartY+lineSpacing,selectEndX,selectEndY+height+13);
			System.out.println(selectStartY+"   "+lineSpacing+"   "+selectEndY);
		}
		if (y1 == 1) {
			int height=fontSize + lineSpacing;
			firstLineRect = new RectF(selectStartX,selectStartY+lineSpacing,viewWidth-leftMargin,selectStartY+height+lineSpacing);
			lineRectEnd=new RectF(leftMargin,selectEndY+lineSpacing,selectEndX,selectEndY+height+lineSpacing);
		}
		if (y1 > 1) {
			int height=fontSize + lineSpacing;
			firstLineRect = new RectF(selectStartX,selectStartY+lineSpacing,viewWidth-leftMargin,selectStartY+height+lineSpacing);
			lineRectEnd=new RectF(leftMargin,selectEndY+lineSpacing,selectEndX,selectEndY+height+lineSpacing);
			lineRectMid = new RectF(leftMargin,firstLineRect.bottom,viewWidth-leftMargin,firstLineRect.bottom+ height*(y1-1));
		}
	}

	/**
	 * Chooses the end handle when the touch is vertically farther from the start row than the end
	 * row, or not strictly closer to the start x; otherwise the start handle.
	 */
	public void updateTouchSide(float x, float y) {
		//判断拖动的是开始还是结尾
		if(Math.abs(y-selectStartY)>Math.abs(y-selectEndY)||!(Math.abs(x-selectStartX)<Math.abs(x-selectEndX))){//移动结尾
			touchMode=1;
		}else{//移动开头
			touchMode=0;
		}
	}
	/**
	 * Move events are ignored until updateTouchSide has chosen a handle. The row is y / (fontSize
	 * + lineSpacing) - 1, clamped at 0 (y 100 with step 43 gives row 1), and the character index
	 * is x / fontSize (x 95 at size 30 gives 3). ACTION_UP selects the whole row; other events
	 * move the chosen handle only while it stays before or after the other one. Positions go to
	 * startPos and endPos as {row, character}.
	 */
	public void selectAt(float x,float y,int tag){
		if(touchMode==-1){//没有移动时 不执行
			if(tag==MotionEvent.ACTION_MOVE){
					return;
			}
		}
		System.out.println("点击的--"+x+"----"+y);


		int yIndex=((int)y)/(fontSize + lineSpacing)-1;
		if(yIndex<0){
				yIndex=0;
		}
		float textH=(fontSize + lineSpacing) * yIndex + topMargin;
		int xIndex=((int)x)/fontSize;
		System.out.println("x:在的下标-"+xIndex);
		if(yIndex<lines.size()){
			if(!lines.get(yIndex).trim().equals("")){
					if(lines.get(yIndex).length()>=xIndex){
						if(tag==MotionEvent.ACTION_UP){
							selectStartX=leftMargin;
							selectStartY=textH;
							selectEndX=textPaint.measureText(lines.get(yIndex),0,lines.get(yIndex).length())+leftMargin;
							selectEndY=textH;
							startPos=new int[]{yIndex, 0};
							endPos=new int[]{yIndex, lines.get(yIndex).length()};
						}else{
							float xPos=textPaint.measureText(lines.get(yIndex),0,xIndex)+leftMargin;
							System.out.println("算出的坐标_"+xPos+"---"+textH);
							if(touchMode==0){//移动了开头
								if(xPos<selectEndX||textH<selectEndY){
									selectStartX=xPos;
									selectStartY=textH;
									startPos=new int[]{yIndex, xIndex};
								}else{
									return;
								}
							}else{
								if(xPos>selectStartX||textH>selectStartY){
									selectEndX=xPos;
									selectEndY=textH;
									endPos=new int[]{yIndex, xIndex};
								}else{
									return;
								}
							}
						}
						updateSelectionRects();
					}
			}
		}
}
	
	int[] startPos={0,0};
	int[] endPos={0,0};
	/**
	 * Joins the tail of the start row, any whole middle rows and the head of the end row with no
	 * separator; e.g. startPos {1,4} and endPos {3,2} give row 1 from character 4, all of row 2,
	 * and the first 2 characters of row 3. Expects start before end; on one row startPos[1] must
	 * not exceed endPos[1].
	 */
	public String getSelectedText(){
		StringBuffer sb=new StringBuffer();
		if(startPos[0]==endPos[0]){
			sb.append(lines.get(startPos[0]).substring(startPos[1],endPos[1]));
		}else{
			String str=(String)lines.get(startPos[0]).subSequence(startPos[1],lines.get(startPos[0]).length());
			sb.append(str);
			int temp;
			String string;
			for(int i=startPos[0]+1;i<=endPos[0];i++){
				if(i==endPos[0]){
					string=lines.get(i);
					temp=endPos[1];
				}else{
					string=lines.get(i);
					temp=lines.get(i).length();
				}
				string=(String)string.subSequence(0, temp);
				sb.append(string);
			}
		}
		return sb.toString();
	}
	public String getPageInfo() {
		return pageInfo;
	}

	/**
	 * The four handle coordinates joined with '&'.
	 */
	public String getPositionKey(){
		return selectStartX+"&"+selectStartY+"&"+selectEndX+"&"+selectEndY;
	}
	
	public void setChapterIndex(int chapterIndex){
		this.chapterIndex=chapterIndex;
	}
	
	public String getChapterText(){
		return AppUtils.getPercent(chapterIndex, chapterCount);
	}
	
	/**
	 * Exact equality, unlike isAtEndPage which also accepts a pageEnd past the end.
	 */
	public boolean isFileEnd(){
		return pageEnd==fileLength;
	}
	
	/**
	 * Overwrites pageInfo on each draw with the chapter percentage, right-aligned 5 px from the
	 * right edge.
	 */
	public void drawChapterInfo(Canvas canvas){
		pageInfo=AppUtils.getPercent(chapterIndex, chapterCount);
		canvas.drawText(pageInfo, viewWidth-((int)textPaint.measureText(pageInfo)+5), viewHeight-5, textPaint);
	}
	
	public void setProgress(float pro){this.progress=pro;}
	
	/**
	 * No clamping; readLinesForward starts from this offset.
	 */
	public void setPageEnd(int pageEnd){this.pageEnd=pageEnd;}

	public String getPageText(){
		return pageInfo;
	}
	public int getPageStart() {
		return pageStart;
	}

	public void setPageStart(int start){
		this.pageStart=start;
	}
	
	public int getChapterCount() {
		return chapterCount;
	}

	/**
	 * Draws the background and footer, then centres a bitmap: AdManager.splashBitmap when
	 * adShownStart is set, else snapshot. The choice and its offset are written back, so later
	 * calls with adShownStart draw the same bitmap. drawBounds keeps its rectangle, e.g. left 210
	 * for a 300 px bitmap on a 720 px view. Any exception, such as a null bitmap, is logged and
	 * the bitmap is skipped.
	 */
	public void drawAdPage(Canvas canvas) {
        if (bgBitmap == null) {
            textPaint.setColor(textColor);
            canvas.drawColor(bgColor);
        } else {
            textPaint.setColor(textColor);
            canvas.drawBitmap(bgBitmap, 0, 0, textPaint);
        }
        textPaint.setTextSize(textSize);
        drawChapterInfo(canvas);
        drawProgress(canvas);
        drawStatusText(canvas);
		try {
			Bitmap b;
			int offset;
			if (adShownStart) {
				b=AdManager.splashBitmap;
				offset=this.cacheOffsetSaved;
			}else{
				b=this.snapshot;
				offset=this.cacheOffset;
			}
			AdManager.splashBitmap=b;
			this.cacheOffsetSaved = offset;
			drawBounds=new Rect(viewWidth/2-b.getWidth()/2,viewHeight/2-b.getHeight()/2
					,viewWidth/2+b.getWidth()/2,viewHeight/2+b.getHeight()/2);
			canvas.drawBitmap(b, viewWidth/2-b.getWidth()/2, viewHeight/2-b.getHeight()/2, null);
			Logger.logWarning("bigreader------","Rect:"+drawBounds.left+" "+drawBounds.top+" "+drawBounds.right+" "+drawBounds.bottom);
		} catch (Exception e) {
			Logger.logWarning("bigreader------","aderror:"+Log.getStackTraceString(e));
		}
		
	}
	/**
	 * When true, the read position is not saved, and nextPage neither notifies endListener nor
	 * updates pageInfo.
	 */
	boolean adMode=false;
	
	/**
	 * Drops the highlight and resets touchMode so move events are ignored again; startPos and
	 * endPos are kept.
	 */
	public void clearSelection(){
		firstLineRect=null;
		lineRectMid=null;
		lineRectEnd=null;
		touchMode=-1;
	}
	

	/**
	 * Returns true at most once per open, since the flag stays set until open resets it; with
	 * hasStartAd returning false it returns false.
	 */
	public boolean shouldShowStartAd() {
		if (!adShownStart && pageStart <= 0 && hasStartAd()) {
			adShownStart = true;
			Logger.logWarning("bigreader------","has Ad");
			return true;
		}
		Logger.logWarning("bigreader------","no Ad");
		return false;
	}

	public boolean shouldShowEndAd() {
		if (!adShownEnd && pageEnd >= fileLength && hasEndAd()) {
			adShownEnd = true;
			Logger.logWarning("bigreader------","has Ad");
			return true;
		}
		Logger.logWarning("bigreader------","no Ad");
		return false;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setShowProgressText(boolean isShow) {
		showProgressText=isShow;
	}

	/**
	 * Replaces firstLine with the first non-blank row of the page; with none, the previous value,
	 * possibly null, is returned.
	 */
	public String getFirstLine(){
        for (String str : lines) {
            if(!str.trim().equals("")){
                firstLine=str;
                break;
            }
        }
		return firstLine;
	}

	/**
	 * Draws like drawPage but takes its rows from lastLines instead of reading, and clears
	 * adShownStart; pageStart and pageEnd are left unchanged.
	 */
	public void drawCachedPage(Canvas canvas) {
		{
			adShownStart = false;
			Logger.logWarning("bigreader------","mLastLines.size():" + lastLines.size());
			lines.clear();
			lines.addAll(lastLines);
			Logger.logWarning("bigreader------","mLines.size():" + lines.size());
		}
		if (pageEnd >= fileLength) {
			atPageEnd = true;
		} else {
			atPageEnd = false;
		}
		if (firstLine == null && lines != null && lines.size() > 1) {
			firstLine = lines.get(0);
			allLines=new StringBuffer("");
			for(String i:lines){
				allLines.append(i);
			}
		}
		if (bgBitmap == null) {
			textPaint.setColor(textColor);
			canvas.drawColor(bgColor);
		} else {
			textPaint.setColor(textColor);
			canvas.drawBitmap(bgBitmap, 0, 0, textPaint);
		}

		if (lines.size() > 0) {
			{
				textPaint.setTextSize(textSize);
				drawTitle(canvas);
				textPaint.setTextSize(fontSize);
				textPaint.setColor(highlightColor);
				if (firstLineRect != null) {
					canvas.drawRect(firstLineRect,textPaint);
				}
				if(lineRectMid!=null){
					canvas.drawRect(lineRectMid,textPaint);
				}
				if(lineRectEnd!=null){
					canvas.drawRect(lineRectEnd,textPaint);
				}
			}
			textPaint.setColor(textColor);
			int topX = topMargin + lineSpacing;
			for (String str : lines) {
				topX += fontSize;
				canvas.drawText(str, leftMargin, topX, textPaint);
				topX += lineSpacing;
			}

		}
		textPaint.setTextSize(textSize);
		drawChapterInfo(canvas);
		drawProgress(canvas);
		drawStatusText(canvas);
		textPaint.setTextSize(fontSize);
		if (firstLineRect != null&&!handlesHidden) {
			Bitmap start = BitmapFactory.decodeResource(context.getResources(),R.drawable.select_handle_start);
			canvas.drawBitmap(start,selectStartX-fontSize/2,selectStartY,null);
			Bitmap end = BitmapFactory.decodeResource(context.getResources(),R.drawable.select_handle_end);
			canvas.drawBitmap(end, selectEndX - fontSize / 2, selectEndY + fontSize + lineSpacing + lineSpacing, null);
		}
	}

    /**
     * A new empty vector makes the next drawPage read a page, unless a chapter load is running.
     */
    public void clearLines() {
		lines=new Vector<String>();
    }
	public boolean nightMode;
	public boolean searchClosed;

}
