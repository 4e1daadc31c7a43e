/*
 * Stores a reader's shelf, reading cache, bookmarks, notes and chapter directories in one SQLite
 * database. All of it goes through a single helper held in a static field by a lazily created
 * manager. Callers take the manager from getInstance, then the helper from getHelper, and call the
 * helper's methods. A write first claims the manager's busy flag; if the flag is already set, the
 * write returns without touching the database, and otherwise it clears the flag when done. Reads
 * are synchronized on the helper and report missing rows with sentinels such as -1, -2, false,
 * null or an empty list.
 */
package com.alvevia.just.reader.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.reading.data.BookMark;
import com.alvevia.just.reader.reading.data.PBook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookDbManager {
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * manager.
	 */
	private static volatile BookDbManager instance = null;
	/**
	 * Static and shared by every caller: getHelper builds it once from the first context passed,
	 * and later contexts do not replace it.
	 */
	public static BookDbHelper helper;

	private BookDbManager() {
		
	}
	
	/**
	 * The context argument is not used here. The first null test skips locking once the manager
	 * exists; the second, inside the lock, keeps two racing threads from each creating one.
	 */
	public static BookDbManager getInstance(Context cont) {
		if (instance == null) {
			synchronized (BookDbManager.class) {
				if (instance == null) {
					instance = new BookDbManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Set only by tryAcquire and cleared by each write method itself, so it marks one write in
	 * progress across the whole helper.
	 */
	volatile boolean busy=false;
	/**
	 * The check and the set happen under the manager's lock, so exactly one caller gets true. The
	 * method never waits: a second caller gets false, and its write is dropped until busy goes
	 * back to false.
	 */
	public synchronized boolean tryAcquire(){

		if(busy){
			System.out.println("被占用了");
			return false;
		}
		else
		{
			busy=true;
			return true;
		}
	}
	
	/**
	 * Synchronized so that two first calls cannot each build a helper; version 2 decides whether
	 * SQLiteOpenHelper runs onCreate or onUpgrade when the database opens.
	 */
	public synchronized BookDbHelper getHelper(Context context) {  
		if (helper == null) {  
			helper = new BookDbHelper(context, "paipai.db", null, 2);  
		}  
		System.out.println(context.getApplicationInfo().className+"   to");
		return helper;  
	}  
	/**
	 * An inner, non-static class, so its write methods reach tryAcquire and busy on the manager
	 * that created it.
	 */
	public class BookDbHelper extends SQLiteOpenHelper{

		final String dirTable="paipaidir";
		final String folderTable="paipaifolder";//未加入
		final String keyTable="paipaikey";
		final String bookTable="paipaibook";
		final String markTable="paipaimark";
		final String noteTable="paipainote";
		Context context;
		public BookDbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			this.context=context;
		}

		/**
		 * Returns the bookId of each bookshelf row in the order the table returns them; an empty
		 * shelf gives an empty list.
		 */
		public synchronized List<String> getBookIds(){
			SQLiteDatabase sd=getReadableDatabase();
			Cursor c=sd.rawQuery("select * from bookshelf", null);
			List<String> books=new ArrayList<>();
			try {
				while(c.moveToNext()){
					books.add(c.getString(c.getColumnIndex("bookId")));
				}
			} catch (Exception e) {
				// a read failure returns whatever was collected so far
			}finally{
				if(c!=null) c.close();
			}
			return books;
		}
		
		/**
		 * Matches on the autoincrement id of paipaibook and stores the current time as epoch
		 * milliseconds.
		 */
		public void updateReadTime(int id){
			if(!tryAcquire()) return;
			ContentValues cv=new ContentValues();
			cv.put("readtime", new Date().getTime());
			// Closing after each write means the next getWritableDatabase call reopens the
			// database. close() and the reads are synchronized on the helper, so no read is left
			// holding a closed database.
			getWritableDatabase().update(bookTable, cv, "id=?", new String[]{id+""});
			close();
			busy=false;
		}

		public void updateByFid(int id,int fid){
			if(!tryAcquire()) return;
			ContentValues cv=new ContentValues();
			cv.put("byfid", fid);
			getWritableDatabase().update(bookTable, cv, "id=?", new String[]{id+""});
			close();
			busy=false;
		}
		
		public void updateCodeing(int id,String code){
			if(!tryAcquire()) return;
			ContentValues cv=new ContentValues();
			cv.put("codeing", code);
			getWritableDatabase().update(bookTable, cv, "id=?", new String[]{id+""});
			close();
			busy=false;
		}
		
		/**
		 * The progress is kept as text in bookprogress, and st goes into the scolly column.
		 */
		public void updateProgress(int id,String progress,int st){
			if(!tryAcquire()) return;
			ContentValues cv=new ContentValues();
			cv.put("bookprogress", progress);
			cv.put("scolly", st);
			getWritableDatabase().update(bookTable, cv, "id=?", new String[]{id+""});
			close();
			busy=false;
		}
		
		/**
		 * Adds one paipaidir row per chapter, with atindex counting from 1; three chapters get 1,
		 * 2 and 3. Each insert stands alone with no transaction, and getWritableDatabase reuses
		 * the open database until close.
		 */
		public void insertDirContents(int id,List<Chapter> ends){
			if(!tryAcquire()) return;
			for (int i = 0; i < ends.size(); i++) {
				ContentValues cv=new ContentValues();
				cv.put("id", id);
				cv.put("dircontent", ends.get(i).getTitle());
				cv.put("scolly", ends.get(i).getId());
				cv.put("atindex", i+1);
				getWritableDatabase().insert(dirTable, null, cv);
			}
			close();
			busy=false;
		}
		
		/**
		 * The shelf check runs before the busy flag is claimed. existsOnShelf returns false when
		 * its query fails, so in that case the insert still goes ahead.
		 */
		public void addToShelf(ShelfBook book){
			if(existsOnShelf(book.getBookId()))
			{
				return;
			}
			if(!tryAcquire()) return;
			ContentValues cv = new ContentValues();
			cv.put("bookName", book.getBookName());
			cv.put("bookId", book.getBookId());
			cv.put("img", book.getImg());
			cv.put("updatetime", book.getUpdatetime());
			cv.put("readtime", book.getReadtime());
			cv.put("chapter", book.getChapter());
			cv.put("chapterSum", book.getChapterSum());
			cv.put("author", book.getAuthor());
			cv.put("lastcontent", book.getLastContent());
			getWritableDatabase().insert("bookshelf", null, cv);
			close();
			busy=false;
		}
		
		/**
		 * A duplicate is detected by mark text alone, across every book. When the text already
		 * exists nothing is written, and close is skipped on that path.
		 */
		public void addMark(BookMark mark){
			if(!tryAcquire()) return;
			Cursor cursor=getReadableDatabase().query(markTable, new String[]{"marks"}, "marks=?", new String[]{mark.getMarks()}, null, null, null, null);
			if(cursor.getCount()==0){
				ContentValues values=new ContentValues();
				values.put("bookid", mark.getBookId());
				values.put("id", mark.getId());
				values.put("marks", mark.getMarks());//文字
				values.put("scolly", mark.getScroll());
				values.put("times", mark.getTimes());
				values.put("progress", mark.getProgress());
				getWritableDatabase().insert(markTable, null, values);
				close();
			}
			cursor.close();
			busy=false;
		}
		
		/**
		 * Writes the same chapter to both bookcache and bookshelf; a book missing from either
		 * table just updates zero rows there.
		 */
		public void updateChapter(String bookId,int chapter){
			if(!tryAcquire()) return;
			ContentValues values=new ContentValues();
			values.put("chapter", chapter);
			getWritableDatabase().update("bookcache", values, "bookId=?", new String[]{bookId});
			getWritableDatabase().update("bookshelf", values, "bookId=?", new String[]{bookId});
			close();
			busy=false;
		}
		
		public void updateReadTimeById(String bookId,long readTime){
			if(!tryAcquire()) return;
			ContentValues values=new ContentValues();
			values.put("readtime", readTime);
			getWritableDatabase().update("bookshelf", values, "bookId=?", new String[]{bookId});
			close();
			busy=false;
		}
		
		public void updateLastContent(String bookId,String lastContent){
			if(!tryAcquire()) return;
			ContentValues values=new ContentValues();
			values.put("lastcontent", lastContent);
			getWritableDatabase().update("bookshelf", values, "bookId=?", new String[]{bookId});
			close();
			busy=false;
		}
		
		/**
		 * getCacheChapterSum returns -2 when there is no row or its query fails, and that decides
		 * between inserting a new row with bookId and updating the existing one in place. It is a
		 * synchronized read called while busy is held.
		 */
		public void saveCache(String bookName,String bookId,int currentChapter,int chapterSum,boolean complete){
			if(!tryAcquire()) return;
			if(getCacheChapterSum(bookId)==-2){
				ContentValues values=new ContentValues();
				values.put("bookName", bookName);
				values.put("bookId", bookId);
				values.put("chapter", currentChapter);
				values.put("chapterSum", chapterSum);
				// Stored as 1 or 0; isComplete treats only 1 as true.
				values.put("isGg", complete?1:0);
				getWritableDatabase().insert("bookcache", null, values);
			}
			else{
				ContentValues values=new ContentValues();
				values.put("bookName", bookName);
				values.put("chapter", currentChapter);
				values.put("chapterSum", chapterSum);
				values.put("isGg", complete?1:0);
				getWritableDatabase().update("bookcache", values, "bookId=?", new String[]{bookId});
			}
			close();
			busy=false;
		}
		
		public void updateCompleteFlag(String bookId,boolean complete){
			if(!tryAcquire()) return;
			ContentValues values=new ContentValues();
			values.put("isGg", complete?1:0);
			getWritableDatabase().update("bookcache", values, "bookId=?", new String[]{bookId});
			close();
			busy=false;
		}
		
		/**
		 * True when at least one bookshelf row has this bookId; no row or any query failure gives
		 * false.
		 */
		public synchronized boolean existsOnShelf(String bookId){
			Cursor c = null;
			try {
				c=getReadableDatabase().query("bookshelf", null, "bookId=?", new String[]{bookId}, null, null, null);
				return c.moveToNext();
			} catch (Exception e) {
				return false;
			}finally{
				if(c!=null) c.close();
			}
		}
		
		/**
		 * Counts this book's directory rows whose scolly is below scroll, and the ordering does
		 * not change the count. With scolly values 0, 120 and 300 and scroll 200, the result is 2.
		 */
		public synchronized int countDirEntries(int id,int scroll){
			Cursor cursor = getReadableDatabase().query(dirTable, null, "id=? and scolly<?", new String[]{id+"",scroll+""}, null, null, "atindex", null);
			int c=cursor.getCount();
			cursor.close();
			return c;
		}
		
		/**
		 * Each column is looked up by name, so the order of columns in the table does not affect
		 * which field gets which value.
		 */
		public synchronized List<ShelfBook> getShelf(){
			SQLiteDatabase sd=getReadableDatabase();
			Cursor c=sd.rawQuery("select * from bookshelf", null);
			List<ShelfBook> books=new ArrayList<>();
			try {
				while(c.moveToNext()){
					String bookName = c.getString(c.getColumnIndex("bookName"));
					String author = c.getString(c.getColumnIndex("author"));
					String bookId = c.getString(c.getColumnIndex("bookId"));
					String img = c.getString(c.getColumnIndex("img"));
					long readtime = c.getLong(c.getColumnIndex("readtime"));
					long updatetime = c.getLong(c.getColumnIndex("updatetime"));
					int chapter = c.getInt(c.getColumnIndex("chapter"));
					int chapterSum = c.getInt(c.getColumnIndex("chapterSum"));
					String lastContent=c.getString(c.getColumnIndex("lastcontent"));
					ShelfBook book = new ShelfBook(bookId,img,bookName,author,updatetime,chapter,chapterSum,readtime,lastContent);
					books.add(book);
				}
			} catch (Exception e) {
				// a read failure returns whatever was collected so far
			}finally{
				if(c!=null) c.close();
			}
			return books;
		}
		
		/**
		 * When no paipaibook row sits in the "历史阅读" folder, row id is moved into that folder.
		 * Otherwise row id takes the codeing of the most recently read book in it. Both paths
		 * write through methods that claim the busy flag.
		 */
		public void updateHistoryFolder(int id){
			PBook book=getHistoryBook();
			if(book==null){
				updateFolderName(id, "历史阅读");
			}else{
				updateCodeing(id,book.getCodeing());
			}
		}
		
		public void updateFolderName(int id,String name){
			if(!tryAcquire()) return;
			ContentValues cv=new ContentValues();
			cv.put("foldername", name);
			getWritableDatabase().update(bookTable, cv, "id=?", new String[]{id+""});
			close();
			busy=false;
		}
		
		/**
		 * Works like addMark, but on the note table: the mark id goes into nid, quindex is added,
		 * and duplicates are again detected by text alone.
		 */
		public void addNote(BookMark mark){
			if(!tryAcquire()) return;
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor=db.query(noteTable, new String[]{"marks"}, "marks=?", new String[]{mark.getMarks()}, null, null, null, null);
			if(cursor.getCount()==0){
				ContentValues values=new ContentValues();
				values.put("bookid", mark.getBookId());
				values.put("nid", mark.getId());
				values.put("marks", mark.getMarks());
				values.put("scolly", mark.getScroll());
				values.put("times", mark.getTimes());
				values.put("progress", mark.getProgress());
				values.put("quindex", mark.getQuindex());
				getWritableDatabase().insert(noteTable, null, values);
				close();
			}
			cursor.close();
			busy=false;
		}
		
		/**
		 * SQLiteOpenHelper runs this only when the database file does not exist yet; an existing
		 * database goes through onUpgrade instead.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table "+keyTable+"(kid integer,keys varchar(50),contents varchar(180),atindex integer,indexs integer,progress varchar(180),indexstart integer,indexend integer,atline integer)");
			db.execSQL("create table "+noteTable+"(bookid,text,nid integer,marks varchar(150),scolly integer,times varchar(100),progress varchar(20),quindex varchar(100))");
			db.execSQL("create table "+bookTable+"(id integer primary key autoincrement,bookname varchar(50),bookpath varchar(150),bookprogress varchar(10),scolly integer,readtime long,codeing varchar(30),booktype varchar(3),byfid integer,foldername varchar(10))");
			db.execSQL("create table "+markTable+"(bookid text,id integer,marks varchar(150),scolly integer,times varchar(100),progress varchar(20))");
			db.execSQL("create table "+dirTable+"(id integer,dircontent text,scolly integer,atindex integer)");
			db.execSQL("create table paipaidown(id integer primary key autoincrement,downlink text,savepath text,times long,fsize varchar(20))");
			db.execSQL("create table addressadv(id integer primary key autoincrement,address text,times long)");
			db.execSQL("create table bookcache(id integer primary key autoincrement,bookName text,bookId text,chapter integer,chapterSum integer,isGg integer,lastcontent text)");
			db.execSQL("create table bookshelf(id integer primary key autoincrement,bookName text,author text,bookId text,img text,readtime long,updatetime long,chapter integer,chapterSum integer,lastcontent text)");
		}

		/**
		 * Only a target version of 3 changes anything; any other version is only logged. The
		 * rebuild copies rows with an empty string appended as the last column, so the old
		 * bookshelf must have exactly one column fewer than the new one.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
			Log.e("bigreader------", "upgrade oldVersion "+arg1+"to newVersion "+arg2);
			if(arg2==3){
				db.execSQL("alter table bookshelf rename to _temp_bookshelf");
				
				db.execSQL("create table bookshelf(id integer primary key autoincrement,bookName text,author text,bookId text,img text,readtime long,updatetime long,chapter integer,chapterSum integer,lastcontent text)");
				db.execSQL("insert into bookshelf select *,'' from _temp_bookshelf");
				db.execSQL("drop table _temp_bookshelf");
			}
		}
		
		public void updateUpdateTime(String bookId,long updateTime){
			if(!tryAcquire()) return;
			ContentValues values=new ContentValues();
			values.put("updatetime", updateTime);
			getWritableDatabase().update("bookshelf", values, "bookId=?", new String[]{bookId});
			close();
			busy=false;
		}
		
		/**
		 * move is relative to the cursor's start before the first row, so pos counts from 1. With
		 * pos 2, the cursor lands on the second entry by atindex. Column 2 of paipaidir is scolly,
		 * so that entry's scolly is returned. A pos of 0 or one past the row count leaves move
		 * false and returns -1.
		 */
		public synchronized int getDirContent(int id,int pos){
			int atIndex=-1;
			SQLiteDatabase sd=getReadableDatabase();
			Cursor c=sd.query(dirTable, null, "id=?", new String[]{id+""}, null,null, "atindex", null);
			if(c.move(pos)){
				System.out.println(c.getString(1)+"   <:内容");
				atIndex=c.getInt(2);
			}
			c.close();
			return atIndex;
		}
		
		/**
		 * Rows are sorted newest readtime first, and only the first is used. Positions 0 to 7
		 * follow the paipaibook schema: id, bookname, bookpath, bookprogress, scolly, readtime,
		 * codeing, booktype. It returns null when the folder is empty.
		 */
		public synchronized PBook getHistoryBook(){
			PBook book=null;
			Cursor cursor=getReadableDatabase().query(bookTable, null, "foldername = ?", new String[]{"历史阅读"}, null,null," readtime desc",null);
			if(cursor.getCount()!=0){
				cursor.moveToFirst();
				book=new PBook(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getInt(4),
						cursor.getLong(5),cursor.getString(6),cursor.getString(7));
			}
			cursor.close();
			return book;
		}
		
		/**
		 * A row is removed only when bookid, id and scolly all match.
		 */
		public void removeMark(String bookId,int id,int scroll){
			if(!tryAcquire()) return;
			getWritableDatabase().delete(markTable, "bookid = ? and id = ? and scolly = ?", new String[]{bookId,String.valueOf(id),String.valueOf(scroll)});
			close();
			busy=false;
		}
		
		/**
		 * Only a stored isGg of exactly 1 counts as complete; no cache row or a failed query gives
		 * false.
		 */
		public synchronized boolean isComplete(String bookId){
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor=db.query("bookcache", null, "bookId=?", new String[]{bookId}, null, null, null);
			try {
				if(cursor.moveToNext()){
					int isGg=cursor.getInt(cursor.getColumnIndex("isGg"));
					return isGg==1;
				}else{
					return false;
				}
			} catch (Exception e) {
				return false;
			}finally{
				if(cursor!=null) cursor.close();
			}
		}
		
		/**
		 * Returns -2 for no row or a failed query, a value that cannot be confused with the -1
		 * that the chapter lookups return; saveCache depends on this.
		 */
		public synchronized int getCacheChapterSum(String bookId){
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor=db.query("bookcache", null, "bookId=?", new String[]{bookId}, null, null, null);
			try {
				if(cursor.moveToNext()){
					return cursor.getInt(cursor.getColumnIndex("chapterSum"));
				}else{
					return -2;
				}
			} catch (Exception e) {
				Log.e("bigreader------", Log.getStackTraceString(e));
				return -2;
			}finally{
				if(cursor!=null) cursor.close();
			}
		}
		
		/**
		 * Returns -1 when the book is not on the shelf or the query fails.
		 */
		public synchronized int getShelfChapter(String bookId){
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor=db.query("bookshelf", null, "bookId=?", new String[]{bookId}, null, null, null);
			try {
				if(cursor.moveToNext()){
					return cursor.getInt(cursor.getColumnIndex("chapter"));
				}else{
					return -1;
				}
			} catch (Exception e) {
				return -1;
			}finally{
				if(cursor!=null) cursor.close();
			}
		}
		
		/**
		 * Returns -1 when no cache row exists or the query fails, matching getShelfChapter.
		 */
		public synchronized int getCacheChapter(String bookId){
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor=db.query("bookcache", null, "bookId=?", new String[]{bookId}, null, null, null);
			try {
				if(cursor.moveToNext()){
					return cursor.getInt(cursor.getColumnIndex("chapter"));
				}else{
					return -1;
				}
			} catch (Exception e) {
				return -1;
			}finally{
				if(cursor!=null) cursor.close();
			}
		}
		
		public void removeCache(String bookId){
			if(!tryAcquire()) return;
			getWritableDatabase().delete("bookcache", "bookId=?", new String[]{bookId});
			close();
			busy=false;
		}
		
		public void removeFromShelf(String bookId){
			if(!tryAcquire()) return;
			getWritableDatabase().delete("bookshelf", "bookId=?", new String[]{bookId});
			close();
			busy=false;
		}
		
		/**
		 * Writes the new total to both bookcache and bookshelf, so the two tables agree.
		 */
		public void updateChapterSum(String bookId,int chapterSum){
			if(!tryAcquire()) return;
			ContentValues values=new ContentValues();
			values.put("chapterSum", chapterSum);
			getWritableDatabase().update("bookcache", values, "bookId=?", new String[]{bookId});
			getWritableDatabase().update("bookshelf", values, "bookId=?", new String[]{bookId});
			close();
			busy=false;
		}
		
		/**
		 * Positions 0 to 5 follow the markTable schema: bookid, id, marks, scolly, times,
		 * progress. A book with no marks gives an empty list.
		 */
		public synchronized List<BookMark> getMarks(String bookId){
			List<BookMark> marks=new ArrayList<>();
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor=db.query(markTable, null, "bookid=?", new String[]{bookId}, null, null, null, null);
			while(cursor.moveToNext()){
				BookMark mark=new BookMark(cursor.getString(0),cursor.getInt(1),cursor.getString(2),cursor.getInt(3),cursor.getString(4),cursor.getString(5));
				marks.add(mark);
			}
			cursor.close();
			return marks;
		}
	}

}
