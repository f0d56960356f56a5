/*
 * Carries the participants list and whether they belong to an existing event, both set once at
 * construction; only the flag can be read back.
 */
package com.pelbevio.falijedan.util.events;

import com.pelbevio.falijedan.model.User;

import java.util.List;

public class GroupsClearedEvent {
    private List<User> participants;
    private boolean forExistingEvent;

    public GroupsClearedEvent(List<User> participants, boolean forExistingEvent) {
        this.participants = participants;
        this.forExistingEvent = forExistingEvent;
    }

    public boolean isForExistingEvent() {
        return forExistingEvent;
    }
}
