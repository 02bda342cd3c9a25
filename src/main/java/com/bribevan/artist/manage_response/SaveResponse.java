/*
 * Stores and reads raw response strings by key in a private SharedPreferences file named
 * "Responses". Each write is committed synchronously.
 */
package com.bribevan.artist.manage_response;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveResponse {

    SharedPreferences sPref;
    SharedPreferences.Editor editor;

    public SaveResponse(Context context) {
        sPref = context.getSharedPreferences("Responses", Context.MODE_PRIVATE);
    }

    public void clearAllResponse() {
        sPref.edit().clear().commit();
    }

    /**
     * Returns null when nothing is saved under the key.
     */
    public String getResponse(String title) {
        String response = sPref.getString(title, null);
        return response;
    }

    public void saveResponse(String title, String response) {
        editor = sPref.edit();
        editor.putString(title, response);
        editor.commit();
    }
}
