/*
 * Search screen callbacks, each receiving a full list: result books, past query strings, hot word
 * entries and suggestion strings.
 */
package com.alvevia.just.reader.mvp.view;

import com.alvevia.just.reader.bean.SearchHotWord;
import com.alvevia.just.reader.bean.SearchResult;
import com.alvevia.just.reader.mvp.view.base.BaseView;

import java.util.List;

public interface SearchView extends BaseView{
    void onSearchResults(List<SearchResult.BooksBean> result);
    void onSearchHistory(List<String> hist);
    void onHotWords(List<SearchHotWord.SearchHotWordsBean> hot);
    void onSuggestions(List<String> result);
}
