/*
 * Carries the event id, invitation id and type of an arrived notification, fixed at construction.
 */
package com.pelbevio.falijedan.util.events;

public class NotificationArrivedEvent {

    private int eventId;
    private int invitationId;
    private String type;

    public NotificationArrivedEvent(int eventId, int invitationId, String type) {
        this.eventId = eventId;
        this.invitationId = invitationId;
        this.type = type;
    }

    public int getInvitationId() {
        return invitationId;
    }

    public String getType() {
        return type;
    }
}
