package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * The kind of a Notification, by its id (1 to 23, the same numbers as the push types).
 */
@Parcel
public class NotificationType {

    @SerializedName("id")
    int id;

    public NotificationType() {
    }

    public NotificationType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
