/*
 * Settings screen that loads each reading preference from ReaderPrefs into a SwitchToolView. When
 * a switch reports a selection, its listener stores the new value in ReaderPrefs and keeps it in a
 * field. Leaving through the back key or onclicBack goes through saveAndFinish, which returns
 * those fields in an intent with result code 333. The reset button instead clears every stored
 * preference and goes to MainActivity.
 */
package com.alvevia.just.reader.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.ui.activities.MainActivity;
import com.alvevia.just.reader.utils.AppUtils;
import com.alvevia.just.reader.utils.ReaderPrefs;
import com.alvevia.just.reader.widget.SwitchToolView;

public class SettingActivity extends Activity {

    TextView tv;

    Button resetButton;

    SwitchToolView percentSwitch;
    SwitchToolView modeSwitch;
    SwitchToolView pmcSwitch;
    SwitchToolView fanyeSwitch;
    SwitchToolView fullSwitch;
    SwitchToolView translateSwitch;
    SwitchToolView twoSwitch;

    /**
     * One of the ReadModeConstants codes 1 to 4, updated by the mode listener.
     */
    int readMode;
    boolean fanyeEnabled;

    boolean twoChanged;
    int fullMode;
    boolean percentChanged;

    /**
     * Holds one of ReaderPrefs' close-time constants once onCreate has loaded it. It is saved
     * through setPmCloseTime and returned under "pmcsum".
     */
    long pmcSum = 0;
    int translateMode;

    public void onclicBack(View view) {
        saveAndFinish();
    }

    public void Bfblinearonclick(View v) {
        percentSwitch.toggleSelection();
    }

    public void Fulllinearonclick(View v) {
        fullSwitch.toggleSelection();
    }

    public void Fanyelinearonclick(View v) {
        fanyeSwitch.toggleSelection();
    }

    /**
     * selectNext moves through the switch's items rather than toggling between two, since this
     * switch and the mode switch carry three or four choices.
     */
    public void Pmclose(View view) {
        pmcSwitch.selectNext();
    }

