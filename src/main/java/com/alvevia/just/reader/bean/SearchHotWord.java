/*
 * Holds a list of hot search words: an ok flag and SearchHotWordsBean items, each pairing a word
 * with three integer counters. The counters are stored exactly as given; this class does no
 * ranking or filtering.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索相关实体：（热词实体）
 */

public class SearchHotWord implements Serializable {

    private boolean ok;
    private List<SearchHotWordsBean> searchHotWords;

    public List<SearchHotWordsBean> getSearchHotWords() {
        return searchHotWords;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setSearchHotWords(List<SearchHotWordsBean> searchHotWords) {
        this.searchHotWords = searchHotWords;
    }

    public static class SearchHotWordsBean {

        /**
         * Null until setWord, so display code has to allow for a missing word.
         */
        private String word;
        private int times;
        /**
         * isNew and soaring are ints, not booleans, so callers compare them against numbers rather
         * than testing them as flags.
         */
        private int isNew;
        private int soaring;

        public int getIsNew() {
            return isNew;
        }

        public int getSoaring() {
            return soaring;
        }

        public int getTimes() {
            return times;
        }

        public String getWord() {
            return word;
        }

        public void setIsNew(int isNew) {
            this.isNew = isNew;
        }

        public void setSoaring(int soaring) {
            this.soaring = soaring;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        public void setWord(String word) {
            this.word = word;
        }
    }
}
