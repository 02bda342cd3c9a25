/*
 * Shows each NotificationModel in a row_notification row with its title passed through
 * CapitalizeFirstLetter, its message and a relative time from getTime. Tapping a row starts
 * HomeActivity with the notification's notType and notLinkId as extras. getTime measures the gap
 * from the current time using the yyyy-MM-dd HH:mm:ss pattern.
 */
package com.bribevan.artist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.activities.HomeActivity;
import com.bribevan.artist.model.NotificationModel;
import com.bribevan.artist.others.CapitalizeFirstLetter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    Activity act;
    /**
     * Holds the caller's list itself, which getItemCount and each bind read by position.
     */
    ArrayList<NotificationModel> arrNotificationModel;

    public NotificationAdapter(Activity act, ArrayList<NotificationModel> arrNotificationModel) {
        this.act = act;
        this.arrNotificationModel = arrNotificationModel;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.row_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final NotificationModel notificationModel = arrNotificationModel.get(position);

        holder.txtTitle.setText(CapitalizeFirstLetter.capitaliseOnlyFirstLetter(notificationModel.notTitle));
        holder.txtDescription.setText(notificationModel.notMessage);
        holder.txtDate.setText(getTime(notificationModel.notDate,notificationModel.notType));
        // The listener is set on every bind, so a recycled row opens the notification it currently
        // shows.
        holder.llNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, HomeActivity.class);
                intent.putExtra("notType",notificationModel.notType);
                intent.putExtra("notLinkId",notificationModel.notLinkId);
                act.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return arrNotificationModel.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtTitle,txtDescription,txtDate;
        LinearLayout llNotification;

        public ViewHolder(View itemView) {
            super(itemView);

            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            llNotification = itemView.findViewById(R.id.llNotification);
        }

        @Override
        public void onClick(View v) {
            getAdapterPosition();
        }
    }

    /**
     * Returns text such as "3 hours ago" for a time in yyyy-MM-dd HH:mm:ss form, with hours on a
     * 24-hour clock. The current time is formatted and parsed back in the same pattern, so it is
     * cut to whole seconds. A string in any other form throws ParseException, which is caught and
     * gives "".
     */
    public String getTime(String dateTime,String type){
        String str = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(Calendar.getInstance().getTime());
        Log.d("news date:", date);
        Log.d("date time:", dateTime);
        try {
            Date now = sdf.parse(date);
            Date then = sdf.parse(dateTime);
            Log.d("news date:", then.toString());
            Log.d("current date:", now.toString());
            // now is the current time and then is the notification time, so a notification
            // timestamped in the future gives a negative duration and falls through to "".
            long duration = now.getTime() - then.getTime();
            // Each part is what remains after the next larger unit. For example, 3 hours 20
            // minutes is 12,000,000 ms, which gives 0 seconds, 20 minutes, 3 hours and 0 days, so
            // the result is "3 hours ago".
            long diffInSeconds = duration / 1000 % 60;
            long diffInMinutes = duration / (60 * 1000) % 60;
            long diffInHours = duration / (60 * 60 * 1000) % 60;
            long diffInDays = duration / (24 * 60 * 60 * 1000);

            if (diffInDays == 0){
                if (diffInHours != 0){
                    if (diffInHours == 1){
                        return diffInHours+" hour ago";
                    } else if(diffInHours > 1){
                        return diffInHours+" hours ago";
                    }
                } else {
                    if (diffInMinutes == 0){
                        // Under a minute, 0 seconds included, is "just now".
                        return "just now";
                    } else if (diffInMinutes == 1){
                        return "a minute ago";
                    }else {
                        return diffInMinutes+" minutes ago";
                    }
                }
            } else {
                // Only whole days count here. For example, 25 hours gives "1 day ago" and the
                // extra hour is dropped.
                if (diffInDays == 1){
                    return diffInDays+" day ago";
                } else if (diffInDays > 1){
                    return diffInDays+" days ago";
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }
}
