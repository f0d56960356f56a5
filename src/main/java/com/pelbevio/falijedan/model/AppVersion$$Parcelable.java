/*
 * Wraps an AppVersion so Android can pass it in a Parcel, converting it field by field in both
 * directions. writeToParcel and the CREATOR each start a fresh IdentityCollection and hand it to
 * the static write and read methods. Those methods track each instance by an integer identity, so
 * an object seen again is stored only as that number. read must consume values in exactly the
 * order write produced them: identity, then the Android version, then the iOS version.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AppVersion$$Parcelable
    implements Parcelable, ParcelWrapper<com.pelbevio.falijedan.model.AppVersion>
{

    /**
     * The wrapped instance; getParcel returns this same reference and writeToParcel serializes it.
     */
    private com.pelbevio.falijedan.model.AppVersion appVersion$$0;

    public AppVersion$$Parcelable(com.pelbevio.falijedan.model.AppVersion appVersion) {
        appVersion$$0 = appVersion;
    }

    public int describeContents() {
        // Zero tells Android the parcel carries no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        write(appVersion$$0, parcel, i, new IdentityCollection());
    }

    public static void write(com.pelbevio.falijedan.model.AppVersion appVersion, Parcel parcel, int i, IdentityCollection parcelCache) {
        // getKey gives -1 for an instance not yet written into this parcel; any other value means
        // it is already stored earlier, so only its identity is written.
        int identity = parcelCache.getKey(appVersion);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put records the instance and returns its new identity, which goes before the two
            // strings so read can tell a first occurrence from a repeat.
            parcel.writeInt(parcelCache.put(appVersion));
            parcel.writeString(appVersion.getAndroidVersion());
            parcel.writeString(appVersion.getIosVersion());
        }
    }

    public com.pelbevio.falijedan.model.AppVersion getParcel() {
        return appVersion$$0;
    }

    public static com.pelbevio.falijedan.model.AppVersion read(Parcel parcel, IdentityCollection parcelCache) {
        com.pelbevio.falijedan.model.AppVersion appVersion;
        int identity = parcel.readInt();
        if (parcelCache.containsKey(identity)) {
            if (parcelCache.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            appVersion = (com.pelbevio.falijedan.model.AppVersion)parcelCache.get(identity);
        } else {
            // The fresh instance is cached under a reserved key before its strings are read, and
            // stored again under the identity from the parcel once both setters have run.
            int reservation = parcelCache.reserve();
            appVersion = new com.pelbevio.falijedan.model.AppVersion();
            parcelCache.put(reservation, appVersion);
            appVersion.setAndroidVersion(parcel.readString());
            appVersion.setIosVersion(parcel.readString());
            parcelCache.put(identity, appVersion);
        }
        return appVersion;
    }

    public static final android.os.Parcelable.Creator<AppVersion$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


        public AppVersion$$Parcelable readParcelable(Parcel parcel) {
            // Each top-level read gets its own IdentityCollection, so identities only resolve
            // within one parcel.
            return new AppVersion$$Parcelable(AppVersion$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public AppVersion$$Parcelable[] newParcelableArray(int i) {
            return new AppVersion$$Parcelable[i];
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
