/*
 * Lets the user compose a news-feed post made of a caption plus either one image or one video,
 * then uploads it as a multipart request. flagPhotoPick, set by the image and video rows, decides
 * what the picker asks for. A picked image goes through a system crop activity, and the returned
 * bitmap is saved as a JPEG whose path is kept in filePath. A picked video is previewed with Glide
 * and resolved to a file path at submit. selectedImageUri is the shared marker that media is
 * chosen; submit checks it and the caption, makes a thumbnail for videos, then calls postNewsFeed,
 * which shows a progress dialog and leaves the screen once the server reports success.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.bribevan.artist.R;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.utils.MarshmallowPermissions;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;
import com.bribevan.artist.utils.ValidationsListeners;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Every click on the screen's four interactive views goes to onClick below, which switches on the
 * view id.
 */
public class PostNewsFeedActivity extends AppCompatActivity implements View.OnClickListener {

    final String USER_STATUS = "1";
    TextView txtTapPhotoVideoMsg, txtSubmit;
    ImageView imgPhoto, imgIcon, imgIconPlay, imgImageRadio, imgVideoRadio;
    /**
     * selectedUriForImage is the content Uri of the picked image that is handed to the crop
     * activity; selectedImageUri is null until an image or video is chosen, and submit refuses to
     * post while it is null.
     */
    Uri selectedUriForImage, selectedImageUri;
    LinearLayout linImage, linVideo;
    TextInputLayout inpCaption;
    /**
     * true means image mode and false means video mode; it starts in image mode and drives both
     * the picker type and the mediaType sent to the server.
     */
    boolean flagPhotoPick=true;
    RelativeLayout relPlaceholder;
    EditText etCaption;

    final String FOLDER_FEED_MEDIA = "FeedMedia";

    /**
     * Written only at submit for videos and read by postNewsFeed as the path of the extra
     * thumbnail part.
     */
    String thumbnailPath = "";

    /**
     * Request codes that onActivityResult uses to tell the picker results apart.
     */
    static final int PICK_IMAGE_GALLERY = 11;
    static final int PICK_IMAGE_CAMERA = 12;
    static final int PICK_VIDEO = 13;


    /**
     * Request code of the crop activity; its result is handled outside the RESULT_OK check in
     * onActivityResult.
     */
    final int PIC_CROP = 1;
    // variables containing path of image and videos
    String filePath = "";
    /**
     * Its result is handled by reading a Parcelable "uri" extra from the returned Intent.
     */
    static final int CROP_IMAGE_REQ = 100;


    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // The cursor is closed on both branches before any return.
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
    /**
     * Same lookup-or-insert as getImageContentUri, against the video table; it returns null when
     * there is no matching row and no file.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (videoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Uses findViewById, so it must run after setContentView; every later method relies on these
     * fields being set.
     */
    private void init(){

        inpCaption = (TextInputLayout)findViewById(R.id.inpCaption);
        etCaption = (EditText)findViewById(R.id.etCaption);
        txtSubmit = (TextView)findViewById(R.id.txtSubmit);

        relPlaceholder = (RelativeLayout)findViewById(R.id.relPlaceholder);
        imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
        imgIcon = (ImageView)findViewById(R.id.imgIcon);
        txtTapPhotoVideoMsg = (TextView)findViewById(R.id.txtTapPhotoVideoMsg);
        imgIconPlay=(ImageView)findViewById(R.id.imgIconPlay);


        linImage=(LinearLayout)findViewById(R.id.linImage);
        linVideo=(LinearLayout)findViewById(R.id.linVideo);

        imgImageRadio=(ImageView)findViewById(R.id.imgImageRadio);
        imgVideoRadio=(ImageView)findViewById(R.id.imgVideoRadio);


    }

