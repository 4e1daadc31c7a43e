/*
 * Bare screen showing activity_sheng; its back icon runs the normal back handling, and initViews
 * and initData do nothing.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;

public class ShengActivity extends BaseActivity {

    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.titleText)
    TextView titleText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sheng;
    }

    /**
     * Delegates to onBackPressed, so the back icon and the back key behave the same.
     */
    @OnClick(R.id.back_icon)
    public void onClickBack() {
        onBackPressed();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

}
