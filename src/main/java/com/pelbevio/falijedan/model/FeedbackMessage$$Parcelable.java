/*
 * Carries a FeedbackMessage through an Android Parcel by writing a key followed by its seven
 * fields in a fixed order, and reading them back in that same order. All fields are Strings or
 * ints, so no other wrapper is called. The IdentityCollection only lets a message already written
 * in this pass be sent as its key alone. read and write must change together, since one reordered
 * field shifts every value after it.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FeedbackMessage$$Parcelable
implements Parcelable, ParcelWrapper<FeedbackMessage> {
    private FeedbackMessage feedbackMessage;
    public static final Parcelable.Creator<FeedbackMessage$$Parcelable> CREATOR = new Parcelable.Creator<FeedbackMessage$$Parcelable>(){

        public FeedbackMessage$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection per top-level decode keeps keys scoped to this parcel.
            return new FeedbackMessage$$Parcelable(FeedbackMessage$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public FeedbackMessage$$Parcelable[] newArray(int size) {
            return new FeedbackMessage$$Parcelable[size];
        }
    };

    public FeedbackMessage$$Parcelable(FeedbackMessage feedbackMessage) {
        this.feedbackMessage = feedbackMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the instance already decoded under the leading key, fails on a key that is only
     * reserved, and otherwise builds a new message field by field.
     */
    public static FeedbackMessage read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (FeedbackMessage)identityMap.get(identity);
        }
        FeedbackMessage feedbackMessage = new FeedbackMessage();
        // The message is registered before its fields are read and registered again under the
        // parcel's key once it is complete.
        int reservation = identityMap.reserve();
        identityMap.put(reservation, feedbackMessage);
        feedbackMessage.createdAt = parcel.readString();
        feedbackMessage.photoUrl = parcel.readString();
        feedbackMessage.phoneNumber = parcel.readString();
        feedbackMessage.messageId = parcel.readInt();
        feedbackMessage.message = parcel.readString();
        feedbackMessage.userName = parcel.readString();
        feedbackMessage.userId = parcel.readInt();
        identityMap.put(identity, feedbackMessage);
        return feedbackMessage;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level write starts a new IdentityCollection, so repeated instances are tracked
        // only within one parcel.
        FeedbackMessage$$Parcelable.write(this.feedbackMessage, parcel, flags, new IdentityCollection());
    }

    public static void write(FeedbackMessage feedbackMessage, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for a message not yet written with this map; otherwise only the key is
        // written.
        int identity = identityMap.getKey(feedbackMessage);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The key from put must come first, because read takes it before any field.
        parcel.writeInt(identityMap.put(feedbackMessage));
        parcel.writeString(feedbackMessage.createdAt);
        parcel.writeString(feedbackMessage.photoUrl);
        parcel.writeString(feedbackMessage.phoneNumber);
        parcel.writeInt(feedbackMessage.messageId);
        parcel.writeString(feedbackMessage.message);
        parcel.writeString(feedbackMessage.userName);
        parcel.writeInt(feedbackMessage.userId);
    }

    @Override
    public FeedbackMessage getParcel() {
        return this.feedbackMessage;
    }

}
