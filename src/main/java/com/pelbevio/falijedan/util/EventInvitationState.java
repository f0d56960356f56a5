/*
 * Keeps one process-wide holder, created on first use, for a current event and invitation, a list
 * of events, lists of all, accepted and declined invitations, and flags saying whether events and
 * invitations have been loaded. getInstance creates the holder on first use and clearInstance
 * drops it, so the next getInstance starts over with empty lists and false flags. Setters store
 * the given list objects themselves, so changes the caller makes to them later show through the
 * getters.
 */
package com.pelbevio.falijedan.util;

import com.pelbevio.falijedan.model.EventPublic;
import com.pelbevio.falijedan.model.Invitation;

import java.util.ArrayList;
import java.util.List;

/**
 * The events and invitations state holder class.
 */
public class EventInvitationState {

    /**
     * These fields are package-private, so classes in this package can read and write them without
     * going through the accessors.
     */
    EventPublic event;
    Invitation invitation;
    List<EventPublic> events = new ArrayList<>();
    List<Invitation> invitations = new ArrayList<>();
    List<Invitation> invitationsAccepted = new ArrayList<>();
    List<Invitation> invitationsDeclined = new ArrayList<>();
    boolean pastEventsLastPage;
    boolean eventsLoaded;
    boolean invitationsLoaded;

    private static EventInvitationState instance;

    public static EventInvitationState getInstance() {
        if(instance == null) {
            instance = new EventInvitationState();
        }
        return instance;
    }

    private EventInvitationState() {
        // initializable only by way of getInstance()
    }

    /**
     * Only the static reference is dropped; code still holding the old instance keeps seeing its
     * data.
     */
    public static void clearInstance() {
        instance = null;
    }

    public void setEvent(EventPublic event) {
        this.event = event;
    }

    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    public void setEvents(List<EventPublic> events) {
        this.events = events;
    }

    public void setEventsLoaded(boolean eventsLoaded) {
        this.eventsLoaded = eventsLoaded;
    }

    public void setInvitations(List<Invitation> invitations) {
        this.invitations = invitations;
    }

    public void setInvitationsLoaded(boolean invitationsLoaded) {
        this.invitationsLoaded = invitationsLoaded;
    }

    public List<EventPublic> getEvents() {
        return events;
    }

    public void setAcceptedInvitations(List<Invitation> invitationsAccepted) {
        this.invitationsAccepted = invitationsAccepted;
    }

    public void setPastEventsLastPage(boolean pastEventsLastPage) {
        this.pastEventsLastPage = pastEventsLastPage;
    }

    public List<Invitation> getInvitations() {
        return invitations;
    }

    public void setDeclinedInvitations(List<Invitation> invitationsDeclined) {
        this.invitationsDeclined = invitationsDeclined;
    }

    public List<Invitation> getAcceptedInvitations() {
        return invitationsAccepted;
    }

    public Invitation getInvitation() {
        return invitation;
    }

    public EventPublic getEvent() {
        return event;
    }

    public List<Invitation> getDeclinedInvitations() {
        return invitationsDeclined;
    }

    public boolean isEventsLoaded() {
        return eventsLoaded;
    }

    public boolean isInvitationsLoaded() {
        return invitationsLoaded;
    }

    public boolean isPastEventsLastPage() {
        return pastEventsLastPage;
    }
}
