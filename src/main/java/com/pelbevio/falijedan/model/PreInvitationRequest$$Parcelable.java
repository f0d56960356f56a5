/*
 * Adapts PreInvitationRequest to Android's Parcelable so it can be written into a Parcel and
 * rebuilt from one. The static write and read methods hold the field layout. They pass an
 * IdentityCollection to the nested User and UserDetails writers and readers, so an object met
 * twice in one pass is written in full once and afterwards only as its key. writeToParcel and
 * CREATOR each start a fresh collection, so this sharing spans one top-level parcel. read must
 * consume fields in exactly the order write emits them, because changing one side alone shifts
 * every later value.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PreInvitationRequest$$Parcelable implements Parcelable, ParcelWrapper<com.pelbevio.falijedan.model.PreInvitationRequest> {

    /**
     * Rebuilds the wrapper from a Parcel with a new IdentityCollection, so keys from another
     * parcel are never reused.
     */
    public static final Parcelable.Creator<PreInvitationRequest$$Parcelable> CREATOR = new Parcelable.Creator<PreInvitationRequest$$Parcelable>() {


        public PreInvitationRequest$$Parcelable createFromParcel(Parcel parcel) {
            return new PreInvitationRequest$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PreInvitationRequest$$Parcelable[] newArray(int size) {
            return new PreInvitationRequest$$Parcelable[size];
        }

    };
    /**
     * The wrapped model, returned by getParcel and written by writeToParcel.
     */
    private PreInvitationRequest preInvitationRequest;

    public PreInvitationRequest$$Parcelable(com.pelbevio.falijedan.model.PreInvitationRequest preInvitationRequest) {
        this.preInvitationRequest = preInvitationRequest;
    }

    @Override
    public com.pelbevio.falijedan.model.PreInvitationRequest getParcel() {
        return preInvitationRequest;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(preInvitationRequest, parcel, flags, new IdentityCollection());
    }

    public static void write(com.pelbevio.falijedan.model.PreInvitationRequest preinvitationrequest, Parcel parcel, int flags, IdentityCollection context) {
        // getKey gives -1 for an object not yet written in this context; any other value means it
        // was written before, and only its key is emitted.
        int identity = context.getKey(preinvitationrequest);
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns a key and records the object before its fields are written, so a nested
            // reference back to it is written as that key instead of recursing.
            parcel.writeInt(context.put(preinvitationrequest));
                parcel.writeInt(preinvitationrequest.eventId);
                parcel.writeString(preinvitationrequest.deletedAt);
                // Booleans travel as ints: 1 for true and 0 for false.
                parcel.writeInt(preinvitationrequest.rejected ? 1 : 0);
                if(preinvitationrequest.mutualContacts == null) {
                    // -1 marks a null list, while an empty list writes 0, so null and empty stay
                    // distinct after a round trip.
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(preinvitationrequest.mutualContacts.size());
                    Iterator<User> iterator = preinvitationrequest.mutualContacts.iterator();
                    while(iterator.hasNext()) {
                        User user = iterator.next();
                        // Each user shares the context, so a user that appears twice in the list
                        // is written in full once and as its key the second time.
                        User$$Parcelable.write(user, parcel, flags, context);
                    }
                }
                parcel.writeInt(preinvitationrequest.accepted ? 1 : 0);
                parcel.writeInt(preinvitationrequest.id);
                UserDetails userDetails = preinvitationrequest.user;
                // The nested writer receives the same context and flags, so keys stay consistent
                // across the whole object graph.
                UserDetails$$Parcelable.write(userDetails, parcel, flags, context);
                parcel.writeInt(preinvitationrequest.status);
                parcel.writeInt(preinvitationrequest.mutualContactsVisible ? 1 : 0);
        }

    }

    public static com.pelbevio.falijedan.model.PreInvitationRequest read(Parcel parcel, IdentityCollection context) {
        // The first int is the key that write recorded, either a repeat reference or the start of
        // a new record.
        int identity = parcel.readInt();
        if(context.containsKey(identity)) {
            // A key that is still reserved belongs to an instance whose read has not finished, so
            // the reference cannot be served and reading stops with ParcelerRuntimeException.
            if(context.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.pelbevio.falijedan.model.PreInvitationRequest)context.get(identity);
            }
        } else {
            // The empty instance is registered under a reserved key before any field is read, so
            // it is in the context while the nested reads run.
            int reservation = context.reserve();
            com.pelbevio.falijedan.model.PreInvitationRequest preinvitationrequest = new com.pelbevio.falijedan.model.PreInvitationRequest();
            context.put(reservation, preinvitationrequest);
            preinvitationrequest.eventId = parcel.readInt();
            preinvitationrequest.deletedAt = parcel.readString();
            // Any value other than 1 reads as false.
            preinvitationrequest.rejected = parcel.readInt() == 1;
            // a negative size marks a null list
            int size = parcel.readInt();
            if(size < 0) {
                ArrayList<User> mutualContacts = null;
                preinvitationrequest.mutualContacts = mutualContacts;
            } else {
                // Example: a list of two users was written as 2 followed by two User records, and
                // this loop reads exactly two back into a list sized 2.
                ArrayList<User> mutualContacts = new ArrayList<User>(size);
                for(int i = 0; i < size; ++i) {
                   mutualContacts.add((User)(User$$Parcelable.read(parcel, context)));
                }

                preinvitationrequest.mutualContacts = mutualContacts;
            }

            preinvitationrequest.accepted = parcel.readInt() == 1;
            preinvitationrequest.id = parcel.readInt();
            preinvitationrequest.user = UserDetails$$Parcelable.read(parcel, context);
            preinvitationrequest.status = parcel.readInt();
            preinvitationrequest.mutualContactsVisible = parcel.readInt() == 1;
            // Records the finished object under the key read at the start, so a later repeat of
            // that key returns this same instance.
            context.put(identity, preinvitationrequest);
            return preinvitationrequest;
        }
    }




}
