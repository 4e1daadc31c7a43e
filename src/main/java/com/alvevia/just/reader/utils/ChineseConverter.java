package com.alvevia.just.reader.utils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

/**
 * Turns simplified Chinese text into traditional characters for the reader's 繁体 switch. The
 * dictionaries come from opencc4j and are loaded once, by the first getInstance.
 */
public class ChineseConverter {
    private static ChineseConverter instance;

    private ChineseConverter() {
    }

    /**
     * Fails with IOException when the dictionaries can't be loaded.
     */
    public static synchronized ChineseConverter getInstance() throws IOException {
        if (instance == null) {
            try {
                ZhConverterUtil.toTraditional("书");
            } catch (RuntimeException e) {
                throw new IOException("opencc4j dictionaries not available", e);
            }
            instance = new ChineseConverter();
        }
        return instance;
    }

    public String convert(String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}
