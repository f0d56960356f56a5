/*
 * Drives a RecyclerView grid of images and tracks which ones are selected. It keeps two
 * caller-owned lists: images holds every image shown and selectedImages holds the selection, and
 * both are changed in place by the methods here. Binding checks each image against the selection
 * by comparing getPath() values, then shows a half-transparent overlay and a done foreground or
 * clears them. Selection edits refresh only the affected position, and removeAllSelected() clears
 * everything and rebinds all rows.
 */
package com.nguyenhoanglam.imagepicker.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nguyenhoanglam.imagepicker.R;

import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter
{
  /**
   * Both lists are the caller's own objects, so the add, remove and clear calls below also change
   * the lists the caller holds.
   */
  private List<com.nguyenhoanglam.imagepicker.model.Image> images;
  private List<com.nguyenhoanglam.imagepicker.model.Image> selectedImages;
  private Context context;
private com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener itemClickListener;
  private LayoutInflater inflater;

  public ImagePickerAdapter(Context context, List<com.nguyenhoanglam.imagepicker.model.Image> images, List<com.nguyenhoanglam.imagepicker.model.Image> selectedImages, com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener listener)
  {
    this.context = context;
    this.images = images;
    this.selectedImages = selectedImages;
    this.itemClickListener = listener;
    inflater = LayoutInflater.from(this.context);
  }

  public ImageViewHolder onCreateImageViewHolder(ViewGroup parent, int viewType)
  {
    View view = inflater.inflate(R.layout.item_image, parent, false);
    return new ImageViewHolder(view, itemClickListener);
  }

  public void onBindImageViewHolder(ImageViewHolder holder, int position)
  {
    com.nguyenhoanglam.imagepicker.model.Image image = images.get(position);
    Glide.with(context).load(image.getPath())
            .placeholder(R.drawable.image_placeholder)
            .error(R.drawable.image_placeholder)
            .into(holder.imageView);

    // Selection is decided by equal getPath() values, not object identity, so a different object with
    // the same getPath() value still shows as selected.
    if (isSelected(image))
    {
      // The alpha view is half visible and the done drawable is placed over the row; the else
      // branch must undo both because holders are reused for other positions.
      holder.alphaView.setAlpha(0.5f);
      ((FrameLayout) holder.itemView).setForeground(ContextCompat.getDrawable(context, R.drawable.ic_done_white));
    }
    else
    {
      holder.alphaView.setAlpha(0.0f);
      ((FrameLayout) holder.itemView).setForeground(null);
    }
  }

  /**
   * Refreshes the image's position in images after adding it to selectedImages; the image is
   * expected to already be in images.
   */
  public void addSelected(com.nguyenhoanglam.imagepicker.model.Image image)
  {
    selectedImages.add(image);
    notifyItemChanged(images.indexOf(image));
  }

  /**
   * The two indexes refer to different lists: position is an index into selectedImages, the
   * selection, while imageIndex is the row in images to refresh.
   */
  public void removeSelectedPosition(int position, int imageIndex)
  {
    selectedImages.remove(position);
    notifyItemChanged(imageIndex);
  }

  /**
   * Every row may have shown a checkmark, so the whole list is rebound rather than single
   * positions.
   */
  public void removeAllSelected()
  {
    selectedImages.clear();
    notifyDataSetChanged();
  }

  /**
   * Replaces the contents in place instead of swapping the reference, so the list given to the
   * constructor holds the new images too.
   */
  public void setData(List<com.nguyenhoanglam.imagepicker.model.Image> images)
  {
    this.images.clear();
    this.images.addAll(images);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return onCreateImageViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    onBindImageViewHolder((ImageViewHolder) holder, position);
  }

  @Override
  public int getItemCount()
  {
    return images.size();
  }

  /**
   * Linear scan over the selection, run once for each bound row.
   */
  private boolean isSelected(com.nguyenhoanglam.imagepicker.model.Image image)
  {
    for (com.nguyenhoanglam.imagepicker.model.Image selectedImage : selectedImages)
    {
      if (selectedImage.getPath().equals(image.getPath()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Registers itself as the row's click listener at construction, so each inflated row has exactly
   * one listener.
   */
  public static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
  {
    private ImageView imageView;
    private View alphaView;
    private final com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener itemClickListener;

    public ImageViewHolder(View itemView, com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener listener)
    {
      super(itemView);
      imageView = itemView.findViewById(R.id.image_view);
      alphaView = itemView.findViewById(R.id.view_alpha);
      this.itemClickListener = listener;
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
      // Marks the clicked view selected, then passes that view and getAdapterPosition() to
      // itemClickListener, the listener from the adapter's constructor.
      v.setSelected(true);
      itemClickListener.onClick(v, getAdapterPosition());
    }
  }
}
