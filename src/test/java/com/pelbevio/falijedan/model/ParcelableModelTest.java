/*
 * Checks that a Notification model survives the trip the screens give it: wrapped by Parceler, put
 * in an Intent, written to a Parcel, and read back into a fresh Intent. throughIntent performs
 * that round trip for any model. The test then compares the nested type, invitation, message,
 * users and read flag on the copy.
 */
package com.pelbevio.falijedan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

/** Models go from screen to screen wrapped by Parcels inside an Intent, as the screens pass them. */
@RunWith(RobolectricTestRunner.class)
public class ParcelableModelTest {

    private static <T> T throughIntent(T model) {
        Intent intent = new Intent().putExtra("model", Parcels.wrap(model));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position must be rewound before reading, or createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        // The extras are unparcelled with the test's class loader, so Parceler's wrapper classes
        // can be found when getParcelableExtra reads them.
        read.setExtrasClassLoader(ParcelableModelTest.class.getClassLoader());
        parcel.recycle();
        return Parcels.unwrap(read.getParcelableExtra("model"));
    }

    @Test
    public void notificationKeepsItsTypeInvitationAndSharedUser() {
        User owner = new User("Ana Horvat", "+38761111222");
        Event event = new Event();
        Invitation invitation = new Invitation(7, "1", event);
        Notification notification = new Notification(3, 11, 5, 17, 9, true, "2026-12-01 10:00:00",
                "Tell us what you think", null, invitation, null, new NotificationType(17), owner, owner);

        Notification read = throughIntent(notification);

        assertEquals(17, read.getNotificationType().getId());
        assertEquals(7, read.getEventInvitation().getId());
        assertEquals("1", read.getEventInvitation().getStatus());
        assertEquals("Tell us what you think", read.getMessage());
        assertEquals("+38761111222", read.getOwnerUser().getPhone());
        // The same owner was passed for both users, and assertSame checks the copy still holds one
        // object in both fields.
        assertSame(read.getOwnerUser(), read.getTargetUser());
        assertNull(read.getPublicEvent());
        assertEquals(true, read.isRead());
    }
}