    public void ChangeReadmode(View view) {
        modeSwitch.selectNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        resetButton = (Button) findViewById(R.id.button1);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReaderPrefs().clearAll(SettingActivity.this);
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                // If MainActivity is already in the task, the activities above it are cleared and
                // it comes to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                AppUtils.showToast(SettingActivity.this, "已恢复默认操作习惯", 1000);
                finish();
            }
        });

        tv = (TextView) findViewById(R.id.headtxt);
        tv.setText("设置");

        modeSwitch = (SwitchToolView) findViewById(R.id.switchview1);
        pmcSwitch = (SwitchToolView) findViewById(R.id.switchview3);

        fullSwitch = (SwitchToolView) findViewById(R.id.switchview2);
        fanyeSwitch = (SwitchToolView) findViewById(R.id.switchview4);
        percentSwitch = (SwitchToolView) findViewById(R.id.switchview5);
        translateSwitch = (SwitchToolView) findViewById(R.id.switchview9);
        twoSwitch = (SwitchToolView) findViewById(R.id.switchview19);

        percentChanged = new ReaderPrefs().isBfbInfo(this);

        fanyeEnabled = new ReaderPrefs().isYlfy(this);

        readMode = new ReaderPrefs().getReadMode(SettingActivity.this);
        translateMode = new ReaderPrefs().getFanMode(this);
        fullMode = new ReaderPrefs().getFullMode(this);

        twoChanged = new ReaderPrefs().isTwoChange(this);
        // For this switch and the two below, item 0 stands for true and item 1 for false, matching
        // the twoSwitch listener's mapping.
        if (!twoChanged) {
            twoSwitch.setCurrentSelect(1);
        }

        if (!percentChanged) {
            percentSwitch.setCurrentSelect(1);
        }

        if (!fanyeEnabled) {
            fanyeSwitch.setCurrentSelect(1);
        }

        // XOR with 1 maps fullMode 1 to item 0 and 0 to item 1, the inverse of the fullSwitch
        // listener.
        fullSwitch.setCurrentSelect(fullMode ^ 1);

        // Modes 1 to 3 map to items 0 to 2 by subtracting one. MODE_FOUR takes the last item,
        // index 3.
        if (readMode == ReadModeConstants.MODE_FOUR) {
            modeSwitch.setCurrentSelect(3);
        } else {

            modeSwitch.setCurrentSelect(readMode - 1);
        }

        // Saves the new mode at once and shows the fanyemode row only for MODE_READ1. Each branch
        // looks the row up, so ll is set before the visibility call.
        modeSwitch.setItemSelectListener(new SwitchToolView.OnItemSelectListener() {

            @Override
            public void onItemSelected(int index) {
                int visibility = View.GONE;
                LinearLayout ll = null;
                if (index == 0) {
                    new ReaderPrefs().setReadMode(SettingActivity.this, ReadModeConstants.MODE_READ2);
                    readMode = ReadModeConstants.MODE_READ2;
                    ll = (LinearLayout) findViewById(R.id.fanyemode);
                } else if (index == 1) {
                    new ReaderPrefs().setReadMode(SettingActivity.this, ReadModeConstants.MODE_OTHER);
                    readMode = ReadModeConstants.MODE_OTHER;
                    ll = (LinearLayout) findViewById(R.id.fanyemode);
                } else if (index == 2) {
                    new ReaderPrefs().setReadMode(SettingActivity.this, ReadModeConstants.MODE_READ1);
                    readMode = ReadModeConstants.MODE_READ1;
                    ll = (LinearLayout) findViewById(R.id.fanyemode);
                    visibility = View.VISIBLE;
                } else {
                    new ReaderPrefs().setReadMode(SettingActivity.this, ReadModeConstants.MODE_FOUR);
                    readMode = ReadModeConstants.MODE_FOUR;
                    ll = (LinearLayout) findViewById(R.id.fanyemode);
                }
                ll.setVisibility(visibility);
            }
        });

        fullSwitch.setItemSelectListener(new SwitchToolView.OnItemSelectListener() {

            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    fullMode = 1;
                } else {
                    fullMode = 0;
                }
                new ReaderPrefs().setFullMode(SettingActivity.this, fullMode);
            }
        });

        twoSwitch.setItemSelectListener(new SwitchToolView.OnItemSelectListener() {

            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    twoChanged = true;
                } else {
                    twoChanged = false;
                }
                new ReaderPrefs().setTwoChange(SettingActivity.this, twoChanged);
            }
        });

        // Any stored value other than the two named times selects item 0, which the listener maps
        // back to pmCloseDefaultMillis.
        pmcSum = new ReaderPrefs().getPmCloseTime(this);
        if (pmcSum == ReaderPrefs.screenOff5MinMillis) {
            pmcSwitch.setCurrentSelect(2);
        } else if (pmcSum == ReaderPrefs.screenOff10MinMillis) {
            pmcSwitch.setCurrentSelect(1);
        } else {
            pmcSwitch.setCurrentSelect(0);
        }
        pmcSwitch.setItemSelectListener(new SwitchToolView.OnItemSelectListener() {

            @Override
            public void onItemSelected(int index) {
                // An index outside 0 to 2 leaves pmcSum unchanged, and that unchanged value is
                // saved again.
                switch (index) {
                    case 0:
                        pmcSum = ReaderPrefs.pmCloseDefaultMillis;
                        break;
                    case 1:
                        pmcSum = ReaderPrefs.screenOff10MinMillis;
                        break;
                    case 2:
                        pmcSum = ReaderPrefs.screenOff5MinMillis;
                        break;
                }

                new ReaderPrefs().setPmCloseTime(SettingActivity.this, pmcSum);
            }
        });

        fanyeSwitch.setItemSelectListener(new SwitchToolView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int item) {
                // Ignores item and flips the flag, then saves it. The same pattern is used for
                // percentSwitch below.
                fanyeEnabled = !fanyeEnabled;
                new ReaderPrefs().setYlfy(SettingActivity.this, fanyeEnabled);
            }
        });

        percentSwitch.setItemSelectListener(new SwitchToolView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int item) {
                percentChanged = !percentChanged;
                new ReaderPrefs().setBfbInfo(SettingActivity.this, percentChanged);
            }
        });

        // Hides the fanyemode row at start unless the mode is MODE_READ1, matching the mode
        // listener.
        if (readMode != ReadModeConstants.MODE_READ1) {
            LinearLayout l = (LinearLayout) findViewById(R.id.fanyemode);
            l.setVisibility(View.GONE);
        }

        if (translateMode == 1) {
            translateSwitch.setCurrentSelect(1);
        }

        translateSwitch.setItemSelectListener(new SwitchToolView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int item) {
                // Stores the selected index itself as the mode. Item 1 becomes mode 1, which the
                // preselection above maps back to item 1.
                translateMode = item;
                new ReaderPrefs().setFanMode(SettingActivity.this, translateMode);
            }
        });
    }

    /**
     * The listeners have already written every value to ReaderPrefs. This intent lets the caller
     * apply the values from extras with result code 333 without reading preferences again.
     */
    void saveAndFinish() {
        Intent data = new Intent();
        data.putExtra("mode", readMode);
        data.putExtra("fullmode", fullMode);
        data.putExtra("pmcsum", pmcSum);
        data.putExtra("ylfy", fanyeEnabled);
        data.putExtra("bfbchange", percentChanged);
        data.putExtra("fanyemode", translateMode);
        data.putExtra("twochange", twoChanged);

        setResult(333, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through saveAndFinish, so the result is set before
        // finishing. Other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveAndFinish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
