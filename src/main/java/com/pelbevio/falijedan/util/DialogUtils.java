/*
 * Builds MaterialDialog dialogs in a light theme with the app's text colors, and Snackbars colored
 * through SnackbarColors. The progress dialog and the custom-message dialog are returned so the
 * caller can keep them for dismissing or reading later. The invalid-phones dialog and the
 * snackbars are shown without being returned.
 */
package com.pelbevio.falijedan.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.error.APIErrorPhones;

public class DialogUtils {

    /**
     * Displays an informative message to the user thru a dialog.
     */
    public static MaterialDialog showMessageDialog(Context ctx, String title, String message) {
        // Shows an indeterminate progress spinner that neither the back button nor a tap outside
        // can dismiss, so the caller must keep the returned dialog and dismiss it itself.
        return new MaterialDialog.Builder(ctx)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(title)
                .contentColorRes(R.color.textInactive)
                .content(message)
                .widgetColorRes(R.color.colorPrimary)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    /**
     * Displays the phone numbers rejected by the API.
     */
    public static void showInvalidPhonesDialog(Context context, APIErrorPhones apiErrorPhones) {
        StringBuilder phones = new StringBuilder();
        // Only the first error entry's phones are listed, one per line; the response must hold at
        // least one entry, because get(0) throws on an empty list.
        for (String phone : apiErrorPhones.getApiErrorPhones().get(0).getPhones()) {
            phones.append(phone).append("\n");
        }

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_invalid_phone_numbers)
                .contentColorRes(R.color.textInactive)
                .content(phones)
                .positiveColorRes(R.color.textActive)
                .positiveText(R.string.dialog_button_ok)
                .canceledOnTouchOutside(false)
                .contentGravity(GravityEnum.START)
                .build();

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Displays a snack bar.
     */
    public static void showSnackbar(View anchor, Context context, String message, int length) {
        // length takes a Snackbar duration such as Snackbar.LENGTH_SHORT or Snackbar.LENGTH_LONG.
        // This variant applies the alert color, while showErrorSnackbar applies the active color.
        Snackbar snackBar = Snackbar.make(anchor, message, length);
        SnackbarColors.applyAlertColor(snackBar, context);
        snackBar.show();
    }

    /**
     * Displays a custom message dialog for user to delete or append to default message.
     */
    public static MaterialDialog showCustomMessageDialog(Context context, String title, String message) {
        // The dialog's body comes from the dialog_custom_sms layout, and its messageEditText is
        // then prefilled with the dialog_content_custom_message string formatted with title and
        // message.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_custom_message)
                .customView(R.layout.dialog_custom_sms, true)
                .positiveColorRes(R.color.textActive)
                .positiveText(R.string.dialog_button_ok)
                .canceledOnTouchOutside(false)
                .contentGravity(GravityEnum.START)
                .build();

        if (dialog != null) {
            EditText etMessage = (EditText) dialog.getCustomView().findViewById(R.id.messageEditText);
            etMessage.setText(context.getString(R.string.dialog_content_custom_message, title, message));
            // Placing the cursor at the end of the text lets the user append to the prefilled
            // message straight away.
            etMessage.setSelection(etMessage.getText().length());
            dialog.show();
        } else {
            dialog = null;
        }

        return dialog;
    }

    /**
     *  Shows an active color snack bar (especially useful for highlighting important, error - like messages).
     */
    public static void showErrorSnackbar(View anchor, Context context, String message, int length) {
        Snackbar snackBar = Snackbar.make(anchor, message, length);
        SnackbarColors.applyActiveColor(snackBar, context);
        snackBar.show();
    }
}
