/*
 * Carries a Group through an Android Parcel as a key, then groupId, name and userId, then the
 * participants list, and rebuilds it by reading the same values in the same order. Each
 * participant is handed to User$$Parcelable with the shared IdentityCollection, so a User repeated
 * in the list is written once and comes back as one object. Each top-level CREATOR decode and
 * writeToParcel call starts its own IdentityCollection. Changing the fields means editing read and
 * write together.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Group$$Parcelable
implements Parcelable, ParcelWrapper<Group> {
    private Group group;
    public static final Parcelable.Creator<Group$$Parcelable> CREATOR = new Parcelable.Creator<Group$$Parcelable>(){

        public Group$$Parcelable createFromParcel(Parcel parcel) {
            return new Group$$Parcelable(Group$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Group$$Parcelable[] newArray(int size) {
            return new Group$$Parcelable[size];
        }
    };

    public Group$$Parcelable(Group group) {
        this.group = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the instance already decoded under the leading key, fails on a key that is only
     * reserved, and otherwise decodes a new group.
     */
    public static Group read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Group)identityMap.get(identity);
        }
        Group group = new Group();
        // The empty group is registered before its fields and participants are read, then again
        // under the parcel's key at the end.
        int reservation = identityMap.reserve();
        identityMap.put(reservation, group);
        group.groupId = parcel.readInt();
        group.name = parcel.readString();
        group.userId = parcel.readInt();
        // The count is also the null flag: -1 restores a null participants list, 0 an empty one,
        // and n reads n Users.
        int size = parcel.readInt();
        if (size < 0) {
            group.participants = null;
        } else {
            ArrayList<User> arrayList = new ArrayList<User>(size);
            int i = 0;
            while (i < size) {
                arrayList.add(User$$Parcelable.read(parcel, identityMap));
                ++i;
            }
            group.participants = arrayList;
        }
        identityMap.put(identity, group);
        return group;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Group$$Parcelable.write(this.group, parcel, flags, new IdentityCollection());
    }

    public static void write(Group group, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey yields -1 for a group not yet written with this map; otherwise the key alone
        // stands for it.
        int identity = identityMap.getKey(group);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The key comes first because read takes it before groupId.
        parcel.writeInt(identityMap.put(group));
        parcel.writeInt(group.groupId);
        parcel.writeString(group.name);
        parcel.writeInt(group.userId);
        // participants is the last field, so the null case writes -1 and returns with nothing left
        // to skip.
        if (group.participants == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(group.participants.size());
        Iterator<User> iterator = group.participants.iterator();
        while (iterator.hasNext()) {
            User$$Parcelable.write(iterator.next(), parcel, flags, identityMap);
        }
    }

    @Override
    public Group getParcel() {
        return this.group;
    }

}
