/*
 * Wraps a PaginationInvitation so it can be written to an Android Parcel and read back.
 * writeToParcel and CREATOR each start a fresh IdentityCollection, and write and read pass it on
 * to every nested Invitation$$Parcelable call, so one object met twice in a single parcel is
 * stored once and restored as one shared instance. Every object in the stream is preceded by an
 * integer key, and a key already seen stands in for the whole object. The field order in write and
 * read must stay identical.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PaginationInvitation$$Parcelable implements Parcelable, ParcelWrapper<PaginationInvitation>{
    private PaginationInvitation paginationInvitation;
    /**
     * Android calls createFromParcel when rebuilding the wrapper. A new IdentityCollection per
     * call means shared identities only span one parcel, not separate ones.
     */
    public static final Parcelable.Creator<PaginationInvitation$$Parcelable> CREATOR = new Parcelable.Creator<PaginationInvitation$$Parcelable>() {
        @Override
        public PaginationInvitation$$Parcelable createFromParcel(Parcel parcel) {
            return new PaginationInvitation$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PaginationInvitation$$Parcelable[] newArray(int size) {
            return new PaginationInvitation$$Parcelable[size];
        }
    };
    
    public PaginationInvitation$$Parcelable(PaginationInvitation paginationInvitation) {
        this.paginationInvitation = paginationInvitation;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(paginationInvitation, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes the key first, then the fields only if this object is new to identityMap. The order
     * here must match read exactly: swapping total and perPage on one side only would load each
     * value into the other's field.
     */
    public static void write(PaginationInvitation paginationInvitation, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identityKey = identityMap.getKey(paginationInvitation);
        // Already written in this parcel, so only its key goes out, and read returns the instance
        // it already built for that key.
        if (identityKey != -1) {
            parcel.writeInt(identityKey);
        } else {
            int key = identityMap.put(paginationInvitation);
            parcel.writeInt(key);
            parcel.writeInt(paginationInvitation.total);
            parcel.writeInt(paginationInvitation.perPage);
            parcel.writeString(paginationInvitation.nextPageUrl);
            parcel.writeInt(paginationInvitation.lastPage);
            // A null list is written as size -1 and an empty list as 0, so read can restore null
            // and empty as different values.
            if (paginationInvitation.invitations == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(paginationInvitation.invitations.size());
                for (Invitation invitation : paginationInvitation.invitations) {
                    // Passing the same identityMap means an Invitation that appears twice in the
                    // list is written in full once and as a bare key the second time.
                    Invitation$$Parcelable.write(invitation, parcel, flags, identityMap);
                }
            }
            parcel.writeInt(paginationInvitation.fromItem);
            parcel.writeInt(paginationInvitation.currentPage);
            parcel.writeString(paginationInvitation.prevPageUrl);
            parcel.writeInt(paginationInvitation.toItem);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PaginationInvitation getParcel() {
        return paginationInvitation;
    }

    /**
     * Mirror of write. It reads the key, then either returns the instance already built for it or
     * builds a new one field by field in write's order.
     */
    public static PaginationInvitation read(Parcel parcel, IdentityCollection identityMap) {
        int identityKey = parcel.readInt();
        if (identityMap.containsKey(identityKey)) {
            // A key that is still only reserved means its object is being built further up this
            // same read, so deserialization stops with an exception.
            if (identityMap.isReserved(identityKey)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PaginationInvitation) identityMap.get(identityKey);
        } else {
            // The new instance is put into identityMap before any field is read, and it is stored
            // again under the key from the parcel once all fields are set.
            int reservation = identityMap.reserve();
            PaginationInvitation paginationInvitation = new PaginationInvitation();
            identityMap.put(reservation, paginationInvitation);
            paginationInvitation.total = parcel.readInt();
            paginationInvitation.perPage = parcel.readInt();
            paginationInvitation.nextPageUrl = parcel.readString();
            paginationInvitation.lastPage = parcel.readInt();
            int size = parcel.readInt();
            ArrayList<Invitation> list;
            // Only the -1 written for a null list is expected here; it restores null rather than
            // an empty list.
            if (size < 0) {
                list = null;
            } else {
                list = new ArrayList<Invitation>(size);
                for (int i = 0; i < size; i++) {
                    list.add(Invitation$$Parcelable.read(parcel, identityMap));
                }
            }
            paginationInvitation.invitations = list;
            paginationInvitation.fromItem = parcel.readInt();
            paginationInvitation.currentPage = parcel.readInt();
            paginationInvitation.prevPageUrl = parcel.readString();
            paginationInvitation.toItem = parcel.readInt();
            identityMap.put(identityKey, paginationInvitation);
            return paginationInvitation;
        }
    }
}
