package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Approximate position of the device from an IP look-up ("lat"/"lon").
 */
@Parcel
public class Location {
    @SerializedName("lat")
    double latitude;
    @SerializedName("lon")
    double longitude;

    public Location() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
