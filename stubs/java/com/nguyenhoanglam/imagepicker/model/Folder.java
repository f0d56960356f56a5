/*
 * Replacement for the image picker's Folder model (com.nguyenhoanglam.imagepicker; the app ships only
 * the picker's two adapters): a MediaStore bucket and its images.
 */
package com.nguyenhoanglam.imagepicker.model;

import java.util.ArrayList;

public class Folder {
    private final String folderName;
    private final ArrayList<Image> images = new ArrayList<>();

    public Folder(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
