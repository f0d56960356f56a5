/*
 * Holds one invitation record: an id, message text, an e-mail address, a culture string, an invite
 * type id, a user id and the creation time as a string. Gson maps the JSON keys named in
 * SerializedName onto the fields, for example "email" to eMail and "invite_type_id" to
 * inviteTypeId. TellAFriend$$Parcelable reads and writes the package-private fields directly,
 * without going through the getters and setters.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TellAFriend {
    @SerializedName(value = "id")
    int id;
    @SerializedName(value = "message")
    String message;
    @SerializedName(value = "email")
    String eMail;
    @SerializedName(value = "culture")
    String culture;
    @SerializedName(value = "invite_type_id")
    int inviteTypeId;
    @SerializedName(value = "user_id")
    int userId;
    @SerializedName(value = "created_at")
    String createdAt;

    /**
     * TellAFriend$$Parcelable.read builds each instance through this constructor and then assigns
     * every field, so it must remain available.
     */
    public TellAFriend(){

    }

    public TellAFriend(int id, String message, String eMail, String culture, int inviteTypeId, int userId, String createdAt) {
        this.id = id;
        this.message = message;
        this.eMail = eMail;
        this.culture = culture;
        this.inviteTypeId = inviteTypeId;
        this.userId = userId;
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCulture() {
        return culture;
    }

    public int getId() {
        return id;
    }

    public int getInviteTypeId() {
        return inviteTypeId;
    }

    public String getMessage() {
        return message;
    }

    public int getUserId() {
        return userId;
    }

    public String geteMail() {
        return eMail;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInviteTypeId(int inviteTypeId) {
        this.inviteTypeId = inviteTypeId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }
}
