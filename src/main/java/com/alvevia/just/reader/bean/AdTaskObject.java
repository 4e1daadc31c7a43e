/*
 * Reply of the ad task check, nested as result.adTask: a percentage rate and a list of in-page
 * ads. AdManager keeps the AdTaskBean as adTask and reaches its ads by index through getAdList. A
 * null task, a null list or an out-of-range index counts as no ad there.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告任务实体：reader/checkADTask 的返回
 */
public class AdTaskObject implements Serializable {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        private AdTaskBean adTask;

        public AdTaskBean getAdTask() {
            return adTask;
        }

        public static class AdTaskBean implements Serializable {
            /** 弹出概率（百分比） */
            private int constraintRate;
            private List<AdListBean> adList;

            public int getConstraintRate() {
                return constraintRate;
            }

            public List<AdListBean> getAdList() {
                return adList;
            }

            /**
             * One in-page ad: AdManager.showOwnAd and clickOwnAd report its url, and clickOwnAd
             * opens link in AdWebActivity only when link is not empty.
             */
            public static class AdListBean implements Serializable {
                /** 广告图片地址 */
                private String url;
                /** 点击后打开的页面 */
                private String link;

                public String getUrl() {
                    return url;
                }

                public String getLink() {
                    return link;
                }
            }
        }
    }
}
