/*
 * Static helpers that set a Snackbar's background to an app color resource and return the same
 * Snackbar, so calls can be chained on it. A null Snackbar is returned as null and nothing is
 * painted.
 */
package com.pelbevio.falijedan.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.pelbevio.falijedan.R;

public class SnackbarColors {

    /**
     * The background is set on the Snackbar's root view; when the Snackbar is null,
     * getSnackbarView gives null and the color step is skipped.
     */
    private static Snackbar setSnackbarBackground(Snackbar snackbar, int color) {

        View view = getSnackbarView(snackbar);
        if (view != null)
            view.setBackgroundColor(color);
        return snackbar;
    }

    public static Snackbar applyAlertColor(Snackbar snackbar, Context context) {

        return setSnackbarBackground(snackbar, context.getResources().getColor(R.color.textAlert));
    }

    public static Snackbar applyActiveColor(Snackbar snackbar, Context context) {

        return setSnackbarBackground(snackbar, context.getResources().getColor(R.color.textActive));
    }

    private static View getSnackbarView(Snackbar snackbar) {

        return snackbar != null ? snackbar.getView() : null;
    }
}
