package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A request to join a public event, with the event as it stands after the request.
 */
@Parcel
public class PreInvitation {
    @SerializedName("id")
    int id;
    @SerializedName("user_id")
    int userId;
    @SerializedName("event_id")
    int eventId;
    @SerializedName("status")
    int status;
    @SerializedName("deleted_at")
    String deletedAt;
    @SerializedName("event")
    Event event;

    public PreInvitation() {
    }

    public Event getEvent() {
        return event;
    }
}
