/*
 * Holds one public flag, which can be read or set directly or through the accessors.
 */
package com.alvevia.just.reader.mvp.eventbus;

public class LoadAdEvent {
    public boolean isBanner;

    public boolean isBanner() {
        return isBanner;
    }

    public void setBanner(boolean banner) {
        isBanner = banner;
    }
}
