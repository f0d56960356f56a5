/*
 * Adapts RatingOverallImpression to Android's Parcelable so it can be written into a parcel and
 * read back; RatingType$$Parcelable calls its write and read with a shared IdentityCollection. The
 * nullable myRating travels as a presence flag followed by the value. read must consume fields in
 * the order write produces them: key, negative, the flag, myRating when present, name, positive.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RatingOverallImpression$$Parcelable implements Parcelable,
        ParcelWrapper<com.pelbevio.falijedan.model.RatingOverallImpression> {

    public static final Parcelable.Creator<RatingOverallImpression$$Parcelable> CREATOR = new Parcelable.Creator<RatingOverallImpression$$Parcelable>() {


        public RatingOverallImpression$$Parcelable createFromParcel(Parcel parcel) {
            return new RatingOverallImpression$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public RatingOverallImpression$$Parcelable[] newArray(int size) {
            return new RatingOverallImpression$$Parcelable[size];
        }

    };
    private RatingOverallImpression ratingOverallImpression;

    public RatingOverallImpression$$Parcelable(com.pelbevio.falijedan.model.RatingOverallImpression ratingoverallimpression) {
        this.ratingOverallImpression = ratingoverallimpression;
    }

    @Override
    public RatingOverallImpression getParcel() {
        return ratingOverallImpression;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(ratingOverallImpression, parcel, flags, new IdentityCollection());
    }

    public static void write(com.pelbevio.falijedan.model.RatingOverallImpression ratingoverallimpression, Parcel parcel, int flags, IdentityCollection context) {
        int identity = context.getKey(ratingoverallimpression);
        // An object already written in this context is written as its key only.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The new key is recorded before the fields, so nested references back to this object
            // become that key.
            parcel.writeInt(context.put(ratingoverallimpression));
            parcel.writeInt(ratingoverallimpression.negative);
            if (ratingoverallimpression.myRating == null) {
                // The flag -1 alone stands for null. Example: myRating 4 writes 1 then 4, while
                // null writes just -1.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                Integer myRating = ratingoverallimpression.myRating;
                // Unboxing happens only in this branch, where the value is known not to be null.
                parcel.writeInt(myRating);
            }

            parcel.writeString(ratingoverallimpression.name);
            parcel.writeInt(ratingoverallimpression.positive);
        }

    }

    public static com.pelbevio.falijedan.model.RatingOverallImpression read(Parcel parcel, IdentityCollection context) {
        int identity = parcel.readInt();
        if (context.containsKey(identity)) {
            // A reserved key is an instance still being read, and resolving it would return an
            // incomplete object, so reading stops.
            if (context.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.pelbevio.falijedan.model.RatingOverallImpression) context.get(identity);
            }
        } else {
            int reservation = context.reserve();
            RatingOverallImpression ratingoverallimpression = new com.pelbevio.falijedan.model.RatingOverallImpression();
            context.put(reservation, ratingoverallimpression);
            ratingoverallimpression.negative = parcel.readInt();
            // Reads the presence flag; any negative value means no value follows, so the next read
            // is name.
            if (parcel.readInt() < 0) {
                Integer myRating = null;
                ratingoverallimpression.myRating = myRating;
            } else {
                // Consumes the value written after the 1 flag and boxes it.
                ratingoverallimpression.myRating = parcel.readInt();
            }

            ratingoverallimpression.name = parcel.readString();
            ratingoverallimpression.positive = parcel.readInt();
            // Records the finished instance under the key read first.
            context.put(identity, ratingoverallimpression);
            return ratingoverallimpression;
        }
    }


}
