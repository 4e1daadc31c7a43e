package com.alvevia.just.reader.bean;

/**
 * 按标签查询的书籍实体: the same reply as the recommended books (books[...]).
 */
public class TagsBooks extends BookRecommendInfo {
}
