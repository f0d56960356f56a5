/*
 * Holds one feedback message together with a user id, user name, phone number and photo URL. Gson
 * fills it from the JSON keys, and FeedbackMessage$$Parcelable copies it through the
 * package-private fields.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class FeedbackMessage {

    /**
     * The JSON key id maps to messageId, so getMessageId returns what the API sends as id.
     */
    @SerializedName("id")
    int messageId;
    @SerializedName("user_id")
    int userId;
    @SerializedName("created_at")
    String createdAt;
    @SerializedName("user_name")
    String userName;
    @SerializedName("phone_number")
    String phoneNumber;
    @SerializedName("photo_url")
    String photoUrl;
    @SerializedName("message")
    String message;

    /**
     * Leaves all fields at 0 or null; the parcel reader fills them afterwards.
     */
    public FeedbackMessage() {
    }

    /**
     * message is the third argument though it is assigned last; callers passing Strings by
     * position must follow the parameter order, not the field order.
     */
    public FeedbackMessage(int messageId, int userId, String message, String createdAt, String userName, String phoneNumber, String photoUrl) {
        this.messageId = messageId;
        this.userId = userId;
        this.createdAt = createdAt;
        this.userName = userName;
        this.phoneNumber = phoneNumber;
        this.photoUrl = photoUrl;
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
