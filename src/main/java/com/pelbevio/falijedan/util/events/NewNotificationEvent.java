/*
 * Carries the event id, invitation id and type of a push notification, fixed at construction.
 */
package com.pelbevio.falijedan.util.events;

public class NewNotificationEvent {

    private int eventId;
    private int invitationId;
    private String type;

    public NewNotificationEvent(int eventId, int invitationId, String type) {
        this.eventId = eventId;
        this.invitationId = invitationId;
        this.type = type;
    }

    public int getEventId() {
        return eventId;
    }

    public int getInvitationId() {
        return invitationId;
    }

    public String getType() {
        return type;
    }
}
