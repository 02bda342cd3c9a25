/*
 * Binds job entries to rows of row_job_list and handles taps on those rows. Each row shows the
 * user name, the address with its first letter capitalised, the date and the job number, and a job
 * whose status is "3" also shows who cancelled it. A tap on the row's relMain area either explains
 * the cancellation, in a dialog or a toast, or opens JobDetailActivity for that job. The flag
 * given to the constructor is compared with JobListingFragment.FLAG_MY_JOB, and the result is
 * passed on to the detail screen.
 */
package com.bribevan.artist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevan.artist.R;
import com.bribevan.artist.activities.JobDetailActivity;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.fragments.JobListingFragment;
import com.bribevan.artist.model.JobModel;
import com.bribevan.artist.others.CapitalizeFirstLetter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class JobListingAdapter extends RecyclerView.Adapter<JobListingAdapter.ViewHolder> {
	Activity act;
	ArrayList<JobModel> arrJobModel;
	int flag=0;
	final String CANCELLED_BY_CUSTOMER = "0";
	final String CANCELLED_BY_ADMIN = "1";
	
	public JobListingAdapter(Activity act, int flag,
			ArrayList<JobModel> arrJobModel) {
		super();
		
		this.act = act;
		this.flag = flag;
		this.arrJobModel = arrJobModel;
	}

	/**
	 * Parses a year-month-day string in the English locale and reformats it as day, three-letter
	 * month and year, with the month named in the device's default locale. If parsing fails, the
	 * stack trace is printed and the empty string is returned.
	 */
	public String  convertDate(String date){
    	String newformat="";
    	Date dt;
    	try {
    		dt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
			newformat = new SimpleDateFormat("dd-MMM-yyyy").format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newformat;
    }
	
	@Override
	public int getItemCount() {
		return arrJobModel.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		JobModel jobModel=arrJobModel.get(position);
		
		viewHolder.txtName.setText(jobModel.userName);
		
		String address=CapitalizeFirstLetter.capitaliseOnlyFirstLetter(jobModel.jobAddress);
		
		viewHolder.txtAddress.setText(address);
		viewHolder.txtDate.setText(jobModel.jobDate);
		viewHolder.txtAppointmentNo.setText(jobModel.jobNo);
		
		// The status text is set and shown only for status "3". There, a cancelled-by value of "1"
		// picks the admin wording, and any other value picks the customer wording. Other statuses
		// hide the view, because a recycled row that last showed a cancelled job would otherwise
		// keep its text.
		if(jobModel.jobStatus.equals("3")) {
			
			if (jobModel.jonCancelledBy.equals(CANCELLED_BY_ADMIN)) {
				viewHolder.txtStatus.setText("Job cancelled by admin");
			} else
				viewHolder.txtStatus.setText("Job cancelled by customer");
			viewHolder.txtStatus.setVisibility(View.VISIBLE);
		}
		else
			viewHolder.txtStatus.setVisibility(View.GONE);
		
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(act).inflate(R.layout.row_job_list, viewGroup, false);
		return new ViewHolder(v);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		TextView txtName,txtDate,txtAddress,txtStatus,txtAppointmentNo;
		RelativeLayout relMain;
		LinearLayout rootLin;
		
		public ViewHolder(View itemView) {
			super(itemView);
			relMain=(RelativeLayout)itemView.findViewById(R.id.relMain);
			txtName=(TextView)itemView.findViewById(R.id.txtName);
			txtDate=(TextView)itemView.findViewById(R.id.txtDate);
			txtAddress=(TextView)itemView.findViewById(R.id.txtAddress);
			txtStatus=(TextView)itemView.findViewById(R.id.txtStatus);
			
			rootLin=(LinearLayout)itemView.findViewById(R.id.rootLin);
			txtAppointmentNo=(TextView)itemView.findViewById(R.id.txtAppointmentNo);
			
			relMain.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The holder can be unbound, for example after its item was removed, and then there is
			// no position to read.
			int position=getAdapterPosition();
			if (position == RecyclerView.NO_POSITION)
				return;
			
			switch (v.getId()) {
			case R.id.relMain:
				JobModel jobModel = arrJobModel.get(position);
				
				String jobStatus = jobModel.jobStatus;
				// If status is cancelled (3), then show popup message
				
				if (jobStatus.equals("3")) {
					// A reason that is blank after trimming falls back to a short toast instead of
					// the dialog.
					if (!jobModel.jobCancelReason.trim().equals("")) {						
						new MyDialog(act).showMyDialog(R.drawable.ic_restricted, "Job Cancelled", "Reason for job cancellation: "
								+ jobModel.jobCancelReason);	
					} 
					else
						Toast.makeText(act,"Job is cancelled", Toast.LENGTH_SHORT).show();
					
	
				} else {
					

					// For a job that is not cancelled, the detail screen receives the job id,
					// whether flag equals FLAG_MY_JOB, and a "from" marker of jobList.
					Intent intent = new Intent(act, JobDetailActivity.class);
					intent.putExtra("jobId",	arrJobModel.get(position).jobId);
					intent.putExtra("IsJobMine",flag == JobListingFragment.FLAG_MY_JOB);
					intent.putExtra("from", "jobList");

					act.startActivity(intent);
				}
				
				
				break;
			}
			
		}

	}	

}
