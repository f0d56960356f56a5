/*
 * Carries a User across an Android Parcel. CREATOR and writeToParcel each create a new
 * IdentityCollection and call the static read and write. These send an identity int and then the
 * user's fields in one fixed sequence, which read mirrors exactly. The invited flag travels as an
 * int. The phones and emails lists each travel as a count followed by that many strings, with -1
 * standing for a null list. A user already written with the same map is sent as just its identity,
 * and read returns the instance built earlier for it.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$$Parcelable
	implements Parcelable, ParcelWrapper<User>
{
	private User user;

	public static final Parcelable.Creator<User$$Parcelable> CREATOR = new Parcelable.Creator<User$$Parcelable>()
    {
		@Override
		public User$$Parcelable createFromParcel(Parcel parcel)
		{
			return new User$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public User$$Parcelable[] newArray(int size)
		{
			return new User$$Parcelable[size];
		}

	};

	public User$$Parcelable(User user)
	{
		this.user = user;
	}

	public int describeContents() {
		return 0;
	}

	public User getParcel()
	{
		return user;
	}

	public void writeToParcel(Parcel parcel, int flags)
	{
		write(user, parcel, flags, new IdentityCollection());
	}

	public static void write(User user, Parcel parcel, int flags, IdentityCollection identityMap)
	{
		int identity = identityMap.getKey(user);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(user));
			parcel.writeString(user.lastName);
			parcel.writeInt(user.roleId);
			parcel.writeString(user.initials);
			// Written as 1 for true and 0 for false. read treats only 1 as true.
			parcel.writeInt(user.invited ? 1 : 0);
			parcel.writeInt(user.activationStatus);
			parcel.writeString(user.fullName);
			// A null list is written as -1 with no elements, while an empty list is written as 0,
			// so read can tell the two apart. For example, the list ["a", "b"] becomes 2, "a",
			// "b".
			if (user.phones == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(user.phones.size());
				for (String phone : user.phones) {
					parcel.writeString(phone);
				}
			}
			if (user.emails == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(user.emails.size());
				for (String email : user.emails) {
					parcel.writeString(email);
				}
			}
			parcel.writeString(user.firstName);
			parcel.writeString(user.photoUrl);
			parcel.writeString(user.phone);
			parcel.writeInt(user.id);
			parcel.writeString(user.email);
		}
	}

	public static User read(Parcel parcel, IdentityCollection identityMap)
	{
		User user;
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				user = (User) identityMap.get(identity);
			}
		} else {
			int key = identityMap.reserve();
			user = new User();
			identityMap.put(key, user);
			user.lastName = parcel.readString();
			user.roleId = parcel.readInt();
			user.initials = parcel.readString();
			user.invited = parcel.readInt() == 1;
			user.activationStatus = parcel.readInt();
			user.fullName = parcel.readString();
			// a negative size marks a null list
			int phonesSize = parcel.readInt();
			// With size 0 the loop does not run and an empty ArrayList is set. With -1 the loop
			// also does not run, so the null list is never dereferenced.
			java.util.List<String> phonesList = (phonesSize < 0) ? null : (java.util.List<String>)(new ArrayList<String>(phonesSize));
			for (int i = 0; i < phonesSize; i++) {
				phonesList.add(parcel.readString());
			}
			user.phones = phonesList;
			int emailsSize = parcel.readInt();
			java.util.List<String> emailsList = (emailsSize < 0) ? null : (java.util.List<String>)(new ArrayList<String>(emailsSize));
			for (int j = 0; j < emailsSize; j++) {
				emailsList.add(parcel.readString());
			}
			user.emails = emailsList;
			user.firstName = parcel.readString();
			user.photoUrl = parcel.readString();
			user.phone = parcel.readString();
			user.id = parcel.readInt();
			user.email = parcel.readString();
			// The finished user is stored under the identity read from the parcel, so later
			// references to it in the same parcel resolve to this instance.
			identityMap.put(identity, user);
		}
		return user;
	}
}
