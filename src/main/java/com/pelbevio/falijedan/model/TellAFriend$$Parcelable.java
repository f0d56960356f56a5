/*
 * Moves a TellAFriend into and out of an Android Parcel. CREATOR.createFromParcel and
 * writeToParcel each open a new IdentityCollection and delegate to the static read and write.
 * These exchange an integer identity followed by seven fields in order: inviteTypeId, createdAt,
 * culture, id, message, userId, eMail. read must consume the values in exactly the order write
 * emits them.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TellAFriend$$Parcelable
	implements Parcelable, ParcelWrapper<TellAFriend>
{
	private TellAFriend tellAFriend;

	public static final Parcelable.Creator<TellAFriend$$Parcelable> CREATOR = new Parcelable.Creator<TellAFriend$$Parcelable>()
    {
		@Override
		public TellAFriend$$Parcelable createFromParcel(Parcel parcel)
		{
			// Because the map is created here, a TellAFriend read through CREATOR shares no
			// identities with objects read from other parcels.
			return new TellAFriend$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public TellAFriend$$Parcelable[] newArray(int size)
		{
			return new TellAFriend$$Parcelable[size];
		}

	};

	public TellAFriend$$Parcelable(TellAFriend tellAFriend)
	{
		this.tellAFriend = tellAFriend;
	}

	public int describeContents() {
		return 0;
	}

	public TellAFriend getParcel()
	{
		return tellAFriend;
	}

	public void writeToParcel(Parcel parcel, int flags)
	{
		write(tellAFriend, parcel, flags, new IdentityCollection());
	}

	public static void write(TellAFriend tellAFriend, Parcel parcel, int flags, IdentityCollection identityMap)
	{
		// If this object was already written with the same map, only its key is written. A result
		// of -1 means this is the first time, so put assigns a new key, which is written ahead of
		// the fields.
		int identity = identityMap.getKey(tellAFriend);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(tellAFriend));
			parcel.writeInt(tellAFriend.inviteTypeId);
			parcel.writeString(tellAFriend.createdAt);
			parcel.writeString(tellAFriend.culture);
			parcel.writeInt(tellAFriend.id);
			parcel.writeString(tellAFriend.message);
			parcel.writeInt(tellAFriend.userId);
			parcel.writeString(tellAFriend.eMail);
		}
	}

	public static TellAFriend read(Parcel parcel, IdentityCollection identityMap)
	{
		TellAFriend tellAFriend;
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				tellAFriend = (TellAFriend) identityMap.get(identity);
			}
		} else {
			// The empty object enters the map before its fields are read. It is put again under
			// the parcel's identity once all seven fields are set, so a later repeat of that
			// identity in the same parcel returns this same instance.
			int key = identityMap.reserve();
			tellAFriend = new TellAFriend();
			identityMap.put(key, tellAFriend);
			tellAFriend.inviteTypeId = parcel.readInt();
			tellAFriend.createdAt = parcel.readString();
			tellAFriend.culture = parcel.readString();
			tellAFriend.id = parcel.readInt();
			tellAFriend.message = parcel.readString();
			tellAFriend.userId = parcel.readInt();
			tellAFriend.eMail = parcel.readString();
			identityMap.put(identity, tellAFriend);
		}
		return tellAFriend;
	}
}
