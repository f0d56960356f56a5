/*
 * Carries the list of invitation users passed at construction. The getter returns that same list
 * object, so changes made through it are seen by every holder of the event.
 */
package com.pelbevio.falijedan.util.events;

import com.pelbevio.falijedan.model.InvitationUser;

import java.util.ArrayList;

public class ParticipantsEvent {
    private ArrayList<InvitationUser> invitationUsers;

    public ParticipantsEvent(ArrayList<InvitationUser> invitationUsers) {
        this.invitationUsers = invitationUsers;
    }

    public ArrayList<InvitationUser> getInvitationUsers() {
        return invitationUsers;
    }
}
