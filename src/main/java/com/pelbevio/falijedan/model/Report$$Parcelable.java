/*
 * Wraps a Report so Android can pass it through a Parcel. writeToParcel and CREATOR each start a
 * fresh IdentityCollection and hand off to the static write and read, which move the six fields in
 * one fixed order. Each object is written in full once, under an integer key. If the same object
 * shows up again in that identity map, only its key is written, and read returns the instance it
 * already built for that key. The read order must match the write order field for field, or every
 * value after the first mismatch lands in the wrong field.
 */
package com.pelbevio.falijedan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Report$$Parcelable implements Parcelable, ParcelWrapper<Report>
{
	private Report report;

	public static final Parcelable.Creator<Report$$Parcelable> CREATOR = new Parcelable.Creator<Report$$Parcelable>()
    {
		@Override
		public Report$$Parcelable createFromParcel(Parcel parcel)
		{
			return new Report$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
		}

		@Override
		public Report$$Parcelable[] newArray(int size)
		{
			return new Report$$Parcelable[size];
		}

	};

	public Report$$Parcelable(Report report)
	{
		this.report = report;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Report getParcel()
	{
		return report;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		write(report, parcel, flags, new org.parceler.IdentityCollection());
	}

	public static void write(Report report, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap)
	{
		// getKey gives -1 when this object has not yet been written with this map; otherwise only
		// its existing key goes out, so shared references stay shared after reading.
		int identity = identityMap.getKey(report);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(report));
			parcel.writeString(report.createdAt);
			parcel.writeInt(report.reportableId);
			parcel.writeString(report.comment);
			parcel.writeInt(report.id);
			parcel.writeString(report.reportableType);
			parcel.writeInt(report.userId);
		}
	}

	public static Report read(Parcel parcel, org.parceler.IdentityCollection identityMap)
	{
		Report report;
		int identity = parcel.readInt();
		// A reserved key belongs to an object whose fields are still being read further up the
		// call stack, so it cannot be handed back yet.
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				report = (Report) identityMap.get(identity);
			}
		} else {
			// The new, still empty Report is stored in a reserved slot before any field is read.
			// Once all six fields are set, it is stored again under the identity that came from
			// the parcel.
			int key = identityMap.reserve();
			report = new Report();
			identityMap.put(key, report);
			report.createdAt = parcel.readString();
			report.reportableId = parcel.readInt();
			report.comment = parcel.readString();
			report.id = parcel.readInt();
			report.reportableType = parcel.readString();
			report.userId = parcel.readInt();
			identityMap.put(identity, report);
		}
		return report;
	}

}
