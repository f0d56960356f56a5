/*
 * Robolectric test of MutualContactsActivity: two users taken from Backend are passed in a
 * Parceler-wrapped list, and the test checks the rendered list and where tapping a row leads.
 * Backend is started inside the test and stopped after it.
 */
package com.pelbevio.falijedan.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.MutualContactsActivity;
import com.pelbevio.falijedan.ui.ProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MutualContactsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    @Test
    public void mutualContactsAreListedByNameAndOpenTheirProfile() throws Exception {
        BackendFixture.start();
        ArrayList<User> contacts = new ArrayList<>();
        // Users 3 and then 2 are passed in that order. The screen shows user 3 first, which
        // matches ordering by name ("Lejla Hodzic" before "Marko Petrovic") rather than by input
        // order.
        contacts.add(new Gson().fromJson(Backend.get().user(3), User.class));
        contacts.add(new Gson().fromJson(Backend.get().user(2), User.class));
        Intent intent = new Intent(context, MutualContactsActivity.class).putExtra("mutualContacts", Parcels.wrap(contacts));
        MutualContactsActivity activity = Robolectric.buildActivity(MutualContactsActivity.class, intent).setup().get();
        // Idling the main looper lets the RecyclerView lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.mutualContactsRecyclerView);
        // Three children: a section header whose title is the mutual label formatted with the
        // count 2, then one row per contact.
        assertEquals(3, list.getChildCount());
        assertEquals(context.getString(R.string.text_label_mutual, 2), ((TextView) list.getChildAt(0).findViewById(R.id.sectionTitle)).getText().toString());
        TextView first = list.getChildAt(1).findViewById(R.id.textParticipantName);
        TextView second = list.getChildAt(2).findViewById(R.id.textParticipantName);
        assertEquals("Lejla Hodzic", first.getText().toString());
        assertEquals("Marko Petrovic", second.getText().toString());

        // Tapping the second row starts ProfileActivity with user 2's User under "userDetails".
        second.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, ((User) Parcels.unwrap(profile.getParcelableExtra("userDetails"))).getId());
    }
}
