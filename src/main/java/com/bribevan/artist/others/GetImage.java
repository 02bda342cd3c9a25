/*
 * Lets the user pick an image from the camera or the gallery and keeps a JPEG copy on external
 * storage. onClick sets the ImageView to open a chooser dialog and opens it at once. Each choice
 * checks the storage permission, then starts the camera or gallery activity with
 * CAMERA_REQUEST_CODE or GALLERY_REQUEST_CODE. The hosting activity must pass its onActivityResult
 * arguments to sendActivityResult, which decodes the returned image into im, writes it through
 * saveBitmap and on success leaves the saved file's path in imagePath. fileUri carries the camera
 * output location from getImageFromCamera to sendActivityResult, so both calls must use the same
 * instance.
 */
package com.bribevan.artist.others;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bribevan.artist.R;
import com.bribevan.artist.dialogs.MyDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Get Image from camera or gallery
 * */

public class GetImage {
    /**
     * Keeps the activity, used for dialogs, permissions and results, and the view that opens the
     * chooser; nothing is shown until onClick runs.
     */
    public GetImage(AppCompatActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    /*
    * Image Request code
    * */
    public static final int CAMERA_REQUEST_CODE =100;
    /**
     * Each code is used both as the permission request code and as the activity result code, so
     * either callback can tell which source was chosen.
     */
    public static final int GALLERY_REQUEST_CODE =200;

    AppCompatActivity activity;
    ImageView imageView;
    /**
     * Holds the image last decoded by BitmapFactory.
     */
    Bitmap im;

    Dialog dialog;

    /**
     * Set by getImageFromCamera. sendActivityResult ignores the camera result's Intent and reads
     * the photo only through this uri.
     */
    Uri fileUri;
    final String FOLDER_PROFILE = "BribeVan";
    /**
     * Absolute path of the last saved copy. For gallery picks it holds the media path until
     * saveBitmap overwrites it.
     */
    public String imagePath;

    public void onClick(){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog=new MyDialog(activity).getMyDialog(R.layout.dialog_chooser);
                final LinearLayout llCamera=(LinearLayout)dialog.findViewById(R.id.llCamera);
                LinearLayout llGallery=(LinearLayout)dialog.findViewById(R.id.llGallery);
                llCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From Android 6.0 (M) the storage permission is granted at runtime. When
                        // it is missing, only the request is made and the camera is not started on
                        // this tap.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
                            } else {
                                getImageFromCamera();
                            }
                        }else {
                            getImageFromCamera();
                        }
                        // The chooser closes on every branch, including when only a permission
                        // request was made.
                        dialog.dismiss();
                    }
                });
                llGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_REQUEST_CODE);
                            } else {
                                getImageFromGallery();
                            }
                        }else {
                            getImageFromGallery();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Fires the listener that was just set, so calling onClick opens the chooser right away
        // instead of waiting for a tap.
        imageView.performClick();
    }

    public void getImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp keeps file names distinct, e.g. IMG_1700000000000.jpg in the
        // external storage root.
        String timestamp = "" + System.currentTimeMillis();
        final File imageFile = new File(Environment
                .getExternalStorageDirectory() + File.separator + "IMG_" + timestamp + ".jpg");

        // The authority is the package name plus ".provider". It must match a FileProvider
        // declared for the app whose paths cover the external storage root, or getUriForFile
        // fails.
        fileUri = FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName()+".provider",imageFile);

        Log.d("Uri",fileUri.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Grants the receiving camera app read access to the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent,CAMERA_REQUEST_CODE);
    }

    public void getImageFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        activity.startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);
    }

    public void sendActivityResult(int requestCode, int resultCode, Intent data,ImageView imgProfile){

        // Any result other than RESULT_OK, such as a cancel, returns without decoding anything or
        // showing toasts.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE) {

                try {
                    // Reads the photo the camera wrote to fileUri, then saves a copy, which points
                    // imagePath at that copy.
                    im = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(fileUri));

                    saveBitmap(im,"categoryImage");
                    Log.d("Image Path:",imagePath);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
            else if (requestCode == GALLERY_REQUEST_CODE) {

                /*
                 * Gallery
                 * */
                try {
                    // getPath throws when the query returns null or the row has no DATA column.
                    // Those errors, and any from the inner block other than FileNotFoundException,
                    // fall through to the fallback below.
                    Uri selectImageUri = data.getData();

                    imagePath=getPath(selectImageUri);
                    Log.d("Image Path:",imagePath);
                    // Decode the picked image and save a copy
                    try {
                        im= BitmapFactory.decodeStream(this.activity.getContentResolver().openInputStream(selectImageUri));

                        saveBitmap(im,"categoryImage");

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }

                }catch (Exception e){
                    // Fall back to resolving the media store uri from the file path
                    Uri selectImageUri = data.getData();
                    File file=new File(selectImageUri.getPath());
                    // getImageContentUri may insert a new media store row when the file exists but
                    // has no entry yet. With no such file the picked uri itself is read.
                    Uri uri=getImageContentUri(this.activity,file);
                    if (uri == null)
                        uri = selectImageUri;
                    else
                        imagePath=getPath(uri);
                    Log.d("Image Path:",""+imagePath);
                    try {
                        im= BitmapFactory.decodeStream(this.activity.getContentResolver().openInputStream(uri));

                        saveBitmap(im,"categoryImage");

                    } catch (FileNotFoundException t) {
                        t.printStackTrace();
                        return;
                    }
                }
            }

                // The toasts appear only when no branch returned early on FileNotFoundException. A
                // RESULT_OK with any other request code still shows them.
                Toast.makeText(this.activity,"Image picked up successfully",Toast.LENGTH_SHORT).show();
                Toast.makeText(this.activity,"Press Update button to update profile",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * uri from file path
     * */
    public static Uri getImageContentUri(Context context, File imageFile) {
        // Looks up the MediaStore image row whose DATA column equals the file's absolute path and
        // returns its content uri; for example, id 42 gives EXTERNAL_CONTENT_URI with "/42"
        // appended.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null)
                cursor.close();
            // When no row matches, an existing file is registered by inserting a row that holds
            // only its path, and the new row's uri is returned; insert may itself return null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // Null tells the caller that neither a row nor a file was found.
                return null;
            }
        }
    }
    public String getPath(Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {
            String path = cursor.getString(
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
            Uri parsePath=Uri.parse(path);

            return parsePath.getPath();
        }
        else {
            cursor.close();
            return "";
        }
    }
    /**
     * Writes the bitmap as JPEG at quality 80 to BribeVan/<name>.jpg on external storage and sets
     * imagePath before writing, so imagePath is set even if the write fails.
     */
    public void saveBitmap(Bitmap bitmap,String name) {

        String dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FOLDER_PROFILE;
        File folder = new File(dirName);
        if (!folder.isDirectory()) {
            // mkdirs also creates missing parent folders. Its result is not checked, so a failure
            // shows up later as FileNotFoundException when the stream is opened.
            folder.mkdirs();
        }

        // Set the proper Image Name
        File file = new File(Environment.getExternalStorageDirectory().
                getAbsolutePath() + File.separator + FOLDER_PROFILE + "/" + name + ".jpg");

        imagePath = file.getAbsolutePath();
        Log.v("ImagePathNew", file + "");
        FileOutputStream out;
        try {
            // The name is fixed at each call site, so every pick overwrites the same
            // categoryImage.jpg in the BribeVan folder.
            out = new FileOutputStream(file);
            // 80 is on JPEG's 0–100 quality scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            // Write errors are only logged, and imagePath still names the file, which may be
            // missing or partly written.
            Log.v("ErrorFile", e + "");

        } catch (IOException e) {
            Log.v("ErrorIO", e + "");
        }
    }

    /**
     * Uses the same circular display as CircularImageConversion, but loads from a local File and
     * sets no placeholder or error drawable.
     */
    public void setCircularImage(File file,final ImageView imgProfile){
        Glide.with(activity).load(file).asBitmap().
        centerCrop().into(new BitmapImageViewTarget(imgProfile) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imgProfile.setImageDrawable(circularBitmapDrawable);
            }
        });
    }
}