    /**
     * Must run after init, because it uses the views looked up there.
     */
    private void onClickListeners(){
        linImage.setOnClickListener(this);
        linVideo.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        txtSubmit.setOnClickListener(this);
    }
    /**
     * Asks an external crop activity to cut a 2:1 region, scale it to 300 by 150 pixels and return
     * the bitmap in the result's "data" extra; the answer arrives in onActivityResult under
     * PIC_CROP. If no activity handles the action, only a toast appears and nothing is selected.
     */
    private void performCrop(Uri picUri) {
        try {
            //Start Crop Activity

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", true);
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 2);
            // A 2:1 aspect matches the 300 by 150 output, so the crop is not stretched.
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 300);
            cropIntent.putExtra("outputY", 150);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PIC_CROP);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }



    /**
     * The intent starts as ACTION_GET_CONTENT, but both branches switch it to ACTION_PICK. The
     * request code chosen here tells onActivityResult which branch to run.
     */
    private void pickImageOrVideo(){
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);

        int request;


        if(flagPhotoPick)
        {
            galleryIntent.setAction(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");
            request=PICK_IMAGE_GALLERY;
        }
        else
        {
            galleryIntent.setAction(Intent.ACTION_PICK);
            galleryIntent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("video/*");
            request=PICK_VIDEO;
        }


        startActivityForResult(galleryIntent, request);


    }


    /**
     * Attaches the ValidationsListeners watcher for the caption field to its TextInputLayout.
     */
    private void textChangeListeners(){
        ValidationsListeners vl = new ValidationsListeners(this);
        etCaption.addTextChangedListener(vl.new MyTextWatcherInputLayout(inpCaption));
    }


    /**
     * Reads the DATA column of the first row for the Uri and normalises it through
     * Uri.parse().getPath(); it returns an empty string when there is no row. If the DATA column
     * is absent, getColumnIndexOrThrow throws, which sends the gallery case below into its catch
     * path.
     */
    public String getImagePath(Uri uri){
        String imagePath = "";
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {
            imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            imagePath = Uri.parse(imagePath).getPath();
        }
        cursor.close();
        return imagePath;
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor. The video
     * branch and submit use it to turn a picked video Uri into a file path.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        } else
            return null;
    }

    /**
     * Pick results are only used with RESULT_OK, but the crop result is checked separately below,
     * so a cancelled crop is still handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // In the normal path the picked Uri is logged and sent to cropping; the preview
                // and selection are only set once the crop returns.
                case PICK_IMAGE_GALLERY:
                    try {
                        //data.getData return the content URI for the selected Image
                        if(data.getData()!=null)
                        {
                            selectedUriForImage = data.getData();
                            Log.d("imagePath:", getImagePath(selectedUriForImage));
                            try {
                                performCrop(selectedUriForImage);
                            }
                            catch (Exception ex)
                            {
                                Log.d("ImageSetException",""+ex);
                            }
                        }

                    } catch (Exception ex) {
                        // Fallback for when reading the picked Uri fails: its path is treated as a
                        // file path and looked up or registered in the media store to get a
                        // content Uri that can be cropped.
                        if (data.getData() != null) {
                            Uri tempUri = data.getData();
                            File finalFile = new File(tempUri.getPath());
                            selectedUriForImage = getImageContentUri(getApplicationContext(), finalFile);
                            // A picked item that is neither in the media store nor a file
                            // cannot be cropped.
                            if (selectedUriForImage == null) {
                                Toast.makeText(this, "This image cannot be read, please select another", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            performCrop(selectedUriForImage);
                            Log.d("imagePath:", getImagePath(selectedUriForImage));
                            try
                            {
                                // The placeholder is hidden even before the crop result arrives.
                                relPlaceholder.setVisibility(View.GONE);
                            }
                            catch (Exception ex1)
                            {
                                Log.d("ImageSetException",""+ex1);
                            }
                        }
                    }
                    break;

                // The video's file path comes from the media store; any exception while resolving
                // or loading it falls to the catch, which retries through getVideoContentUri.
                case PICK_VIDEO:
                    try {
                        //data.getData return the content URI for the selected video
                        selectedImageUri = data.getData();

                        String path = getPath(selectedImageUri);

                        Log.v("VideoPathMedia",path);

                        // Glide decodes a frame of the video as a bitmap for the preview, and the
                        // play icon marks it as a video.
                        Glide.with(PostNewsFeedActivity.this).load(path).asBitmap().into(imgPhoto);
                        imgIconPlay.setVisibility(View.VISIBLE);
                        relPlaceholder.setVisibility(View.GONE);
                    }
                    catch (Exception e)
                    {
                        Log.d("video ex:",e.toString());

                        // The Uri path is treated as a file path and resolved to a media-store
                        // video Uri, which then becomes the selection.
                        Uri tempUri = data.getData();
                        File finalFile = new File(tempUri.getPath());
                        selectedImageUri = getVideoContentUri(getApplicationContext(), finalFile);
                        Glide.with(PostNewsFeedActivity.this).load(selectedImageUri).asBitmap().into(imgPhoto);
                        imgIconPlay.setVisibility(View.VISIBLE);
                        relPlaceholder.setVisibility(View.GONE);



                    }

                    break;

                // The "uri" extra becomes the selection and the preview directly, without saving a
                // file.
                case CROP_IMAGE_REQ:
                    Uri resultUri = data.getParcelableExtra("uri");

                    selectedImageUri = resultUri;

                    Glide.with(PostNewsFeedActivity.this).load(selectedImageUri).asBitmap().into(imgPhoto);

                    break;
            }
        }

        // When the crop returns extras, the bitmap is shown and saved as FeedMedia/news_file.jpg,
        // whose path becomes filePath. selectedImageUri is set to the originally picked image so
        // that submit's null check passes. Without extras, clicking linImage puts the screen back
        // in image mode with the selection cleared.
        if (requestCode == PIC_CROP) {
            if (data!= null) {
                if(data.getExtras()!=null)
                {
                    // get the returned Data
                    Bundle extras = data.getExtras();
                    // get the cropped bitmap
                    Bitmap thePic = extras.getParcelable("data");
                    selectedImageUri=selectedUriForImage;
                    imgPhoto.setImageBitmap(thePic);
                    // The fixed name means every crop overwrites the previous saved image.
                    filePath=saveBitmap(thePic,"news_file");
                    relPlaceholder.setVisibility(View.GONE);
                }
                else
                {
                    linImage.performClick();
                }

            }
        }

    }





    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgPhoto:

                // Without the permission nothing opens here; onRequestPermissionsResult opens the
                // picker once a grant arrives.
                if(MarshmallowPermissions.permissionGranted(PostNewsFeedActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    pickImageOrVideo();
                }

                break;

            // Choosing image mode always clears the selection, so a new pick is needed before
            // submit. The preview is reset only when coming from video mode.
            case R.id.linImage:

                selectedImageUri=null;

                if(!flagPhotoPick)
                {
                    relPlaceholder.setVisibility(View.VISIBLE);
                    imgIconPlay.setVisibility(View.GONE);
                    imgPhoto.setImageResource(android.R.color.transparent);
                }


                imgImageRadio.setImageResource(R.drawable.circle_accent);
                imgVideoRadio.setImageResource(android.R.color.white);
                imgIcon.setImageResource(R.drawable.ic_news_feed_photo_icon);
                txtTapPhotoVideoMsg.setText("Tap here to add image");
                flagPhotoPick=true;
                break;

            case R.id.linVideo:
                // Mirror of the image case: the selection is cleared, and the preview is reset
                // only when coming from image mode.
                selectedImageUri=null;
                if(flagPhotoPick)
                {
                    relPlaceholder.setVisibility(View.VISIBLE);
                    imgIconPlay.setVisibility(View.GONE);
                    imgPhoto.setImageResource(android.R.color.transparent);
                }

                imgVideoRadio.setImageResource(R.drawable.circle_accent);
                imgImageRadio.setImageResource(android.R.color.white);
                imgIcon.setImageResource(R.drawable.ic_news_feed_video);
                txtTapPhotoVideoMsg.setText("Tap here to add video");
                flagPhotoPick=false;
                break;

            case R.id.txtSubmit:

                // Validation runs in order: first the trimmed caption, then the media selection.
                // Each failure returns before anything is uploaded.
                String caption=etCaption.getText().toString().trim();

                if(caption.length() < 1){
                    ValidationsListeners.inputOperationError(inpCaption,etCaption,"Please enter a title (max 80 characters)");
                    return;
                }
                else if(selectedImageUri==null)
                {
                    Toast.makeText(this, "Please select image or video", Toast.LENGTH_SHORT).show();
                    return;
                }

               String mediaType=flagPhotoPick?"1": "2";     // 1 for image 2 for video

                if (!mediaType.equals("1")) {
                // For a video, filePath is replaced by the video's media-store path; for an image
                // it keeps the path of the saved cropped JPEG.
                filePath=getPath(selectedImageUri);
                }

                Log.d("file path",""+filePath);


                if (mediaType.equals("2")) {

                    ImageView testImage;
                    // The thumbnail is also shown in the imgTest view.
                    testImage = (ImageView)findViewById(R.id.imgTest);
                    // A MINI_KIND frame of the video is saved as a JPEG thumbnail. The timestamp
                    // in the name keeps each thumbnail in its own file. A video with no file path
                    // or no frame to read is refused, as nothing can be posted for it.
                    Bitmap bMap = filePath == null ? null : ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                    if (bMap == null) {
                        Toast.makeText(this, "This video cannot be read, please select another", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    thumbnailPath=saveBitmap(bMap,"Thumb"+System.currentTimeMillis());
                    testImage.setImageBitmap(bMap);
                    Log.d("thumbnail:",thumbnailPath);

                }

                // The caption is cleared once the server answers that the post was created.
                postNewsFeed(caption, filePath, mediaType);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_news_feed);

        SetUpToolbar.setToolbar(this,"Post Feed",true);

        init();
        textChangeListeners();
        onClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and a grant opens the picker in the mode
        // currently selected.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            pickImageOrVideo();
        }
        else
        {
            Toast.makeText(this, "Please allow storage permission to pick image", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sends one multipart POST to BASE_URL/api/add-news with the stored tokens, the user id, the
     * escaped caption, the media file, the media type, the local creation time and a fixed
     * insert_status of 1. Videos also get a thumbnail part.
     */
    public void postNewsFeed(String caption,String path,String mediaType)
    {
        final Dialog dialogUploadImage= new MyDialog(PostNewsFeedActivity.this).getMyDialog(R.layout.dialog_upload_image);
        final ProgressBar progressBar=(ProgressBar)dialogUploadImage.findViewById(R.id.progressBar);
        final TextView txtUploadingPercent=(TextView)dialogUploadImage.findViewById(R.id.txtUploadingPercent);

        TextView txtImageNo=(TextView)dialogUploadImage.findViewById(R.id.txtImageNo);
        txtImageNo.setVisibility(View.GONE);
        // The dialog cannot be cancelled, so it blocks the screen until onResponse or onError
        // dismisses it.
        dialogUploadImage.setCancelable(false);
        dialogUploadImage.show();
        UserPrefData userPrefData=new UserPrefData(PostNewsFeedActivity.this);

        String securityToken=userPrefData.getRegToken();
        String apiToken=userPrefData.getApiToken();
        String userId=userPrefData.getUserId();


        /* get user local date time formatted as yyyy-MM-dd HH:mm:ss */
        String newsCreatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        Log.d("news date before",newsCreatedDate);
        AndroidNetworking.initialize(getApplicationContext());

        // escapeJava rewrites quotes, control characters and non-ASCII characters as Java escapes;
        // for example a caption He said "hi" is sent as He said \"hi\".
        ANRequest.MultiPartBuilder multiPartBuilder=AndroidNetworking.upload(Constants.BASE_URL + "/api/add-news")
                .addMultipartParameter("token", securityToken)
                .addMultipartParameter("token_token", apiToken)
                .addMultipartParameter("news_insert_id", userId)
                .addMultipartParameter("news_caption", StringEscapeUtils.escapeJava(caption))
                .addMultipartFile("news_image_video",new File(path))
                .addMultipartParameter("image_video_status",mediaType)              //1 for image 2 for video
                .addMultipartParameter("news_created",newsCreatedDate)
                .addMultipartParameter("insert_status","1");

        if(mediaType.equals("2")) // for video
        {
            // thumbnailPath was set at submit just before this call, so it points to the frame
            // saved for this video.
            multiPartBuilder.addMultipartFile("thumbnail",new File(thumbnailPath));
        }


        multiPartBuilder.build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {

                        // The percentage is computed in whole numbers; for example 512 of 2048
                        // bytes gives 51200 / 2048 = 25, shown as "25%".
                        int progressPercent= Math.round((100*bytesUploaded)/totalBytes);

                        Log.d("bytesUploaded:",""+bytesUploaded);
                        Log.d("totalBytes:",""+totalBytes);
                        Log.d("Progress:",""+progressPercent);

                        // The animated setProgress overload exists only from Android N, so older
                        // versions use the plain call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            progressBar.setProgress(progressPercent,true);
                        else
                            progressBar.setProgress(progressPercent);

                        txtUploadingPercent.setText(progressPercent+"%");
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("post news res:", response.toString());

                        // The dialog closes and the screen leaves only once the server has
                        // created the post; a refusal keeps the screen with its caption and media.
                        dialogUploadImage.dismiss();
                        // A response without a status counts as a refusal, and its message is
                        // shown, which is empty when absent.
                        if (response.optBoolean("status"))
                        {
                            Toast.makeText(PostNewsFeedActivity.this, "File uploaded successfully", Toast.LENGTH_SHORT).show();
                            // reset caption
                            etCaption.setText("");
                            onBackPressed();
                        }
                        else
                            Toast.makeText(PostNewsFeedActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network failure the dialog closes and the screen stays as it was,
                        // so the user can submit again.
                        dialogUploadImage.dismiss();
                        Toast.makeText(PostNewsFeedActivity.this, "Some network error occurred", Toast.LENGTH_SHORT).show();
                        Log.d("Post News",anError.toString());
                    }
                });




    }


    /**
     * Compresses the bitmap as JPEG at quality 80 into FeedMedia/<filename>.jpg on external
     * storage, creating the folder when needed. It returns that path whether or not the write
     * succeeded, because errors are only logged.
     */
    public String saveBitmap(Bitmap bm, String filename)
    {
        OutputStream outStream;
        File file;

        // A null name turns into the text "null" here.
        filename=""+filename;

        String customDirPath=Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FOLDER_FEED_MEDIA;

        File myDir = new File(customDirPath);
        if (!myDir.isDirectory())
        {
            myDir.mkdirs();
        }

        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FOLDER_FEED_MEDIA +"/"+filename+ ".jpg");
        String newImagePath=file.getAbsolutePath();

        Log.v("ImagePathNew",""+file);
        try
        {
            outStream = new FileOutputStream(file);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 80, outStream);

                outStream.flush();
            } finally {
                // The finally block closes the stream even when compress or flush throws.
                outStream.close();
            }


        }
        catch (FileNotFoundException ex)
        {
            Log.v("ErrorFile",""+ex);
        }
        catch (IOException ex)
        {
            Log.v("ErrorIO",""+ex);

        }
        return newImagePath;
    }


}
