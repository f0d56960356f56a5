/*
 * Holds one pre-invitation record as parsed by Gson from JSON, carried between Android components
 * by PreInvitationRequest$$Parcelable. The fields are package-private, so that Parcelable, in the
 * same package, reads and writes them directly, while other code uses the getters and setters. The
 * three boolean flags carry no @SerializedName, so JSON maps to them under whatever Gson field
 * naming policy is in use.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class PreInvitationRequest {

    @SerializedName(value = "id")
    int id;

    @SerializedName(value = "event_id")
    int eventId;

    @SerializedName(value = "status")
    int status;

    @SerializedName(value = "deleted_at")
    String deletedAt;

    @SerializedName(value = "user")
    UserDetails user;

    /**
     * May be null when absent from the JSON; the Parcelable keeps null apart from an empty list.
     */
    @SerializedName(value = "mutual_contacts")
    ArrayList<User> mutualContacts;

    boolean accepted;
    boolean rejected;
    boolean mutualContactsVisible;

    /**
     * Used by the Parcelable reader, which builds an empty instance and fills its fields
     * afterwards.
     */
    public PreInvitationRequest() {
    }

    /**
     * Stores every argument as given; the list is kept by reference, not copied.
     */
    public PreInvitationRequest(int id, int eventId, int status, String deletedAt, UserDetails user,
                                ArrayList<User> mutualContacts, boolean accepted, boolean rejected,
                                boolean mutualContactsVisible) {
        this.id = id;
        this.eventId = eventId;
        this.status = status;
        this.deletedAt = deletedAt;
        this.user = user;
        this.mutualContacts = mutualContacts;

        this.accepted = accepted;
        this.rejected = rejected;
        this.mutualContactsVisible = mutualContactsVisible;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public int getEventId() {
        return eventId;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this object.
     */
    public ArrayList<User> getMutualContacts() {
        return mutualContacts;
    }

    public int getStatus() {
        return status;
    }

    /**
     * This getter and setUserDetails work on the field that JSON names "user".
     */
    public UserDetails getUserDetails() {
        return user;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMutualContacts(ArrayList<User> mutualContacts) {
        this.mutualContacts = mutualContacts;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserDetails(UserDetails user) {
        this.user = user;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isRejected() {
        return rejected;
    }

    public boolean isMutualContactsVisible() {
        return mutualContactsVisible;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public void setMutualContactsVisible(boolean mutualContactsVisible) {
        this.mutualContactsVisible = mutualContactsVisible;
    }
}
