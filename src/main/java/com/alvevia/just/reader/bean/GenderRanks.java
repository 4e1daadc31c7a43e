/*
 * Ranking lists split into a male and a female channel, each entry an id and a title. The two
 * entry classes have the same fields but are separate types, so a list of one cannot stand in for
 * the other.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 男女频排行榜目录实体
 */
public class GenderRanks implements Serializable {

    private List<MaleBean> male;
    private List<FemaleBean> female;

    public List<MaleBean> getMale() {
        return male;
    }

    public List<FemaleBean> getFemale() {
        return female;
    }

    public static class MaleBean implements Serializable {
        private String _id;
        private String title;

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class FemaleBean implements Serializable {
        private String _id;
        private String title;

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }
    }
}
