package com.alvevia.just.reader.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Started by the reader when it closes, with the chapter file it was showing as "currentpath".
 * The reader keeps the page position of every chapter file it lays out under that file's path
 * (ReaderPrefs.setIntValue); this drops the records of the book's other chapter files, so only
 * the chapter being read reopens where it was left.
 */
public class DeleteRecordServer extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String currentPath = intent == null ? null : intent.getStringExtra("currentpath");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (currentPath != null) {
                    deleteRecords(DeleteRecordServer.this, currentPath);
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Removes every record kept for a file in the same folder as currentPath, except its own.
     */
    static void deleteRecords(Context context, String currentPath) {
        File current = new File(currentPath).getAbsoluteFile();
        String folder = current.getParent() + File.separator;
        SharedPreferences prefs = context.getSharedPreferences("pp", Context.MODE_PRIVATE);
        List<String> records = new ArrayList<>();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(folder) && !key.equals(current.getPath())) {
                records.add(key);
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : records) {
            editor.remove(key);
        }
        editor.commit();
    }
}
