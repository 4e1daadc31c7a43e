package com.alvevia.just.reader.reading;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.utils.ReaderPrefs;

/**
 * The fonts the reader can lay pages out in: the system default ("-1") and the bundled
 * DroidSansFallback that NovelPage loads from the assets. Picking one saves it and returns 135, so
 * the reader rebuilds its pages in the new font.
 */
public class FontSettingActivity extends Activity {
    static final String[] fontNames = {"默认", "DroidSansFallback"};
    static final String[] fontPaths = {"-1", "font/DroidSansFallback.ttf"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.font_setting_layout);

        ListView fontList = (ListView) findViewById(R.id.lvFont);
        fontList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, fontNames));
        fontList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        String current = new ReaderPrefs().getFontPath(this);
        for (int i = 0; i < fontPaths.length; i++) {
            if (fontPaths[i].equals(current)) {
                fontList.setItemChecked(i, true);
            }
        }
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new ReaderPrefs().setFontPath(FontSettingActivity.this, fontPaths[position]);
                new ReaderPrefs().setFontName(FontSettingActivity.this, fontNames[position]);
                setResult(135);
                finish();
            }
        });
    }

    public void onclicBack(View view) {
        finish();
    }
}
