/*
 * Wraps an EventPublic so Android can pass it through a Parcel, copying every field in a fixed
 * order and handing each nested User to User$$Parcelable with the same IdentityCollection. The
 * CREATOR and writeToParcel each start a fresh IdentityCollection for one top-level parcel, and
 * the static read and write pass it down, so an instance met twice is written once and rebuilt as
 * one shared object. read must consume values in exactly the order write emits them. Adding,
 * removing or reordering a field means changing both methods together, or every later field is
 * read from the wrong offset.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class EventPublic$$Parcelable
implements Parcelable, ParcelWrapper<EventPublic> {
    /**
     * The wrapped instance; writeToParcel serialises it and getParcel returns it unchanged.
     */
    private EventPublic eventPublic;
    public static final Parcelable.Creator<EventPublic$$Parcelable> CREATOR = new Parcelable.Creator<EventPublic$$Parcelable>(){

        public EventPublic$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level decode gets its own IdentityCollection, so keys are only matched
            // within this one parcel.
            return new EventPublic$$Parcelable(EventPublic$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public EventPublic$$Parcelable[] newArray(int size) {
            return new EventPublic$$Parcelable[size];
        }
    };

    public EventPublic$$Parcelable(EventPublic eventPublic) {
        this.eventPublic = eventPublic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static EventPublic read(Parcel parcel, IdentityCollection identityMap) {
        // The first int is the key the writer assigned to this object.
        int identity = parcel.readInt();
        // A known key means this object was already decoded in the same pass, so the existing
        // instance is returned instead of a second copy.
        if (identityMap.containsKey(identity)) {
            // A key that is only reserved has no finished instance behind it, so decoding stops
            // with ParcelerRuntimeException.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (EventPublic)identityMap.get(identity);
        }
        EventPublic eventPublic = new EventPublic();
        // Registers the new, still empty instance before any field is read, so nested reads
        // sharing identityMap can find it in the map.
        int reservation = identityMap.reserve();
        identityMap.put(reservation, eventPublic);
        eventPublic.numberOfParticipants = parcel.readInt();
        eventPublic.dateTime = parcel.readString();
        eventPublic.address = parcel.readString();
        eventPublic.userStatus = parcel.readInt();
        eventPublic.privacyStatus = parcel.readInt();
        // A leading int below zero marks a null Double; otherwise the double follows, matching the
        // -1 or 1 marker that write emits.
        eventPublic.latitude = parcel.readInt() < 0 ? null : Double.valueOf(parcel.readDouble());
        // The count doubles as the null flag: -1 restores a null list, 0 an empty one, and 3 reads
        // three Users in order.
        int size = parcel.readInt();
        if (size < 0) {
            eventPublic.mutualContacts = null;
        } else {
            ArrayList<User> arrayList = new ArrayList<User>(size);
            int i = 0;
            while (i < size) {
                arrayList.add(User$$Parcelable.read(parcel, identityMap));
                ++i;
            }
            eventPublic.mutualContacts = arrayList;
        }
        eventPublic.description = parcel.readString();
        eventPublic.invitationId = parcel.readInt();
        eventPublic.userId = parcel.readInt();
        eventPublic.acceptedInvitationsNumber = parcel.readInt();
        eventPublic.createdAt = parcel.readString();
        eventPublic.photoUrl = parcel.readString();
        eventPublic.deletedAt = parcel.readString();
        eventPublic.price = parcel.readInt();
        eventPublic.id = parcel.readInt();
        eventPublic.pitch = parcel.readString();
        eventPublic.sport = parcel.readString();
        // The same identityMap as the mutualContacts reads is passed, so Users shared between them
        // can resolve by key.
        eventPublic.user = User$$Parcelable.read(parcel, identityMap);
        eventPublic.status = parcel.readInt();
        eventPublic.updatedAt = parcel.readString();
        eventPublic.longitude = parcel.readInt() < 0 ? null : Double.valueOf(parcel.readDouble());
        // Stores the finished object under the key read from the parcel, so later back-references
        // in this pass resolve to it.
        identityMap.put(identity, eventPublic);
        return eventPublic;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        EventPublic$$Parcelable.write(this.eventPublic, parcel, flags, new IdentityCollection());
    }

    public static void write(EventPublic eventPublic, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an object not yet written in this pass; any other value means it
        // was, so only that key is written and read hands back the instance already decoded.
        int identity = identityMap.getKey(eventPublic);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put assigns the key that is written first; read relies on it being the very first int of
        // each object.
        parcel.writeInt(identityMap.put(eventPublic));
        parcel.writeInt(eventPublic.numberOfParticipants);
        parcel.writeString(eventPublic.dateTime);
        parcel.writeString(eventPublic.address);
        parcel.writeInt(eventPublic.userStatus);
        parcel.writeInt(eventPublic.privacyStatus);
        // Nullable Doubles get a marker int: -1 for null, or 1 followed by the value.
        if (eventPublic.latitude == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeDouble(eventPublic.latitude);
        }
        // The list is written as its size and then each User, or -1 when null; an empty list
        // writes 0 and no elements.
        if (eventPublic.mutualContacts == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(eventPublic.mutualContacts.size());
            Iterator<User> iterator = eventPublic.mutualContacts.iterator();
            while (iterator.hasNext()) {
                User$$Parcelable.write(iterator.next(), parcel, flags, identityMap);
            }
        }
        parcel.writeString(eventPublic.description);
        parcel.writeInt(eventPublic.invitationId);
        parcel.writeInt(eventPublic.userId);
        parcel.writeInt(eventPublic.acceptedInvitationsNumber);
        parcel.writeString(eventPublic.createdAt);
        parcel.writeString(eventPublic.photoUrl);
        parcel.writeString(eventPublic.deletedAt);
        parcel.writeInt(eventPublic.price);
        parcel.writeInt(eventPublic.id);
        parcel.writeString(eventPublic.pitch);
        parcel.writeString(eventPublic.sport);
        User$$Parcelable.write(eventPublic.user, parcel, flags, identityMap);
        parcel.writeInt(eventPublic.status);
        parcel.writeString(eventPublic.updatedAt);
        // longitude is the last field, so the null case can return early without skipping
        // anything.
        if (eventPublic.longitude == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(1);
        parcel.writeDouble(eventPublic.longitude);
    }

    @Override
    public EventPublic getParcel() {
        return this.eventPublic;
    }

}
