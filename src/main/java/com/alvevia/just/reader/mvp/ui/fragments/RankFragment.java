/*
 * Shows ranking lists from GenderRankPresenterImpl in a RecyclerView. initView creates the
 * presenter, attaches this fragment as its view and asks it to load. The presenter answers through
 * onGenderRanks or showMsg, and through showProgress and hideProgress around the load. The list
 * adapters are built lazily on the first onGenderRanks or showMsg call. A RankAdapter is wrapped
 * in a HeaderAdapter whose header is a network-error view with a retry button.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.RGenderRanksWrrapper;
import com.alvevia.just.reader.mvp.view.GenderRankView;
import com.alvevia.just.reader.mvp.presenter.impl.GenderRankPresenterImpl;
import com.alvevia.just.reader.mvp.ui.adapters.RankAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.HeaderAdapter;
import com.alvevia.just.reader.mvp.ui.fragments.base.BaseFragment;
import com.alvevia.just.reader.mvp.ui.recyclerview.InconsistencyLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseFragment implements GenderRankView {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.pb_bg)
    ProgressBar pbBg;
    @BindView(R.id.dialogui_tv_msg)
    TextView dialoguiTvMsg;
    @BindView(R.id.dialogui_ll_bg)
    LinearLayout dialoguiLlBg;
    /**
     * Stays null until the first onGenderRanks or showMsg call; initAdapter sets it and
     * wrapperAdapter together.
     */
    RankAdapter rankAdapter;
    HeaderAdapter wrapperAdapter;

    /**
     * The cast needs presenter to be the GenderRankPresenterImpl set in initPresenter, so this
     * must not run before initPresenter.
     */
    private void loadData() {
        ((GenderRankPresenterImpl) presenter).loadGenderRanks();
    }

    private void initPresenter() {
        presenter = new GenderRankPresenterImpl();
        // Attaches the view before any load starts, so the presenter has a view to call back.
        presenter.attachView(this);
    }


    private void initAdapter() {
        rankAdapter = new RankAdapter(activity, new ArrayList<>());
        wrapperAdapter = new HeaderAdapter(rankAdapter);

        // The RecyclerView gets its layout manager only here, on the first callback, not in
        // initView.
        recyclerView.setLayoutManager(new InconsistencyLayoutManager(activity));

        //网络错误的时候会使用
        View view = LayoutInflater.from(activity).inflate(R.layout.network_error, recyclerView, false);
        // Retry reloads through the presenter.
        view.findViewById(R.id.tvRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        wrapperAdapter.addHeaderView(view);

        recyclerView.setAdapter(wrapperAdapter);
    }

    @Override
    public int provideLayoutId() {
        return R.layout.fragment_rank;
    }



    @Override
    public void initView(View view) {
        // Order matters: loadData casts presenter, which only exists after initPresenter.
        initPresenter();
        loadData();
    }

    @Override
    public void onGenderRanks(List<RGenderRanksWrrapper> beans) {
        // Only the first callback builds the adapters; later calls reuse them and only replace the
        // data.
        if (rankAdapter == null) {
            initAdapter();
        }
        rankAdapter.updateData(beans);
        // Notifies the wrapper, because the RecyclerView observes wrapperAdapter, not rankAdapter.
        wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {

    }



    @Override
    public int getTabIcon() {
        return R.drawable.rank_icon;
    }

    @Override
    public String getPageTag() {
        // Exact tag string returned for this page, as compared by BookCityFragment.
        return "榜单"  ;
    }


    public void showLoading() {
        dialoguiLlBg.setVisibility(View.VISIBLE);
        // Sets the rotating drawable each time loading is shown, after making the overlay visible.
        pbBg.setIndeterminateDrawable(getResources().getDrawable(R.drawable.dialogui_rotate_mum));
    }


    public void hideLoading() {
        dialoguiLlBg.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showMsg(String msg ) {

          // If nothing has arrived yet, builds the adapters so the list with its retry header is
          // set up before the overlay hides.
          if (rankAdapter == null) {
            initAdapter();
        }




        hideLoading();
    }

    @Override
    public void showProgress() {
        showLoading();
    }
}
