/*
 * Shows gallery images, one per row, loading each from the server with Glide, and opens
 * DeleteGalleryActivity when a row is tapped. The caller passes in a loading dialog, and Glide's
 * callbacks close it. The tap starts the delete screen for a result, so its outcome returns to the
 * hosting activity's onActivityResult under GalleryActivity.REQ_CODE_DELETE_GAL.
 */
package com.bribevan.artist.adapter;

import com.bribevan.artist.others.Constants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bribevan.artist.R;
import com.bribevan.artist.activities.DeleteGalleryActivity;
import com.bribevan.artist.activities.GalleryActivity;
import com.bribevan.artist.model.GalleryModel;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{

    Activity act;
    ArrayList<GalleryModel> arrGalleryModel;
    /**
     * The caller owns and shows this dialog; this adapter only dismisses it.
     */
    Dialog loadingDialog;

    public GalleryAdapter(Activity act, ArrayList<GalleryModel> arrGalleryModel, Dialog loadingDialog) {
        this.act = act;
        this.arrGalleryModel = arrGalleryModel;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public int getItemCount() {
        return arrGalleryModel.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Final so that the anonymous click listener below can capture it.
        final GalleryModel galleryModel = arrGalleryModel.get(position);

        Log.d("Gallery:",Constants.BASE_URL + "/"+galleryModel.galleryImage);
        // The full URL is Constants.BASE_URL, a slash, then the stored relative path.
        // thumbnail(0.1f) first shows the same image loaded at a tenth of its size while the full
        // image loads.
        Glide.with(act)
                .load(Constants.BASE_URL + "/" + galleryModel.galleryImage)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The dialog is checked before dismissing, so only the first callback that
                        // finds it open closes it, and later rows' callbacks do nothing.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Returning false lets Glide carry on with its own handling of the failure
                        // on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The shared loading dialog closes when the first image finishes loading,
                        // or fails to, not when all have.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Returning false lets Glide put the loaded drawable into the ImageView as
                        // usual.
                        return false;
                    }
                })
                .thumbnail(0.1f)
                .into(holder.imgGallery);

        holder.llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(act,DeleteGalleryActivity.class);
                // Sends the relative image path, not the full URL, along with the gallery id,
                // under the keys "imgUrl" and "galleryId".
                intent.putExtra("imgUrl",galleryModel.galleryImage);
                intent.putExtra("galleryId",galleryModel.galleryId);
                // Started for a result so that the host activity receives the outcome with
                // REQ_CODE_DELETE_GAL, the request code GalleryActivity defines.
                act.startActivityForResult(intent,GalleryActivity.REQ_CODE_DELETE_GAL);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.row_gallery,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imgGallery;
        LinearLayout llGallery;

        public ViewHolder(View itemView) {
            super(itemView);

            imgGallery = (ImageView) itemView.findViewById(R.id.imgGallery);
            llGallery = (LinearLayout) itemView.findViewById(R.id.llGallery);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
        }
    }
}
