/*
 * Replacement for the image picker's launcher (com.nguyenhoanglam.imagepicker; the app ships only
 * the picker's two adapters): collects the options and starts ImagePickerActivity for a result.
 * The replacement's screen has no camera button, so showCamera and imageDirectory change nothing.
 */
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Builder whose setters store an option and return itself; start puts folder mode, both titles and
 * the single flag in ImagePickerActivity extras and launches it for a result from the activity,
 * else from the fragment.
 */
public class ImagePicker {
    private final Activity activity;
    private final Fragment fragment;
    private boolean folderMode;
    private String folderTitle;
    private String imageTitle;
    private boolean single;

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(null, fragment);
    }

    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker folderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
        return this;
    }

    public ImagePicker imageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
        return this;
    }

    public ImagePicker single() {
        this.single = true;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker imageDirectory(String imageDirectory) {
        return this;
    }

    public void start(int requestCode) {
        Context context = activity != null ? activity : fragment.getActivity();
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_FOLDER_MODE, folderMode);
        intent.putExtra(ImagePickerActivity.EXTRA_FOLDER_TITLE, folderTitle);
        intent.putExtra(ImagePickerActivity.EXTRA_IMAGE_TITLE, imageTitle);
        intent.putExtra(ImagePickerActivity.EXTRA_SINGLE, single);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
