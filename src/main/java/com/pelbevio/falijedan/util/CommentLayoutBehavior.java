/*
 * Moves a RelativeLayout up by the visible height of a Snackbar in the same CoordinatorLayout, so
 * the layout stays above the Snackbar as it slides in and out.
 */
package com.pelbevio.falijedan.util;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CommentLayoutBehavior extends CoordinatorLayout.Behavior<RelativeLayout> {

    /**
     * CoordinatorLayout needs this (Context, AttributeSet) constructor to build the behavior from
     * a layout_behavior attribute.
     */
    public CommentLayoutBehavior(Context context, AttributeSet attrs) {}

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RelativeLayout child, View dependency) {

        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RelativeLayout child, View dependency) {

        // Example: a 48 px snackbar at translation 0 gives -48; halfway in at 24 gives -24; past
        // its height the min clamps the value to 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);

        return true;
    }
}
