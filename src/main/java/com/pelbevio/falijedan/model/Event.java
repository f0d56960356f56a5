/*
 * Models a sport event with its place, time, price, status values, coordinates, owning user and
 * several invitation lists. Gson maps it from JSON through the SerializedName keys, and Parceler
 * copies it between components via Event$$Parcelable. Three constructors fill different subsets of
 * fields, and any field a constructor skips keeps its Java default of 0 or null. Every field is
 * reached through a plain getter and setter, which Event$$Parcelable also calls in a fixed order
 * when writing and reading.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

/**
 * Sport event with its location, participants and invitations
 */
@Parcel
public class Event {
    /**
     * Free text carried with the event; only the last constructor sets it, and the others leave it
     * null.
     */
    @SerializedName("message")
    String message;

    /**
     * Needed by Event$$Parcelable, which creates an empty Event and fills it through setters.
     */
    public Event() {}

    /**
     * Sets only id, sport, address and dateTime; every list, the coordinates, user and message
     * stay null, and the other ints stay 0.
     */
    public Event(int id, String sport, String address, String dateTime) {
        this.id = id;
        this.sport = sport;
        this.address = address;
        this.dateTime = dateTime;
    }

    /**
     * Fills every field except userId and message, which stay 0 and null. The lists and user are
     * stored by reference, so later changes to those lists show through this Event.
     */
    public Event(int id, String address, String pitch, int numberOfParticipants,
                 int price, String sport, String description, int status, int privacyStatus,
                 String dateTime, String deletedAt, Double latitude, Double longitude, String photoUrl,
                 ArrayList<InvitationUser> invitationsDeclined, ArrayList<InvitationUser> invitationsPending, ArrayList<InvitationUser> invitationsAccepted,
                 ArrayList<InvitationUser> preInvitationsRejected, ArrayList<InvitationUser> preInvitationsPending, ArrayList<InvitationUser> preInvitationsAccepted,
                 User user, ArrayList<InvitationDetails> eventInvitations) {
        this.id = id;
        this.address = address;
        this.pitch = pitch;
        this.numberOfParticipants = numberOfParticipants;
        this.price = price;
        this.sport = sport;
        this.description = description;
        this.status = status;
        this.privacyStatus = privacyStatus;
        this.dateTime = dateTime;
        this.deletedAt = deletedAt;
        this.latitude = latitude;
        this.longitude = longitude;
        this.photoUrl = photoUrl;
        this.invitationsDeclined = invitationsDeclined;
        this.invitationsPending = invitationsPending;
        this.invitationsAccepted = invitationsAccepted;
        this.preInvitationsRejected = preInvitationsRejected;
        this.preInvitationsPending = preInvitationsPending;
        this.preInvitationsAccepted = preInvitationsAccepted;
        this.user = user;
        this.eventInvitations = eventInvitations;
    }


    /**
     * Takes userId rather than a User object and leaves id, status, deletedAt, photoUrl, user and
     * all seven lists unset, so an Event built here has id 0.
     */
    public Event(int userId, String sport, String address, String description, String pitch, int numberOfParticipants, String dateTime, int privacyStatus, Double latitude, Double longitude, int price, String message) {
        this.userId = userId;
        this.sport = sport;
        this.address = address;
        this.description = description;
        this.pitch = pitch;
        this.numberOfParticipants = numberOfParticipants;
        this.dateTime = dateTime;
        this.privacyStatus = privacyStatus;
        this.latitude = latitude;
        this.longitude = longitude;
        this.price = price;
        this.message = message;
    }

    @SerializedName(value = "id")
    int id;

    @SerializedName(value = "address")
    String address;

    @SerializedName(value = "pitch")
    String pitch;

    @SerializedName(value = "number_of_participants")
    int numberOfParticipants;

    @SerializedName(value = "price")
    int price;

    @SerializedName(value = "sport")
    String sport;

    @SerializedName(value = "description")
    String description;

    @SerializedName(value = "status")
    int status;

    @SerializedName(value = "privacy_status")
    int privacyStatus;

    /**
     * Unlike the snake_case keys of the other fields, this JSON key is the camel-case dateTime;
     * the value is kept as an unparsed String.
     */
    @SerializedName(value = "dateTime")
    String dateTime;

