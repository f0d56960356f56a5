/*
 * Wraps an InvitationDetails so it can cross Android Parcels, writing its five flat fields as
 * strings and ints in a fixed order. writeToParcel and CREATOR each create a fresh
 * IdentityCollection and hand it to the static write and read. The collection makes an object that
 * repeats within one parcel become a key back to its first copy. Because read and write are public
 * and static, a wrapper for a containing object can parcel this one inline with its own
 * collection.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InvitationDetails$$Parcelable implements Parcelable, ParcelWrapper<InvitationDetails> {
    /**
     * The wrapped instance, which getParcel returns unchanged.
     */
    private InvitationDetails invitationDetails$$0;
    public static final InvitationDetails$$Parcelable.Creator<InvitationDetails$$Parcelable> CREATOR = new InvitationDetails$$Parcelable.Creator<InvitationDetails$$Parcelable>() {
        public InvitationDetails$$Parcelable createFromParcel(Parcel parcel) {
            // A new identity collection per unparcel keeps keys from one parcel from resolving
            // against another.
            return new InvitationDetails$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public InvitationDetails$$Parcelable[] newArray(int size) {
            return new InvitationDetails$$Parcelable[size];
        }
    };

    public InvitationDetails$$Parcelable(InvitationDetails invitationDetails) {
        this.invitationDetails$$0 = invitationDetails;
    }

    public InvitationDetails getParcel() {
        return this.invitationDetails$$0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.invitationDetails$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static InvitationDetails read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        InvitationDetails result;
        int identity = parcel.readInt();
        // Identity seen before: reuse the instance already read
        if (identityMap.containsKey(identity)) {
            // The key is known but still reserved, meaning the object that owns it has not been
            // fully read. Deserialization cannot produce it, so it throws.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                result = (InvitationDetails) identityMap.get(identity);
            }
        } else {
            // The instance is registered before its fields are filled, so any nested reference
            // back to it resolves to this object.
            int id = identityMap.reserve();
            InvitationDetails invitationDetails = new InvitationDetails();
            identityMap.put(id, invitationDetails);
            // Must mirror write field for field. This order starts with deletedAt, not with the
            // declaration order of the model.
            invitationDetails.deletedAt = parcel.readString();
            invitationDetails.id = parcel.readInt();
            // userId is an int here, so it uses readInt and writeInt. In Invitation the same field
            // is a String.
            invitationDetails.userId = parcel.readInt();
            invitationDetails.status = parcel.readString();
            invitationDetails.muteNotifications = parcel.readInt();
            result = invitationDetails;
            identityMap.put(identity, result);
        }
        return result;
    }

    public static void write(InvitationDetails invitationDetails, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // -1 means the object is new to this collection. Otherwise only its existing key is
        // written, and that key stands for the whole object.
        int id = identityMap.getKey(invitationDetails);
        if (id != -1) {
            parcel.writeInt(id);
        } else {
            parcel.writeInt(identityMap.put(invitationDetails));
            parcel.writeString(invitationDetails.deletedAt);
            parcel.writeInt(invitationDetails.id);
            parcel.writeInt(invitationDetails.userId);
            parcel.writeString(invitationDetails.status);
            parcel.writeInt(invitationDetails.muteNotifications);
        }
    }

    /**
     * No file descriptors are written, so no special content flags apply.
     */
    public int describeContents() {
        return 0;
    }
}
