package com.pelbevio.falijedan.ui.participants;


import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.Invitation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support for the participant, group and contact screens: waiting, view look-ups, seeded data. */
final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds (Retrofit answers arrive on OkHttp's threads), at most 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        BackendFixture.waitFor(condition);
    }

    /** The shown TextViews under root whose text is the given one. */
    static List<TextView> shown(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** The row (list item) holding the shown text. */
    static View rowOf(View root, String text, View list) {
        View v = shown(root, text).get(0);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The user's invitation to the event, as the app receives it. */
    static Invitation invitation(Context context, int userId, int eventId) throws Exception {
        for (JsonObject i : Backend.get().invitationsOf(userId)) {
            if (i.getAsJsonObject("event").get("id").getAsInt() == eventId) {
                return ApiFactory.createService(EventInvitationApi.class, context)
                        .getInvitationDetails(i.get("id").getAsInt()).execute().body();
            }
        }
        return null;
    }

    /** The notifications of a type the user received. */
    static List<JsonObject> notifications(int userId, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : Backend.get().notificationsOf(userId)) {
            if (n.get("notification_type_id").getAsInt() == type) {
                list.add(n);
            }
        }
        return list;
    }
}
