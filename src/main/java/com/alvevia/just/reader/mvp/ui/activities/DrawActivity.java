/*
 * Holds the settings drawer page where the user picks how the book shelf is sorted and can open
 * the statement page. The stored sort type is read into order when the views are set up, and it
 * marks one of the two radio icons. It is written back on each row click. A ShelfEvent is posted
 * on the RxBus when the page is destroyed, so the shelf gets one event after the user leaves,
 * however many times the choice was changed.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;

public class DrawActivity extends BaseActivity {

    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.ivReadingtime)
    ImageView ivReadingtime;
    @BindView(R.id.ivUpdatetime)
    ImageView ivUpdatetime;
    @BindView(R.id.rlVersion)
    RelativeLayout rlVersion;
    @BindView(R.id.rlShengming)
    RelativeLayout idShengming;
    @BindView(R.id.tvVer)
    TextView tvVer;
    //0 按阅读时间排序，1 按更新时间排序
    int order;
    @BindView(R.id.llReadingtime)
    LinearLayout llReadingtime;
    @BindView(R.id.llUpdatetime)
    LinearLayout llUpdatetime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_drawlayout;
    }

    @Override
    public void initViews() {
        tvVer.setText(getVersionText());

        // Any stored value other than 0 selects the update-time icon, so 1 or an unexpected value
        // both show as "by update time".
        order = utilHelper.getShelfOrderType();
        if (order == 0) {
            ivReadingtime.setImageResource(R.drawable.danxuan_icon_selected);
        } else {
            ivUpdatetime.setImageResource(R.drawable.danxuan_icon_selected);
        }

    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.back_icon)
    public void onClickBack() {
        onBackPressed();
    }


    @OnClick({R.id.llReadingtime, R.id.llUpdatetime})
    public void onClickOrder(View view) {
        // Both icons are reset first, so exactly one ends up selected, whichever row was clicked
        // before.
        ivReadingtime.setImageResource(R.drawable.danxuan_icon_normal);
        ivUpdatetime.setImageResource(R.drawable.danxuan_icon_normal);

        switch (view.getId()) {
            case R.id.llReadingtime:
                ivReadingtime.setImageResource(R.drawable.danxuan_icon_selected);
                order = 0;
                break;
            case R.id.llUpdatetime:
                ivUpdatetime.setImageResource(R.drawable.danxuan_icon_selected);
                order = 1;
                break;
            // Any other view id returns here, so nothing is stored.
            default:
                return;
        }


        // The choice is saved on every click; the shelf itself is only told in onDestroy.
        utilHelper.setShelfOrderType(order);


    }

    @OnClick(R.id.rlShengming)
    public void onClickShengming() {
        Intent intent = new Intent(this, ShengActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //通知书架更新
        RxBus.getDefault().post(new ShelfEvent());
    }
}
