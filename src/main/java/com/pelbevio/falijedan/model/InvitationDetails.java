/*
 * Flat invitation record with no nested event. Gson fills its fields by their SerializedName keys,
 * and Parceler copies them through InvitationDetails$$Parcelable.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Does not override equals or hashCode, so two instances with the same id are still different
 * objects in a set, unlike Invitation.
 */
@Parcel
public class InvitationDetails {
    @SerializedName("id")
    int id;

    /**
     * An int here, while Invitation maps the same user_id key to a String.
     */
    @SerializedName("user_id")
    int userId;

    @SerializedName("status")
    String status;

    @SerializedName("mute_notifications")
    int muteNotifications;

    @SerializedName("deleted_at")
    String deletedAt;

    /**
     * Parceler's read creates the instance with this constructor and then sets fields directly, so
     * it must remain.
     */
    public InvitationDetails() {
    }

    public InvitationDetails(int id, int userId, String status, int muteNotifications, String deletedAt) {
        this.id = id;
        this.userId = userId;
        this.status = status;
        this.muteNotifications = muteNotifications;
        this.deletedAt = deletedAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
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
}
