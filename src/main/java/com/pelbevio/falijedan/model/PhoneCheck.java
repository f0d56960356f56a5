/*
 * Holds one flag from the JSON key "phone", filled by Gson and passed between Android components
 * through PhoneCheck$$Parcelable.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class PhoneCheck {
    @SerializedName("phone")
    boolean phoneValid;

    public PhoneCheck() {

    }

    public PhoneCheck(boolean phoneValid) {
        this.phoneValid = phoneValid;
    }

    public boolean isPhoneValid() {
        return phoneValid;
    }

    public void setPhoneValid(boolean phoneValid) {
        this.phoneValid = phoneValid;
    }
}
