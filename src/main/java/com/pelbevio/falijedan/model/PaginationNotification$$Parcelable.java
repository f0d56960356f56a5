/*
 * Wraps a PaginationNotification so it can be written to an Android Parcel and read back.
 * writeToParcel and CREATOR each start a fresh IdentityCollection, which write and read thread
 * through every nested Notification$$Parcelable call so an object met twice in one parcel is
 * stored once and restored as one shared instance. Each object is preceded by an integer key. The
 * notification list is written after prevPageUrl and before toItem, and read must follow that same
 * order.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PaginationNotification$$Parcelable implements Parcelable, ParcelWrapper<PaginationNotification>{
    private PaginationNotification paginationNotification;
    /**
     * A new IdentityCollection for every createFromParcel call keeps shared identities within a
     * single parcel.
     */
    public static final Parcelable.Creator<PaginationNotification$$Parcelable> CREATOR = new Parcelable.Creator<PaginationNotification$$Parcelable>() {
        @Override
        public PaginationNotification$$Parcelable createFromParcel(Parcel parcel) {
            return new PaginationNotification$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PaginationNotification$$Parcelable[] newArray(int size) {
            return new PaginationNotification$$Parcelable[size];
        }
    };
    
    public PaginationNotification$$Parcelable(PaginationNotification paginationNotification) {
        this.paginationNotification = paginationNotification;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(paginationNotification, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes the key, then the fields if the object is new. The sequence is total, perPage,
     * nextPageUrl, lastPage, fromItem, currentPage, prevPageUrl, the list, toItem; moving any one
     * step here without the same change in read would shift every later value.
     */
    public static void write(PaginationNotification paginationNotification, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identityKey = identityMap.getKey(paginationNotification);
        // Object already written in this parcel: only its key is written, and read hands back the
        // same instance.
        if (identityKey != -1) {
            parcel.writeInt(identityKey);
        } else {
            int key = identityMap.put(paginationNotification);
            parcel.writeInt(key);
            parcel.writeInt(paginationNotification.total);
            parcel.writeInt(paginationNotification.perPage);
            parcel.writeString(paginationNotification.nextPageUrl);
            parcel.writeInt(paginationNotification.lastPage);
            parcel.writeInt(paginationNotification.fromItem);
            parcel.writeInt(paginationNotification.currentPage);
            parcel.writeString(paginationNotification.prevPageUrl);
            // Null is written as size -1 and an empty list as 0, so the two stay distinct after
            // reading.
            if (paginationNotification.notifications == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(paginationNotification.notifications.size());
                for (Notification notification : paginationNotification.notifications) {
                    // Sharing identityMap with the nested writes means a Notification repeated in
                    // the list is written in full only the first time.
                    Notification$$Parcelable.write(notification, parcel, flags, identityMap);
                }
            }
            parcel.writeInt(paginationNotification.toItem);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PaginationNotification getParcel() {
        return paginationNotification;
    }

    /**
     * Reads the key, then either returns the instance already built for it or creates a new one
     * and fills it in the order write used.
     */
    public static PaginationNotification read(Parcel parcel, IdentityCollection identityMap) {
        int identityKey = parcel.readInt();
        if (identityMap.containsKey(identityKey)) {
            // A key that is reserved but not filled points back to an object still being built in
            // this read, which is reported as an instance loop.
            if (identityMap.isReserved(identityKey)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PaginationNotification) identityMap.get(identityKey);
        } else {
            // The instance goes into identityMap before its fields and list are read, then is
            // stored under the parcel's key after toItem.
            int reservation = identityMap.reserve();
            PaginationNotification paginationNotification = new PaginationNotification();
            identityMap.put(reservation, paginationNotification);
            paginationNotification.total = parcel.readInt();
            paginationNotification.perPage = parcel.readInt();
            paginationNotification.nextPageUrl = parcel.readString();
            paginationNotification.lastPage = parcel.readInt();
            paginationNotification.fromItem = parcel.readInt();
            paginationNotification.currentPage = parcel.readInt();
            paginationNotification.prevPageUrl = parcel.readString();
            int size = parcel.readInt();
            ArrayList<Notification> list;
            // A negative size comes from the -1 that write uses for a null list, so null is
            // restored; a size of 0 gives an empty list.
            if (size < 0) {
                list = null;
            } else {
                list = new ArrayList<Notification>(size);
                for (int i = 0; i < size; i++) {
                    list.add(Notification$$Parcelable.read(parcel, identityMap));
                }
            }
            paginationNotification.notifications = list;
            paginationNotification.toItem = parcel.readInt();
            identityMap.put(identityKey, paginationNotification);
            return paginationNotification;
        }
    }
}
