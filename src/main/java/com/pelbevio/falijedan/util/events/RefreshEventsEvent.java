/*
 * Carries no data; receiving it is the whole signal for a refresh.
 */
package com.pelbevio.falijedan.util.events;

public class RefreshEventsEvent {

    public RefreshEventsEvent() {

    }
}
