// Stand-in for the Fast Android Networking library's JSONObjectRequestListener: the answer parsed as
// a JSON object, called on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
