/*
 * Wraps an InvitationUser for Android Parcels. It writes the invitation id, the reinvited flag,
 * the nested User and the status, and reads them back in that order. One IdentityCollection is
 * created per writeToParcel or per unparcel and passed down into User$$Parcelable. A user object
 * that appears more than once in the same parcel is therefore written once and restored as a
 * single shared instance.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InvitationUser$$Parcelable implements Parcelable, ParcelWrapper<InvitationUser> {
    /**
     * The wrapped model, handed back as is by getParcel.
     */
    private InvitationUser invitationUser$$0;
    public static final InvitationUser$$Parcelable.Creator<InvitationUser$$Parcelable> CREATOR = new InvitationUser$$Parcelable.Creator<InvitationUser$$Parcelable>() {
        public InvitationUser$$Parcelable createFromParcel(Parcel parcel) {
            // Starting a new collection here scopes every back-reference key to this parcel alone.
            return new InvitationUser$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public InvitationUser$$Parcelable[] newArray(int size) {
            return new InvitationUser$$Parcelable[size];
        }
    };

    public InvitationUser$$Parcelable(InvitationUser invitationUser) {
        this.invitationUser$$0 = invitationUser;
    }

    public InvitationUser getParcel() {
        return this.invitationUser$$0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.invitationUser$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static InvitationUser read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        InvitationUser result;
        int identity = parcel.readInt();
        // Identity seen before: reuse the instance already read
        if (identityMap.containsKey(identity)) {
            // A reserved key with no stored object points to an instance that is still being
            // constructed, so the loop cannot be resolved and an exception is thrown.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                result = (InvitationUser) identityMap.get(identity);
            }
        } else {
            // Registering the empty object first lets the nested User read resolve references back
            // to this InvitationUser.
            int id = identityMap.reserve();
            InvitationUser invitationUser = new InvitationUser();
            identityMap.put(id, invitationUser);
            // The read order matches write exactly. Moving a line on only one side misaligns every
            // value that follows it.
            invitationUser.invitationId = parcel.readInt();
            // The boolean travels as an int, 1 for true and 0 for false. Any value other than 1
            // reads back as false.
            invitationUser.reinvited = (parcel.readInt() == 1);
            // The User is read with the same collection, so a user already read elsewhere in this
            // parcel is returned as that same instance.
            invitationUser.user = User$$Parcelable.read(parcel, identityMap);
            invitationUser.status = parcel.readString();
            result = invitationUser;
            identityMap.put(identity, result);
        }
        return result;
    }

    public static void write(InvitationUser invitationUser, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // getKey returns -1 when this invitation user has not been written yet. Otherwise only its
        // key goes into the parcel.
        int id = identityMap.getKey(invitationUser);
        if (id != -1) {
            parcel.writeInt(id);
        } else {
            parcel.writeInt(identityMap.put(invitationUser));
            parcel.writeInt(invitationUser.invitationId);
            parcel.writeInt(invitationUser.reinvited ? 1 : 0);
            User$$Parcelable.write(invitationUser.user, parcel, flags, identityMap);
            parcel.writeString(invitationUser.status);
        }
    }

    public int describeContents() {
        return 0;
    }
}
