/*
 * Wraps an Invitation so Android can pass it through a Parcel. Its fields and its nested Event are
 * written in a fixed order and read back in that same order. writeToParcel and CREATOR each start
 * a fresh IdentityCollection, which is threaded through read, write and Event$$Parcelable. Within
 * one parcel, an object met twice is therefore stored once and comes back as one shared instance.
 * The static read and write are public, so other wrappers can nest an Invitation inside their own
 * parcel.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Invitation$$Parcelable implements Parcelable, ParcelWrapper<Invitation> {
    /**
     * The wrapped model. The constructor stores it as given, and getParcel returns that same
     * instance.
     */
    private Invitation invitation$$0;
    public static final Invitation$$Parcelable.Creator<Invitation$$Parcelable> CREATOR = new Invitation$$Parcelable.Creator<Invitation$$Parcelable>() {
        public Invitation$$Parcelable createFromParcel(Parcel parcel) {
            // Each unparcel uses a new IdentityCollection, so back-references only resolve among
            // objects read from this one parcel.
            return new Invitation$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public Invitation$$Parcelable[] newArray(int size) {
            return new Invitation$$Parcelable[size];
        }
    };

    public Invitation$$Parcelable(Invitation invitation) {
        this.invitation$$0 = invitation;
    }

    public Invitation getParcel() {
        return this.invitation$$0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.invitation$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static Invitation read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        Invitation result;
        int identity = parcel.readInt();
        // Identity seen before: reuse the instance already read
        if (identityMap.containsKey(identity)) {
            // A key that is reserved but has no instance yet belongs to an object still being
            // built. The graph cannot be resolved, so reading stops with an exception.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                result = (Invitation) identityMap.get(identity);
            }
        } else {
            // The empty instance is registered before its fields are read. A nested read that
            // points back to it then receives this same object instead of starting a new one.
            int id = identityMap.reserve();
            Invitation invitation = new Invitation();
            identityMap.put(id, invitation);
            // Fields are read in exactly the order write emits them. Reordering only one side
            // shifts every later value; for example, id would then be read from the deletedAt
            // slot.
            invitation.deletedAt = parcel.readString();
            invitation.id = parcel.readInt();
            invitation.event = Event$$Parcelable.read(parcel, identityMap);
            invitation.userId = parcel.readString();
            invitation.status = parcel.readString();
            invitation.muteNotifications = parcel.readInt();
            result = invitation;
            identityMap.put(identity, result);
        }
        return result;
    }

    public static void write(Invitation invitation, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // getKey returns -1 for an object this collection has not written yet. For a known object
        // only its key is emitted, and read turns that key back into the earlier instance.
        int id = identityMap.getKey(invitation);
        if (id != -1) {
            parcel.writeInt(id);
        } else {
            parcel.writeInt(identityMap.put(invitation));
            parcel.writeString(invitation.deletedAt);
            parcel.writeInt(invitation.id);
            Event$$Parcelable.write(invitation.event, parcel, flags, identityMap);
            parcel.writeString(invitation.userId);
            parcel.writeString(invitation.status);
            parcel.writeInt(invitation.muteNotifications);
        }
    }

    public int describeContents() {
        return 0;
    }
}
