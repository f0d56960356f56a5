/*
 * Replacement for the image picker's screen (com.nguyenhoanglam.imagepicker; the app ships only the
 * picker's two adapters, FolderPickerAdapter for folders and ImagePickerAdapter for images, which
 * this screen drives). It reads the device's images from MediaStore (those whose file exists),
 * shows their folders first in folder mode, then a folder's images, and returns the chosen images
 * as an ArrayList<Image> under "selectedImages" with RESULT_OK. In single mode the first tap
 * returns; otherwise taps select and unselect, and the done button returns the selection. Back
 * from a folder's images goes back to the folders.
 */
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nguyenhoanglam.imagepicker.R;
import com.nguyenhoanglam.imagepicker.adapter.FolderPickerAdapter;
import com.nguyenhoanglam.imagepicker.adapter.ImagePickerAdapter;
import com.nguyenhoanglam.imagepicker.listeners.OnFolderClickListener;
import com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener;
import com.nguyenhoanglam.imagepicker.model.Folder;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerActivity extends Activity implements OnFolderClickListener, OnImageClickListener {
    static final String EXTRA_FOLDER_MODE = "folderMode";
    static final String EXTRA_FOLDER_TITLE = "folderTitle";
    static final String EXTRA_IMAGE_TITLE = "imageTitle";
    static final String EXTRA_SINGLE = "single";
    static final String EXTRA_SELECTED_IMAGES = "selectedImages";

    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    private boolean folderMode;
    private boolean single;
    private String folderTitle;
    private String imageTitle;

    private TextView titleView;
    private RecyclerView recyclerView;
    private final List<Folder> folders = new ArrayList<>();
    private final List<Image> allImages = new ArrayList<>();
    private final List<Image> shownImages = new ArrayList<>();
    private final ArrayList<Image> selectedImages = new ArrayList<>();
    private FolderPickerAdapter folderAdapter;
    private ImagePickerAdapter imageAdapter;
    private boolean showingFolders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        folderMode = intent.getBooleanExtra(EXTRA_FOLDER_MODE, false);
        single = intent.getBooleanExtra(EXTRA_SINGLE, false);
        folderTitle = intent.getStringExtra(EXTRA_FOLDER_TITLE);
        imageTitle = intent.getStringExtra(EXTRA_IMAGE_TITLE);

        setContentView(R.layout.activity_image_picker);
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recycler_view);
        View doneView = findViewById(R.id.iv_done);
        doneView.setVisibility(single ? View.GONE : View.VISIBLE);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        loadImages();
        folderAdapter = new FolderPickerAdapter(this, this);
        folderAdapter.setData(folders);
        imageAdapter = new ImagePickerAdapter(this, shownImages, selectedImages, this);
        if (folderMode) {
            showFolders();
        } else {
            showImages(allImages);
        }
    }

    private void loadImages() {
        // The query runs on the main thread and checks no storage permission first. The library's
        // picker asks for that permission at runtime and loads the images off the main thread.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        Map<String, Folder> folderByBucket = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                Image image = new Image(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)),
                        path);
                String bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                Folder folder = folderByBucket.get(bucket);
                if (folder == null) {
                    folder = new Folder(bucket);
                    folderByBucket.put(bucket, folder);
                }
                folder.getImages().add(image);
                allImages.add(image);
            }
        } finally {
            cursor.close();
        }
        folders.addAll(folderByBucket.values());
    }

    private void showFolders() {
        showingFolders = true;
        titleView.setText(folderTitle);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(folderAdapter);
    }

    private void showImages(List<Image> images) {
        showingFolders = false;
        titleView.setText(imageTitle);
        imageAdapter.setData(images);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    public void onFolderClick(Folder folder) {
        showImages(folder.getImages());
    }

    @Override
    public void onClick(View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Image image = shownImages.get(position);
        if (single) {
            selectedImages.clear();
            selectedImages.add(image);
            returnSelection();
            return;
        }
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getPath().equals(image.getPath())) {
                imageAdapter.removeSelectedPosition(i, position);
                return;
            }
        }
        // No selection limit is checked here, so every tap adds an image. The library's picker
        // stops adding at its configured maximum and shows a message.
        imageAdapter.addSelected(image);
    }

    private void returnSelection() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, selectedImages);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (folderMode && !showingFolders) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }
}
