/*
 * Moves an APIErrorPhones through an Android Parcel by writing an object key and then its errors
 * list, each entry handed to APIErrorPhonesData$$Parcelable with one shared IdentityCollection. An
 * object already seen in the pass is written as its key only. read mirrors write's order, and
 * writeToParcel and CREATOR each begin a fresh collection for one top-level object.
 */
package com.pelbevio.falijedan.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class APIErrorPhones$$Parcelable
    implements Parcelable, ParcelWrapper<APIErrorPhones>
{

  private APIErrorPhones apiErrorPhones;

  public static final Parcelable.Creator<APIErrorPhones$$Parcelable> CREATOR = new Parcelable.Creator<APIErrorPhones$$Parcelable>() {


    @Override
    public com.pelbevio.falijedan.model.error.APIErrorPhones$$Parcelable createFromParcel(android.os.Parcel parcel1)
    {
      return new APIErrorPhones$$Parcelable(read(parcel1, new IdentityCollection()));
    }

    @Override
    public com.pelbevio.falijedan.model.error.APIErrorPhones$$Parcelable[] newArray(int size) {
      return new APIErrorPhones$$Parcelable[size];
    }

  }
;

  public APIErrorPhones$$Parcelable(APIErrorPhones phones) {
    apiErrorPhones = phones;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(apiErrorPhones, parcel, flags, new IdentityCollection());
  }

  public static void write(APIErrorPhones phones, android.os.Parcel parcel, int flags, IdentityCollection identityCollection) {
    // -1 from getKey means this object has not been written yet in this pass.
    int identity = identityCollection.getKey(phones);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityCollection.put(phones));
      if (phones.errors == null) {
        // -1 encodes a null errors list; an empty list writes 0 and reads back as an empty list.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(phones.errors.size());
        for (com.pelbevio.falijedan.model.error.APIErrorPhonesData data : phones.errors) {
          com.pelbevio.falijedan.model.error.APIErrorPhonesData$$Parcelable.write(data, parcel, flags, identityCollection);
        }
      }
    }
  }

  public static APIErrorPhones read(android.os.Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    // A known key returns the instance read earlier; a key that is only reserved has no instance
    // yet, so reading fails with ParcelerRuntimeException.
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (APIErrorPhones) identityCollection.get(identity);
    }
    int reservation = identityCollection.reserve();
    APIErrorPhones phones = new APIErrorPhones();
    // Registered before the list is read, matching write, which assigns this object's key before
    // any entry.
    identityCollection.put(reservation, phones);
    int size = parcel.readInt();
    ArrayList<com.pelbevio.falijedan.model.error.APIErrorPhonesData> list;
    if (size < 0) {
      list = null;
    } else {
      list = new ArrayList<com.pelbevio.falijedan.model.error.APIErrorPhonesData>(size);
      for (int i = 0; i < size; i++) {
        list.add(com.pelbevio.falijedan.model.error.APIErrorPhonesData$$Parcelable.read(parcel, identityCollection));
      }
    }
    phones.errors = list;
    // Stores the result under the writer's key so later references to that key in this parcel
    // return it.
    identityCollection.put(identity, phones);
    return phones;
  }

  @Override
  public APIErrorPhones getParcel() {
    return apiErrorPhones;
  }

}
