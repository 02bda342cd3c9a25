/*
 * Shows a list of jobs in a RecyclerView, one row per entry in the list given to the constructor,
 * with a name, an address and a date. onCreateViewHolder inflates row_job_list, and ViewHolder
 * looks up the three text views once. onBindViewHolder then copies the model's fields into them
 * for each position. The list is kept by reference, so the adapter must be notified after the
 * caller changes it.
 */
package com.bribevan.artist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.model.JobModel;

import java.util.ArrayList;

public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.ViewHolder> {
	Context context;
	ArrayList<JobModel> arrJobModel;
	
	public JobListAdapter(Context context, ArrayList<JobModel> arrJobModel) {
		super();
		this.context = context;
		this.arrJobModel = arrJobModel;
	}

	@Override
	public int getItemCount() {
		return arrJobModel.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		JobModel jobModel=arrJobModel.get(position);
		
		viewHolder.txtName.setText(jobModel.userName);
		viewHolder.txtAddress.setText(jobModel.jobAddress);
		viewHolder.txtDate.setText(jobModel.jobDate);
		
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Passing the parent with attachToRoot false gives the row the parent's layout params
		// while leaving RecyclerView to attach it.
		View v = LayoutInflater.from(context).inflate(R.layout.row_job_list, viewGroup, false);
		return new ViewHolder(v);
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		TextView txtName,txtDate,txtAddress;

		public ViewHolder(View itemView) {
			super(itemView);
			txtName=(TextView)itemView.findViewById(R.id.txtName);
			txtDate=(TextView)itemView.findViewById(R.id.txtDate);
			txtAddress=(TextView)itemView.findViewById(R.id.txtAddress);
		}

	}

}
