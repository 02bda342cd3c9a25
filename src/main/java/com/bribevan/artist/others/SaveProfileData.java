/*
 * Fetches the signed-in artist's profile from the server and caches it through UserPrefData.
 * getProfileData reads the stored user id and tokens, so they must already be saved before it is
 * called. When the reply's status is true, five profile fields are copied into an ArtistModel and
 * passed to setUserData.
 */
package com.bribevan.artist.others;

import android.app.Activity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.ArtistModel;
import com.bribevan.artist.utils.UserPrefData;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveProfileData  {
    Activity activity;
    MyDialog myDialog;
    public SaveProfileData(Activity activity) {
        myDialog=new MyDialog(activity);
        this.activity=activity;
    }

    public void getProfileData() {
        final UserPrefData userPrefData=new UserPrefData(activity);
        String regToken=userPrefData.getRegToken();
        String apiToken=userPrefData.getApiToken();
        String userId=userPrefData.getUserId();
        AndroidNetworking.initialize(activity);
        AndroidNetworking.post(Constants.BASE_URL + "/api/artist-profile")
                .addBodyParameter("token",regToken)
                .addBodyParameter("token_token",apiToken)
                .addBodyParameter("artist_id",userId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A false status is dropped without notice, just like an error.
                            if(response.getBoolean("status")){
                                ArtistModel artistModel=new ArtistModel();
                                // getString throws JSONException for any missing key, so one
                                // absent field skips setUserData and nothing is stored.
                                JSONObject obj=response.getJSONObject("data");

                                    artistModel.name=obj.getString("artist_name");
                                    artistModel.id=obj.getString("artist_id");
                                    artistModel.mobile=obj.getString("artist_number");
                                    artistModel.email=obj.getString("artist_email");
                                    artistModel.profileImageUrl=obj.getString("artist_image");
                                userPrefData.setUserData(artistModel);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Network or server errors are ignored; nothing is stored and the caller is
                    // not told.
                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }
}
