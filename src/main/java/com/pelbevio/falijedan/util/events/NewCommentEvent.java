/*
 * Carries one int value, fixed at construction.
 */
package com.pelbevio.falijedan.util.events;

public class NewCommentEvent {
    private int value;

    public NewCommentEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
