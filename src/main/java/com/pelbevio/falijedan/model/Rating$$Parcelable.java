/*
 * Adapts Rating to Android's Parcelable by writing its five int fields into a Parcel and reading
 * them back into a new Rating. An IdentityCollection passed through write and read records each
 * object once, so a Rating reached twice in the same parcel becomes a back-reference key the
 * second time.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Rating$$Parcelable implements Parcelable,
        ParcelWrapper<com.pelbevio.falijedan.model.Rating> {

    public static final Parcelable.Creator<Rating$$Parcelable> CREATOR = new Parcelable.Creator<Rating$$Parcelable>() {


        public Rating$$Parcelable createFromParcel(Parcel parcel) {
            return new Rating$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Rating$$Parcelable[] newArray(int size) {
            return new Rating$$Parcelable[size];
        }

    };
    private Rating rating;

    public Rating$$Parcelable(com.pelbevio.falijedan.model.Rating rating) {
        this.rating = rating;
    }

    @Override
    public Rating getParcel() {
        return rating;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Starts a fresh identity context, so keys are meaningful only within this one parcel.
        write(rating, parcel, flags, new IdentityCollection());
    }

    public static void write(com.pelbevio.falijedan.model.Rating rating, Parcel parcel, int flags, IdentityCollection context) {
        int identity = context.getKey(rating);
        // A known key is written alone, and the reader returns the instance it already built for
        // that key.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // Record layout is the key, then ratingTypeId, raterId, rating, ratedUserId and id, in
            // that order; read must follow the same order.
            parcel.writeInt(context.put(rating));
            parcel.writeInt(rating.ratingTypeId);
            parcel.writeInt(rating.raterId);
            parcel.writeInt(rating.rating);
            parcel.writeInt(rating.ratedUserId);
            parcel.writeInt(rating.id);
        }

    }

    public static com.pelbevio.falijedan.model.Rating read(Parcel parcel, IdentityCollection context) {
        int identity = parcel.readInt();
        if (context.containsKey(identity)) {
            // A reserved key means the instance is still being built, so the reference cannot be
            // resolved.
            if (context.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.pelbevio.falijedan.model.Rating) context.get(identity);
            }
        } else {
            int reservation = context.reserve();
            Rating rating = new com.pelbevio.falijedan.model.Rating();
            // Registered under the reservation before its fields are read.
            context.put(reservation, rating);
            rating.ratingTypeId = parcel.readInt();
            rating.raterId = parcel.readInt();
            rating.rating = parcel.readInt();
            rating.ratedUserId = parcel.readInt();
            rating.id = parcel.readInt();
            // Binds the finished instance to the key read from the parcel.
            context.put(identity, rating);
            return rating;
        }
    }


}
