/*
 * Holds three unrelated static helpers: building a browser-style view intent for a URL, hiding the
 * soft keyboard for an activity, and checking a user list for an unactivated member. None keeps
 * state, so they can be called in any order.
 */
package com.pelbevio.falijedan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelbevio.falijedan.model.User;

import java.util.List;

public class KeyboardUtils {
    private final static int FLAG_ACTIVITY_NEW_DOCUMENT = 0x00080000;

    public static Intent createViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        // The flags make the opened screen leave no history entry and open as a separate document
        // task, alongside any existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | FLAG_ACTIVITY_NEW_DOCUMENT);

        return intent;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        // hideSoftInputFromWindow needs a view to take a window token from; when nothing has focus
        // a fresh, unattached View stands in.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Returns true as soon as one user has activation status 0; an empty list returns false, and a
     * null list throws NullPointerException.
     */
    public static boolean hasInactiveUser(List<User> users) {
        for (User user : users) {
            if (user.getActivationStatus() == 0) {
                return true;
            }
        }

        return false;
    }
}
