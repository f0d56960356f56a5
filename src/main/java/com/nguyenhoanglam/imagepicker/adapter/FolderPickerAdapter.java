/*
 * Drives a RecyclerView of folder rows. The rows come from a list installed by a(List) and are
 * inflated from item_folder. Each row shows the first entry of the folder's getImages() list through the
 * Glide call chain with a placeholder drawable, plus the folder's getFolderName() text and the size of getImages(). A
 * click passes the folder to the listener from the constructor. The framework callbacks only
 * delegate to the typed c and a methods.
 */
package com.nguyenhoanglam.imagepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nguyenhoanglam.imagepicker.R;

import java.util.List;

public class FolderPickerAdapter extends RecyclerView.Adapter 
{

  private Context a;
  private List<com.nguyenhoanglam.imagepicker.model.Folder> d;
  private LayoutInflater b;
private final com.nguyenhoanglam.imagepicker.listeners.OnFolderClickListener c;
  public FolderPickerAdapter(Context context, com.nguyenhoanglam.imagepicker.listeners.OnFolderClickListener listener)
  {
    this.a = context;
    this.c = listener;
    b = LayoutInflater.from(this.a);
  }

  /**
   * Must run before the list is laid out: d stays null until this call, and getItemCount reads
   * d.size().
   */
  public void a(List<com.nguyenhoanglam.imagepicker.model.Folder> folders)
  {
    this.d = folders;
    notifyDataSetChanged();
  }

  public FolderViewHolder c(ViewGroup parent, int viewType)
  {
    View view = b.inflate(R.layout.item_folder, parent, false);
    return new FolderViewHolder(view);
  }

  public void a(FolderViewHolder holder, int position)
  {
    // Captured as final so the click listener below refers to this row's folder, not to whatever
    // position the holder is rebound to later.
    final com.nguyenhoanglam.imagepicker.model.Folder folder = d.get(position);
    // Uses get(0), so a folder whose getImages() list is empty throws IndexOutOfBoundsException while
    // binding.
    Glide.with(a).load(folder.getImages().get(0).getPath())
            .placeholder(R.drawable.folder_placeholder)
            .error(R.drawable.folder_placeholder)
            .into(holder.n);
    holder.o.setText(d.get(position).getFolderName());
    holder.p.setText(String.valueOf(d.get(position).getImages().size()));
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // A null listener is accepted at construction, and then clicks are ignored.
        if (c != null)
          c.onFolderClick(folder);
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return c(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    a((FolderViewHolder) holder, position);
  }

  @Override
  public int getItemCount()
  {
    return d.size();
  }

  /**
   * Caches the three child views of item_folder once at inflation so binding does not search the
   * view tree again.
   */
  public static class FolderViewHolder extends RecyclerView.ViewHolder
  {
    private ImageView n;
    private TextView o;
    private TextView p;

    public FolderViewHolder(View itemView)
    {
      super(itemView);
      n = itemView.findViewById(R.id.image);
      o = itemView.findViewById(R.id.tv_name);
      p = itemView.findViewById(R.id.tv_number);
    }
  }
}
