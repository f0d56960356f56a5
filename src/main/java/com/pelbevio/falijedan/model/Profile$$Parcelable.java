/*
 * Adapts Profile to Android's Parcelable, writing its fields into a Parcel and rebuilding a
 * Profile from one. write and read share an IdentityCollection with the RatingType writer and
 * reader, so each object appears in full once per pass and afterwards only as its key. The field
 * order in read must mirror write exactly, since a Parcel carries no names and any mismatch shifts
 * every later value.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Profile$$Parcelable implements Parcelable, ParcelWrapper<com.pelbevio.falijedan.model.Profile> {

    public static final Parcelable.Creator<Profile$$Parcelable> CREATOR = new Parcelable.Creator<Profile$$Parcelable>() {


        public Profile$$Parcelable createFromParcel(Parcel parcel) {
            return new Profile$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Profile$$Parcelable[] newArray(int size) {
            return new Profile$$Parcelable[size];
        }

    };
    private Profile profile;

    public Profile$$Parcelable(com.pelbevio.falijedan.model.Profile profile) {
        this.profile = profile;
    }

    @Override
    public Profile getParcel() {
        return profile;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level write starts a fresh context, so keys mean nothing outside this parcel.
        write(profile, parcel, flags, new IdentityCollection());
    }

    public static void write(com.pelbevio.falijedan.model.Profile profile, Parcel parcel, int flags, IdentityCollection context) {
        // -1 means the profile has not yet been written in this context; any other key is written
        // alone as a back-reference.
        int identity = context.getKey(profile);
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            // Registers the profile before its fields, so a nested reference to it resolves to
            // this key.
            parcel.writeInt(context.put(profile));
                parcel.writeString(profile.firstName);
                parcel.writeString(profile.lastName);
                parcel.writeString(profile.photoUrl);
                parcel.writeInt(profile.numberOfParticipatedEvents);
                parcel.writeString(profile.favoriteSport);
                RatingType ratingType = profile.ratingType;
                // The rating sub-object goes through its own writer with the same context and sits
                // inline between favoriteSport and initials.
                RatingType$$Parcelable.write(ratingType, parcel, flags, context);
                // Writes the raw fields, not getInitials or getFullName, so values that were never
                // computed stay null after the round trip.
                parcel.writeString(profile.initials);
                parcel.writeInt(profile.activationStatus);
                parcel.writeString(profile.fullName);
                parcel.writeInt(profile.numberOfCreatedEvents);
        }

    }

    public static com.pelbevio.falijedan.model.Profile read(Parcel parcel, IdentityCollection context) {
        int identity = parcel.readInt();
        if(context.containsKey(identity)) {
            // A key still marked reserved means this instance is referenced while its own fields
            // are being read, so reading stops instead of returning a half-built object.
            if(context.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.pelbevio.falijedan.model.Profile)context.get(identity);
            }
        } else {
            // Reserving before the nested RatingType read keeps the profile registered while that
            // read uses the context.
            int reservation = context.reserve();
            Profile profile = new com.pelbevio.falijedan.model.Profile();
            context.put(reservation, profile);
                profile.firstName = parcel.readString();
                profile.lastName = parcel.readString();
                profile.photoUrl = parcel.readString();
                profile.numberOfParticipatedEvents = parcel.readInt();
                profile.favoriteSport = parcel.readString();
                // Must keep the same slot as in write: after favoriteSport and before initials.
                profile.ratingType = RatingType$$Parcelable.read(parcel, context);
                profile.initials = parcel.readString();
                profile.activationStatus = parcel.readInt();
                profile.fullName = parcel.readString();
                profile.numberOfCreatedEvents = parcel.readInt();
            // Stores the completed profile under the key read first, so later repeats of that key
            // return this instance.
            context.put(identity, profile);
            return profile;
        }
    }


}
