/*
 * Shows comments with the poster's picture, name, text and a relative age such as "2 hours ago".
 * Each row holds two layouts, one for the signed-in user's comments and one for everyone else's,
 * and only one is made visible per bind. A comment is treated as the user's own when its user id
 * matches the id read from UserPrefData at construction and its userStatus is "1". The age comes
 * from getEstimateTime, which reads the comment's timestamp as fixed-width "yyyy-MM-dd HH:mm:ss"
 * text and compares it with the device clock; getTime formats an age from a millisecond difference
 * instead.
 */
package com.bribevan.artist.adapter;

import com.bribevan.artist.others.Constants;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.model.CommentModel;
import com.bribevan.artist.others.CircularImageConversion;
import com.bribevan.artist.utils.UserPrefData;
import com.bumptech.glide.Glide;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    Activity activity;
    ArrayList<CommentModel> arrCommentModel;
    String artistId;
    RelativeLayout.LayoutParams params;

    public CommentsAdapter(Activity activity, ArrayList<CommentModel> arrCommentModel) {
        this.activity = activity;
        this.arrCommentModel = arrCommentModel;
        UserPrefData userPrefData = new UserPrefData(activity);
        // Read once here; a match with a comment's userId is one of the two conditions for the
        // user's own layout.
        this.artistId = userPrefData.getUserId();

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Returns a coarse age by comparing calendar fields from year down to second; the first field
     * whose current value is greater than the posted value decides the wording. A string shorter
     * than 19 characters throws StringIndexOutOfBoundsException and a non-digit field throws
     * NumberFormatException, and neither is caught here.
     */
    public String getEstimateTime(String newsDateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // The current time is formatted with the same pattern so that both strings share the fixed
        // character positions read below.
        String currentDate = dateFormat.format(calendar.getTime());

        Log.d("cur date:", currentDate);
        Log.d("news time:", newsDateTime);

        // Fixed offsets: year 0-4, month 5-7, day 8-10, hour 11-13, minute 14-16, second 17-19,
        // skipping the separator characters between them.
        int Nyear = Integer.parseInt(newsDateTime.substring(0, 4));
        int Nmonth = Integer.parseInt(newsDateTime.substring(5, 7));
        int Nday = Integer.parseInt(newsDateTime.substring(8, 10));
        int Nhour = Integer.parseInt(newsDateTime.substring(11, 13));
        int NminuteTime = Integer.parseInt(newsDateTime.substring(14, 16));
        int NsecondTime = Integer.parseInt(newsDateTime.substring(17, 19));

        int Cyear = Integer.parseInt(currentDate.substring(0, 4));
        int Cmonth = Integer.parseInt(currentDate.substring(5, 7));
        int Cday = Integer.parseInt(currentDate.substring(8, 10));
        int Chour = Integer.parseInt(currentDate.substring(11, 13));
        int CminuteTime = Integer.parseInt(currentDate.substring(14, 16));
        int CsecondTime = Integer.parseInt(currentDate.substring(17, 19));

        Log.d("news date:", "year:" + Nyear + " month:" + Nmonth + " day:" + Nday + " newsHour:" + Nhour +
                " newsMin:" + NminuteTime + " newsSec:" + NsecondTime);

        Log.d("current date:", "year:" + Cyear + " month:" + Cmonth + " day:" + Cday + " newsHour:" + Chour +
                " newsMin:" + CminuteTime + " newsSec:" + CsecondTime);

        // Fields are compared one at a time, with no borrowing from the larger field. Example on
        // the same day: posted at 10:15:00, read at 12:10:00, the year, month and day differences
        // are 0 and the hour difference is 2, so the result is "2 hours ago".
        if ((Cyear - Nyear) > 0) {
            if ((Cyear - Nyear) == 1) {
                return "one year ago";
            } else {
                return (Cyear - Nyear) + " years ago";
            }
        } else if ((Cmonth - Nmonth) > 0) {
            if ((Cmonth - Nmonth) == 1) {
                return "one month ago";
            } else {
                return (Cmonth - Nmonth) + " months ago";
            }
        } else if ((Cday - Nday) > 0) {
            if ((Cday - Nday) == 1) {
                return "one day ago";
            } else {
                return (Cday - Nday) + " days ago";
            }
        } else if ((Chour - Nhour) > 0) {
            if ((Chour - Nhour) == 1) {
                return "an hour ago";
            } else {
                return (Chour - Nhour) + " hours ago";
            }
        } else if ((CminuteTime - NminuteTime) > 0) {
            if ((CminuteTime - NminuteTime) == 1) {
                return "a minute ago";
            } else {
                return (CminuteTime - NminuteTime) + " minutes ago";
            }
        } else {
            // Reached when no larger field is ahead. A difference under 5 seconds, including zero
            // or a negative one, gives "just now"; posted at 12:10:30 and read at 12:10:40 gives
            // "a few seconds ago".
            if ((CsecondTime - NsecondTime) < 5) {
                return "just now";
            } else {
                return "a few seconds ago";
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrCommentModel.size();
    }

    /**
     * Parses both the current time and the given text with "dd/MM/yyyy hh:mm:ss aa" and splits the
     * millisecond difference into days, hours, minutes and seconds; a date that cannot be parsed
     * is caught and gives "".
     */
    public String getTime(String date) {
        Date currentDate, postedDate;
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        Calendar calendar = Calendar.getInstance();
        String currentDateString = format.format(calendar.getTime());

        try {
            currentDate = format.parse(currentDateString);
            postedDate = format.parse(date);
            long diff = currentDate.getTime() - postedDate.getTime();
            long seconds = diff / 1000 % 60;
            long minutes = diff / (60 * 1000) % 60;
            long hours = diff / (60 * 60 * 1000) % 60;
            // A difference of 5,400,000 ms gives days 0, hours 1, minutes 30 and seconds 0, so the
            // result is "1 hour ago"; a difference of 45,000 ms gives minutes 0 and seconds 45, so
            // "just now".
            long days = diff / (24 * 60 * 60 * 1000);

            if (days == 0) {
                if (hours != 0) {
                    if (hours == 1) {
                        return hours + " hour ago";
                    } else if (hours > 1) {
                        return hours + " hours ago";
                    }
                    // Hours that are neither 1 nor above 1, which means a negative difference,
                    // fall through to an empty string.
                    return "";
                } else if (minutes == 0) {
                    if (seconds != 0) {
                        return "just now";
                    }
                    // A difference of exactly zero also gives an empty string rather than "just
                    // now".
                    return "";
                } else {
                    if (minutes == 1) {
                        return "a minute ago";
                    } else {
                        return minutes + " minutes ago";
                    }
                }
            } else if (days == 1) {
                return days + " day ago";
            } else if (days > 1) {
                return days + " days ago";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final CommentModel commentModel = arrCommentModel.get(position);

        // The own layout needs both the id match and a userStatus of "1"; every other comment,
        // including the user's own comment with any other status, uses the general layout.
        if (commentModel.userId.equals(artistId) && commentModel.userStatus.equals("1")) {
            Log.d("comment:", commentModel.userName + " " + commentModel.userImage);
            // Images are loaded only for a real path, skipping null, blank and the literal text
            // "null". When skipped, the default picture replaces a recycled row's earlier one.
            Glide.clear(holder.imgUserMine);
            holder.imgUserMine.setImageResource(R.drawable.circle_user);
            if (commentModel.userImage != null && !commentModel.userImage.trim().equals("") && !commentModel.userImage.trim().equals("null")) {
                // The stored path is joined to Constants.BASE_URL with a slash and loaded as a
                // circular image over the default picture.
                CircularImageConversion.setCircularImageView(Constants.BASE_URL + "/" + commentModel.userImage, activity, holder.imgUserMine);
            }
            holder.txtUserNameMine.setText(commentModel.userName);
            holder.txtCommentMine.setText(commentModel.comment);
            holder.myRelComment.setVisibility(View.VISIBLE);
            holder.relComment.setVisibility(View.GONE);

            holder.txtTimeMine.setText(getEstimateTime(commentModel.dateTime));

        } else {
            // Glide.clear cancels any load still pending for this recycled view, so a picture
            // requested for an earlier comment cannot land on this one.
            Glide.clear(holder.imgUser);
            holder.imgUser.setImageResource(R.drawable.circle_user);
            if (commentModel.userImage != null && !commentModel.userImage.trim().equals("") && !commentModel.userImage.trim().equals("null")) {
                CircularImageConversion.setCircularImageView(Constants.BASE_URL + "/" + commentModel.userImage, activity, holder.imgUser);
            }
            holder.txtUserName.setText(commentModel.userName);
            holder.txtComment.setText(commentModel.comment);
            holder.txtTime.setText(getEstimateTime(commentModel.dateTime));

            holder.relComment.setVisibility(View.VISIBLE);
            holder.myRelComment.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_comments, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtUserName, txtTime, txtUserNameMine, txtTimeMine;
        EmojiconTextView txtComment, txtCommentMine;
        ImageView imgUser, imgUserMine;
        RelativeLayout relComment, myRelComment;

        public ViewHolder(View itemView) {
            super(itemView);
            relComment = (RelativeLayout) itemView.findViewById(R.id.relComment);

            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
            txtComment = (EmojiconTextView) itemView.findViewById(R.id.txtComment);
            imgUser = (ImageView) itemView.findViewById(R.id.imgUser);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);

            myRelComment = (RelativeLayout) itemView.findViewById(R.id.myRelComment);

            txtUserNameMine = (TextView) itemView.findViewById(R.id.txtUserNameMine);
            txtCommentMine = (EmojiconTextView) itemView.findViewById(R.id.txtCommentMine);
            imgUserMine = (ImageView) itemView.findViewById(R.id.imgUserMine);
            txtTimeMine = (TextView) itemView.findViewById(R.id.txtTimeMine);
        }
    }
}
