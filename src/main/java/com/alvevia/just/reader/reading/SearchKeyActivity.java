/*
 * Provides a keyword search screen over the book open in the current reader. A keyword that passes
 * a punctuation check starts a background search through the static search object of the read
 * mode's reader. A Handler on the main thread then shows the matches with the keyword highlighted.
 * Tapping a match asks that reader to select its range and returns the whole result list, the
 * index and the key to the caller. Search history is kept in ReaderPrefs as one "##"-joined
 * string, with "-1" meaning none. A launch intent carrying earlier results restores them without
 * searching again.
 */
package com.alvevia.just.reader.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.utils.AppUtils;
import com.alvevia.just.reader.utils.Chapter;
import com.alvevia.just.reader.utils.ChapterList;
import com.alvevia.just.reader.utils.ReaderPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchKeyActivity extends Activity {
    EditText keywordInput;

    ImageView searchButton;

    TextView statusText;
    TextView kh;
    ImageView xz;

    String key;
    ListView myLv;
    Pattern p;
    Matcher m;
    /**
     * Set to false when a search starts and to true once the worker thread has stored its results.
     */
    boolean searchDone = false;
    boolean historyChanged = false;

    Handler handler;
    Intent launchIntent;
    ArrayList<Chapter> results;
    SpannableString ss2;
    List<String> history;
    /**
     * Read once in onCreate. Every branch on it picks Read2Activity.pageFactory for MODE_READ2 or
     * Read1Activity.pageView for MODE_READ1, and does nothing for MODE_OTHER.
     */
    int mode;
    ListView historyList;
    int idd;

    /**
     * Row to scroll to when results are restored from the launch intent. The handler resets it to
     * 0 after use, so results shown later start at the top.
     */
    int initialSelection;
    /**
     * Runs the search off the main thread, then posts message 1 so the handler rebuilds the list
     * on the main thread. In MODE_OTHER no search runs, so results stays empty and the handler
     * shows the no-result text.
     */
    void startSearch() {
        searchDone = false;
        myLv.setAdapter(null);
        results = new ArrayList<Chapter>();
        if (results.size() == 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The worker replaces results with the list the reader returns rather than
                    // filling it in place. The handler reads the field only after message 1 is
                    // sent below.
                    if (mode == ReadModeConstants.MODE_READ2) {
                        results = Read2Activity.pageFactory.search(key);
                    } else if (mode == ReadModeConstants.MODE_OTHER) {

                    } else if (mode == ReadModeConstants.MODE_READ1) {
                        results = Read1Activity.pageView.searchMatches(key);
                    }
                    searchDone = true;
                    handler.sendEmptyMessage(1);// 在查找获取页数
                }

            }).start();
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Uses a linear scan for an exact match. A term already present keeps its place, so searching
     * it again does not move it to the front. Example: with [b, a], the term a leaves [b, a],
     * while c gives [c, b, a].
     */
    void addToHistory(String term) {
        boolean b = false;
        for (int i = 0; i < history.size(); i++) {
            if (term.equals(history.get(i))) {
                b = true;
            }
        }
        if (!b) {
            history.add(0, term);
        }
    }

    public void clearHistory(){
        // Writes the "-1" value that onCreate reads as no saved history, then empties the list
        // that backs the history adapter.
        ReaderPrefs p = new ReaderPrefs();
        p.setHistory(this,"-1");
        history.clear();
        // Cleared so that onDestroy does not write the emptied list back over the "-1" just
        // stored.
        historyChanged = false;

        LinearLayout historyLinearLayout = (LinearLayout) findViewById(R.id.souhistroylinear);
        historyLinearLayout.setVisibility(View.GONE);
        LinearLayout  hintLayout =(LinearLayout) findViewById(R.id.zhishi);
        hintLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The handler treats null the same as an empty list and shows the no-result text.
        results = null;
        System.out.println("back");
        // Tells the active reader its search screen is closed. onclicBack repeats this same
        // sequence.
        if (mode == ReadModeConstants.MODE_READ2) {
            Read2Activity.pageFactory.searchClosed = true;
        } else if (mode == ReadModeConstants.MODE_OTHER) {

        } else if (mode == ReadModeConstants.MODE_READ1) {
            Read1Activity.pageView.searchClosed = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searcht_layout);

        launchIntent = getIntent();
        idd = launchIntent.getIntExtra("id", 0);
        searchButton = (ImageView) findViewById(R.id.imageView2);
        keywordInput = (EditText) findViewById(R.id.editText1);
        myLv = (ListView) findViewById(R.id.listView1);
        statusText = (TextView) findViewById(R.id.count);
        kh = (TextView) findViewById(R.id.textView1);
        xz = (ImageView) findViewById(R.id.imageView3);
        mode = new ReaderPrefs().getReadMode(this);

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                key = keywordInput.getText().toString().trim();

                // find() succeeds on a single listed character anywhere, ASCII or full-width, so
                // "a.b" is refused while "abc" is searched. A keyword with none of them passes,
                // including one left empty by trim().
                p = Pattern
                        .compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                m = p.matcher(key);

                if (!m.find()) {
                    startSearch();
                    // Set after the thread starts. The handler replaces this text when message 1
                    // arrives.
                    statusText.setText("查找中...");
                    // The term is added to the history before results arrive. historyChanged tells
                    // onDestroy to save the history.
                    addToHistory(key);
                    historyChanged = true;
                } else {
                    AppUtils.showToast(getApplicationContext(), "请输入正确关键字",
                            1000);
                }

            }
        });

        // Created with the no-argument constructor on the main thread, so handleMessage runs
        // there. It exists before any click can start a search and before the restore path at the
        // end of onCreate sends to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (results == null || results.size() == 0) {

                    statusText.setText("");
                    myLv.setVisibility(View.GONE);
                    statusText.setText("没有此关键字");
                } else {
                    myLv.setVisibility(View.VISIBLE);
                    myLv.setAdapter(new ResultAdapter());
                    statusText.setText("找到" + results.size() + "个结果");
                    if (initialSelection != 0) {
                        myLv.setSelection(initialSelection);
                        initialSelection = 0;
                    }
                }

            }
        };

        // Tells the active reader to select the chosen match's title, page and offsets. It then
        // returns the entire list as JSON, the match id, the clicked index and the key under
        // RESULT_SEARCH. The "data" and "key" extras use the same names onCreate reads from its
        // launch intent.
        myLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (mode == ReadModeConstants.MODE_READ2) {
                    Read2Activity.pageFactory.selectRange(results.get(arg2).getTitle(),
                            results.get(arg2).getPageCount(), results.get(arg2).getStartOffset(),
                            results.get(arg2).getEndOffset());
                } else if (mode == ReadModeConstants.MODE_OTHER) {

                } else if (mode == ReadModeConstants.MODE_READ1) {
                    Read1Activity.pageView.selectRange(results.get(arg2).getTitle(),
                            results.get(arg2).getPageCount(), results.get(arg2).getStartOffset(),
                            results.get(arg2).getEndOffset());
                }

                Intent data = new Intent();
                data.putExtra("scolly", results.get(arg2).getId());
                data.putExtra("data", "{data:" + new Gson().toJson(results) + "}");
                data.putExtra("currentkeyindex", arg2);
                data.putExtra("key", key);
                setResult(ReadModeConstants.RESULT_SEARCH, data);
                finish();
            }

        });

        history = new ArrayList<String>();
        ReaderPrefs p = new ReaderPrefs();
        // "-1" means nothing is saved. Any other value is split on "##", the separator onDestroy
        // writes between terms.
        String rs = p.getHistory(this);
        if (rs.equals("-1")) {


            LinearLayout ll = (LinearLayout) findViewById(R.id.souhistroylinear);
              ll.setVisibility(View.GONE);

        } else {
            String[] s = rs.split("##");
            for (String a1 : s) {
                history.add(a1);
            }

            LinearLayout f = (LinearLayout) findViewById(R.id.zhishi);
            f.setVisibility(View.GONE);

            // The adapter is backed by the same history list that addToHistory and clearHistory
            // change.
            historyList = (ListView) findViewById(R.id.listView2);
            historyList.setAdapter(new ArrayAdapter<String>(this,
                    R.layout.histroy_listitem, history));

            TextView t = (TextView) findViewById(R.id.clear);
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearHistory();
                }
            });
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // Only fills the input box. The search still needs a tap on the search button.
                    keywordInput.setText(history.get(arg2));
                }

            });
        }
        // Restore path: parses the earlier results as a ChapterList and refills the keyword. It
        // then sends message 1 directly, so no search thread runs and the handler scrolls to
        // initialSelection.
        if (launchIntent.getStringExtra("data") != null) {
            String json = launchIntent.getStringExtra("data");
            results = new Gson().fromJson(json, ChapterList.class).getChapters();
            key = launchIntent.getStringExtra("key");
            initialSelection = launchIntent.getIntExtra("index", 0);
            keywordInput.setText(key + "");
            handler.sendEmptyMessage(1);
            // 直接加载了数据哦..
        }
    }

    /**
     * Reads results directly, so the list always reflects the current results.
     */
    class ResultAdapter extends BaseAdapter {
         /**
          * Shared by all rows and reassigned on every getView call, so it only refers to the row
          * being bound.
          */
         ViewHolder holder;

        @Override
        public int getCount() {

            return results.size();
        }

        @Override
        public Object getItem(int position) {

            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mark_item,
                        null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv = (TextView) convertView.findViewById(R.id.textView1);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv.setText(results.get(position)
                    .getUrl());
            ss2 = new SpannableString(results.get(position)
                    .getTitle());
            ss2.setSpan(
                    new ForegroundColorSpan(0xff47b3a1),
                    results.get(position).getTitle()
                            .indexOf(key),
                    results.get(position).getTitle()
                            .indexOf(key)
                            + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.titleText.setText(ss2);
            return convertView;
        }

        class ViewHolder {
            TextView titleText;
            TextView tv;
        }
    }

    /**
     * Saves at most the first five terms, newest first because addToHistory inserts at index 0.
     * Example: [c, b, a] becomes "c##b##a". Nothing is saved unless a search ran in this session.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyChanged) {
            String s = "";
            int anz = 5;
            if (history.size() > 5) {
                anz = 5;
            } else {
                anz = history.size();
            }
            for (int i = 0; i < anz; i++) {
                // No separator follows the last term. Example: [c, b, a] splits back in onCreate
                // into exactly c, b and a.
                if (i == anz - 1) {
                    s = s + history.get(i);
                } else {
                    s = s + history.get(i) + "##";
                }

            }

            ReaderPrefs p = new ReaderPrefs();
            p.setHistory(SearchKeyActivity.this, s);
        }
    }

    /**
     * Does the same reader notification as onBackPressed and then finishes, so it sets no result.
     */
    public void onclicBack(View v) {
        results = null;
        if (mode == ReadModeConstants.MODE_READ2) {
            Read2Activity.pageFactory.searchClosed = true;
        } else if (mode == ReadModeConstants.MODE_OTHER) {

        } else if (mode == ReadModeConstants.MODE_READ1) {
            Read1Activity.pageView.searchClosed = true;
        }
        finish();
    }
}
