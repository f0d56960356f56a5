package com.pelbevio.falijedan.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.e_2;
import com.afollestad.materialdialogs.f_2;
import com.afollestad.materialdialogs.h;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.error.APIErrorPhones;
import com.pelbevio.falijedan.model.error.APIErrorPhonesData;

public class DialogUtils {

    /**
     * Displays an informative message to the user thru a dialog.
     */
    public static f_2 showMessageDialog(Context ctx, String title, String message) {
        return new f_2.a_2(ctx)
                .a(h.LIGHT)
                .c(R.color.textActive)
                .a(title)
                .f(R.color.textInactive)
                .b(message)
                .m(R.color.colorPrimary)
                .a(true, 0)
                .b(false)
                .a(false)
                .c();
    }

    /**
     * Displays the phone numbers rejected by the API.
     */
    public static void showInvalidPhonesDialog(Context context, APIErrorPhones apiErrorPhones) {
        StringBuilder phones = new StringBuilder();
        // Only the first error data entry is listed, one phone per line. An empty error list
        // throws.
        for (String phone : ((APIErrorPhonesData) apiErrorPhones.getApiErrorPhones().get(0)).getPhones()) {
            phones.append(phone).append("\n");
        }

        f_2 dialog = new f_2.a_2(context)
                .a(h.LIGHT)
                .c(R.color.textActive)
                .a(R.string.dialog_title_invalid_phone_numbers)
                .f(R.color.textInactive)
                .b(phones)
                .i(R.color.textActive)
                .h(R.string.dialog_button_ok)
                .b(false)
                .a(e_2.START)
                .b();

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Displays a snack bar.
     */
    public static void showSnackbar(View anchor, Context context, String message, int length) {
        Snackbar snackBar = Snackbar.a(anchor, message, length);
        SnackbarColors.applyAlertColor(snackBar, context);
        snackBar.c();
    }

    /**
     * Displays a custom message dialog for user to delete or append to default message.
     */
    public static f_2 showCustomMessageDialog(Context context, String title, String message) {
        f_2 dialog = new f_2.a_2(context)
                .a(h.LIGHT)
                .c(R.color.textActive)
                .a(R.string.dialog_title_custom_message)
                .a(R.layout.dialog_custom_sms, true)
                .i(R.color.textActive)
                .h(R.string.dialog_button_ok)
                .b(false)
                .a(e_2.START)
                .b();

        if (dialog != null) {
            EditText etMessage = (EditText) dialog.h().findViewById(R.id.messageEditText);
            etMessage.setText(context.getString(R.string.dialog_content_custom_message, title, message));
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
        Snackbar snackBar = Snackbar.a(anchor, message, length);
        SnackbarColors.applyActiveColor(snackBar, context);
        snackBar.c();
    }
}
