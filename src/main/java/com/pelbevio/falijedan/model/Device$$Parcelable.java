/*
 * Lets a Device travel through an Android Parcel by writing and reading its four fields in a fixed
 * order: device type id, id, user id, device token. writeToParcel and the CREATOR each open a
 * fresh IdentityCollection and pass it to the static write and read. These give each instance an
 * integer identity, so a repeat occurrence is stored as that number alone. The read side has no
 * field tags, so any change to the write order must be mirrored in read.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Device$$Parcelable
    implements Parcelable, ParcelWrapper<com.pelbevio.falijedan.model.Device>
{

    private com.pelbevio.falijedan.model.Device device$$0;

    public Device$$Parcelable(com.pelbevio.falijedan.model.Device device) {
        device$$0 = device;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        write(device$$0, parcel, i, new IdentityCollection());
    }

    public static void write(com.pelbevio.falijedan.model.Device device, Parcel parcel, int i, IdentityCollection parcelCache) {
        // -1 means this Device has not been written into this parcel yet; a Device written earlier
        // produces just its identity.
        int identity = parcelCache.getKey(device);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(parcelCache.put(device));
            parcel.writeString(device.getDeviceTypeId());
            // The int id sits between two strings, so read must call readInt at exactly this
            // position.
            parcel.writeInt(device.getId());
            parcel.writeString(device.getUserId());
            parcel.writeString(device.getDeviceToken());
        }
    }

    public com.pelbevio.falijedan.model.Device getParcel() {
        return device$$0;
    }

    public static com.pelbevio.falijedan.model.Device read(Parcel parcel, IdentityCollection parcelCache) {
        com.pelbevio.falijedan.model.Device device;
        int identity = parcel.readInt();
        // A known identity returns the cached Device instead of reading fields, so shared
        // references come back as one object; a key reported as reserved stops reading with
        // ParcelerRuntimeException.
        if (parcelCache.containsKey(identity)) {
            if (parcelCache.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            device = (com.pelbevio.falijedan.model.Device)parcelCache.get(identity);
        } else {
            int reservation = parcelCache.reserve();
            device = new com.pelbevio.falijedan.model.Device();
            // Caching the empty Device before its fields are filled makes it visible under the
            // reserved key; it is stored again under the parcel's identity after the last setter.
            parcelCache.put(reservation, device);
            device.setDeviceTypeId(parcel.readString());
            device.setId(parcel.readInt());
            device.setUserId(parcel.readString());
            device.setDeviceToken(parcel.readString());
            parcelCache.put(identity, device);
        }
        return device;
    }

    public static final android.os.Parcelable.Creator<Device$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


        public Device$$Parcelable readParcelable(Parcel parcel) {
            // A new IdentityCollection per top-level read keeps identities scoped to one parcel.
            return new Device$$Parcelable(Device$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Device$$Parcelable[] newParcelableArray(int i) {
            return new Device$$Parcelable[i];
        }

        public Object createFromParcel(Parcel parcel) {
            return readParcelable(parcel);
        }

        public Object[] newArray(int i) {
            return newParcelableArray(i);
        }

    }
    ;

}
