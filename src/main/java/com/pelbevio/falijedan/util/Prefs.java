/*
 * Keeps the app's settings and the signed-in user's data in one private SharedPreferences file,
 * "faliJedanPrefs", opened lazily and cached in a static field. Every getter and setter goes
 * through getPreferences or getEditor, which open the file on first use with whatever Context they
 * receive. Each setter takes a fresh editor and applies one key at once, so no writes are batched.
 * Calendar ids are stored as a JSON string through Gson. clearKeepingFlags wipes the file and then
 * writes selected values back.
 */
package com.pelbevio.falijedan.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Prefs {

    private static final String TAG = Prefs.class.getSimpleName();

    /**
     * Set by the first init. Contexts passed to later calls are not used to open the file again.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Only the first call opens the file; later calls leave the cached instance as it is.
        if (preferences == null) {
            preferences = context.getSharedPreferences("faliJedanPrefs", Context.MODE_PRIVATE);
        }
    }

    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            init(context);
        }

        return preferences;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        if (preferences == null) {
            init(context);
        }

        // Returns a new editor on each call. Its changes take effect only when the caller applies
        // or commits it.
        return preferences.edit();
    }

    /**
     * Clears all preferences but keeps the permission, calendar and showcase flags.
     *
     * @param context Application context
     */
    public static void clearKeepingFlags(Context context) {
        if (preferences == null) {
            init(context);
        }

        // Every kept value must be read before the clear below. The clear also erases the user id,
        // token, email, names, phone number, photo URL, user details and all the
        // permission-allowed flags, and those are not written back.
        boolean contactsPermissionAsked = Prefs.isContactsPermissionAsked(context);
        boolean showcasePublicShowed = Prefs.isShowcasePublicShowed(context);
        boolean showcaseUpcomingShowed = Prefs.isShowcaseUpcomingShowed(context);
        boolean showcaseEventDetailShowed = Prefs.isShowcaseEventDetailShowed(context);
        boolean showcaseAddParticipantShowed = Prefs.isShowcaseAddParticipantShowed(context);
        boolean showcaseMakePublicShowed = Prefs.isShowcaseMakePublicShowed(context);
        HashMap<String, String> calendarIds = Prefs.getCalendarIds(context);

        // apply updates the in-memory values at once, so the single-key writes that follow are
        // applied after the clear and are not lost.
        preferences.edit().clear().apply();

        // Restore permission ask
        if (contactsPermissionAsked) {
            // Only a true flag is written back. A false one stays absent, which reads the same
            // through the getters' false default. The showcase flags below follow the same rule.
            Prefs.setContactsPermissionAsked(context, true);
        }

        // Calendar ids are always written back, so an empty map is stored as "{}" rather than left
        // missing.
        Prefs.setCalendarIds(context, calendarIds);
        // Set to true whatever its earlier value, so onboarding counts as seen after every clear.
        Prefs.setOnboardingShowed(context, true);

        if (showcasePublicShowed) {
            Prefs.setShowcasePublicShowed(context, true);
        }

        if (showcaseUpcomingShowed) {
            Prefs.setShowcaseUpcomingShowed(context, true);
        }

        if (showcaseEventDetailShowed) {
            Prefs.setShowcaseEventDetailShowed(context, true);
        }

        if (showcaseAddParticipantShowed) {
            Prefs.setShowcaseAddParticipantShowed(context, true);
        }

        if (showcaseMakePublicShowed) {
            Prefs.setShowcaseMakePublicShowed(context, true);
        }
    }

    public static int getUserId(Context context) {
        // Gives -1 when no user id has been stored.
        return getPreferences(context).getInt("userId", -1);
    }

    public static String getEmail(Context context) {
        return getPreferences(context).getString("email", "");
    }

    public static String getToken(Context context) {
        // Gives an empty string when nothing is stored, the same default as the other string
        // getters here.
        return getPreferences(context).getString("token", "");
    }

    public static boolean isOnboardingShowed(Context context) {
        return getPreferences(context).getBoolean("onboardingShowed", false);
    }

    public static boolean isShowcasePublicShowed(Context context) {
        return getPreferences(context).getBoolean("showcasePublicShowed", false);
    }

    public static boolean isShowcaseUpcomingShowed(Context context) {
        return getPreferences(context).getBoolean("showcaseUpcomingShowed", false);
    }

    public static boolean isShowcaseEventDetailShowed(Context context) {
        return getPreferences(context).getBoolean("showcaseEventDetailShowed", false);
    }

    public static boolean isShowcaseMakePublicShowed(Context context) {
        return getPreferences(context).getBoolean("showcaseMakePublicShowed", false);
    }

    public static boolean isShowcaseAddParticipantShowed(Context context) {
        return getPreferences(context).getBoolean("showcaseAddParticipantShowed", false);
    }

    public static String getFirstName(Context context) {
        return getPreferences(context).getString("firstName", "");
    }

    public static String getLastName(Context context) {
        return getPreferences(context).getString("lastName", "");
    }

    public static String getPhoneNumber(Context context) {
        return getPreferences(context).getString("phoneNumber", "");
    }

    public static String getUserPhotoUrl(Context context) {
        return getPreferences(context).getString("userPhotoUrl", "");
    }

    public static String getUserDetails(Context context) {
        return getPreferences(context).getString("userDetails", "");
    }

    public static boolean isCalendarWritePermissionAllowed(Context context) {
        return getPreferences(context).getBoolean("calendarWritePermissionAllowed", false);
    }

    public static boolean isContactsPermissionAllowed(Context context) {
        return getPreferences(context).getBoolean("contactsPermissionAllowed", false);
    }

    public static boolean isContactsPermissionAsked(Context context) {
        return getPreferences(context).getBoolean("contactsPermissionAsked", false);
    }

    public static HashMap<String, String> getCalendarIds(Context context) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Type type = new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {}.getType();
        // A missing key reads as "", which Gson parses to null. The check below turns null into an
        // empty map, so this method never returns null.
        HashMap<String, String> calendarIds = gson.fromJson(getPreferences(context).getString("calendarIds", ""), type);

        if (calendarIds == null) {
            return new HashMap<>();
        } else {
            return calendarIds;
        }
    }

    public static void setOnboardingShowed(Context context, boolean onboardingShowed) {
        getEditor(context).putBoolean("onboardingShowed", onboardingShowed).apply();
    }

    public static void setShowcasePublicShowed(Context context, boolean showcasePublicShowed) {
        getEditor(context).putBoolean("showcasePublicShowed", showcasePublicShowed).apply();
    }

    public static void setShowcaseUpcomingShowed(Context context, boolean showcaseUpcomingShowed) {
        getEditor(context).putBoolean("showcaseUpcomingShowed", showcaseUpcomingShowed).apply();
    }

    public static void setShowcaseEventDetailShowed(Context context, boolean showcaseEventDetailShowed) {
        getEditor(context).putBoolean("showcaseEventDetailShowed", showcaseEventDetailShowed).apply();
    }

    public static void setShowcaseMakePublicShowed(Context context, boolean showcaseMakePublicShowed) {
        getEditor(context).putBoolean("showcaseMakePublicShowed", showcaseMakePublicShowed).apply();
    }

    public static void setShowcaseAddParticipantShowed(Context context, boolean showcaseAddParticipantShowed) {
        getEditor(context).putBoolean("showcaseAddParticipantShowed", showcaseAddParticipantShowed).apply();
    }

    public static void setUserDetails(Context context, String userDetails) {
        getEditor(context).putString("userDetails", userDetails).apply();
    }

    public static void setCalendarReadPermissionAllowed(Context context, boolean calendarReadPermissionAllowed) {
        getEditor(context).putBoolean("calendarReadPermissionAllowed", calendarReadPermissionAllowed).apply();
    }

    public static void setCalendarWritePermissionAllowed(Context context, boolean calendarWritePermissionAllowed) {
        getEditor(context).putBoolean("calendarWritePermissionAllowed", calendarWritePermissionAllowed).apply();
    }

    public static void setContactsPermissionAllowed(Context context, boolean contactsPermissionAllowed) {
        getEditor(context).putBoolean("contactsPermissionAllowed", contactsPermissionAllowed).apply();
    }

    public static void setContactsPermissionAsked(Context context, boolean contactsPermissionAsked) {
        getEditor(context).putBoolean("contactsPermissionAsked", contactsPermissionAsked).apply();
    }

    public static void setUserId(Context context, int id) {
        getEditor(context).putInt("userId", id).apply();
    }

    public static void setEmail(Context context, String email) {
        getEditor(context).putString("email", email).apply();
    }

    public static void setToken(Context context, String token) {
        getEditor(context).putString("token", token).apply();
    }

    public static void setFirstName(Context context, String firstName) {
        getEditor(context).putString("firstName", firstName).apply();
    }

    public static void setLastName(Context context, String lastName) {
        getEditor(context).putString("lastName", lastName).apply();
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        getEditor(context).putString("phoneNumber", phoneNumber).apply();
    }

    public static void setUserPhotoUrl(Context context, String photoUrl) {
        getEditor(context).putString("userPhotoUrl", photoUrl).apply();
    }

    public static void setCalendarIds(Context context, HashMap<String, String> calendarIds) {
        com.google.gson.Gson gson = new com.google.gson.Gson();

        // A null map is written as the text "null", which getCalendarIds reads back as an empty
        // map.
        getEditor(context).putString("calendarIds", gson.toJson(calendarIds)).apply();
    }
}
