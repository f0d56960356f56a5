/*
 * Moves a UserDetails through an Android Parcel. write and read handle the fields in one fixed
 * order, and each hands every myEvents entry to Event$$Parcelable with the same
 * IdentityCollection, which maps each object to an integer key. An object's fields are written
 * only the first time it is seen; repeats write just its key. writeToParcel and CREATOR each start
 * from a fresh collection.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserDetails$$Parcelable
    implements Parcelable, ParcelWrapper<UserDetails>
{

  private UserDetails userDetails;

  public static final Parcelable.Creator<UserDetails$$Parcelable> CREATOR = new Parcelable.Creator<UserDetails$$Parcelable>() {


    @Override
    public com.pelbevio.falijedan.model.UserDetails$$Parcelable createFromParcel(android.os.Parcel parcel1)
    {
      // A new IdentityCollection per top-level read keeps keys from separate parcels apart.
      return new UserDetails$$Parcelable(read(parcel1, new org.parceler.IdentityCollection()));
    }

    @Override
    public com.pelbevio.falijedan.model.UserDetails$$Parcelable[] newArray(int size) {
      return new UserDetails$$Parcelable[size];
    }

  }
;

  public UserDetails$$Parcelable(UserDetails details) {
    userDetails = details;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(userDetails, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(UserDetails details, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityCollection) {
    // getKey gives -1 for an object not yet written in this pass.
    int identity = identityCollection.getKey(details);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The new key goes first so read can register the object before reading nested events.
      parcel.writeInt(identityCollection.put(details));
      // This order must match read exactly, since a Parcel holds no field names and one mismatch
      // shifts every later value.
      parcel.writeString(details.lastName);
      parcel.writeInt(details.numberOfParticipatedEvents);
      parcel.writeInt(details.roleId);
      parcel.writeString(details.initials);
      parcel.writeInt(details.activationStatus);
      parcel.writeString(details.fullName);
      parcel.writeInt(details.numberOfOrganizedEvents);
      parcel.writeString(details.firstName);
      parcel.writeString(details.photoUrl);
      parcel.writeString(details.phone);
      parcel.writeString(details.favoriteSport);
      parcel.writeInt(details.id);
      if (details.myEvents == null) {
        // -1 marks a null list; an empty list writes 0 and reads back empty.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(details.myEvents.size());
        for (com.pelbevio.falijedan.model.Event event : details.myEvents) {
          com.pelbevio.falijedan.model.Event$$Parcelable.write(event, parcel, flags, identityCollection);
        }
      }
      parcel.writeString(details.email);
    }
  }

  public static UserDetails read(android.os.Parcel parcel, org.parceler.IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    // A known key returns the instance built earlier in this parcel; a key that is only reserved
    // has none yet, so reading stops with an exception.
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (UserDetails) identityCollection.get(identity);
    }
    int reservation = identityCollection.reserve();
    // The empty instance is stored before any field is read, so it is already in the collection
    // while its events are read.
    UserDetails details = new UserDetails();
    identityCollection.put(reservation, details);
    details.lastName = parcel.readString();
    details.numberOfParticipatedEvents = parcel.readInt();
    details.roleId = parcel.readInt();
    details.initials = parcel.readString();
    details.activationStatus = parcel.readInt();
    details.fullName = parcel.readString();
    details.numberOfOrganizedEvents = parcel.readInt();
    details.firstName = parcel.readString();
    details.photoUrl = parcel.readString();
    details.phone = parcel.readString();
    details.favoriteSport = parcel.readString();
    details.id = parcel.readInt();
    int size = parcel.readInt();
    ArrayList<Event> list;
    // A negative size is write's null marker, so myEvents becomes null, not empty.
    if (size < 0) {
      list = null;
    } else {
      list = new ArrayList<Event>(size);
      for (int i = 0; i < size; i++) {
        list.add(com.pelbevio.falijedan.model.Event$$Parcelable.read(parcel, identityCollection));
      }
    }
    details.myEvents = list;
    details.email = parcel.readString();
    // Stores the finished object under the writer's key so later back-references in this parcel
    // return it.
    identityCollection.put(identity, details);
    return details;
  }

  @Override
  public UserDetails getParcel() {
    return userDetails;
  }

}
