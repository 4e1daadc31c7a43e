/*
 * Holds no data, so a receiver can act only on its type.
 */
package com.alvevia.just.reader.mvp.eventbus;

public class ChapterEvent {
}
