/*
 * Wraps a PaginationPreInvitationRequest so it can be written to an Android Parcel and read back.
 * writeToParcel and CREATOR each start a fresh IdentityCollection, which write and read pass to
 * every nested PreInvitationRequest$$Parcelable call, so an object that appears twice in one
 * parcel is stored once and comes back as one shared instance. Every object is preceded by an
 * integer key. Unlike the other page wrappers, the request list is written first, before any of
 * the paging numbers, and read keeps that order.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PaginationPreInvitationRequest$$Parcelable implements Parcelable, ParcelWrapper<PaginationPreInvitationRequest> {
    private PaginationPreInvitationRequest paginationPreInvitationRequest;
    /**
     * Each createFromParcel call uses its own IdentityCollection, so identity sharing reaches only
     * within one parcel.
     */
    public static final Parcelable.Creator<PaginationPreInvitationRequest$$Parcelable> CREATOR = new Parcelable.Creator<PaginationPreInvitationRequest$$Parcelable>() {
        @Override
        public PaginationPreInvitationRequest$$Parcelable createFromParcel(Parcel parcel) {
            return new PaginationPreInvitationRequest$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PaginationPreInvitationRequest$$Parcelable[] newArray(int size) {
            return new PaginationPreInvitationRequest$$Parcelable[size];
        }
    };

    public PaginationPreInvitationRequest$$Parcelable(PaginationPreInvitationRequest paginationPreInvitationRequest) {
        this.paginationPreInvitationRequest = paginationPreInvitationRequest;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(paginationPreInvitationRequest, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes the key, then the fields only if the object is new. Order is the list, total,
     * perPage, nextPageUrl, lastPage, fromItem, currentPage, prevPageUrl, toItem; read depends on
     * exactly this sequence.
     */
    public static void write(PaginationPreInvitationRequest paginationPreInvitationRequest, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identityKey = identityMap.getKey(paginationPreInvitationRequest);
        // Already written in this parcel: just the key is written, and read returns the instance
        // it built earlier for that key.
        if (identityKey != -1) {
            parcel.writeInt(identityKey);
        } else {
            int key = identityMap.put(paginationPreInvitationRequest);
            parcel.writeInt(key);
            // Size -1 marks a null list and 0 an empty one, so read can tell them apart.
            if (paginationPreInvitationRequest.preInvitationRequests == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(paginationPreInvitationRequest.preInvitationRequests.size());
                for (PreInvitationRequest preInvitationRequest : paginationPreInvitationRequest.preInvitationRequests) {
                    // The shared identityMap means a PreInvitationRequest repeated in the list is
                    // written in full once, then as its key alone.
                    PreInvitationRequest$$Parcelable.write(preInvitationRequest, parcel, flags, identityMap);
                }
            }
            parcel.writeInt(paginationPreInvitationRequest.total);
            parcel.writeInt(paginationPreInvitationRequest.perPage);
            parcel.writeString(paginationPreInvitationRequest.nextPageUrl);
            parcel.writeInt(paginationPreInvitationRequest.lastPage);
            parcel.writeInt(paginationPreInvitationRequest.fromItem);
            parcel.writeInt(paginationPreInvitationRequest.currentPage);
            parcel.writeString(paginationPreInvitationRequest.prevPageUrl);
            parcel.writeInt(paginationPreInvitationRequest.toItem);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PaginationPreInvitationRequest getParcel() {
        return paginationPreInvitationRequest;
    }

    /**
     * Reads the key, then either returns the already built instance or creates a new one. For a
     * new instance the list is read first, so every nested request is rebuilt before total and the
     * other numbers.
     */
    public static PaginationPreInvitationRequest read(Parcel parcel, IdentityCollection identityMap) {
        int identityKey = parcel.readInt();
        if (identityMap.containsKey(identityKey)) {
            // A reserved key still being filled means an object refers back to one under
            // construction, so deserialization throws.
            if (identityMap.isReserved(identityKey)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PaginationPreInvitationRequest) identityMap.get(identityKey);
        } else {
            // The instance is put into identityMap before the nested reads, then stored again
            // under the parcel's key once toItem is set.
            int reservation = identityMap.reserve();
            PaginationPreInvitationRequest paginationPreInvitationRequest = new PaginationPreInvitationRequest();
            identityMap.put(reservation, paginationPreInvitationRequest);
            int size = parcel.readInt();
            ArrayList<PreInvitationRequest> list;
            // A negative size can only come from the -1 written for a null list, so the field is
            // restored as null rather than an empty list.
            if (size < 0) {
                list = null;
            } else {
                list = new ArrayList<PreInvitationRequest>(size);
                for (int i = 0; i < size; i++) {
                    list.add(PreInvitationRequest$$Parcelable.read(parcel, identityMap));
                }
            }
            paginationPreInvitationRequest.preInvitationRequests = list;
            paginationPreInvitationRequest.total = parcel.readInt();
            paginationPreInvitationRequest.perPage = parcel.readInt();
            paginationPreInvitationRequest.nextPageUrl = parcel.readString();
            paginationPreInvitationRequest.lastPage = parcel.readInt();
            paginationPreInvitationRequest.fromItem = parcel.readInt();
            paginationPreInvitationRequest.currentPage = parcel.readInt();
            paginationPreInvitationRequest.prevPageUrl = parcel.readString();
            paginationPreInvitationRequest.toItem = parcel.readInt();
            // Only here, with every field set, is the instance mapped to the key read at the
            // start.
            identityMap.put(identityKey, paginationPreInvitationRequest);
            return paginationPreInvitationRequest;
        }
    }
}
