/*
 * Carries an invitation; the no-argument constructor leaves it null, so readers must handle a null
 * getInvitation.
 */
package com.pelbevio.falijedan.util.events;

import com.pelbevio.falijedan.model.Invitation;

public class InvitationUpdatedEvent {

    private Invitation invitation;

    public InvitationUpdatedEvent() {
    }

    public InvitationUpdatedEvent(Invitation invitation) {
        this.invitation = invitation;
    }

    public Invitation getInvitation() {
        return invitation;
    }
}
