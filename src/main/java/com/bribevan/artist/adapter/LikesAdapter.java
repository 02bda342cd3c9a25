/*
 * Shows the users in a likes list, one row_likes row per LikesModel with an avatar and a user
 * name. Each bind first resets the avatar. Then, if the model carries a usable image path, it
 * builds a URL from Constants.BASE_URL and hands it to CircularImageConversion along with the
 * activity and the image view.
 */
package com.bribevan.artist.adapter;

import com.bribevan.artist.others.Constants;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.model.LikesModel;
import com.bribevan.artist.others.CircularImageConversion;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.ViewHolder> {
	Activity activity;
	ArrayList<LikesModel> arrLikeModel;
	
	public LikesAdapter(Activity activity,ArrayList<LikesModel> arrLikeModel) {
		super();		
		this.activity = activity;
		this.arrLikeModel = arrLikeModel;
	}	
	
	@Override
	public int getItemCount() {
		return arrLikeModel.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		LikesModel likesModel = arrLikeModel.get(position);
		
		// The avatar loads only when the path is non-null and, once trimmed, is neither blank nor
		// the text "null". Otherwise a recycled row's earlier avatar is cleared to the default one.
		Glide.clear(viewHolder.imgUser);
		// The reset comes before the checks, so every path that loads nothing still leaves the
		// default circle_user drawable. Glide.clear above stops a request started for the row's
		// earlier item from arriving later.
		viewHolder.imgUser.setImageResource(R.drawable.circle_user);
		if(likesModel.userImage!=null){
			if (!likesModel.userImage.trim().equals("")
					&& !likesModel.userImage.trim().equals("null")) {
				// The path is appended after a slash, so a path of "a.jpg" becomes BASE_URL
				// followed by "/a.jpg".
				String imageUrl = Constants.BASE_URL + "/"
						+ likesModel.userImage;

				CircularImageConversion.setCircularImageView(imageUrl,activity,viewHolder.imgUser);
			}
		}		
		
		viewHolder.txtUserName.setText(likesModel.userName);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(activity).inflate(R.layout.row_likes, viewGroup, false);
		return new ViewHolder(v);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView txtUserName;
		ImageView imgUser;
		
		public ViewHolder(View itemView) {
			super(itemView);			
			imgUser=(ImageView)itemView.findViewById(R.id.imgUser);
			txtUserName=(TextView)itemView.findViewById(R.id.txtUserName);
		}		
	}
}
