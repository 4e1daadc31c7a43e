/*
 * Callback that hands a screen the list of RGenderRanksWrrapper ranking groups to display.
 */
package com.alvevia.just.reader.mvp.view;

import com.alvevia.just.reader.bean.RGenderRanksWrrapper;
import com.alvevia.just.reader.mvp.view.base.BaseView;

import java.util.List;

public interface GenderRankView extends BaseView{
    void onGenderRanks(List<RGenderRanksWrrapper> list);
}
