/*
 * Carries the id of the invitation whose event got a comment, fixed at construction.
 */
package com.pelbevio.falijedan.util.events;

public class NewCommentEvent {
    private int invitationId;

    public NewCommentEvent(int invitationId) {
        this.invitationId = invitationId;
    }

    public int getInvitationId() {
        return invitationId;
    }
}
