/*
 * Three independent image helpers. One decodes a photo file upright and resized, one writes a
 * bitmap as a JPEG under external storage, and one zooms a thumbnail into a full-size view and
 * back. Only the zoom keeps state: a static animator shared by every call, so starting a new zoom
 * or tapping to close cancels whatever animation is running. The zoom works out both rectangles in
 * the container's coordinates, animates position and scale together, and sets a click listener on
 * the expanded view that runs the reverse animation.
 */
package com.pelbevio.falijedan.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelbevio.falijedan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageUtils {
    /**
     * Holds the running zoom in either direction. It is cleared by that animation's end or cancel
     * callback.
     */
    private static Animator currentAnimator;

    public static Bitmap decodeScaledBitmap(String imagePath, int maxSizePixels) {
        // decodeFile returns null for a file it cannot decode. The getWidth call below then throws
        // into the catch, and the method returns null.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

        try {
            Matrix matrix = new Matrix();
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations are applied. Mirrored and undefined orientation
            // values leave the matrix unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }

            // The scale makes the longer side equal maxSizePixels, and it can also enlarge. A
            // 4000×3000 photo with a limit of 1000 gives min(0.25, 0.333) = 0.25 and comes out
            // 1000×750, or 750×1000 after a 90-degree turn. A 500×400 image gets a scale of 2.0.
            float scale = Math.min((float) maxSizePixels / bitmap.getWidth(), (float) maxSizePixels / bitmap.getHeight());
            matrix.postScale(scale, scale);

            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix,
                    true
            );
        } catch (Exception e) {
            // Any failure, including an EXIF read error, returns the bitmap as decoded, without
            // rotation or scaling.
            e.printStackTrace();
        }

        return bitmap;
    }

    public static String saveBitmapToGallery(Bitmap bitmap, Context context) {
        // The folder is named after the app_name string and sits at the root of external storage.
        // mkdirs is tried only when the folder is missing.
        String galleryPath = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getString(R.string.app_name);

        if (!new File(galleryPath).exists()) {
            new File(galleryPath).mkdirs();
        }

        // The file is named after the current time in milliseconds, then written as JPEG at
        // quality 90. try-with-resources closes the stream.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(galleryPath, fileName);

        try (OutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path is returned even when writing threw, because the exception is only printed.
        return galleryPath + File.separator + fileName;
    }

    public static void animateImageTransition(final ImageView thumbView,
                                              final ImageView expandedView,
                                              final RelativeLayout container,
                                              final AppBarLayout appBar,
                                              final FloatingActionButton fab,
                                              String imageUrl,
                                              final Context context) {
        int animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Cancelling fires the running animation's cancel callback. If a close was running, that
        // callback restores the thumbnail and hides the expanded view before this call sets them
        // up again.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // Glide loads asynchronously, so the expanded view can still be empty when the zoom
        // starts.
        com.bumptech.glide.Glide.with(context)
                .load(imageUrl)
                .into(expandedView);

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        thumbView.getGlobalVisibleRect(startBounds);
        container.getGlobalVisibleRect(finalBounds, globalOffset);
        container.setBackgroundColor(context.getResources().getColor(R.color.whiteOriginal));

        // globalOffset holds the container's global top-left corner. Subtracting it makes both
        // rectangles relative to the container, which is the space in which View.X and View.Y are
        // set.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;

        // Keep the start bounds at the final aspect ratio so the image does not stretch
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            // For a container wider than the thumbnail's proportions, the height ratio sets the
            // scale and the start rectangle widens equally on both sides.
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Example: a 200×200 thumbnail and a 1080×1920 container have 0.5625, which is not
            // above 1, so startScale = 200/1080 ≈ 0.185. Then startHeight ≈ 356 and deltaHeight ≈
            // 78, and the start rectangle grows 78 px at the top and bottom. The compound
            // assignments truncate the float to an int.
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The thumbnail stays hidden while the expanded copy stands in for it. Its alpha comes
        // back when the close animation ends or is cancelled.
        thumbView.setAlpha(0f);
        expandedView.setVisibility(View.VISIBLE);
        // With the pivot at the top-left corner, scaling keeps that corner fixed, so X and Y alone
        // place the image in each frame.
        expandedView.setPivotX(0f);
        expandedView.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(expandedView, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedView, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_Y, startScale, 1f));
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // fab and appBar may be null; each is hidden only if given.
                if (fab != null) {
                    fab.setVisibility(View.GONE);
                }

                if (appBar != null) {
                    appBar.setVisibility(View.GONE);
                }
            }
        });
        set.start();
        currentAnimator = set;

        final float startScaleFinal = startScale;
        expandedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }

                AnimatorSet set = new AnimatorSet();
                // Each animator gives only an end value, so it runs from the property's current
                // value. A tap during the opening zoom therefore shrinks back from wherever the
                // image is.
                set.play(ObjectAnimator
                        .ofFloat(expandedView, View.X, startBounds.left))
                        .with(ObjectAnimator
                                .ofFloat(expandedView,
                                        View.Y, startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(expandedView,
                                        View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator
                                .ofFloat(expandedView,
                                        View.SCALE_Y, startScaleFinal));
                set.setDuration(animationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedView.setVisibility(View.GONE);
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedView.setVisibility(View.GONE);
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The app bar and button reappear, and the background clears, as soon as
                        // the close starts rather than when it ends.
                        if (appBar != null) {
                            appBar.setVisibility(View.VISIBLE);
                        }

                        if (fab != null) {
                            fab.show();
                        }

                        container.setBackgroundColor(Color.TRANSPARENT);
                    }
                });
                set.start();
                currentAnimator = set;
            }
        });
    }
}
