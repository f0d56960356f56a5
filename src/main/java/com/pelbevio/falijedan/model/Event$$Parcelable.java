/*
 * Moves an Event through an Android Parcel, including its invitation lists, nested invitation
 * details and owning User. The static write emits the fields in one fixed order and read consumes
 * them in the same order. InvitationUser$$Parcelable, InvitationDetails$$Parcelable and
 * User$$Parcelable handle the nested objects through the same IdentityCollection. That shared
 * collection assigns integer identities, so an object reached twice, such as one user in two
 * lists, is written in full once and afterwards only by its identity. writeToParcel and the
 * CREATOR each begin a fresh collection for every top-level Event.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Event$$Parcelable
    implements Parcelable, ParcelWrapper<com.pelbevio.falijedan.model.Event>
{

    /**
     * The Event being wrapped; getParcel hands back this same reference.
     */
    private com.pelbevio.falijedan.model.Event event$$0;

    public Event$$Parcelable(com.pelbevio.falijedan.model.Event event) {
        event$$0 = event;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument i is forwarded unchanged to every nested writer.
        write(event$$0, parcel, i, new IdentityCollection());
    }

    public static void write(com.pelbevio.falijedan.model.Event event, Parcel parcel, int i, IdentityCollection parcelCache) {
        // A key other than -1 means this Event was already written within the current parcel, so
        // only its identity is emitted and none of its fields.
        int identity = parcelCache.getKey(event);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The identity returned by put comes first, followed by the fields in the order read
            // expects them. Inserting, removing or reordering any write here must be matched in
            // read, or every later value is read from the wrong position.
            parcel.writeInt(parcelCache.put(event));
            parcel.writeInt(event.getNumberOfParticipants());
            parcel.writeString(event.getDateTime());
            // Each list is written with a length prefix: -1 for null, otherwise its size followed
            // by that many nested records, so a null list (-1) and an empty list (0) stay
            // distinct.
            if (event.getInvitationsAccepted() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(event.getInvitationsAccepted().size());
                java.util.Iterator acceptedIterator = event.getInvitationsAccepted().iterator();
                while (acceptedIterator.hasNext()) {
                    com.pelbevio.falijedan.model.InvitationUser acceptedUser = (com.pelbevio.falijedan.model.InvitationUser)acceptedIterator.next();
                    // The shared parcelCache is passed down, so a user already written elsewhere
                    // in this parcel is stored as its identity only.
                    InvitationUser$$Parcelable.write(acceptedUser, parcel, i, parcelCache);
                }
            }
            parcel.writeString(event.getAddress());
            parcel.writeInt(event.getPrivacyStatus());
            // Nullable doubles use a flag: -1 for null, or 1 followed by the value, so a latitude
            // of 48.2 is written as the int 1 and then the double 48.2.
            if (event.getLatitude() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeDouble(event.getLatitude().doubleValue());
            }
            if (event.getPreInvitationsPending() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(event.getPreInvitationsPending().size());
                java.util.Iterator prePendingIterator = event.getPreInvitationsPending().iterator();
                while (prePendingIterator.hasNext()) {
                    com.pelbevio.falijedan.model.InvitationUser prePendingUser = (com.pelbevio.falijedan.model.InvitationUser)prePendingIterator.next();
                    InvitationUser$$Parcelable.write(prePendingUser, parcel, i, parcelCache);
                }
            }
            parcel.writeString(event.getDescription());
            parcel.writeString(event.getMessage());
            parcel.writeInt(event.getUserId());
            if (event.getPreInvitationsRejected() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(event.getPreInvitationsRejected().size());
                java.util.Iterator preRejectedIterator = event.getPreInvitationsRejected().iterator();
                while (preRejectedIterator.hasNext()) {
                    com.pelbevio.falijedan.model.InvitationUser preRejectedUser = (com.pelbevio.falijedan.model.InvitationUser)preRejectedIterator.next();
                    InvitationUser$$Parcelable.write(preRejectedUser, parcel, i, parcelCache);
                }
            }
            if (event.getPreInvitationsAccepted() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(event.getPreInvitationsAccepted().size());
                java.util.Iterator preAcceptedIterator = event.getPreInvitationsAccepted().iterator();
                while (preAcceptedIterator.hasNext()) {
                    com.pelbevio.falijedan.model.InvitationUser preAcceptedUser = (com.pelbevio.falijedan.model.InvitationUser)preAcceptedIterator.next();
                    InvitationUser$$Parcelable.write(preAcceptedUser, parcel, i, parcelCache);
                }
            }
            parcel.writeString(event.getPhotoUrl());
            parcel.writeString(event.getDeletedAt());
            if (event.getInvitationsPending() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(event.getInvitationsPending().size());
                java.util.Iterator pendingIterator = event.getInvitationsPending().iterator();
                while (pendingIterator.hasNext()) {
                    com.pelbevio.falijedan.model.InvitationUser pendingUser = (com.pelbevio.falijedan.model.InvitationUser)pendingIterator.next();
                    InvitationUser$$Parcelable.write(pendingUser, parcel, i, parcelCache);
                }
            }
            if (event.getEventInvitations() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(event.getEventInvitations().size());
                java.util.Iterator invitationsIterator = event.getEventInvitations().iterator();
                while (invitationsIterator.hasNext()) {
                    com.pelbevio.falijedan.model.InvitationDetails invitationDetails = (com.pelbevio.falijedan.model.InvitationDetails)invitationsIterator.next();
                    // Event invitations go through InvitationDetails$$Parcelable rather than the
                    // InvitationUser writer used by the other six lists.
                    InvitationDetails$$Parcelable.write(invitationDetails, parcel, i, parcelCache);
                }
            }
            parcel.writeInt(event.getPrice());
            if (event.getInvitationsDeclined() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(event.getInvitationsDeclined().size());
                java.util.Iterator declinedIterator = event.getInvitationsDeclined().iterator();
                while (declinedIterator.hasNext()) {
                    com.pelbevio.falijedan.model.InvitationUser declinedUser = (com.pelbevio.falijedan.model.InvitationUser)declinedIterator.next();
                    InvitationUser$$Parcelable.write(declinedUser, parcel, i, parcelCache);
                }
            }
            parcel.writeInt(event.getId());
            parcel.writeString(event.getPitch());
            parcel.writeString(event.getSport());
            // The owning User goes through the same parcelCache, so a User also reachable from
            // elsewhere in the parcel is written in full only once.
            User$$Parcelable.write(event.getUser(), parcel, i, parcelCache);
            parcel.writeInt(event.getStatus());
            // Longitude is the last value written, after status; read finishes with it too.
            if (event.getLongitude() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeDouble(event.getLongitude().doubleValue());
            }
        }
    }

    public com.pelbevio.falijedan.model.Event getParcel() {
        return event$$0;
    }

    public static com.pelbevio.falijedan.model.Event read(Parcel parcel, IdentityCollection parcelCache) {
        com.pelbevio.falijedan.model.Event event;
        // The first int is the identity that write emitted before the fields.
        int identity = parcel.readInt();
        if (parcelCache.containsKey(identity)) {
            // An identity that is already in the cache but reported as reserved stops reading with
            // ParcelerRuntimeException.
            if (parcelCache.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // A repeat identity yields the Event cached on its first read, so shared references
            // come back as the same instance.
            event = (com.pelbevio.falijedan.model.Event)parcelCache.get(identity);
        } else {
            int reservation = parcelCache.reserve();
            event = new com.pelbevio.falijedan.model.Event();
            // The empty Event is cached under a reserved key before any nested reads that share
            // parcelCache; it is stored again under its parcel identity after the final field.
            parcelCache.put(reservation, event);
            event.setNumberOfParticipants(parcel.readInt());
            event.setDateTime(parcel.readString());
            int acceptedSize = parcel.readInt();
            ArrayList acceptedList;
            // Any negative size restores null; a size of 0 yields an empty ArrayList, and a size
            // of 3 reads three InvitationUser records in a row.
            if (acceptedSize < 0) {
                acceptedList = null;
            } else {
                acceptedList = new ArrayList(acceptedSize);
                for (int i = 0; i < acceptedSize; i++) {
                    acceptedList.add(InvitationUser$$Parcelable.read(parcel, parcelCache));
                }
            }
            event.setInvitationsAccepted(acceptedList);
            event.setAddress(parcel.readString());
            event.setPrivacyStatus(parcel.readInt());
            Double latitude;
            // The flag written before each Double decides whether a double follows; a negative
            // flag means no double was written, so none is read.
            if (parcel.readInt() < 0) {
                latitude = null;
            } else {
                latitude = Double.valueOf(parcel.readDouble());
            }
            event.setLatitude(latitude);
            int prePendingSize = parcel.readInt();
            ArrayList prePendingList;
            if (prePendingSize < 0) {
                prePendingList = null;
            } else {
                prePendingList = new ArrayList(prePendingSize);
                for (int i = 0; i < prePendingSize; i++) {
                    prePendingList.add(InvitationUser$$Parcelable.read(parcel, parcelCache));
                }
            }
            event.setPreInvitationsPending(prePendingList);
            event.setDescription(parcel.readString());
            event.setMessage(parcel.readString());
            event.setUserId(parcel.readInt());
            int preRejectedSize = parcel.readInt();
            ArrayList preRejectedList;
            if (preRejectedSize < 0) {
                preRejectedList = null;
            } else {
                preRejectedList = new ArrayList(preRejectedSize);
                for (int i = 0; i < preRejectedSize; i++) {
                    preRejectedList.add(InvitationUser$$Parcelable.read(parcel, parcelCache));
                }
            }
            event.setPreInvitationsRejected(preRejectedList);
            int preAcceptedSize = parcel.readInt();
            ArrayList preAcceptedList;
            if (preAcceptedSize < 0) {
                preAcceptedList = null;
            } else {
                preAcceptedList = new ArrayList(preAcceptedSize);
                for (int i = 0; i < preAcceptedSize; i++) {
                    preAcceptedList.add(InvitationUser$$Parcelable.read(parcel, parcelCache));
                }
            }
            event.setPreInvitationsAccepted(preAcceptedList);
            event.setPhotoUrl(parcel.readString());
            event.setDeletedAt(parcel.readString());
            int pendingSize = parcel.readInt();
            ArrayList pendingList;
            if (pendingSize < 0) {
                pendingList = null;
            } else {
                pendingList = new ArrayList(pendingSize);
                for (int i = 0; i < pendingSize; i++) {
                    pendingList.add(InvitationUser$$Parcelable.read(parcel, parcelCache));
                }
            }
            event.setInvitationsPending(pendingList);
            int invitationsSize = parcel.readInt();
            ArrayList invitationsList;
            if (invitationsSize < 0) {
                invitationsList = null;
            } else {
                invitationsList = new ArrayList(invitationsSize);
                for (int i = 0; i < invitationsSize; i++) {
                    // These entries are read with InvitationDetails$$Parcelable, matching the
                    // writer used for eventInvitations.
                    invitationsList.add(InvitationDetails$$Parcelable.read(parcel, parcelCache));
                }
            }
            event.setEventInvitations(invitationsList);
            event.setPrice(parcel.readInt());
            int declinedSize = parcel.readInt();
            ArrayList declinedList;
            if (declinedSize < 0) {
                declinedList = null;
            } else {
                declinedList = new ArrayList(declinedSize);
                for (int i = 0; i < declinedSize; i++) {
                    declinedList.add(InvitationUser$$Parcelable.read(parcel, parcelCache));
                }
            }
            event.setInvitationsDeclined(declinedList);
            event.setId(parcel.readInt());
            event.setPitch(parcel.readString());
            event.setSport(parcel.readString());
            // The User is read at the same position it was written, after sport and before status.
            event.setUser(User$$Parcelable.read(parcel, parcelCache));
            event.setStatus(parcel.readInt());
            Double longitude;
            if (parcel.readInt() < 0) {
                longitude = null;
            } else {
                longitude = Double.valueOf(parcel.readDouble());
            }
            event.setLongitude(longitude);
            // Registering under the parcel identity last lets a later repeat of this identity in
            // the same parcel return this fully populated Event.
            parcelCache.put(identity, event);
        }
        return event;
    }

    public static final android.os.Parcelable.Creator<Event$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


        public Event$$Parcelable readParcelable(Parcel parcel) {
            // Each top-level read starts a new IdentityCollection, so identities from one parcel
            // never resolve against another.
            return new Event$$Parcelable(Event$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Event$$Parcelable[] newParcelableArray(int i) {
            return new Event$$Parcelable[i];
        }

        public Object createFromParcel(Parcel parcel) {
            return readParcelable(parcel);
        }

        public Object[] newArray(int i) {
            // newArray delegates to newParcelableArray, so arrays created for Android have the
            // Event$$Parcelable element type.
            return newParcelableArray(i);
        }

    }
    ;

}
