/*
 * Holds the list Gson decodes from a JSON errors key, each item an APIErrorPhonesData; the getter
 * and setter read and replace that same errors field, which APIErrorPhones$$Parcelable accesses
 * directly.
 */
package com.pelbevio.falijedan.model.error;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class APIErrorPhones {

    @SerializedName("errors")
    ArrayList<APIErrorPhonesData> errors;

    public APIErrorPhones() {

    }

    public APIErrorPhones(ArrayList<APIErrorPhonesData> errors) {
        this.errors = errors;
    }

    public ArrayList<APIErrorPhonesData> getApiErrorPhones() {
        return errors;
    }

    public void setApiErrorPhones(ArrayList<APIErrorPhonesData> errors) {
        this.errors = errors;
    }
}
