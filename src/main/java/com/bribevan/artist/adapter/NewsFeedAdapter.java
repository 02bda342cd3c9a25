/*
 * Binds each NewsModel in a shared list to a row_news_feed row. It loads the image or video
 * thumbnail with Glide, fills the caption, uploader, time and like and comment counts, and wires
 * the row's buttons. Liking or unliking changes the model and the row text at once, then posts to
 * the add-news-like endpoint through addOrRemoveLike. Sharing draws the row's image view into a
 * bitmap with screenShot, and shareBitmap writes it as a PNG to external storage and passes it to
 * a send intent through a FileProvider URI. Taps on the comment, like-count and video views start
 * other activities, passing the news id or video URL as extras.
 */
package com.bribevan.artist.adapter;

import com.bribevan.artist.others.Constants;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bribevan.artist.others.CircularImageConversion;
import com.bribevan.artist.others.NewsHandler;
import com.bribevan.artist.utils.UserPrefData;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.ViewHolder> {

    /**
     * Serves as the Glide context, the inflater source, the activity that starts every screen and
     * share intent, and the context for preferences and networking.
     */
    Activity act;
    /**
     * Holds the caller's list itself, not a copy. The like handlers write updated models back into
     * it by position, and getItemCount reads its size.
     */
    ArrayList<NewsModel> arrNewsModel;
    /**
     * Passed with the storage permission request so the activity's permission callback can tell
     * this request apart from others.
     */
    final int SHARE_REQUEST_CODE = 100;
    /**
     * Replaced with a new object on every bind, so the instance made in the constructor is only a
     * starting value.
     */
    RelativeLayout.LayoutParams relParams;

    public NewsFeedAdapter(Activity act, ArrayList<NewsModel> arrNewsModel) {
        this.act = act;
        this.arrNewsModel = arrNewsModel;
        relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final NewsModel newsModel = arrNewsModel.get(position);
        Log.d("Image url:", Constants.BASE_URL + "/" + newsModel.newsFileUrl);
        // A fileType of "1" loads the uploaded file itself, and any other value loads
        // videoThumbnail instead. thumbnail(0.2f) first shows the image at a fifth of its size
        // while the full one loads over the placeholder.
        if (newsModel.fileType.equals("1")){
            Glide.with(act)
                    .load(Constants.BASE_URL + "/" + newsModel.newsFileUrl)
                    .placeholder(R.drawable.img_placeholder)
                    .thumbnail(0.2f)
                    .into(holder.imgNewsFeed);
        } else {
            Glide.with(act)
                    .load(Constants.BASE_URL + "/" + newsModel.videoThumbnail)
                    .placeholder(R.drawable.img_placeholder)
                    .thumbnail(0.2f)
                    .into(holder.imgNewsFeed);
        }

        // An empty path skips the circular loader, and the view keeps whatever it already showed.
        if (!newsModel.uploaderImage.equals("")){
            CircularImageConversion.setCircularImageView(Constants.BASE_URL + "/"+newsModel.uploaderImage,act,holder.imgUploader);
        }

        holder.txtCaption.setText(newsModel.newsCaption);
        holder.txtUploaderName.setText(newsModel.uploaderName);

        // Counts arrive as strings. Only the exact text "0" is replaced by words, and any other
        // text is shown as given.
        if (newsModel.noOfComments.equals("0")){
            holder.txtNoOfComments.setText("no comments");
        } else {
            holder.txtNoOfComments.setText(newsModel.noOfComments);
        }

        if (newsModel.noOfLikes.equals("0")){
            holder.txtNoOfLikes.setText("no likes");
        } else {
            holder.txtNoOfLikes.setText(newsModel.noOfLikes);
        }

        // The liked state is set in both directions because holders are recycled and would
        // otherwise keep the previous row's state.
        if (newsModel.likedByMe){
            holder.likeButton.setLiked(true);
        } else {
            holder.likeButton.setLiked(false);
        }

        String time = NewsHandler.getEstimateTime(newsModel.dateOfUpload);
        holder.txtFeedTime.setText(time);

        // Only fileType "2" shows the play icon, matching the only type that the image click opens
        // in the video player.
        if (newsModel.fileType.equals("2")){
            holder.imgIconPlay.setVisibility(View.VISIBLE);
        } else {
            holder.imgIconPlay.setVisibility(View.GONE);
        }

        // Each bind gives its row its own LayoutParams, as rows holding one shared object would
        // all take the margin of the row bound last; the last row gets a dim_60 bottom margin so
        // it is not covered, and every other row resets it to zero because a recycled holder
        // would otherwise keep the last row's margin.
        relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (position == arrNewsModel.size()-1){
            relParams.setMargins(0,0,0,(int) act.getResources().getDimension(R.dimen.dim_60));
        } else {
            relParams.setMargins(0,0,0,0);
        }

        holder.relMain.setLayoutParams(relParams);

        // The listener closes over this bind's newsModel, holder and position. It is replaced on
        // every bind, so a recycled holder acts on the row it now shows.
        holder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                newsModel.likedByMe = true;
                addOrRemoveLike(newsModel.newsId);
                // The count is parsed as an int, so non-numeric text throws NumberFormatException.
                // It is raised locally at once, for example from "4" to "5", without waiting for
                // the request.
                newsModel.noOfLikes = String.valueOf(Integer.parseInt(newsModel.noOfLikes)+1);
                arrNewsModel.set(position,newsModel);
                likeButton.setLiked(true);
                holder.txtNoOfLikes.setText(newsModel.noOfLikes);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                newsModel.likedByMe = false;
                // Unliking sends the same request as liking, and nothing in the body says which
                // way the change goes.
                addOrRemoveLike(newsModel.newsId);
                // For example, "1" becomes "0", which the check below shows as "no likes".
                newsModel.noOfLikes = String.valueOf(Integer.parseInt(newsModel.noOfLikes)-1);
                arrNewsModel.set(position,newsModel);
                likeButton.setLiked(false);
                if (newsModel.noOfLikes.equals("0")){
                    holder.txtNoOfLikes.setText("no likes");
                } else {
                    holder.txtNoOfLikes.setText(newsModel.noOfLikes);
                }
            }
        });

        holder.imgComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the tap to the comment count's listener, so the icon and the count open
                // the same comment screen.
                holder.txtNoOfComments.performClick();
            }
        });

        holder.txtNoOfComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act, AddNewsCommentActivity.class);
                intent.putExtra("newsId",newsModel.newsId);
                act.startActivity(intent);
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bitmap bitmap;
                // Runtime permissions start at API 23. Below that the permission is granted at
                // install and the share goes straight ahead.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Writing the shared image needs storage access; ask for it first
                        act.requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                SHARE_REQUEST_CODE);
                    } else {
                        // With permission held, the image view as currently drawn is captured and
                        // shared under a name made of IMG_ and the current time in milliseconds.
                        bitmap = screenShot(holder.imgNewsFeed);
                        shareBitmap(bitmap,"IMG_"+System.currentTimeMillis(),newsModel.newsCaption,newsModel.slug);
                    }
                } else {
                    bitmap = screenShot(holder.imgNewsFeed);
                    shareBitmap(bitmap,"IMG_"+System.currentTimeMillis(),newsModel.newsCaption,newsModel.slug);
                }
            }
        });

        holder.txtNoOfLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This compares the text, so the like list opens for any count except the exact
                // "0", which shows a toast instead.
                if(!newsModel.noOfLikes.equals("0")){
                    Intent intent = new Intent(act, ViewLikesActivity.class);
                    intent.putExtra("newsId",newsModel.newsId);
                    act.startActivity(intent);
                } else {
                    Toast.makeText(act, "No user liked this post", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.imgNewsFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only video posts react to a tap, and the full file URL, not the thumbnail, goes
                // to the player.
                if (newsModel.fileType.equals("2")) {
                    Intent intent = new Intent(act, WatchVideoNew.class);
                    intent.putExtra("videoUrl", Constants.BASE_URL + "/" + newsModel.newsFileUrl);
                    act.startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends one like request for newsId as the stored user, with the stored registration and API
     * tokens and the current local time formatted as yyyy-MM-dd HH:mm:ss. The response is only
     * logged. A true "status" logs success, a missing or non-boolean "status" is caught as a
     * JSONException, and a failed request reaches the empty onError, so the row's count stays as
     * the handler set it.
     */
    private void addOrRemoveLike(String newsId) {

        UserPrefData userPrefData = new UserPrefData(act);
        String token = userPrefData.getRegToken();
        String token_token = userPrefData.getApiToken();
        String userId = userPrefData.getUserId();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(Calendar.getInstance().getTime());

        AndroidNetworking.initialize(act);
        AndroidNetworking.post(Constants.BASE_URL + "/api/add-news-like")
                .addBodyParameter("token", token)
                .addBodyParameter("token_token", token_token)
                .addBodyParameter("news_id", newsId)
                .addBodyParameter("news_user_id", userId)
                .addBodyParameter("news_user_status","1")
                .addBodyParameter("news_comment_created",date)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("add like",response.toString());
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

    public void shareNews(String newsId, String caption) {
    }

    @Override
    public int getItemCount() {
        return arrNewsModel.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // the RecyclerView attaches rows itself.
        View view = LayoutInflater.from(act).inflate(R.layout.row_news_feed, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the row's views, which are looked up once per inflated row so later binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgUploader, imgNewsFeed, imgIconPlay, imgComment, imgShare;
        LikeButton likeButton;
        TextView txtUploaderName, txtFeedTime, txtCaption, txtNoOfLikes, txtNoOfComments;
        RelativeLayout relMain;

        public ViewHolder(View itemView) {
            super(itemView);

            relMain = itemView.findViewById(R.id.relMain);
            imgComment = itemView.findViewById(R.id.imgComment);
            likeButton = itemView.findViewById(R.id.likeButton);
            imgNewsFeed = itemView.findViewById(R.id.imgNewsFeed);
            imgIconPlay = itemView.findViewById(R.id.imgIconPlay);
            imgShare = itemView.findViewById(R.id.imgShare);
            imgUploader = itemView.findViewById(R.id.imgUploader);

            txtCaption = itemView.findViewById(R.id.txtCaption);
            txtUploaderName = itemView.findViewById(R.id.txtUploaderName);
            txtFeedTime = itemView.findViewById(R.id.txtFeedTime);
            txtNoOfLikes = itemView.findViewById(R.id.txtNoOfLikes);
            txtNoOfComments = itemView.findViewById(R.id.txtNoOfComments);

        }

        @Override
        public void onClick(View v) {
            getAdapterPosition();
        }
    }

    /**
     * Draws the view's current content into a new ARGB_8888 bitmap of the same size. The view must
     * already be laid out, because a width or height of 0 makes createBitmap throw
     * IllegalArgumentException.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as fileName.png in the external storage root, then sends it with a share
     * intent. The intent's text is the caption, a line break and the post's single-news-feed link
     * built from the slug. Any exception from the write, the FileProvider lookup or the intent is
     * caught and reported with a toast.
     */
    private void shareBitmap(Bitmap bitmap,String fileName, String newsCaption, String newsSlug){
        try {

            File file = new File(Environment.getExternalStorageDirectory(), fileName + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect. The finally block
                // closes the stream even when compressing or flushing throws.
                bitmap.compress(Bitmap.CompressFormat.PNG,100,fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The file is exposed as a content URI from the FileProvider registered under the
            // package name plus ".provider". getUriForFile throws IllegalArgumentException if that
            // provider does not cover the file's path.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(act, act.getApplicationContext()
                    .getPackageName() + ".provider",file));
            share.putExtra(Intent.EXTRA_TEXT, newsCaption+"\n"+Constants.BASE_URL + "/single-news-feed/" + newsSlug);
            // The wildcard type lets apps that accept images, text or both offer themselves as
            // targets.
            share.setType("*/*");
            act.startActivity(share);


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(act, "This post could not be shared", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a time in dd/MM/yyyy hh:mm:ss aa form into text such as "3 hours ago". The current
     * time is formatted and parsed back with the same pattern, so both sides are cut to whole
     * seconds. Text in any other form throws ParseException and yields "", and so does a time in
     * the future or one less than a second old.
     */
    public String getTime(String dateTime){
        String str = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        String date = sdf.format(Calendar.getInstance().getTime());
        Log.d("news date:", date);
        Log.d("date time:", dateTime);
        try {
            Date now = sdf.parse(date);
            Date then = sdf.parse(dateTime);
            Log.d("news date:", then.toString());
            Log.d("current date:", now.toString());
            long duration = now.getTime() - then.getTime();
            // Each value is what is left over after the next larger unit. For example, 90 minutes
            // is 5,400,000 ms, which gives 0 seconds, 30 minutes, 1 hour and 0 days, so the result
            // is "1 hour ago".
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
                        if (diffInSeconds != 0){
                            return "just now";
                        }
                    } else if (diffInMinutes == 1){
                        return "a minute ago";
                    }else {
                        return diffInMinutes+" minutes ago";
                    }
                }
            } else {
                // Only whole days count here. For example, 36 hours gives 1 day, shown as "1 day
                // ago", and the remaining hours are dropped.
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

    /**
     * The URL's path and query are already encoded, so they are kept as they are, '/' characters
     * included. The fragment is dropped, and null is returned for a malformed URL.
     */
    public Uri getUriFromUrl(String url){
        try {
            URL u = new URL(url);
            Uri myUri = new Uri.Builder()
                    .scheme(u.getProtocol())
                    .encodedAuthority(u.getAuthority())
                    .encodedPath(u.getPath())
                    .encodedQuery(u.getQuery())
                    .build();
            return myUri;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d("Malformed url",e.toString());
            return null;
        }

    }
}
