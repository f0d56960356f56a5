package com.pelbevio.falijedan.ui.home;


import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.Prefs;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Waiting for the app's answers, finding the tabs' fragments and rows, and seeding events through the API. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** Static state outlives a test: the shared lists and the preferences Prefs keeps open. */
    static void resetState() {
        EventInvitationState.clearInstance();
        Prefs.getEditor(RuntimeEnvironment.getApplication()).clear().commit();
    }

    /** Runs the main looper (and its clock) until the condition holds, at most 5 s. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        BackendFixture.waitFor(condition);
    }

    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The view of the index-th event row of a sectioned list (headers and footers skipped), scrolled into view. */
    static View row(RecyclerView list, int index) throws InterruptedException {
        SectionedRecyclerViewAdapter<?, ?, ?> adapter = (SectionedRecyclerViewAdapter<?, ?, ?>) list.getAdapter();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            if (!adapter.isSectionHeaderPosition(p) && !adapter.isSectionFooterPosition(p) && index-- == 0) {
                final int position = p;
                list.scrollToPosition(position);
                waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Clicks an item of the popup menu on screen, as the user picks it. */
    static void clickPopupItem(AppCompatActivity activity, int position) throws InterruptedException {
        waitUntil(() -> true);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View window : windows.getViews()) {
            ListView menu = listIn(window);
            if (menu != null) {
                menu.performItemClick(menu.getChildAt(position), position, menu.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no popup menu");
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Creates an event as the user with this token, the way the create-event screen does (POST events). */
    static void createEvent(String token, String sport, int privacy, int daysAhead) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        post(token, "events", new FormBody.Builder()
                .add("sport", sport)
                .add("dateTime", format.format(new Date(System.currentTimeMillis() + daysAhead * 86400000L)))
                .add("number_of_participants", "10")
                .add("privacy_status", String.valueOf(privacy))
                .build());
    }

    static void post(String token, String path, FormBody form) throws IOException {
        Request request = new Request.Builder()
                .url(System.getProperty(ApiFactory.BACKEND_URL_PROPERTY) + path)
                .header("Authorization", token)
                .post(form)
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(path + ": " + response.code());
            }
        }
    }
}
