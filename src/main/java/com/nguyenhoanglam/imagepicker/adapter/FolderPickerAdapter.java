/*
 * Drives a RecyclerView of folder rows. The rows come from a list installed by setData(List) and are
 * inflated from item_folder. Each row shows the first entry of the folder's getImages() list through the
 * Glide call chain with a placeholder drawable, plus the folder's getFolderName() text and the size of getImages(). A
 * click passes the folder to the listener from the constructor. The framework callbacks only
 * delegate to the typed onCreateFolderViewHolder and onBindFolderViewHolder methods.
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

  private Context context;
  private List<com.nguyenhoanglam.imagepicker.model.Folder> folders;
  private LayoutInflater inflater;
private final com.nguyenhoanglam.imagepicker.listeners.OnFolderClickListener folderClickListener;
  public FolderPickerAdapter(Context context, com.nguyenhoanglam.imagepicker.listeners.OnFolderClickListener listener)
  {
    this.context = context;
    this.folderClickListener = listener;
    inflater = LayoutInflater.from(this.context);
  }

  /**
   * Must run before the list is laid out: folders stays null until this call, and getItemCount
   * reads folders.size().
   */
  public void setData(List<com.nguyenhoanglam.imagepicker.model.Folder> folders)
  {
    this.folders = folders;
    notifyDataSetChanged();
  }

  public FolderViewHolder onCreateFolderViewHolder(ViewGroup parent, int viewType)
  {
    View view = inflater.inflate(R.layout.item_folder, parent, false);
    return new FolderViewHolder(view);
  }

  public void onBindFolderViewHolder(FolderViewHolder holder, int position)
  {
    // Captured as final so the click listener below refers to this row's folder, not to whatever
    // position the holder is rebound to later.
    final com.nguyenhoanglam.imagepicker.model.Folder folder = folders.get(position);
    // Uses get(0), so a folder whose getImages() list is empty throws IndexOutOfBoundsException while
    // binding.
    Glide.with(context).load(folder.getImages().get(0).getPath())
            .placeholder(R.drawable.folder_placeholder)
            .error(R.drawable.folder_placeholder)
            .into(holder.imageView);
    holder.nameView.setText(folders.get(position).getFolderName());
    holder.numberView.setText(String.valueOf(folders.get(position).getImages().size()));
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // A null listener is accepted at construction, and then clicks are ignored.
        if (folderClickListener != null)
          folderClickListener.onFolderClick(folder);
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return onCreateFolderViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    onBindFolderViewHolder((FolderViewHolder) holder, position);
  }

  @Override
  public int getItemCount()
  {
    return folders.size();
  }

  /**
   * Caches the three child views of item_folder once at inflation so binding does not search the
   * view tree again.
   */
  public static class FolderViewHolder extends RecyclerView.ViewHolder
  {
    private ImageView imageView;
    private TextView nameView;
    private TextView numberView;

    public FolderViewHolder(View itemView)
    {
      super(itemView);
      imageView = itemView.findViewById(R.id.image);
      nameView = itemView.findViewById(R.id.tv_name);
      numberView = itemView.findViewById(R.id.tv_number);
    }
  }
}
