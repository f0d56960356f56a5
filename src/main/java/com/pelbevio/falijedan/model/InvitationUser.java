package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * reinvited has no SerializedName key, so it is not among the mapped JSON fields and is only set in code; it
 * is still carried through parcels.
 */
@Parcel
public class InvitationUser {
    /**
     * invitationId is filled from the JSON key "id".
     */
    @SerializedName("id")
    int invitationId;

    @SerializedName("status")
    String status;

    @SerializedName("user")
    User user;

    boolean reinvited;

    public InvitationUser() {
    }

    public InvitationUser(int invitationId, String status, User user, boolean reinvited) {
        this.invitationId = invitationId;
        this.status = status;
        this.user = user;
        this.reinvited = reinvited;
    }

    public int getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(int invitationId) {
        this.invitationId = invitationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isReinvited() {
        return reinvited;
    }

    public void setReinvited(boolean reinvited) {
        this.reinvited = reinvited;
    }
}
