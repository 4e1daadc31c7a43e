/*
 * Stores download tasks in one SQLite table, shared through a process-wide singleton whose
 * connection is opened lazily and closed again under memory pressure. Tasks come from a Bundle or
 * from cursor rows. They are written through toContentValues and read back through queryTasks,
 * which both lookups use. Every public operation gets the connection from getDatabase and silently
 * does nothing, or returns an empty list, when it cannot be opened, so callers must tolerate
 * writes that have no effect. Construction purges rows whose expiry has passed, and both old
 * schemas and any downgrade drop and recreate the table.
 */
package com.sohu.android.plugin.download;

import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDatabase extends SQLiteOpenHelper {
    private static DownloadTaskDatabase instance;
    /**
     * Lazily opened writable connection, null until first use and set back to null by
     * releaseDatabase, so read it only through getDatabase.
     */
    private SQLiteDatabase database;

    public static class DownloadTask {
        /**
         * -1 marks a task that is not stored yet: toContentValues then omits ID so SQLite assigns
         * the rowid, and insert or replace write the new id back here.
         */
        long taskId = -1L;
        public long fileId;
        public String url;
        public String realUrl;
        public String md5;
        public String tag;
        public String localPath;
        public int allowedNet;
        public int showProcess;
        public boolean finished;
        public long expireTime;
        public long createTime;
        public DownloadTask(){
            // 默认30天后过期
            expireTime = System.currentTimeMillis() + 2592000000L;
        }
        /**
         * Only the Bundle keys below are read; md5, tag, localPath and createTime stay unset, and
         * an absent or zero EXP_TIME (getLong returns 0 for a missing key) falls back to the
         * 30-day default.
         */
        public DownloadTask(Bundle bundle){
            fileId = bundle.getLong("FILEID");
            url = bundle.getString("URL");
            realUrl = bundle.getString("REAL_URL");
            allowedNet = bundle.getInt("ALLOWED_NET");
            // The boolean is stored as 1 or 0 to fit the INT column.
            showProcess = bundle.getBoolean("SHOW_PROCESS") ? 1 : 0;
            expireTime = bundle.getLong("EXP_TIME");
            if (expireTime == 0) {
                expireTime = System.currentTimeMillis() + 2592000000L;
            }
        }
    }

    public DownloadTaskDatabase(Context context) {
        super(context, "com.sohu.plugin.download.db", null, 6);
        // Running the purge here means expired rows disappear as soon as the singleton is first
        // built, and it also opens the connection eagerly.
        clearExpired();
        // On API levels above 14, every trim-memory level and low-memory event closes the
        // connection; the next getDatabase call reopens it, so later operations still work.
        if (Build.VERSION.SDK_INT > 14) {
            final Context appCtx = context.getApplicationContext();
            appCtx.registerComponentCallbacks(new ComponentCallbacks2() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                }

                @Override
                public void onLowMemory() {
                    releaseDatabase();
                }

                @Override
                public void onTrimMemory(int level) {
                    releaseDatabase();
                }
            });
        }
    }

    /**
     * Synchronized on the class so concurrent first calls build only one instance; the application
     * context is used so no Activity is retained.
     */
    public static synchronized DownloadTaskDatabase getInstance(Context context) {
        if(instance == null) {
            instance = new DownloadTaskDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each row is mapped by position, so the index in each cursor read below must keep matching
     * its place in the projection array.
     */
    private List<DownloadTask> queryTasks(String selection,String[] args,String groupby,String having,String orderby) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return new ArrayList<DownloadTask>(0);
        }
        Cursor c = db.query("TB_DOWNLOAD_TASK",
                new String[] {"FILEID","URL","REAL_URL","MD5","LOCAL_PATH","ALLOWED_NET","SHOW_PROCESS","EXP_TIME","CREATE_TIME","ID","TAG"}
                ,selection,args,groupby,having,orderby);
        // Sized from getCount so the list does not grow while rows are copied.
        List<DownloadTask> resultList = new ArrayList<DownloadTask>(c.getCount());
        while(c.moveToNext()) {
            DownloadTask task = new DownloadTask();
            task.fileId = c.getLong(0);
            task.url = c.getString(1);
            task.realUrl = c.getString(2);
            task.md5 = c.getString(3);
            task.localPath = c.getString(4);
            task.allowedNet = c.getInt(5);
            task.showProcess = c.getInt(6);
            task.expireTime = c.getLong(7);
            task.createTime = c.getLong(8);
            // The row id is read back so the task can later be deleted or replaced by id.
            task.taskId = c.getLong(9);
            task.tag = c.getString(10);
            resultList.add(task);
        }
        c.close();
        return resultList;
    }

    private void insertTask(SQLiteDatabase database, DownloadTask task) {
        // insert returns -1 on failure, for example a URL that already exists under the UNIQUE
        // constraint, which puts taskId back to the not-stored marker.
        task.taskId = database.insert("TB_DOWNLOAD_TASK",null,toContentValues(task));
    }

    private void deleteTask(SQLiteDatabase database,DownloadTask task) {
        // Deletes by row id only, so a task whose taskId is still -1 matches no row.
        database.delete("TB_DOWNLOAD_TASK","ID=?",new String[]{ String.valueOf(task.taskId) });
    }

    private ContentValues toContentValues(DownloadTask task) {
        ContentValues cv = new ContentValues();
        cv.put("FILEID",task.fileId);
        cv.put("URL", task.url);
        cv.put("REAL_URL",task.realUrl);
        cv.put("MD5",task.md5);
        cv.put("LOCAL_PATH",task.localPath);
        cv.put("ALLOWED_NET",task.allowedNet);
        cv.put("SHOW_PROCESS", task.showProcess);
        // A zero createTime means unset, so the first write stamps the current time; tasks read
        // back from the table already carry their stored time and keep it.
        cv.put("CREATE_TIME", task.createTime == 0 ? System.currentTimeMillis() : task.createTime);
        cv.put("EXP_TIME", task.expireTime);
        cv.put("TAG",task.tag);
        // ID is included only for stored tasks, so updateTask replaces that row instead of adding
        // a new one.
        if (task.taskId != -1) {
            cv.put("ID", task.taskId);
        }
        return cv;
    }

    /**
     * Double-checked lazy open: the outer test skips locking on the common path, and the inner
     * test stops two threads from both opening. A failure is logged and leaves the field null,
     * which callers treat as skip.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            synchronized (this) {
                if (database == null) {
                    try {
                        database = getWritableDatabase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return database;
    }

    /**
     * Returns null when no row has this id.
     */
    public synchronized DownloadTask getTask(long taskId) {
        List<DownloadTask> tasks = queryTasks("ID=?",new String[]{ String.valueOf(taskId) } , null, null, null);
        if(tasks.size() > 0) {
            return tasks.get(0);
        }
        return null;
    }

    /**
     * Uses the same double-checked pattern as getDatabase; clearing the field after closing makes
     * the next access reopen.
     */
    public void releaseDatabase() {
        if (database != null) {
            synchronized (this) {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    database = null;
                }
            }
        }
    }

    public synchronized void addTask(DownloadTask info) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        insertTask(db, info);
    }

    public synchronized List<DownloadTask> getAllTasks() {
        // Ordered by ascending row id.
        return queryTasks(null, null, null, null, "ID");
    }

    public synchronized void updateTask(DownloadTask task) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        ContentValues cv = toContentValues(task);
        // replace removes any row that conflicts on ID or on the UNIQUE URL and inserts this one,
        // so a task with taskId -1 whose URL is already stored takes that URL's place with a fresh
        // id; taskId becomes -1 on failure.
        task.taskId = db.replace("TB_DOWNLOAD_TASK", null ,cv);
    }

    public synchronized void clearExpired () {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        try {
            // A row with EXP_TIME 1000 is removed once the current time in milliseconds passes
            // 1000; errors are swallowed so a failed purge never stops construction.
            db.delete("TB_DOWNLOAD_TASK","EXP_TIME<?",new String[]{String.valueOf(System.currentTimeMillis())});
        }catch(Throwable e) {
        }
    }

    public synchronized void removeTask(DownloadTask task) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        deleteTask(db,task);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE NOT NULL URL means no two tasks can share a URL and a task without one cannot
        // be stored; ID as INTEGER PRIMARY KEY is SQLite's rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_DOWNLOAD_TASK("
                + "ID INTEGER PRIMARY KEY,"
                + "FILEID LONG,"
                + "URL TEXT UNIQUE NOT NULL,"
                + "REAL_URL TEXT,"
                + "MD5 TEXT,"
                + "LOCAL_PATH TEXT,"
                + "ALLOWED_NET INT,"
                + "SHOW_PROCESS INT,"
                + "EXP_TIME LONG,"
                + "CREATE_TIME LONG,"
                + "TAG TEXT"
                + ")");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //数据库降级容忍
        db.execSQL("DROP TABLE IF EXISTS TB_DOWNLOAD_TASK");
        // Any downgrade discards all stored tasks and leaves an empty table.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Older schemas are dropped rather than migrated, so tasks stored under them are lost.
        if (oldVersion < 6) {
            db.execSQL("DROP TABLE IF EXISTS TB_DOWNLOAD_TASK");
            onCreate(db);
        }
    }
}
