/*
 * Holds one invitation, including its nested Event, as Gson maps it from JSON. It has plain
 * getters and setters, and its equality and hash depend only on id.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Plain model that Parceler copies field by field into a parcel, with each field's JSON key set by
 * SerializedName; fields stay package-private so the generated Invitation$$Parcelable can reach them
 * directly.
 */
@Parcel
public class Invitation {
    @SerializedName("id")
    int id;

    @SerializedName("user_id")
    String userId;

    @SerializedName("status")
    String status;

    /**
     * Kept as an int and parceled with writeInt. MuteNotification maps the same JSON key to a
     * boolean instead.
     */
    @SerializedName("mute_notifications")
    int muteNotifications;

    @SerializedName("deleted_at")
    String deletedAt;

    /**
     * Parceled through Event$$Parcelable with the shared identity collection. It stays null after
     * the no-argument constructor.
     */
    @SerializedName("event")
    Event event;

    /**
     * Parceler's generated read calls this, leaves the instance empty, and then assigns every
     * field directly.
     */
    public Invitation() {
    }

    /**
     * Leaves userId and deletedAt null and muteNotifications at 0.
     */
    public Invitation(int id, String status, Event event) {
        this.id = id;
        this.status = status;
        this.event = event;
    }

    public Invitation(int id, String userId, String status, int muteNotifications, String deletedAt, Event event) {
        this.id = id;
        this.userId = userId;
        this.status = status;
        this.muteNotifications = muteNotifications;
        this.deletedAt = deletedAt;
        this.event = event;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getMuteNotifications() {
        return muteNotifications;
    }

    public void setMuteNotifications(int muteNotifications) {
        this.muteNotifications = muteNotifications;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Two invitations with the same id are equal even when status, event or any other field
     * differs. A lookup in a list or set therefore matches on id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Invitation invitation = (Invitation) o;

        return getId() == invitation.getId();
    }

    @Override
    public int hashCode() {
        // Matches equals by returning the id itself as the hash, so id 42 hashes to 42.
        return getId();
    }

}
