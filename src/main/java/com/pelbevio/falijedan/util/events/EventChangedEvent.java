/*
 * Carries no data; receiving it is the whole signal that an event changed.
 */
package com.pelbevio.falijedan.util.events;

public class EventChangedEvent {
    public EventChangedEvent() {
    }
}
