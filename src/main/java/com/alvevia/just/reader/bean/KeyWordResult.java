/*
 * Keyword suggestions for a search input, as a plain list of strings that is null when the key is
 * missing.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索相关实体：（自动补全关键词）
 */
public class KeyWordResult implements Serializable {

    private List<String> keywords;

    public List<String> getKeywords() {
        return keywords;
    }
}
