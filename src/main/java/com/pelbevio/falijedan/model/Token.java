package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Access token returned by the SMS verification; the caller adds the "Bearer " prefix.
 */
@Parcel
public class Token {
    @SerializedName("token")
    String token;

    public Token() {
    }

    public String getToken() {
        return token;
    }
}
