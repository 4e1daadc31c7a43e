/*
 * Drives a search screen from four sources: hot words, paged search results, keyword suggestions
 * and groups. Each load shows progress, starts its source with this presenter as callback and
 * registers the subscription. All results meet in one onSuccess, which dispatches by runtime class
 * to suggestions, hot words or search results, and sends anything else to onSearchHistory as a raw
 * List.
 */
package com.alvevia.just.reader.mvp.presenter.impl;

import com.alvevia.just.reader.bean.KeyWordResult;
import com.alvevia.just.reader.bean.SearchHotWord;
import com.alvevia.just.reader.bean.SearchResult;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.BookSource;
import com.alvevia.just.reader.mvp.source.KeywordSource;
import com.alvevia.just.reader.mvp.source.SearchPageSource;
import com.alvevia.just.reader.mvp.source.ShelfGroupSource;
import com.alvevia.just.reader.mvp.model.impl.HotWordModelImpl;
import com.alvevia.just.reader.mvp.model.impl.KeywordSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.SearchBooksModelImpl;
import com.alvevia.just.reader.mvp.model.impl.ShelfGroupSourceImpl;
import com.alvevia.just.reader.mvp.presenter.SearchHotPresenter;
import com.alvevia.just.reader.mvp.presenter.base.BasePresenter;
import com.alvevia.just.reader.mvp.view.SearchView;

import java.util.List;

/**
 * Four sources feed one callback, and onSuccess dispatches their results by class.
 */
public class SearchHotPresenterImpl extends BasePresenter<SearchView, Object> implements Callback2<Object>
        , SearchHotPresenter {

    /**
     * All four sources are built in the constructor and live as long as the presenter.
     */
    KeywordSource keywordModel;
    ShelfGroupSource groupModel;
    BookSource hotWordModel;
    SearchPageSource searchPageModel;

    public SearchHotPresenterImpl() {
        keywordModel = new KeywordSourceImpl();
        groupModel = new ShelfGroupSourceImpl();
        hotWordModel = new HotWordModelImpl();
        searchPageModel = new SearchBooksModelImpl();
    }


    public void loadHotWords() {
        showLoading();
        addDisposable(hotWordModel.load(this));
    }


    @Override
    public void onSuccess(Object datas) {
        super.onSuccess(datas);
        if (datas instanceof KeyWordResult) {
            view.onSuggestions(((KeyWordResult) datas).getKeywords());
        } else if (datas instanceof SearchHotWord) {
            view.onHotWords(((SearchHotWord) datas).getSearchHotWords());
        } else if (datas instanceof SearchResult) {
            view.onSearchResults(((SearchResult) datas).getBooks());
        } else {
            // Null and any unmatched class fall through to here, including whatever loadGroups
            // delivers if it is none of the three.
            view.onSearchHistory((List) datas);
        }
    }

    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        if(view != null) view.showMsg(errorMsg);

    }


    public void loadSearchPage(String word, int index, int quantity) {
        showLoading();
        // index and quantity are forwarded unchanged, so paging arithmetic belongs to the caller
        // or the source.
        addDisposable(searchPageModel.searchPage(word, index, quantity, this));
    }

    public void loadGroups() {
        showLoading();
        addDisposable(groupModel.loadGroups(this));
    }

    public void loadKeywords(String word) {
        showLoading();
        // Each call starts a new subscription without cancelling earlier ones, so suggestion
        // results may reach the view out of order.
        addDisposable(keywordModel.fetchKeywords(word, this));
    }
}
