/*
 * Reply of the ad status check: one integrals object with the interstitial switch, the free and
 * interval counts, and a list of interstitial ads. With getters only and no constructor, values
 * can arrive only by reflection, as the app's Gson does, so each field name must match its key in
 * the reply. A key missing from the reply leaves an object or list null and a number or boolean at
 * 0 or false.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告状态实体：integral/check 的返回
 */
public class AdStaB implements Serializable {

    private IntegralsBean integrals;

    public IntegralsBean getIntegrals() {
        return integrals;
    }

    public static class IntegralsBean implements Serializable {
        /** 广告开关 */
        private boolean switchs;
        private List<AdlistBean> adList;
        /** 广告策略 */
        private int free;
        /** 广告间隔 */
        private int intervals;

        public boolean isSwitchs() {
            return switchs;
        }

        /**
         * The getter keeps a lower-case a, so callers write getadList.
         */
        public List<AdlistBean> getadList() {
            return adList;
        }

        public int getFree() {
            return free;
        }

        public int getIntervals() {
            return intervals;
        }

        /**
         * One interstitial ad: image address, a type that AdManager.isAdType matches against h5,
         * jh, dl, up and sdk_sh, a target url, a tip text, and the click and stay values.
         */
        public static class AdlistBean implements Serializable {
            private String imgUrl;
            private String adType;
            private String url;
            private String tips;
            private int click;
            private int stay;

            /**
             * Lower-case i in the getter name, as with getadList.
             */
            public String getimgUrl() {
                return imgUrl;
            }

            public String getAdType() {
                return adType;
            }

            public String getUrl() {
                return url;
            }

            public String getTips() {
                return tips;
            }

            public int getClick() {
                return click;
            }

            public int getStay() {
                return stay;
            }
        }
    }
}
