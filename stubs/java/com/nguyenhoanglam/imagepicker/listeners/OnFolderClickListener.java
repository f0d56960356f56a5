/*
 * Replacement for the image picker's folder click listener (com.nguyenhoanglam.imagepicker; the app
 * ships only the picker's two adapters).
 */
package com.nguyenhoanglam.imagepicker.listeners;

import com.nguyenhoanglam.imagepicker.model.Folder;

public interface OnFolderClickListener {
    void onFolderClick(Folder folder);
}
