/*
 * Shows comments in a list, one row_comments row per CommentModel with the commenter's avatar,
 * name and comment text. The ViewHolder caches the three views, and each bind starts a Glide load
 * for the avatar and sets the two texts.
 */
package com.bribevan.artist.adapter;

import com.bribevan.artist.others.Constants;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribevan.artist.R;
import com.bribevan.artist.model.CommentModel;

import java.util.ArrayList;

public class NewsCommentAdapter extends RecyclerView.Adapter<NewsCommentAdapter.ViewHolder> {
	Context context;
	ArrayList<CommentModel> arrCommentModel;
	
	public NewsCommentAdapter(Context context,
			ArrayList<CommentModel> arrCommentModel) {
		super();		
		this.context = context;
		this.arrCommentModel = arrCommentModel;
	}

	@Override
	public int getItemCount() {
		return arrCommentModel.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		CommentModel commentModel = arrCommentModel.get(position);
				
		// The avatar URL is BASE_URL, then a slash, then userImage, used without any check of the
		// path. thumbnail(0.2f) first shows a copy at a fifth of full size while the full image
		// loads. Calling into() on a recycled view replaces any request still pending on it, so an
		// earlier row's image does not land here.
		Glide.with(context).load(Constants.BASE_URL + "/"+commentModel.userImage).thumbnail(0.2f).into(viewHolder.imgUser);
		
		viewHolder.txtUserName.setText(commentModel.userName);
		viewHolder.txtComment.setText(commentModel.comment);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.row_comments, viewGroup, false);
		return new ViewHolder(v);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView txtUserName,txtComment;
		ImageView imgUser;
		
		public ViewHolder(View itemView) {
			super(itemView);	
			
			imgUser=(ImageView)itemView.findViewById(R.id.imgUser);
			txtUserName=(TextView)itemView.findViewById(R.id.txtUserName);
			txtComment=(TextView)itemView.findViewById(R.id.txtComment);
		}		
	}

}
