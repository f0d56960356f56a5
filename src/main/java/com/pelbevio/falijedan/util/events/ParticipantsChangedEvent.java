/*
 * Carries the participants list and whether they belong to an existing event. The list starts
 * as an empty ArrayList rather than null, and setParticipants replaces it with whatever reference the
 * caller passes, null included.
 */
package com.pelbevio.falijedan.util.events;

import com.pelbevio.falijedan.model.User;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsChangedEvent {
    private List<User> participants;
    private boolean forExistingEvent;

    public ParticipantsChangedEvent() {
        participants = new ArrayList<>();
    }

    public List<User> getParticipants() {
        return participants;
    }

    public void setParticipants(List<User> participants) {
        this.participants = participants;
    }

    public void setForExistingEvent(boolean forExistingEvent) {
        this.forExistingEvent = forExistingEvent;
    }

    public boolean isForExistingEvent() {
        return forExistingEvent;
    }
}
