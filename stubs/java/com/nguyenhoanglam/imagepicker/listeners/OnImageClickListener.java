/*
 * Replacement for the image picker's image click listener (com.nguyenhoanglam.imagepicker; the app
 * ships only the picker's two adapters): the clicked row and its adapter position.
 */
package com.nguyenhoanglam.imagepicker.listeners;

import android.view.View;

public interface OnImageClickListener {
    void onClick(View view, int position);
}
