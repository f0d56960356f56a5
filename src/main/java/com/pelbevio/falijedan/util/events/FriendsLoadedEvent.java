/*
 * Carries no data; receiving it is the whole signal that friends were loaded.
 */
package com.pelbevio.falijedan.util.events;

public class FriendsLoadedEvent {

    public FriendsLoadedEvent() {

    }
}
