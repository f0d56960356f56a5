package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Result of a profile photo upload: the URL the photo is served from.
 */
@Parcel
public class Photo {
    @SerializedName("photo_url")
    String photoUrl;

    public Photo() {
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
