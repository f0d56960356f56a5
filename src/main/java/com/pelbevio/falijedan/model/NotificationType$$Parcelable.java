/*
 * Writes a NotificationType to an Android Parcel and reads it back while keeping object identity.
 * The first time an instance is written it gets a fresh key followed by its id; later occurrences
 * write only the key, e.g. one instance written twice costs key, id, key: three ints. Reading
 * mirrors this through an IdentityCollection, so repeated keys resolve to one shared instance.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for NotificationType, holding the identity key and the id.
 */
public class NotificationType$$Parcelable implements Parcelable, ParcelWrapper<NotificationType> {
    private NotificationType notificationType;
    public static final Parcelable.Creator<NotificationType$$Parcelable> CREATOR = new Parcelable.Creator<NotificationType$$Parcelable>() {
        @Override
        public NotificationType$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read starts a fresh identity map, so keys only match within one
            // parcel.
            return new NotificationType$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public NotificationType$$Parcelable[] newArray(int size) {
            return new NotificationType$$Parcelable[size];
        }
    };

    public NotificationType$$Parcelable(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(notificationType, parcel, flags, new IdentityCollection());
    }

    public static void write(NotificationType notificationType, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet written in this parcel, which takes the full
        // path below.
        int identityKey = identityMap.getKey(notificationType);
        if (identityKey != -1) {
            parcel.writeInt(identityKey);
        } else {
            // put assigns the key, and the key is written before the id so read can register the
            // object before reading its fields.
            parcel.writeInt(identityMap.put(notificationType));
            parcel.writeInt(notificationType.id);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public NotificationType getParcel() {
        return notificationType;
    }

    public static NotificationType read(Parcel parcel, IdentityCollection identityMap) {
        int identityKey = parcel.readInt();
        // A known key returns the instance built earlier, so shared references stay shared after
        // reading.
        if (identityMap.containsKey(identityKey)) {
            // A key that is only reserved belongs to an object still being built higher up the
            // same read; returning it would hand out a half-built object, so reading stops with an
            // exception.
            if (identityMap.isReserved(identityKey)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap.get(identityKey);
        }
        // The reservation marks the object as under construction before its field is read.
        int reservation = identityMap.reserve();
        NotificationType notificationType = new NotificationType();
        identityMap.put(reservation, notificationType);
        notificationType.id = parcel.readInt();
        // Registering it under the key from the parcel lets later occurrences of that key resolve
        // to this instance.
        identityMap.put(identityKey, notificationType);
        return notificationType;
    }
}
