/*
 * Parcels a Notification together with the nested objects it holds: a public event, a notification
 * type, an owner and a target user, and an invitation whose own Event is nested too. One
 * IdentityCollection per writeToParcel or unparcel is passed through every nested wrapper. An
 * object shared between two fields, such as one User used as both owner and target, is therefore
 * written once and restored as one instance. Reading follows the same field order as writing,
 * starting with the public event.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Notification$$Parcelable implements Parcelable, ParcelWrapper<Notification> {
    /**
     * The wrapped notification, returned as is by getParcel.
     */
    private Notification notification$$0;
    public static final Notification$$Parcelable.Creator<Notification$$Parcelable> CREATOR = new Notification$$Parcelable.Creator<Notification$$Parcelable>() {
        public Notification$$Parcelable createFromParcel(Parcel parcel) {
            // Every nested wrapper below shares this one collection, so back-references work
            // across the whole notification graph but never across separate parcels.
            return new Notification$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public Notification$$Parcelable[] newArray(int size) {
            return new Notification$$Parcelable[size];
        }
    };

    public Notification$$Parcelable(Notification notification) {
        this.notification$$0 = notification;
    }

    public Notification getParcel() {
        return this.notification$$0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.notification$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static Notification read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        Notification result;
        int identity = parcel.readInt();
        // Identity seen before: reuse the instance already read
        if (identityMap.containsKey(identity)) {
            // The key belongs to an object that is reserved and still being filled. Returning it
            // is impossible, so deserialization throws.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                result = (Notification) identityMap.get(identity);
            }
        } else {
            // The empty notification is registered first, so any nested object that refers back to
            // it receives this instance.
            int id = identityMap.reserve();
            Notification notification = new Notification();
            identityMap.put(id, notification);
            // Must follow write step by step. The first item is the nested publicEvent, not id,
            // and every later read depends on the bytes before it being consumed exactly.
            notification.publicEvent = EventPublic$$Parcelable.read(parcel, identityMap);
            notification.eventId = parcel.readInt();
            notification.notificationTypeId = parcel.readInt();
            // read is stored as 1 or 0, and anything other than 1 comes back as false.
            notification.read = parcel.readInt() == 1;
            notification.targetUserId = parcel.readInt();
            notification.notificationType = NotificationType$$Parcelable.read(parcel, identityMap);
            notification.message = parcel.readString();
            notification.userId = parcel.readInt();
            notification.createdAt = parcel.readString();
            // If ownerUser and targetUser were the same object, write emits the full user here and
            // only its key at targetUser. The read below then returns this same User for both
            // fields.
            notification.ownerUser = User$$Parcelable.read(parcel, identityMap);
            // Reads the nested Invitation, which in turn reads its Event with the same collection.
            notification.eventInvitation = Invitation$$Parcelable.read(parcel, identityMap);
            notification.survey = parcel.readString();
            notification.id = parcel.readInt();
            notification.targetUser = User$$Parcelable.read(parcel, identityMap);
            result = notification;
            identityMap.put(identity, result);
        }
        return result;
    }

    public static void write(Notification notification, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // getKey returns -1 for a notification that is new to this parcel. A known notification is
        // reduced to its key.
        int id = identityMap.getKey(notification);
        if (id != -1) {
            parcel.writeInt(id);
        } else {
            parcel.writeInt(identityMap.put(notification));
            EventPublic$$Parcelable.write(notification.publicEvent, parcel, flags, identityMap);
            parcel.writeInt(notification.eventId);
            parcel.writeInt(notification.notificationTypeId);
            parcel.writeInt(notification.read ? 1 : 0);
            parcel.writeInt(notification.targetUserId);
            NotificationType$$Parcelable.write(notification.notificationType, parcel, flags, identityMap);
            parcel.writeString(notification.message);
            parcel.writeInt(notification.userId);
            parcel.writeString(notification.createdAt);
            User$$Parcelable.write(notification.ownerUser, parcel, flags, identityMap);
            // The invitation and its nested event are written with the shared collection, so
            // objects already written above become keys here.
            Invitation$$Parcelable.write(notification.eventInvitation, parcel, flags, identityMap);
            parcel.writeString(notification.survey);
            parcel.writeInt(notification.id);
            User$$Parcelable.write(notification.targetUser, parcel, flags, identityMap);
        }
    }

    public int describeContents() {
        return 0;
    }
}
