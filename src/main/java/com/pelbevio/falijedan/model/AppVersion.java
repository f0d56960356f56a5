/*
 * Holds the Android and iOS version strings of a version-control response. Gson maps them from the
 * JSON keys android and ios, and AppVersion$$Parcelable copies them through the no-argument
 * constructor and setters.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Encapsulates api response for version control
 */

@Parcel
public class AppVersion {
    @SerializedName(value = "android")
    String androidVersion;

    public AppVersion() {}

    /**
     * Takes iOS first and Android second, so callers must pass the two strings in that order.
     */
    public AppVersion(String iosVersion, String androidVersion) {
        this.iosVersion = iosVersion;
        this.androidVersion = androidVersion;
    }

    @SerializedName(value = "ios")
    String iosVersion;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }
}
