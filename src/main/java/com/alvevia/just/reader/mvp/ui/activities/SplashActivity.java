/*
 * Launch screen that starts background loading and then hands over to MainActivity2.
 * startPreloading attaches a ShelfPresenterImpl and asks it to load the ad config, ad params and
 * ad status. It also loads the gender rank list through GenderRankModelImpl. The splashShown flag
 * is set by next, cleared by onPause and checked in onResume, and it decides when the main screen
 * opens. Back and Home key events are consumed, and onBackPressed does nothing.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.adv.StaReportT;
import com.alvevia.just.reader.bean.RGenderRanks;
import com.alvevia.just.reader.mvp.model.impl.GenderRankModelImpl;
import com.alvevia.just.reader.mvp.presenter.impl.ShelfPresenterImpl;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.view.ReaderView;

import java.util.List;

public class SplashActivity extends BaseActivity implements ReaderView {

    private ViewGroup splashContainer;
    private ImageView splashHolder;
    private TextView skipView;

    private GenderRankModelImpl rankModel;

    private void startPreloading() {
        // presenter is inherited. The casts below rely on it being this ShelfPresenterImpl.
        presenter = new ShelfPresenterImpl();
        presenter.attachView(this);
        ((ShelfPresenterImpl) presenter).loadAdConfig();
        ((ShelfPresenterImpl) presenter).loadAdParams();
        ((ShelfPresenterImpl) presenter).loadAdStatus();

        rankModel = new GenderRankModelImpl();
        // Both outcomes are ignored apart from a log line, so navigation never waits on this load.
        rankModel.loadShelf(new Callback2<List<RGenderRanks>>() {
            @Override
            public void onError(String result) {

            }

            @Override
            public void onSuccess(List<RGenderRanks> shelf) {
                Log.e("bigreader------", "get Rank Success");

            }
        });
    }

    /**
     * Works as a two-step latch: next opens the main screen only when it is called while the flag
     * is already set.
     */
    public boolean splashShown = false;

    // The first call only marks the splash as shown; a later one opens the main screen.
    private void next() {
        if (this.splashShown) {
            Intent intent = new Intent(this,MainActivity2.class);
            startActivity(intent);
            // finish removes the splash, so going back from MainActivity2 does not return here.
            finish();
        } else {
            this.splashShown = true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }
    @Override
    public void initViews() {
        // Preloading starts before the view lookups. The trailing next() call at most sets
        // splashShown and leaves navigation to a later call.
        startPreloading();
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        next();
    }

    @Override
    public void initData() {
        StaReportT.getInstance().flushLogs();
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true marks the key as handled, so super never sees Back or Home.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showMsg(String msg) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here means the first resume after a pause only re-arms it and does not
        // navigate.
        this.splashShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the flag was set and no onPause has cleared it since, this call opens MainActivity2.
        // Otherwise the line below only sets the flag, and a later resume navigates.
        if (SplashActivity.this.splashShown) {
            next();
        }
        SplashActivity.this.splashShown = true;
    }
}
