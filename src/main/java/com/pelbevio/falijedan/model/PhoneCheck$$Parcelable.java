/*
 * Wraps a PhoneCheck so its single boolean can be written to an Android Parcel and read back. The
 * value is preceded by an integer identity key that the IdentityCollection started by
 * writeToParcel or CREATOR assigns, and a repeated instance is written as that key alone.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PhoneCheck$$Parcelable implements Parcelable, ParcelWrapper<PhoneCheck> {
    private PhoneCheck phoneCheck;
    /**
     * Every createFromParcel call starts a new IdentityCollection, so keys only mean something
     * within one parcel.
     */
    public static final Parcelable.Creator<PhoneCheck$$Parcelable> CREATOR = new Parcelable.Creator<PhoneCheck$$Parcelable>() {
        @Override
        public PhoneCheck$$Parcelable createFromParcel(Parcel parcel) {
            return new PhoneCheck$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PhoneCheck$$Parcelable[] newArray(int size) {
            return new PhoneCheck$$Parcelable[size];
        }
    };

    public PhoneCheck$$Parcelable(PhoneCheck phoneCheck) {
        this.phoneCheck = phoneCheck;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(phoneCheck, parcel, flags, new IdentityCollection());
    }

    public static void write(PhoneCheck phoneCheck, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identityKey = identityMap.getKey(phoneCheck);
        // Already written in this parcel, so only the key goes out and read returns the earlier
        // instance.
        if (identityKey != -1) {
            parcel.writeInt(identityKey);
        } else {
            int key = identityMap.put(phoneCheck);
            parcel.writeInt(key);
            // The boolean is stored as an int, 1 for true and 0 for false.
            parcel.writeInt(phoneCheck.phoneValid ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PhoneCheck getParcel() {
        return phoneCheck;
    }

    /**
     * Reads the key and returns the known instance, or builds a new one and sets its flag.
     */
    public static PhoneCheck read(Parcel parcel, IdentityCollection identityMap) {
        int identityKey = parcel.readInt();
        if (identityMap.containsKey(identityKey)) {
            if (identityMap.isReserved(identityKey)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PhoneCheck) identityMap.get(identityKey);
        } else {
            int reservation = identityMap.reserve();
            PhoneCheck phoneCheck = new PhoneCheck();
            identityMap.put(reservation, phoneCheck);
            // Only 1 becomes true, so any other stored value, 0 or otherwise, reads back as false.
            phoneCheck.phoneValid = parcel.readInt() == 1;
            identityMap.put(identityKey, phoneCheck);
            return phoneCheck;
        }
    }
}
