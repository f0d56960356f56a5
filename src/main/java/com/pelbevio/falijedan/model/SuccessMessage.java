package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Plain confirmation body, e.g. of a deleted comment; callers only check the response code.
 */
@Parcel
public class SuccessMessage {
    @SerializedName("success")
    boolean success;
    @SerializedName("message")
    String message;

    public SuccessMessage() {
    }
}
