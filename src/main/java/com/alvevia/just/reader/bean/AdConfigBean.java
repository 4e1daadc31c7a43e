/*
 * Holds the hotspot page address, which AdManager.getHotPointUrl reads and BookCache also saves
 * and loads.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;

/**
 * 广告配置实体：reader/popUpStrategy 的返回
 */
public class AdConfigBean implements Serializable {

    private String hotPointUrl;

    public String getHotPointUrl() {
        return hotPointUrl;
    }
}
