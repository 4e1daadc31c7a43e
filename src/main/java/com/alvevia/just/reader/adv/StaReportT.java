/*
 * Records reader behaviour events (ad shows, ad clicks, chapter reads) in a file in internal
 * storage, then uploads them in batches together with the device id. The public methods only post
 * messages to one HandlerThread, and appendLog and uploadLogs both run on it, so file writes and
 * the upload's read never overlap. Each event is written as Gson JSON followed by a comma.
 * uploadLogs wraps the file content in brackets to form a JSON array and deletes the file only
 * when the report callback signals success. An upload is triggered by flushLogs, by scheduleFlush
 * after 30 seconds, or once 50 chapter events have accumulated.
 */
package com.alvevia.just.reader.adv;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.AdStaB;
import com.alvevia.just.reader.network.ApiClient;
import com.alvevia.just.reader.utils.DeviceHelper;
import com.alvevia.just.reader.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class StaReportT {//记录客户端行为


    /**
     * Counts logChapter calls since the last upload attempt. It is incremented on the caller's
     * thread and reset on the worker thread.
     */
    private int chapterCount;

    private static volatile StaReportT instance;
    /**
     * Evaluated at class initialization, so the application context must already be available when
     * StaReportT is first touched.
     */
    private final static  String logPath = APPApplication.getContext().getFilesDir() + File.separator + "kn";

    private File logFile = new File(logPath);
    private HandlerThread workerThread;
    private Handler handler;
    private String imei;

    /**
     * Message codes handled by the worker are 256 chapter, 257 ad show, 258 ad click and 247
     * upload. The worker thread is started here and is never quit.
     */
    private StaReportT() {

        workerThread = new HandlerThread("loggreport");
        workerThread.start();
        imei = DeviceHelper.getInstance(APPApplication.getContext()).getDeviceId();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 258: {
                        AdObj t = (AdObj) msg.obj;
                        appendLog(t);
                        break;
                    }
                    case 257: {
                        AdObj t = (AdObj) msg.obj;
                        appendLog(t);

                        break;

                    }
                    case 256: {
                        ChapterObj t = (ChapterObj) msg.obj;
                        appendLog(t);
                        break;

                    }
                    case 247: {

                        uploadLogs();
                        break;

                    }
                }
            }

        };

    }


    /**
     * Double-checked locking. The volatile field makes a fully constructed instance visible to
     * other threads.
     */
    public static StaReportT getInstance() {


        if (instance == null) {


            synchronized (StaReportT.class) {

                if (instance == null)
                    instance = new StaReportT();

            }


        }

        return instance;
    }


    private void appendLog(Object t) {


        FileWriter fw = null;
        try {
            //如果filename中的文件不存在，创建它
            ensureLogFile();
             fw = new FileWriter(logFile, true);//这里要加一个true参数表示可以追加。否则新加的内容会替换掉文件中的内容
            BufferedWriter bufferedWriter = new BufferedWriter(fw);
            bufferedWriter.write(APPApplication.gsonInstance().toJson(t));
            // Every record ends with a comma and no newline, so the file is a single line like
            // {...},{...},
            bufferedWriter.write(",");
            bufferedWriter.flush();


        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {

            if (fw != null){
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }


    }

    private void ensureLogFile() {

        if (!logFile.exists()) {

            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }


    }


    /**
     * Example: a file containing {a},{b}, gives a builder of "[{a},{b}," and deleteCharAt drops
     * the final comma, giving "[{a},{b}]". This relies on the file ending with the comma that
     * appendLog writes.
     */
    private void uploadLogs() {

        StringBuilder builder = new StringBuilder("[");

        if (logFile.exists()) {
            try {
                FileReader fr = new FileReader(logFile);
                BufferedReader br = new BufferedReader(fr);


                String line = null;
                // readLine strips line terminators. Since records contain no newlines, the whole
                // file normally arrives as one line.
                while ((line = br.readLine()) != null) {
                    builder.append(line);

                }

                String s = builder.deleteCharAt(builder.length() - 1).append("]").toString();


                JsonObject js = new JsonObject();
                js.addProperty("imei", imei);
                // The parsed array is placed under "data", beside "imei".
                js.add("data", APPApplication.jsonParserInstance().parse(s));

                Logger.logError("bigreader------", "rep:" + js.toString());

                ApiClient.getInstance(1).reportData(js.toString().getBytes(), new ApiClient.ReportCallback() {
                    @Override
                    public void onSuccess() {

                        // The file is removed only on success. After a failure it stays, and its
                        // records are resent together with new ones on the next upload.
                        logFile.delete();


                    }

                    @Override
                    public void onFailure2() {


                    }

                });


            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }


        } else {

            Logger.logWarning("bigreader------","log not exi");
            return;

        }


        // Reached after any attempt, including caught IO errors and uploads still in flight. It is
        // skipped only when the log file did not exist.
        chapterCount=0;

    }


    public void logAdClick(AdStaB.IntegralsBean.AdlistBean ad, String bookpos, long timestamp) {


        AdObj adobj=null;
        if (ad!=null){

            // A null ad is logged with adType "df" and an empty url.
            adobj= new AdObj("click", ad.getAdType(), ad.getUrl(), "", timestamp);
        }else adobj = new AdObj("click", "df", "", "", timestamp);


        Message message = handler.obtainMessage();
        message.obj = adobj;
        message.what = 258;
        handler.sendMessage(message);

    }

    public void logChapter(String bookName, int chapNo, long timestamp) {


        Message message = handler.obtainMessage();
        message.obj = new ChapterObj("chapter", bookName, chapNo, timestamp);
        message.what = 256;
        handler.sendMessage(message);
        chapterCount++;
        // From the 50th chapter onward, every call queues another upload 1 second later, until the
        // worker's upload resets the counter.
        if (chapterCount >=50){
            handler.sendEmptyMessageDelayed(247,1000);
        }

    }

    public void flushLogs(){

        handler.sendEmptyMessage(247);
    }

    public void logAdShow(AdStaB.IntegralsBean.AdlistBean ad, String bookpos, long timestamp) {


        AdObj adobj=null;
        if (ad!=null){

            adobj= new AdObj("show", ad.getAdType(), ad.getUrl(), "", timestamp);
        }else adobj = new AdObj("show", "native", "", "", timestamp);


        Message message = handler.obtainMessage();
        message.obj = adobj;
        message.what = 257;
        handler.sendMessage(message);
    }

    public void scheduleFlush() {

        // Each call queues its own delayed upload; earlier queued ones are not cancelled.
        handler.sendEmptyMessageDelayed(247,30*1000);


    }


    /**
     * Gson serializes the fields by name (type, adType, url, timestamp, args), and these names
     * become the keys in the uploaded JSON.
     */
    public static class AdObj {
        String type;
        String adType;
        String url;
        long timestamp;
        String args;

        public AdObj(String type, String adType, String url, String args,long timestamp) {
            this.type = type;
            this.adType = adType;
            this.url = url;
            this.timestamp=timestamp;
            this.args = args;
        }

        public String getAdType() {
            return adType;
        }

        public String getArgs() {
            return args;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }

        public void setArgs(String args) {
            this.args = args;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }


    /**
     * Serialized with the keys type, book_name, chapter and timestamp, so renaming a field changes
     * the uploaded JSON.
     */
    public static class ChapterObj {
        String type;
        String book_name;
        int chapter;
        long timestamp;

        public ChapterObj(String type, String book_name, int chapter,long timestamp) {
            this.type = type;
            this.book_name = book_name;
            this.chapter = chapter;
            this.timestamp=timestamp;
        }

        public String getBook_name() {
            return book_name;
        }

        public int getChapter() {
            return chapter;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getType() {
            return type;
        }

        public void setBook_name(String book_name) {
            this.book_name = book_name;
        }

        public void setChapter(int chapter) {
            this.chapter = chapter;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
