/*
 * Drives a RecyclerView grid of images and tracks which ones are selected. It keeps two
 * caller-owned lists: c holds every image shown and d holds the selection, and both are changed in
 * place by the methods here. Binding checks each image against the selection by comparing getPath()
 * values, then shows a half-transparent overlay and a done foreground or clears them. Selection
 * edits refresh only the affected position, and d() clears everything and rebinds all rows.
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
  private List<com.nguyenhoanglam.imagepicker.model.Image> c;
  private List<com.nguyenhoanglam.imagepicker.model.Image> d;
  private Context a;
private com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener e;
  private LayoutInflater b;

  public ImagePickerAdapter(Context context, List<com.nguyenhoanglam.imagepicker.model.Image> images, List<com.nguyenhoanglam.imagepicker.model.Image> selectedImages, com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener listener)
  {
    this.a = context;
    this.c = images;
    this.d = selectedImages;
    this.e = listener;
    b = LayoutInflater.from(this.a);
  }

  public ImageViewHolder c(ViewGroup parent, int viewType)
  {
    View view = b.inflate(R.layout.item_image, parent, false);
    return new ImageViewHolder(view, e);
  }

  public void a(ImageViewHolder holder, int position)
  {
    com.nguyenhoanglam.imagepicker.model.Image image = c.get(position);
    Glide.with(a).load(image.getPath())
            .placeholder(R.drawable.image_placeholder)
            .error(R.drawable.image_placeholder)
            .into(holder.n);

    // Selection is decided by equal getPath() values, not object identity, so a different object with
    // the same getPath() value still shows as selected.
    if (b(image))
    {
      // The alpha view is half visible and the done drawable is placed over the row; the else
      // branch must undo both because holders are reused for other positions.
      holder.o.setAlpha(0.5f);
      ((FrameLayout) holder.itemView).setForeground(ContextCompat.getDrawable(a, R.drawable.ic_done_white));
    }
    else
    {
      holder.o.setAlpha(0.0f);
      ((FrameLayout) holder.itemView).setForeground(null);
    }
  }

  /**
   * Refreshes the image's position in c after adding it to d; the image is expected to already be
   * in c.
   */
  public void a(com.nguyenhoanglam.imagepicker.model.Image image)
  {
    d.add(image);
    notifyItemChanged(c.indexOf(image));
  }

  /**
   * The two indexes refer to different lists: position is an index into d, the selection, while
   * imageIndex is the row in c to refresh.
   */
  public void b(int position, int imageIndex)
  {
    d.remove(position);
    notifyItemChanged(imageIndex);
  }

  /**
   * Every row may have shown a checkmark, so the whole list is rebound rather than single
   * positions.
   */
  public void d()
  {
    d.clear();
    notifyDataSetChanged();
  }

  /**
   * Replaces the contents in place instead of swapping the reference, so the list given to the
   * constructor holds the new images too.
   */
  public void a(List<com.nguyenhoanglam.imagepicker.model.Image> images)
  {
    this.c.clear();
    this.c.addAll(images);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return c(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    a((ImageViewHolder) holder, position);
  }

  @Override
  public int getItemCount()
  {
    return c.size();
  }

  /**
   * Linear scan over the selection, run once for each bound row.
   */
  private boolean b(com.nguyenhoanglam.imagepicker.model.Image image)
  {
    for (com.nguyenhoanglam.imagepicker.model.Image selectedImage : d)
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
    private ImageView n;
    private View o;
    private final com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener p;

    public ImageViewHolder(View itemView, com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener listener)
    {
      super(itemView);
      n = itemView.findViewById(R.id.image_view);
      o = itemView.findViewById(R.id.view_alpha);
      this.p = listener;
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
      // Marks the clicked view selected, then passes that view and getAdapterPosition() to the listener p from the
      // adapter's constructor.
      v.setSelected(true);
      p.onClick(v, getAdapterPosition());
    }
  }
}
