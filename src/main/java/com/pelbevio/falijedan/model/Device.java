/*
 * Carries the details of a registered device: a numeric id plus user id, device type id and device
 * token as strings. Gson maps each field from its snake_case JSON key, and Parceler copies the
 * object through the empty constructor and setters.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Wrapper for registered device details
 */
@Parcel
public class Device {
    @SerializedName(value = "id")
    int id;

    public Device() {}

    /**
     * Parameter order is id, userId, deviceTypeId, deviceToken; the three trailing strings share a
     * type, so swapped arguments still compile.
     */
    public Device(int id, String userId, String deviceTypeId, String deviceToken) {
        this.id = id;
        this.userId = userId;
        this.deviceTypeId = deviceTypeId;
        this.deviceToken = deviceToken;
    }

    @SerializedName(value = "user_id")
    String userId;

    @SerializedName(value = "device_type_id")
    String deviceTypeId;

    @SerializedName(value = "device_token")
    String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints every field, including deviceToken, with string values in single quotes; a null
        // string prints as null.
        return "Device{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", deviceTypeId='" + deviceTypeId + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                '}';
    }
}
