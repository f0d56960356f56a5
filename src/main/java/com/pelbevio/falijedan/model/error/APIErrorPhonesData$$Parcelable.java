/*
 * Moves one APIErrorPhonesData through an Android Parcel as an object key followed by code, the
 * phones strings and message. The strings are written directly rather than tracked by the
 * IdentityCollection, so only the object itself is written once and referenced by key afterwards.
 * read takes values in write's order, and writeToParcel and CREATOR each start a new collection.
 */
package com.pelbevio.falijedan.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class APIErrorPhonesData$$Parcelable
    implements Parcelable, ParcelWrapper<APIErrorPhonesData>
{

  private APIErrorPhonesData apiErrorPhonesData;

  public static final Parcelable.Creator<APIErrorPhonesData$$Parcelable> CREATOR = new Parcelable.Creator<APIErrorPhonesData$$Parcelable>() {


    @Override
    public com.pelbevio.falijedan.model.error.APIErrorPhonesData$$Parcelable createFromParcel(android.os.Parcel parcel1)
    {
      return new APIErrorPhonesData$$Parcelable(read(parcel1, new IdentityCollection()));
    }

    @Override
    public com.pelbevio.falijedan.model.error.APIErrorPhonesData$$Parcelable[] newArray(int size) {
      return new APIErrorPhonesData$$Parcelable[size];
    }

  }
;

  public APIErrorPhonesData$$Parcelable(APIErrorPhonesData data) {
    apiErrorPhonesData = data;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(apiErrorPhonesData, parcel, flags, new IdentityCollection());
  }

  public static void write(APIErrorPhonesData data, android.os.Parcel parcel, int flags, IdentityCollection identityCollection) {
    int identity = identityCollection.getKey(data);
    // A key other than -1 means this object is already in the parcel, so only the key is written.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityCollection.put(data));
      // code, phones, message is the wire order; changing it on one side alone shifts every later
      // value read.
      parcel.writeString(data.code);
      if (data.phones == null) {
        // -1 marks a null phones list; null strings inside the list round-trip as null through
        // writeString and readString.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(data.phones.size());
        for (String string : data.phones) {
          parcel.writeString(string);
        }
      }
      parcel.writeString(data.message);
    }
  }

  public static APIErrorPhonesData read(android.os.Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    // A known key returns the earlier instance; a key that is only reserved has no instance yet,
    // so reading aborts.
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (APIErrorPhonesData) identityCollection.get(identity);
    }
    int reservation = identityCollection.reserve();
    APIErrorPhonesData data = new APIErrorPhonesData();
    identityCollection.put(reservation, data);
    data.code = parcel.readString();
    int size = parcel.readInt();
    ArrayList<String> list;
    if (size < 0) {
      list = null;
    } else {
      list = new ArrayList<String>(size);
      for (int i = 0; i < size; i++) {
        list.add(parcel.readString());
      }
    }
    data.phones = list;
    data.message = parcel.readString();
    // Stores the filled object under the writer's key for later back-references in this parcel.
    identityCollection.put(identity, data);
    return data;
  }

  @Override
  public APIErrorPhonesData getParcel() {
    return apiErrorPhonesData;
  }

}
