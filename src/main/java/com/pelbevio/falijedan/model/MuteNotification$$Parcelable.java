/*
 * Moves a MuteNotification through Android Parcels by writing deletedAt, id, userId, status and
 * the mute flag in a fixed order and reading them back identically. Each writeToParcel or unparcel
 * builds its own IdentityCollection and passes it to the static write or read. A repeated instance
 * is then written as a key and restored as the same object. Other wrappers can call read and write
 * directly to nest this type.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MuteNotification$$Parcelable implements Parcelable, ParcelWrapper<MuteNotification> {

    /**
     * The wrapped model, held by reference and returned as is by getParcel.
     */
    private MuteNotification muteNotification$$0;
    public static final MuteNotification$$Parcelable.Creator<MuteNotification$$Parcelable> CREATOR = new MuteNotification$$Parcelable.Creator<MuteNotification$$Parcelable>() {
        public MuteNotification$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh identity collection per unparcel, so keys never resolve across separate
            // parcels.
            return new MuteNotification$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public MuteNotification$$Parcelable[] newArray(int size) {
            return new MuteNotification$$Parcelable[size];
        }
    };

    public MuteNotification$$Parcelable(MuteNotification muteNotification) {
        this.muteNotification$$0 = muteNotification;
    }

    public MuteNotification getParcel() {
        return this.muteNotification$$0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.muteNotification$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static MuteNotification read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        MuteNotification result;
        int identity = parcel.readInt();
        // Identity seen before: reuse the instance already read
        if (identityMap.containsKey(identity)) {
            // The key was reserved for an object whose fields are still being read, so there is no
            // finished instance to return and deserialization aborts.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                result = (MuteNotification) identityMap.get(identity);
            }
        } else {
            // The instance is put into the collection before any field is read, so a reference
            // back to it resolves to this object.
            int id = identityMap.reserve();
            MuteNotification muteNotification = new MuteNotification();
            identityMap.put(id, muteNotification);
            // This order has to stay identical to write; changing one side alone shifts userId,
            // status and the flag into the wrong fields.
            muteNotification.deletedAt = parcel.readString();
            muteNotification.id = parcel.readInt();
            muteNotification.userId = parcel.readInt();
            // status is an int in this model and uses readInt, while the invitation models store
            // status as a String.
            muteNotification.status = parcel.readInt();
            // The flag is stored as 1 or 0. Reading compares with 1, so any other stored int
            // becomes false.
            muteNotification.muteNotifications = (parcel.readInt() == 1);
            result = muteNotification;
            identityMap.put(identity, result);
        }
        return result;
    }

    public static void write(MuteNotification muteNotification, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // A result other than -1 means this object was already written in this parcel, so only its
        // key is emitted.
        int id = identityMap.getKey(muteNotification);
        if (id != -1) {
            parcel.writeInt(id);
        } else {
            parcel.writeInt(identityMap.put(muteNotification));
            parcel.writeString(muteNotification.deletedAt);
            parcel.writeInt(muteNotification.id);
            parcel.writeInt(muteNotification.userId);
            parcel.writeInt(muteNotification.status);
            parcel.writeInt(muteNotification.muteNotifications ? 1 : 0);
        }
    }

    /**
     * Reports no file descriptors among the written contents.
     */
    public int describeContents() {
        return 0;
    }
}
