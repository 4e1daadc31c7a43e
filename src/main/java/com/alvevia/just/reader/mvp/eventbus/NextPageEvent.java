/*
 * Holds no data, so a receiver can only react to its arrival.
 */
package com.alvevia.just.reader.mvp.eventbus;

public class NextPageEvent {
}