    /**
     * A String rather than a parsed time; it stays null when the JSON has no deleted_at value.
     */
    @SerializedName(value = "deleted_at")
    String deletedAt;

    /**
     * A boxed Double, so a missing coordinate stays null instead of 0.0; Event$$Parcelable writes
     * a flag before it to keep null apart from a value.
     */
    @SerializedName(value = "latitude")
    Double latitude;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @SerializedName(value = "longitude")
    Double longitude;

    @SerializedName(value = "photo_url")
    String photoUrl;

    /**
     * The six InvitationUser lists are kept apart by JSON key; each may be null when its key is
     * absent, and Event$$Parcelable keeps null distinct from an empty list.
     */
    @SerializedName(value = "invitations_declined")
    ArrayList<InvitationUser> invitationsDeclined;

    @SerializedName(value = "invitations_pending")
    ArrayList<InvitationUser> invitationsPending;

    @SerializedName(value = "invitations_accepted")
    ArrayList<InvitationUser> invitationsAccepted;

    @SerializedName(value = "pre_invitations_rejected")
    ArrayList<InvitationUser> preInvitationsRejected;

    @SerializedName(value = "pre_invitations_pending")
    ArrayList<InvitationUser> preInvitationsPending;

    @SerializedName(value = "pre_invitations_accepted")
    ArrayList<InvitationUser> preInvitationsAccepted;

    /**
     * The owning user as a nested object; userId is a separate field, and neither is derived from
     * the other here.
     */
    @SerializedName(value = "user")
    User user;

    /**
     * Has no SerializedName, so with Gson's default naming it matches a JSON key named userId;
     * Event$$Parcelable still parcels it as an int.
     */
    int userId;

    /**
     * Full InvitationDetails records, unlike the six InvitationUser lists above.
     */
    @SerializedName(value = "event_invitations")
    ArrayList<InvitationDetails> eventInvitations;

    public String getAddress() {
        return address;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that modify it change this Event.
     */
    public ArrayList<InvitationDetails> getEventInvitations() {
        return eventInvitations;
    }

    public int getId() {
        return id;
    }

    public ArrayList<InvitationUser> getInvitationsAccepted() {
        return invitationsAccepted;
    }

    public ArrayList<InvitationUser> getInvitationsDeclined() {
        return invitationsDeclined;
    }

    public ArrayList<InvitationUser> getInvitationsPending() {
        return invitationsPending;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getNumberOfParticipants() {
        return numberOfParticipants;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPitch() {
        return pitch;
    }

    public ArrayList<InvitationUser> getPreInvitationsAccepted() {
        return preInvitationsAccepted;
    }

    public ArrayList<InvitationUser> getPreInvitationsPending() {
        return preInvitationsPending;
    }

    public ArrayList<InvitationUser> getPreInvitationsRejected() {
        return preInvitationsRejected;
    }

    public int getPrice() {
        return price;
    }

    public int getPrivacyStatus() {
        return privacyStatus;
    }

    public String getSport() {
        return sport;
    }

    public int getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public int getUserId() {
        return userId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventInvitations(ArrayList<InvitationDetails> eventInvitations) {
        this.eventInvitations = eventInvitations;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvitationsAccepted(ArrayList<InvitationUser> invitationsAccepted) {
        this.invitationsAccepted = invitationsAccepted;
    }

    public void setInvitationsDeclined(ArrayList<InvitationUser> invitationsDeclined) {
        this.invitationsDeclined = invitationsDeclined;
    }

    public void setInvitationsPending(ArrayList<InvitationUser> invitationsPending) {
        this.invitationsPending = invitationsPending;
    }

    /**
     * Passing null clears the coordinate; parcelling then writes only the -1 flag for it.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setNumberOfParticipants(int numberOfParticipants) {
        this.numberOfParticipants = numberOfParticipants;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public void setPreInvitationsAccepted(ArrayList<InvitationUser> preInvitationsAccepted) {
        this.preInvitationsAccepted = preInvitationsAccepted;
    }

    public void setPreInvitationsPending(ArrayList<InvitationUser> preInvitationsPending) {
        this.preInvitationsPending = preInvitationsPending;
    }

    public void setPreInvitationsRejected(ArrayList<InvitationUser> preInvitationsRejected) {
        this.preInvitationsRejected = preInvitationsRejected;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPrivacyStatus(int privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
