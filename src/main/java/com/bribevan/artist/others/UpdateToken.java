/*
 * Reports a device id for the signed-in artist to the server, along with the stored user id and
 * both tokens. The one-argument overload uses the stored registration token as the device id.
 * Either way the reply is only logged, as success or failure, and nothing is stored.
 */
package com.bribevan.artist.others;

import android.content.Context;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.utils.UserPrefData;

import org.json.JSONObject;

public class UpdateToken {
    public static void updateToken(Context context){
        UserPrefData userPrefData=new UserPrefData(context);
        String deviceId=userPrefData.getRegToken();
        updateToken(context,deviceId);
    }
    /**
     * Pass deviceId when it differs from the stored registration token, which is still sent as
     * "token" alongside it.
     */
    public static void updateToken(final Context context, String deviceId){
        UserPrefData userPrefData=new UserPrefData(context);
        String artistId=userPrefData.getUserId();
        String apiToken=userPrefData.getApiToken();
        String regToken=userPrefData.getRegToken();
        AndroidNetworking.initialize(context);
        AndroidNetworking.post(Constants.BASE_URL + "/api/artist-update-device")
                .addBodyParameter("token",regToken)
                .addBodyParameter("token_token",apiToken)
                .addBodyParameter("artist_id",artistId)
                .addBodyParameter("artist_flag","1")
                .addBodyParameter("artist_device_id",deviceId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("update token","success");
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("update token","failure");
                    }
                });
    }
}
