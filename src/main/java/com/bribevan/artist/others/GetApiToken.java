/*
 * Exchanges the stored registration token for an API token. When the device is online and the
 * registration token is non-empty, it posts that token to BASE_URL + "/api/token". From a response
 * whose "status" is true it saves the "data" string, then calls UpdateToken.updateToken. The
 * response arrives through the listener, so getApiToken returns before anything is saved.
 */
package com.bribevan.artist.others;

import android.content.Context;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.UserPrefData;

import org.json.JSONException;
import org.json.JSONObject;

public class GetApiToken {
    static String TAG="GetApiToken:";
    public static void getApiToken(final Context context){
        if (CheckNetwork.isConnected(context)){
            final UserPrefData userPrefData=new UserPrefData(context);
            String token=userPrefData.getRegToken();
            if (!token.equals("")){
                // The library is initialised on every call, before the request is built, since
                // AndroidNetworking requests need it initialised first.
                AndroidNetworking.initialize(context);
                AndroidNetworking.post(Constants.BASE_URL + "/api/token")
                        .addBodyParameter("token",token)
                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean status=response.getBoolean("status");
                            if (status){
                                String apiToken=response.getString("data");
                                userPrefData.setApiToken(apiToken);
                                Log.d(TAG,"api token saved");
                                // updateToken is reached only after the new API token is stored.
                                // It is never called when status is false or the JSON cannot be
                                // read.
                                UpdateToken.updateToken(context);
                            }else {
                                Log.d(TAG,"status false");
                            }
                        } catch (JSONException e) {
                            // A missing "status" or "data" key ends up here: nothing is saved and
                            // updateToken is not called.
                            e.printStackTrace();
                        }
                    }

                    // Request failures are dropped here, with no logging, retry or stored value.
                    @Override
                    public void onError(ANError anError) {

                    }
                });

            }else {
                Log.d(TAG,"fcm token not found");
            }
        }else {
            Log.d(TAG,"No internet connection found");
        }
    }
}
