/*
 * Holds one error entry with a code, a message and a list of phone strings, which Gson reads from
 * the JSON key data rather than phones; @Parcel pairs it with APIErrorPhonesData$$Parcelable,
 * which uses the package-private fields directly.
 */
package com.pelbevio.falijedan.model.error;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class APIErrorPhonesData {

    @SerializedName("code")
    String code;

    @SerializedName("data")
    ArrayList<String> phones;

    @SerializedName("message")
    String message;

    public APIErrorPhonesData() {

    }

    /**
     * Takes message before phones, unlike the field order.
     */
    public APIErrorPhonesData(String code, String message, ArrayList<String> phones) {
        this.code       = code;
        this.message    = message;
        this.phones     = phones;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
    }
}
