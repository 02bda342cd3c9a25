/*
 * Binds one news post from a NewsModel to views found in the given activity's layout, then wires
 * their clicks. The constructor fills the image, caption, counts and a relative time label from
 * getEstimateTime. The listeners share the same model object, so a like changes newsModel's flag
 * and count in place and later clicks read those new values. Likes are sent through
 * addOrRemoveLike while the shown count changes at once. Sharing captures the feed image with
 * screenShot and hands it to shareBitmap.
 */
package com.bribevan.artist.others;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.bribevan.artist.R;
import com.bribevan.artist.activities.AddNewsCommentActivity;
import com.bribevan.artist.activities.ViewLikesActivity;
import com.bribevan.artist.activities.WatchVideoNew;
import com.bribevan.artist.model.NewsModel;
import com.bribevan.artist.utils.UserPrefData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsHandler {
    RelativeLayout relMain;
    ImageView imgComment,imgNewsFeed,imgIconPlay,imgShare,imgUploader;
    LikeButton likeButton;
    TextView txtCaption,txtUploaderName,txtNoOfLikes,txtNoOfComments,txtFeedTime;
    AppCompatActivity act;
    /**
     * Request code sent with the storage permission request, so the activity's permission result
     * can be matched to the share button.
     */
    final int SHARE_REQUEST_CODE=100;
    /**
     * Every view is looked up by id in act, so the activity must already have set a layout holding
     * all these ids.
     */
    public NewsHandler(final AppCompatActivity act,final NewsModel newsModel) {
        this.act=act;
        relMain=(RelativeLayout)act.findViewById(R.id.relMain);
        imgComment=(ImageView)act.findViewById(R.id.imgComment);
        likeButton=(LikeButton)act.findViewById(R.id.likeButton);
        imgNewsFeed=(ImageView)act.findViewById(R.id.imgNewsFeed);
        imgIconPlay=(ImageView)act.findViewById(R.id.imgIconPlay);
        imgShare=(ImageView)act.findViewById(R.id.imgShare);
        imgUploader=(ImageView)act.findViewById(R.id.imgUploader);
        txtCaption=(TextView)act.findViewById(R.id.txtCaption);
        txtUploaderName=(TextView)act.findViewById(R.id.txtUploaderName);
        txtFeedTime=(TextView)act.findViewById(R.id.txtFeedTime);
        txtNoOfLikes=(TextView)act.findViewById(R.id.txtNoOfLikes);
        txtNoOfComments=(TextView)act.findViewById(R.id.txtNoOfComments);

        Log.d("Image url:",Constants.BASE_URL + "/"+newsModel.newsFileUrl);
        // File type "1" shows the file itself; any other value shows the video thumbnail, with a
        // placeholder and a 0.2-size preview until it loads.
        if(newsModel.fileType.equals("1")){
            Glide.with(act).load(Constants.BASE_URL + "/"+newsModel.newsFileUrl)
                    .placeholder(R.drawable.img_placeholder).thumbnail(0.2f).into(imgNewsFeed);
        }else{
            Glide.with(act).load(Constants.BASE_URL + "/"+newsModel.videoThumbnail)
                    .placeholder(R.drawable.img_placeholder).thumbnail(0.2f).into(imgNewsFeed);
        }
        // An empty uploader image path skips loading, so imgUploader keeps whatever image it
        // already had.
        if(!newsModel.uploaderImage.equals("")) {
            CircularImageConversion.setCircularImageView(Constants.BASE_URL + "/" + newsModel.uploaderImage, act, imgUploader);
        }
        txtCaption.setText(newsModel.newsCaption);
        txtUploaderName.setText(newsModel.uploaderName);
        // Counts arrive as strings; only exactly "0" is replaced by text, any other value is shown
        // as it is.
        if(newsModel.noOfComments.equals("0")){
            txtNoOfComments.setText("no comments");
        }else{
            txtNoOfComments.setText(newsModel.noOfComments);
        }
        if(newsModel.noOfLikes.equals("0")){
            txtNoOfLikes.setText("no likes");
        }else{
            txtNoOfLikes.setText(newsModel.noOfLikes);
        }
        if(newsModel.likedByMe){
            likeButton.setLiked(true);
        }else{
            likeButton.setLiked(false);
        }
        txtFeedTime.setText(getEstimateTime(newsModel.dateOfUpload));
        // Only file type "2" gets the play icon and, further down, opens the video player when
        // tapped.
        if(newsModel.fileType.equals("2")){
            imgIconPlay.setVisibility(View.VISIBLE);
        }else{
            imgIconPlay.setVisibility(View.GONE);
        }

        // Both callbacks send the same request through addOrRemoveLike; only the local flag and
        // count differ, and they change before any server reply.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                newsModel.likedByMe=true;
                addOrRemoveLike(newsModel.newsId);
                // Example: a stored count of "3" becomes "4"; parseInt needs a plain integer
                // string here.
                int noOfLikes=Integer.parseInt(newsModel.noOfLikes)+1;
                newsModel.noOfLikes=String.valueOf(noOfLikes);
                likeButton.setLiked(true);
                txtNoOfLikes.setText(newsModel.noOfLikes);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                newsModel.likedByMe=false;
                addOrRemoveLike(newsModel.newsId);
                // Unliking from "1" gives "0", which shows "no likes" just as the constructor
                // does.
                int noOfLikes=Integer.parseInt(newsModel.noOfLikes)-1;
                newsModel.noOfLikes=String.valueOf(noOfLikes);
                likeButton.setLiked(false);
                if(newsModel.noOfLikes.equals("0")){
                    txtNoOfLikes.setText("no likes");
                }else{
                    txtNoOfLikes.setText(newsModel.noOfLikes);
                }
            }
        });
        // The comment icon reuses the count's click handler, so both open the comment screen for
        // this newsId.
        imgComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNoOfComments.performClick();
            }
        });
        txtNoOfComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(act,AddNewsCommentActivity.class);
                intent.putExtra("newsId",newsModel.newsId);
                act.startActivity(intent);
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // From Android 6.0 storage access is granted at run time; if it is missing, this
                // tap only asks for it and shares nothing, so the user has to tap again after
                // granting. Older versions skip the check and share at once.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if(act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                        act.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},SHARE_REQUEST_CODE);
                    }else{
                        Bitmap newsImage=screenShot(imgNewsFeed);
                        shareBitmap(newsImage,"IMG_"+System.currentTimeMillis(),newsModel.newsCaption,newsModel.slug);
                    }
                }else{
                    Bitmap newsImage=screenShot(imgNewsFeed);
                    shareBitmap(newsImage,"IMG_"+System.currentTimeMillis(),newsModel.newsCaption,newsModel.slug);
                }

            }
        });
        txtNoOfLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The likes list opens only when the current count is not "0"; otherwise a toast
                // is shown.
                if(!newsModel.noOfLikes.equals("0")){
                    Intent intent=new Intent(act,ViewLikesActivity.class);
                    intent.putExtra("newsId",newsModel.newsId);
                    act.startActivity(intent);

                }else{
                    Toast.makeText(act,"No user liked this post",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Taps on images do nothing; a video opens in WatchVideoNew with the full file URL, not
        // the thumbnail.
        imgNewsFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(newsModel.fileType.equals("2")){
                    Intent intent=new Intent(act,WatchVideoNew.class);
                    intent.putExtra("videoUrl",Constants.BASE_URL + "/"+newsModel.newsFileUrl);
                    act.startActivity(intent);
                }

            }
        });


    }

    /**
     * Posts a like for the stored user with both tokens and a device-clock timestamp. The reply is
     * only logged when status is true and errors are ignored, so the local count set by the like
     * listener is not rolled back here.
     */
    private void addOrRemoveLike(String newsId) {
        UserPrefData userPrefData=new UserPrefData(act);
        String regToken=userPrefData.getRegToken();
        String apiToken=userPrefData.getApiToken();
        String userId=userPrefData.getUserId();
        DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date=dateFormat.format(Calendar.getInstance().getTime());
        // initialize is called before each post, so this method does its own library setup.
        AndroidNetworking.initialize(act);
        AndroidNetworking.post(Constants.BASE_URL + "/api/add-news-like")
                .addBodyParameter("token",regToken)
                .addBodyParameter("token_token",apiToken)
                .addBodyParameter("news_id",newsId)
                .addBodyParameter("news_user_id",userId)
                .addBodyParameter("news_user_status","1")
                .addBodyParameter("news_comment_created",date)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getBoolean("status")){
                                Log.d("news liked","success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });

    }

    /**
     * Writes the bitmap as a PNG in the external storage root, then sends it with the caption and
     * a link built from the slug. Any exception, from the write or from FileProvider, ends in the
     * toast below rather than a crash.
     */
    private void shareBitmap(Bitmap bitmap, String fileName, String newsCaption, String slug) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), fileName + ".png");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value is ignored; close sits in finally so the
                // stream is released even if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // getUriForFile needs a provider registered under the package name plus ".provider"
            // whose paths cover this file; otherwise it throws IllegalArgumentException and the
            // catch shows the toast.
            Uri imgUri = FileProvider.getUriForFile(act,act.getApplicationContext().getPackageName()+".provider",file);
            i.putExtra(Intent.EXTRA_STREAM, imgUri);
            i.putExtra(Intent.EXTRA_TEXT,newsCaption+"\n" + Constants.BASE_URL + "/single-news-feed/"+slug);
            i.setType("*/*");
            act.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(act, "This post could not be shared", Toast.LENGTH_SHORT).show();
        }
    }
    // Compares the "yyyy-MM-dd HH:mm:ss" fields one by one, from year down to seconds
    public static String getEstimateTime(String time){
        // The device time is formatted with the same pattern as the news time, so the fixed
        // substring offsets below read the same fields from both strings. The news time needs at
        // least 19 characters in that layout, or substring or parseInt throws.
        DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curDate=dateFormat.format(Calendar.getInstance().getTime());
        Log.d("cur date:",curDate);
        Log.d("news time:",time);
        int newsYear,newsMonth,newsDate,newsHour,newsMin,newsSec,curYear,curMonth,curDate1,curHour,curMin,curSec;
        newsYear=Integer.parseInt(time.substring(0,4));
        newsMonth=Integer.parseInt(time.substring(5,7));
        newsDate=Integer.parseInt(time.substring(8,10));
        newsHour=Integer.parseInt(time.substring(11,13));
        newsMin=Integer.parseInt(time.substring(14,16));
        newsSec=Integer.parseInt(time.substring(17,19));
        curYear=Integer.parseInt(curDate.substring(0,4));
        curMonth=Integer.parseInt(curDate.substring(5,7));
        curDate1=Integer.parseInt(curDate.substring(8,10));
        curHour=Integer.parseInt(curDate.substring(11,13));
        curMin=Integer.parseInt(curDate.substring(14,16));
        curSec=Integer.parseInt(curDate.substring(17,19));
        Log.d("news date:","year:"+newsYear+" month:"+newsMonth+" day:"+newsDate+" newsHour:"+newsHour+" newsMin:"+newsMin+" newsSec:"+newsSec);
        Log.d("current date:","year:"+curYear+" month:"+curMonth+" day:"+curDate1+" newsHour:"+curHour+" newsMin:"+curMin+" newsSec:"+curSec);
        // A current field below the news one borrows from the field above it, so the fields
        // below hold the time passed: Dec 31 23:00 to Jan 1 01:00 is 2 hours, not one year.
        if(curSec<newsSec){curSec+=60;curMin--;}
        if(curMin<newsMin){curMin+=60;curHour--;}
        if(curHour<newsHour){curHour+=24;curDate1--;}
        // Days borrow the length of the news month: news on the 30th of a 31-day month and now the
        // 2nd of the next gives 2+31=33, so 3 days. Calendar months start at 0, hence newsMonth-1,
        // and day 1 keeps set from rolling into another month.
        if(curDate1<newsDate){
            Calendar newsMonthDays=Calendar.getInstance();
            newsMonthDays.set(newsYear,newsMonth-1,1);
            curDate1+=newsMonthDays.getActualMaximum(Calendar.DAY_OF_MONTH);
            curMonth--;
        }
        if(curMonth<newsMonth){curMonth+=12;curYear--;}
        // The first field (from year down) with a positive difference decides the label. A news
        // time ahead of the device clock leaves the year below, and reads "just now".
        int diff=curYear-newsYear;
        if(diff<0){
            return "just now";
        }
        if(diff>0){
            if(diff==1){
                return "one year ago";
            }else{
                return diff+" years ago";
            }
        }
        // After the borrowing no difference below is negative; at zero it falls through to the
        // next field.
        diff=curMonth-newsMonth;
        if(diff>0){
            if(diff==1){
                return "one month ago";
            }else{
                return diff+" months ago";
            }
        }
        diff=curDate1-newsDate;
        if(diff>0){
            if(diff==1){
                return "one day ago";
            }else{
                return diff+" days ago";
            }
        }
        diff=curHour-newsHour;
        if(diff>0){
            if(diff==1){
                return "an hour ago";
            }else{
                return diff+" hours ago";
            }
        }
        // Example: news at 10:58:50 and now 11:02:10 on the same day. Seconds borrow (70, minute
        // 1), minutes borrow (61, hour 10), hours then match, so this difference of 61-58 gives "3
        // minutes ago".
        diff=curMin-newsMin;
        if(diff>0){
            if(diff==1){
                return "a minute ago";
            }else{
                return diff+" minutes ago";
            }
        }
        // Only seconds are left here. A difference under 5 reads "just now".
        diff=curSec-newsSec;
        // E.g. 3 seconds reads "just now" and 40 seconds reads "a few seconds ago"; no count of
        // seconds is ever shown.
        if(diff<5){
            return "just now";
        }
        return "a few seconds ago";

    }
    /**
     * Draws the view at its current laid-out size, so the shared image is whatever the feed image
     * shows now, the placeholder included if loading has not finished.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

}
