/*
 * Record of one user's mute setting. Gson fills it by its SerializedName keys, and
 * MuteNotification$$Parcelable copies it field by field.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class MuteNotification {

    @SerializedName("id")
    int id;

    @SerializedName("user_id")
    int userId;

    /**
     * An int here, whereas Invitation and InvitationDetails hold the status key as a String.
     */
    @SerializedName("status")
    int status;

    /**
     * A boolean here, parceled as 1 or 0. Invitation keeps the same JSON key as an int.
     */
    @SerializedName("mute_notifications")
    boolean muteNotifications;

    @SerializedName("deleted_at")
    String deletedAt;

    /**
     * Used by Parceler's read, which then assigns each field directly.
     */
    public MuteNotification() {
    }

    /**
     * Sets every field. There is no equals override, so instances compare by reference.
     */
    public MuteNotification(int id, int userId, int status, boolean muteNotifications, String deletedAt) {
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isMuteNotifications() {
        return muteNotifications;
    }

    public void setMuteNotifications(boolean muteNotifications) {
        this.muteNotifications = muteNotifications;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }
}
