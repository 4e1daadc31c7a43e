/*
 * Loads ranking lists through a single source and reshapes them before handing them to the view.
 * onSuccess moves each recommendation list to the front as a single type 1 entry. It groups the
 * rest mostly as single type 1 entries, with every third one paired with its successor as a type 2
 * entry.
 */
package com.alvevia.just.reader.mvp.presenter.impl;

import com.alvevia.just.reader.bean.RGenderRanks;
import com.alvevia.just.reader.bean.RGenderRanksWrrapper;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.ShelfSource;
import com.alvevia.just.reader.mvp.model.impl.GenderRankModelImpl;
import com.alvevia.just.reader.mvp.presenter.GenderRankPresenter;
import com.alvevia.just.reader.mvp.presenter.base.BasePresenter;
import com.alvevia.just.reader.mvp.view.GenderRankView;
import com.alvevia.just.reader.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class GenderRankPresenterImpl extends BasePresenter<GenderRankView, List<RGenderRanks>> implements Callback2<List<RGenderRanks>>
        , GenderRankPresenter {

    ShelfSource model;

    public GenderRankPresenterImpl() {
        model = new GenderRankModelImpl();
    }

    public void loadGenderRanks() {
        showLoading();
        addDisposable(model.loadShelf(this));
    }


    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        view.showMsg(errorMsg);
    }

    @Override
    public void onSuccess(List<RGenderRanks> datas) {
        super.onSuccess(datas);
        List<RGenderRanksWrrapper> datas_wr = new ArrayList<>();
        Logger.logWarning("bigreader------", "rank datasize " + datas.size());
        // Recommendation lists go to the front; every third other entry is paired with the next one.
        int j = 1;
        // j is one more than the number of non-recommendation entries emitted so far. For example,
        // A, B, C, D, E with no recommendation titles gives A, B, (C, D), E, because j reaches 3
        // at C. A last entry that lands on j = 3 has no successor and stays single.
        for (int i = 0; i < datas.size(); i++) {
            if ("女·推荐榜".equals(datas.get(i).getTitle())) {
                RGenderRanksWrrapper rgenderr = new RGenderRanksWrrapper(datas.get(i), null);
                rgenderr.setType(1);
                // Inserting at index 0 puts a later recommendation list ahead of an earlier one.
                datas_wr.add(0, rgenderr);
            } else if ("男·推荐榜".equals(datas.get(i).getTitle())) {
                RGenderRanksWrrapper rgenderr = new RGenderRanksWrrapper(datas.get(i), null);
                rgenderr.setType(1);
                datas_wr.add(0, rgenderr);
            } else if (j % 3 == 0 && i + 1 < datas.size()) {
                RGenderRanksWrrapper rgenderr = new RGenderRanksWrrapper(datas.get(i), datas.get(i + 1));
                rgenderr.setType(2);
                datas_wr.add(rgenderr);
                j++;
                // Skipping i consumes the successor even if its title marks a recommendation list,
                // so that list is paired instead of moved to the front.
                i++;
                continue;
            } else {
                RGenderRanksWrrapper rgenderr = new RGenderRanksWrrapper(datas.get(i), null);
                rgenderr.setType(1);
                datas_wr.add(rgenderr);
                j++;
            }
        }

        if (view != null && datas != null) view.onGenderRanks(datas_wr);
    }

}
