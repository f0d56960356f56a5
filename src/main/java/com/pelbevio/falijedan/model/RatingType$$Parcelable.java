/*
 * Adapts RatingType to Android's Parcelable; its record is the identity key followed by the nested
 * RatingOverallImpression record. Profile$$Parcelable calls write and read with its own context,
 * so key numbering continues across profile, rating type and impression within one parcel.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RatingType$$Parcelable implements Parcelable, ParcelWrapper<com.pelbevio.falijedan.model.RatingType> {

    public static final Parcelable.Creator<RatingType$$Parcelable> CREATOR = new Parcelable.Creator<RatingType$$Parcelable>() {


        public RatingType$$Parcelable createFromParcel(Parcel parcel) {
            return new RatingType$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public RatingType$$Parcelable[] newArray(int size) {
            return new RatingType$$Parcelable[size];
        }

    };
    private RatingType ratingType;

    public RatingType$$Parcelable(com.pelbevio.falijedan.model.RatingType ratingtype) {
        this.ratingType = ratingtype;
    }

    @Override
    public RatingType getParcel() {
        return ratingType;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Fresh identity context for a standalone top-level write.
        write(ratingType, parcel, flags, new IdentityCollection());
    }

    public static void write(com.pelbevio.falijedan.model.RatingType ratingtype, Parcel parcel, int flags, IdentityCollection context) {
        int identity = context.getKey(ratingtype);
        // Already written in this context, so only its key is emitted.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(context.put(ratingtype));
            RatingOverallImpression impression = ratingtype.ratingOverallImpression;
            // The same flags and context are passed down, so the impression's key comes from the
            // same sequence.
            RatingOverallImpression$$Parcelable.write(impression, parcel, flags, context);
        }

    }

    public static com.pelbevio.falijedan.model.RatingType read(Parcel parcel, IdentityCollection context) {
        int identity = parcel.readInt();
        if (context.containsKey(identity)) {
            // A reserved key means the instance is mid-read, so the reference is rejected with
            // ParcelerRuntimeException.
            if (context.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.pelbevio.falijedan.model.RatingType) context.get(identity);
            }
        } else {
            int reservation = context.reserve();
            RatingType ratingtype = new com.pelbevio.falijedan.model.RatingType();
            // Registered before the nested impression read, which uses the same context.
            context.put(reservation, ratingtype);
            ratingtype.ratingOverallImpression = RatingOverallImpression$$Parcelable.read(parcel, context);
            // Binds the completed instance to its key for later back-references.
            context.put(identity, ratingtype);
            return ratingtype;
        }
    }


}
