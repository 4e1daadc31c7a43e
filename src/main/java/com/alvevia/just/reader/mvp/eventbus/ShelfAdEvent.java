/*
 * Has no fields or methods, so only its type can be matched.
 */
package com.alvevia.just.reader.mvp.eventbus;

public class ShelfAdEvent {
}
