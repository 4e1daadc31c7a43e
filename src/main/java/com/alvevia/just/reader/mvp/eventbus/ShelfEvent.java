/*
 * Holds no data, so its type is all a receiver can use.
 */
package com.alvevia.just.reader.mvp.eventbus;

public class ShelfEvent {
}
