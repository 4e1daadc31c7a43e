/*
 * Has no fields, so the class itself is the whole message.
 */
package com.alvevia.just.reader.mvp.eventbus;

public class MarkEvent {
}
