/*
 * Shows a list of image file paths on the device as thumbnails in a RecyclerView, and lets the
 * user drop any of them with a delete icon. The adapter keeps the list reference the caller passed
 * in, so a delete changes that same list. Glide loads each thumbnail from a File built from the
 * path string. When the last photo is removed and the host activity is a
 * PostGalleryPhotosActivity, that activity's onRecyclerViewEmpty is called so it can react to the
 * empty list.
 */
package com.bribevan.artist.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bribevan.artist.R;
import com.bribevan.artist.activities.PostGalleryPhotosActivity;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickAdapter extends RecyclerView.Adapter<PhotoPickAdapter.ViewHolder> {
    Activity act;
    /**
     * The constructor replaces this list with the caller's; getItemCount and the delete handler
     * both read that one reference.
     */
    ArrayList<String> arrayImages = new ArrayList<>();

    public PhotoPickAdapter(Activity act, ArrayList<String> arrayImages) {
        this.act = act;
        this.arrayImages = arrayImages;
    }

    @Override
    public int getItemCount() {
        return arrayImages.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row's image is read from the path at its position as a file on the device.
        Glide.with(act).load(new File(arrayImages.get(position))).into(holder.imgPhoto);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.row_picked_photo, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imgPhoto, imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            // Only the delete icon gets this listener, so the switch in onClick sees just that
            // view.
            imgDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            switch (v.getId()) {
                case R.id.imgDelete:
                    // A second tap before the list is laid out again finds no position.
                    if (pos == RecyclerView.NO_POSITION)
                        break;
                    arrayImages.remove(pos);
                    // Redraws every row, since each row after the removed one moves up by one
                    // position.
                    notifyDataSetChanged();
                    // The host is told only when a removal leaves no photos at all.
                    if(arrayImages.size()==0){
                        if(act instanceof PostGalleryPhotosActivity){
                            ((PostGalleryPhotosActivity)act).onRecyclerViewEmpty();
                        }
                    }
                    break;
            }
        }

    }
}
