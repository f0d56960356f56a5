package com.pelbevio.falijedan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.service.AppVersionApi;
import com.pelbevio.falijedan.api.service.DeviceApi;
import com.pelbevio.falijedan.api.service.EventApi;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.api.service.EventMessageApi;
import com.pelbevio.falijedan.api.service.GroupApi;
import com.pelbevio.falijedan.api.service.InviteApi;
import com.pelbevio.falijedan.api.service.LocationApi;
import com.pelbevio.falijedan.api.service.NotificationApi;
import com.pelbevio.falijedan.api.service.PreInvitationApi;
import com.pelbevio.falijedan.api.service.SmsAuthApi;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.app.App;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.Event;
import com.pelbevio.falijedan.model.EventMessage;
import com.pelbevio.falijedan.model.EventPublic;
import com.pelbevio.falijedan.model.Group;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.Location;
import com.pelbevio.falijedan.model.Notification;
import com.pelbevio.falijedan.model.PaginationEventMessage;
import com.pelbevio.falijedan.model.PaginationEventPublic;
import com.pelbevio.falijedan.model.PaginationInvitation;
import com.pelbevio.falijedan.model.PaginationNotification;
import com.pelbevio.falijedan.model.PreInvitation;
import com.pelbevio.falijedan.model.PreInvitationRequest;
import com.pelbevio.falijedan.model.Token;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.model.UserDetails;
import com.pelbevio.falijedan.model.error.APIErrorPhones;
import com.pelbevio.falijedan.util.ApiErrorParser;
import com.pelbevio.falijedan.util.Prefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The services, built by ApiFactory as the screens build them, against the stand-in backend
 * started on a free port (the system property falijedan.backend.url points the app at it).
 * Seeded users: 1 Ana (+38761000001), 2 Marko, 3 Lejla; events 1 private (Marko's, Ana invited),
 * 2 public on request (Lejla's), 3 public with instant join (Marko's), 4 past (Ana's).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    private Application app;
    private Backend backend;

    @Before
    public void startBackend() throws IOException {
        backend = Backend.start(0);
        System.setProperty(ApiFactory.BACKEND_URL_PROPERTY, "http://127.0.0.1:" + backend.getPort() + "/");
        app = RuntimeEnvironment.getApplication();
        App.setAuthToken(null);
        Prefs.setToken(app, "");
    }

    @After
    public void stopBackend() {
        Backend.stop();
        System.clearProperty(ApiFactory.BACKEND_URL_PROPERTY);
    }

    /** Signs Ana in as CheckPhoneActivity and AuthActivity do, reading the SMS code the backend printed. */
    private int signIn() throws IOException {
        assertTrue(ApiFactory.createService(UserApi.class, app).checkPhoneExists("+38761000001").execute().body().isPhoneValid());
        User user = ApiFactory.createService(SmsAuthApi.class, app).registerSmsUser("First name", "Last name", "+38761000001").execute().body();
        assertEquals("Ana", user.getFirstName());
        int code = Backend.smsCode("+38761000001");
        assertTrue(backend.outbox().contains("SMS to +38761000001: " + code));
        Token token = ApiFactory.createService(SmsAuthApi.class, app).verifySmsLogin(user.getId(), code).execute().body();
        App.setAuthToken("Bearer " + token.getToken());
        return user.getId();
    }

    @Test
    public void signedInUserServicesAnswerFromTheBackendState() throws IOException {
        int me = signIn();
        UserApi users = ApiFactory.create(UserApi.class, app);

        UserDetails details = users.getUserDetails(me).execute().body();
        assertEquals("+38761000001", details.getPhone());
        assertEquals(1, details.getNumberOfOrganizedEvents());
        assertEquals("Ivic", users.updateUser(me, "Ana", "Ivic").execute().body().getLastName());

        List<User> contacts = users.getUserContacts(me).execute().body();
        assertEquals(2, contacts.size());

        assertEquals(1, users.rateUser(2, 1, 1).execute().body().getRating());
        assertEquals(Integer.valueOf(1), users.getProfile(2).execute().body().getRating().getRatingOverallImpression().getMyRating());
        assertEquals(403, users.rateUser(me, 1, 1).execute().code());
        assertEquals("user", users.reportUser(2).execute().body().getReportableType());

        MultipartBody.Part photo = MultipartBody.Part.createFormData("photo", "me.jpg",
                RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3}));
        String url = users.uploadUserPhoto(me, photo).execute().body().getPhotoUrl();
        assertEquals(url, backend.user(me).get("photo_url").getAsString());

        // The stored token alone (as after a restart) still signs the requests.
        Prefs.setToken(app, App.getAuthToken());
        App.setAuthToken(null);
        assertEquals(200, ApiFactory.createService(GroupApi.class, app).getUserGroups(me).execute().code());
        ApiFactory.createService(DeviceApi.class, app).registerDevice(me, 2, "fcm-token").execute();
        assertEquals("fcm-token", backend.devices().get(0).get("device_token").getAsString());
        assertEquals("3.1.0", ApiFactory.createService(AppVersionApi.class, app).getAppVersions().execute().body().getAndroidVersion());
        assertEquals(409, ApiFactory.createService(InviteApi.class, app).inviteBySms("Join us", "+38761000002").execute().code());
        assertEquals("friend@example.org", ApiFactory.createService(InviteApi.class, app)
                .inviteByMail("Join us", "friend@example.org", "en").execute().body().geteMail());
        Prefs.setToken(app, "");
    }

    @Test
    public void eventsInvitationsCommentsAndGroupsChangeTheBackendState() throws IOException {
        int me = signIn();
        EventApi events = ApiFactory.createService(EventApi.class, app);
        EventInvitationApi invitations = ApiFactory.createService(EventInvitationApi.class, app);

        PaginationInvitation upcoming = invitations.getInvitations(me, 1, "DESC").execute().body();
        assertNull(upcoming.getNextPageUrl());
        Invitation invitation = upcoming.getInvitations().get(0);
        assertEquals("0", invitation.getStatus());
        assertEquals("1", invitations.updateInvitationStatus(invitation.getId(), 1).execute().body().getStatus());
        assertEquals("1", backend.invitationsOf(me).get(0).get("status").getAsString());
        assertEquals("1", invitations.getInvitationDetails(invitation.getId()).execute().body().getStatus());
        assertTrue(invitations.updateMuteNotification(invitation.getId(), true).execute().body().isMuteNotifications());
        assertEquals(1, invitations.getInvitationHistory(me, 1).execute().body().getInvitations().size());

        int eventId = invitation.getEvent().getId();
        Event event = events.getEvent(eventId).execute().body();
        assertEquals(2, event.getUserId());
        assertEquals(3, event.getInvitationsAccepted().size());
        Invitation afterInvite = invitations.invitePhones(eventId, new ArrayList<>(Arrays.asList("+38761000009")), "Come").execute().body();
        assertEquals(1, afterInvite.getEvent().getInvitationsPending().size());
        assertEquals(1, invitations.reinviteUsers(eventId, new ArrayList<>(Arrays.asList(3)), "Again").execute().body().size());

        EventMessageApi comments = ApiFactory.createService(EventMessageApi.class, app);
        EventMessage posted = comments.postEventMessage(eventId, me, "On my way").execute().body();
        PaginationEventMessage page = comments.getEventMessages(eventId, 1, 1).execute().body();
        assertEquals(posted.getId(), page.getComments().get(0).getId());
        assertNotNull(page.getNextPageUrl());
        assertTrue(comments.deleteEventMessage(posted.getId()).execute().isSuccessful());
        assertEquals(1, backend.messagesOf(eventId).size());
        int seeded = backend.messagesOf(eventId).get(0).get("id").getAsInt();
        assertEquals("event_message", comments.reportEventMessage(seeded).execute().body().getReportableType());

        PaginationEventPublic publics = events.getPublicEvents(me, 1).execute().body();
        assertEquals(2, publics.getPublicEvents().size());
        PreInvitationApi requests = ApiFactory.createService(PreInvitationApi.class, app);
        PreInvitation instant = requests.createPreInvitation(me, 3, 0).execute().body();
        assertEquals(2, instant.getEvent().getInvitationsAccepted().size());
        EventPublic joined = events.getPublicEvent(3).execute().body();
        assertEquals(3, joined.getUserStatus());
        requests.createPreInvitation(me, 2, 0).execute();
        assertEquals(1, events.getPublicEvent(2).execute().body().getUserStatus());
        List<PreInvitationRequest> pending = requests.getUpcomingPreInvitations(2).execute().body().getPreInvitationRequests();
        assertEquals("Ana", pending.get(0).getUserDetails().getFirstName());
        assertEquals(403, requests.updatePreInvitationStatus(pending.get(0).getId(), 1).execute().code());

        assertTrue(events.leaveEvent(3).execute().isSuccessful());
        assertEquals(0, events.getPublicEvent(3).execute().body().getUserStatus());
        assertEquals(403, events.cancelEvent(eventId).execute().code());
        assertEquals(1, events.cancelEvent(4).execute().body().getStatus());
        assertEquals(1, events.updateEventPrivacy(4, new ArrayList<String>(), 1).execute().body().getPrivacyStatus());
        assertEquals(2, events.updateEventParticipant(4, new ArrayList<String>(), 2).execute().body().getUserId());
        assertEquals("event", events.reportEvent(2).execute().body().getReportableType());
        assertEquals(403, events.deleteEvent(4).execute().code());

        GroupApi groups = ApiFactory.createService(GroupApi.class, app);
        Group group = groups.createGroup(me, Arrays.asList("+38761000002"), "Tennis").execute().body();
        assertEquals(2, backend.groupsOf(me).size());
        assertEquals("Tennis pals", groups.updateGroup(group.getGroupId(), me, "Tennis pals", Arrays.asList("+38761000003")).execute().body().getName());
        assertEquals(2, groups.getUserGroups(me).execute().body().size());
        groups.deleteGroup(group.getGroupId()).execute();
        assertEquals(1, backend.groupsOf(me).size());

        PaginationNotification notifications = ApiFactory.createService(NotificationApi.class, app).getUserNotifications(me, 1).execute().body();
        assertEquals(backend.notificationsOf(me).size(), notifications.getNotifications().size());
        Notification invited = notifications.getNotifications().get(0);
        assertEquals(1, invited.getNotificationType().getId());
        assertEquals(eventId, invited.getEventInvitation().getEvent().getId());
    }

    @Test
    public void withoutTokenRequestsGet401AndBadPhonesA422ThatApiErrorParserReads() throws IOException {
        Response<UserDetails> anonymous = ApiFactory.createService(UserApi.class, app).getUserDetails(1).execute();
        assertEquals(401, anonymous.code());
        assertEquals(422, ApiFactory.createService(UserApi.class, app).checkPhoneExists("061").execute().code());

        int me = signIn();
        Response<Group> invalid = ApiFactory.createService(GroupApi.class, app)
                .createGroup(me, Arrays.asList("+38761000002", "12ab"), "Bad").execute();
        assertEquals(422, invalid.code());
        APIErrorPhones error = ApiErrorParser.parseErrorPhones(invalid);
        assertEquals(Arrays.asList("12ab"), error.getApiErrorPhones().get(0).getPhones());

        Retrofit location = new Retrofit.Builder()
                .baseUrl(ApiFactory.getLocationApiUrl(app))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Location here = location.create(LocationApi.class).getLocation().execute().body();
        assertEquals(43.8563, here.getLatitude(), 1e-6);
        assertFalse(app.getString(R.string.location_api_url).contains("ip-api"));
    }
}
