/*
 * Settings screen for the reader. Each switch or dialog choice updates a field, redraws its icon
 * or label, and writes the value to ReaderPrefs at once. initViews fills the fields from
 * ReaderPrefs through loadSettings and then draws them with showSettings, so the click handlers
 * toggle the same fields that the labels read. Both dialogs are rebuilt on every open and
 * preselect the current value before their listener is attached. Leaving through the back key or
 * onclicBack packs every field into a result intent with code 333 and finishes.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.utils.AppUtils;
import com.alvevia.just.reader.utils.ReaderPrefs;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.titleText)
    TextView titleText;

    @BindView(R.id.ivShoushi)
    ImageView ivShoushi;

    @BindView(R.id.ivQuanping)
    ImageView ivQuanping;

    @BindView(R.id.ivBaifen)
    ImageView ivBaifen;

    @BindView(R.id.ivYinliang)
    ImageView ivYinliang;

    @BindView(R.id.tvYuedu)
    TextView tvYuedu;

    @BindView(R.id.tvPingmu)
    TextView tvPingmu;

    @BindView(R.id.llPingmu)
    LinearLayout llPingmu;

    @BindView(R.id.tvComeback)
    TextView tvComeback;

    @BindView(R.id.llyuandu)
    LinearLayout llyuandu;
    /**
     * Created in initViews. Both dialog handlers inflate with it, so they depend on initViews
     * having run.
     */
    LayoutInflater inflater;

    /**
     * Kept so each dialog's close button can dismiss it. It is replaced each time that dialog is
     * opened.
     */
    Dialog yueduDialog;
    Dialog pingmuDialog;

    /**
     * 1 means full screen and any other value means off. showSettings and onClickQuanping
     * both test for exactly 1.
     */
    int fullScreen;
    /**
     * A boolean switch is on when true, drawn with switch_no_icon, and off when false, drawn with
     * switch_off_icon.
     */
    boolean gestureEnabled;
    boolean percentEnabled;
    boolean volumeKeysEnabled;
    /**
     * readMode is expected to be 1 to 4. It selects entries in modeNames and modeRadioIds through
     * readMode - 1, so a value outside that range throws ArrayIndexOutOfBoundsException wherever
     * it is used as an index.
     */
    int readMode;
    /**
     * This screen writes flipMode only when the left-right mode is chosen. Otherwise it keeps the
     * value ReaderPrefs returned.
     */
    int flipMode;
    /**
     * Screen-off delay in milliseconds, compared with the ReaderPrefs constants. Any value other
     * than the 5- and 10-minute ones is shown and preselected as 15 minutes.
     */
    long screenOffTime=0;

    /**
     * Toggles the field, redraws the icon and persists the value in one step, so screen, field and
     * prefs agree after each tap. The other three switches follow the same pattern.
     */
    @OnClick(R.id.ivBaifen)
    public void onClickBaifen() {
        if (percentEnabled) {
            percentEnabled = false;
            ivBaifen.setImageResource(R.drawable.switch_off_icon);
        } else {
            percentEnabled = true;
            ivBaifen.setImageResource(R.drawable.switch_no_icon);
        }
        new ReaderPrefs().setBfbInfo(SettingActivity.this,percentEnabled);
    }

    @OnClick(R.id.tvComeback)
    public void onClickComeBack() {
        // Only the stored prefs are cleared here. The icons and screen-off label below are set to
        // show full screen on, every other switch off, and 15 minutes. The reading-mode label shows
        // the reloaded mode.
        new ReaderPrefs().clearAll(this);
        // Overwrites every field from the cleared prefs, so saveAndFinish later returns whatever
        // ReaderPrefs now reports.
        loadSettings();
        tvYuedu.setText(modeNames[readMode - 1]);
        ivQuanping.setImageResource(R.drawable.switch_no_icon);
        ivYinliang.setImageResource(R.drawable.switch_off_icon);
        ivBaifen.setImageResource(R.drawable.switch_off_icon);
        ivShoushi.setImageResource(R.drawable.switch_off_icon);
        tvPingmu.setText("15分钟");
        AppUtils.showToast(this, "已恢复默认操作习惯", 1000);
    }

    @OnClick(R.id.llPingmu)
    public void onClickPingmu() {
        // Inflated fresh on every tap, so the dialog reflects the current screenOffTime instead of
        // an earlier state.
        View dialoglayout = inflater.inflate(R.layout.dialog_pingmu, null);
        final RadioGroup group = (RadioGroup) dialoglayout.findViewById(R.id.rgpingmu);
        // Preselection happens before the listener is set, so opening the dialog writes nothing.
        // For example, screenOffTime equal to screenOff10MinMillis checks rb10, and any unmatched
        // value checks rb15.
        if (screenOffTime==ReaderPrefs.screenOff5MinMillis) {
            group.check(R.id.rb5);
        } else if (screenOffTime==ReaderPrefs.screenOff10MinMillis) {
            group.check(R.id.rb10);
        } else {
            group.check(R.id.rb15);
        }
        TextView tvClose = (TextView) dialoglayout.findViewById(R.id.tvClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pingmuDialog.dismiss();
            }
        });

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches none of the three buttons leaves screenOffTime unchanged, but
                // the label and prefs below are still rewritten.
                switch (checkedId) {
                    case R.id.rb5:
                        screenOffTime = ReaderPrefs.screenOff5MinMillis;
                        break;
                    case R.id.rb10:
                        screenOffTime = ReaderPrefs.screenOff10MinMillis;
                        break;
                    case R.id.rb15:
                        screenOffTime = ReaderPrefs.pmCloseDefaultMillis;
                        break;
                }
                // The label is derived from the stored value, not from checkedId, using the same
                // mapping as showSettings.
                if (screenOffTime==ReaderPrefs.screenOff5MinMillis) {
                    tvPingmu.setText("5分钟");
                } else if (screenOffTime==ReaderPrefs.screenOff10MinMillis) {
                    tvPingmu.setText("10分钟");
                } else {
                    tvPingmu.setText("15分钟");
                }
                new ReaderPrefs().setPmCloseTime(SettingActivity.this,screenOffTime);
            }
        });
        // The size is applied after show(): the shown dialog's window attributes get their width
        // and height replaced from dimension resources.
        pingmuDialog = DialogUIUtils.newDialog(activity, dialoglayout).show();
        WindowManager.LayoutParams lp = pingmuDialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.dialog_height);
        pingmuDialog.getWindow().setAttributes(lp);

    }

    @OnClick(R.id.ivQuanping)
    public void onClickQuanping() {
        if (fullScreen == 1) {
            fullScreen = 0;
            ivQuanping.setImageResource(R.drawable.switch_off_icon);
        } else {
            fullScreen = 1;
            ivQuanping.setImageResource(R.drawable.switch_no_icon);
        }
        new ReaderPrefs().setFullMode(SettingActivity.this,fullScreen);
    }

    @OnClick(R.id.ivShoushi)
    public void onClickShoushi() {
        if (gestureEnabled) {
            gestureEnabled = false;
            ivShoushi.setImageResource(R.drawable.switch_off_icon);
        } else {
            gestureEnabled = true;
            ivShoushi.setImageResource(R.drawable.switch_no_icon);
        }
        new ReaderPrefs().setTwoChange(this,gestureEnabled);
    }

    @OnClick(R.id.ivYinliang)
    public void onClickYinliang() {
        if (volumeKeysEnabled) {
            volumeKeysEnabled = false;
            ivYinliang.setImageResource(R.drawable.switch_off_icon);
        } else {
            volumeKeysEnabled = true;
            ivYinliang.setImageResource(R.drawable.switch_no_icon);
        }
        new ReaderPrefs().setYlfy(SettingActivity.this,volumeKeysEnabled);
    }

    /**
     * Indexed by readMode - 1 and kept in the same order as modeRadioIds. For example, readMode 3
     * is index 2, which pairs the third label with rbzuoyou.
     */
    public static final String[] modeNames = {"滑动", "仿真", "左右", "上下"};
    public static final int[] modeRadioIds = {R.id.rbhuadong, R.id.rbfangzhen, R.id.rbzuoyou, R.id.rbshangxia};

    public static final String[] timeOptions = {"5分钟", "10分钟", "15分钟"};

    @OnClick(R.id.llyuandu)
    public void onClickYuedu() {
        View dialoglayout = inflater.inflate(R.layout.dialog_yuedu, null);
        final RadioGroup group = (RadioGroup) dialoglayout.findViewById(R.id.rgyuedu);
        TextView tvClose = (TextView) dialoglayout.findViewById(R.id.tvClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yueduDialog.dismiss();
            }
        });
        // For example, readMode 3 checks modeRadioIds[2], which is rbzuoyou. The check comes
        // before the listener is attached, so opening the dialog saves nothing.
        group.check(modeRadioIds[readMode - 1]);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the left-right choice also sets flipMode to 1. The other choices leave
                // flipMode as it was, yet both values are saved below on every change.
                switch (checkedId) {
                    case R.id.rbhuadong:
                        readMode = 1;
                        break;
                    case R.id.rbfangzhen:
                        readMode = 2;
                        break;
                    case R.id.rbzuoyou:
                        readMode = 3;
                        flipMode = 1;
                        break;
                    case R.id.rbshangxia:
                        readMode = 4;
                        break;
                }
                tvYuedu.setText(modeNames[readMode - 1]);
                new ReaderPrefs().setReadMode(SettingActivity.this,readMode);
                new ReaderPrefs().setFanMode(SettingActivity.this,flipMode);
            }
        });
        yueduDialog = DialogUIUtils.newDialog(activity, dialoglayout).show();
        WindowManager.LayoutParams lp = yueduDialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.dialog_height);
        yueduDialog.getWindow().setAttributes(lp);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews() {
        // Must run before either dialog handler uses inflater.
        inflater = LayoutInflater.from(activity);
        // Fields are loaded first, because showSettings only reads them.
        loadSettings();
        showSettings();
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here so the result intent is always set before finishing, instead of
        // the default back handling running.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveAndFinish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same exit path as the back key.
     */
    public void onclicBack(View view) {
        saveAndFinish();
    }

    // Hands the current settings back to the caller and closes this screen.
    void saveAndFinish() {
        Intent homeIntent = new Intent();
        homeIntent.putExtra("mode", readMode);
        homeIntent.putExtra("fullmode", fullScreen);
        homeIntent.putExtra("pmcsum", screenOffTime);
        homeIntent.putExtra("ylfy", volumeKeysEnabled);
        homeIntent.putExtra("bfbchange", percentEnabled);
        homeIntent.putExtra("fanyemode", flipMode);
        homeIntent.putExtra("twochange", gestureEnabled);
        // The caller can identify this result by code 333 and read the extras under these keys.
        // screenOffTime is stored as a long and the switches as booleans.
        setResult(333, homeIntent);
        finish();
    }

    /**
     * Uses a new ReaderPrefs instance for each read. Every field is overwritten, so calling this
     * again after clearAll picks up whatever ReaderPrefs then returns.
     */
    private void loadSettings() {
        percentEnabled = new ReaderPrefs().isBfbInfo(this);
        volumeKeysEnabled = new ReaderPrefs().isYlfy(this);
        readMode = new ReaderPrefs().getReadMode(this);
        flipMode = new ReaderPrefs().getFanMode(this);
        fullScreen = new ReaderPrefs().getFullMode(this);
        gestureEnabled = new ReaderPrefs().isTwoChange(this);
        screenOffTime = new ReaderPrefs().getPmCloseTime(this);
    }

    /**
     * Reads only the fields, never the prefs, so it must follow loadSettings. fullScreen counts as
     * on only when it equals 1.
     */
    private void showSettings() {

        if (!gestureEnabled) {
            ivShoushi.setImageResource(R.drawable.switch_off_icon);
        } else {
            ivShoushi.setImageResource(R.drawable.switch_no_icon);
        }
        if (!percentEnabled) {
            ivBaifen.setImageResource(R.drawable.switch_off_icon);
        } else {
            ivBaifen.setImageResource(R.drawable.switch_no_icon);
        }
        if (!volumeKeysEnabled) {
            ivYinliang.setImageResource(R.drawable.switch_off_icon);
        } else {
            ivYinliang.setImageResource(R.drawable.switch_no_icon);
        }
        if (fullScreen == 1) {
            ivQuanping.setImageResource(R.drawable.switch_no_icon);
        } else {
            ivQuanping.setImageResource(R.drawable.switch_off_icon);
        }
        tvYuedu.setText(modeNames[readMode-1]);
        if (screenOffTime==ReaderPrefs.screenOff5MinMillis) {
            tvPingmu.setText("5分钟");
        } else if (screenOffTime==ReaderPrefs.screenOff10MinMillis) {
            tvPingmu.setText("10分钟");
        } else {
            tvPingmu.setText("15分钟");
        }
    }
}
