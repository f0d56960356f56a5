/*
 * Holds one event comment with its author, as Gson parses it from the server's JSON, and is made
 * parcelable through Parceler so it can pass between screens. Fields are package-private so
 * Parceler can read and write them directly. After construction only the id can be changed, and
 * user_id and event_id are kept as strings.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A comment on an event; createdAt is UTC "yyyy-MM-dd HH:mm:ss".
 */
@Parcel
public class EventMessage {
    @SerializedName("id")
    int id;
    @SerializedName("user_id")
    String userId;
    @SerializedName("event_id")
    String eventId;
    @SerializedName("message")
    String message;
    @SerializedName("created_at")
    String createdAt;
    @SerializedName("user")
    User user;

    public EventMessage() {
    }

    public EventMessage(int id, String userId, String eventId, String message, String createdAt, User user) {
        this.id = id;
        this.userId = userId;
        this.eventId = eventId;
        this.message = message;
        this.createdAt = createdAt;
        this.user = user;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public void setId(int id) {
        this.id = id;
    }
}
