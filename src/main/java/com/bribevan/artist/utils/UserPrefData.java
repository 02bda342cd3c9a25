package com.bribevan.artist.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribevan.artist.model.ArtistModel;

/**
 * The app's own preferences in the private "UserPrefData" file. Every getter gives "" for a value
 * that was never stored, so callers can call equals on the result.
 */
public class UserPrefData {

    SharedPreferences sPref;

    static final String REG_TOKEN = "reg_token";
    static final String API_TOKEN = "api_token";
    static final String USER_ID = "user_id";
    static final String NOTIFICATION_COUNT = "notification_count";
    static final String NOTIFICATION_ID = "notification_id";
    static final String ARTIST_ID = "artist_id";
    static final String ARTIST_NAME = "artist_name";
    static final String ARTIST_EMAIL = "artist_email";
    static final String ARTIST_MOBILE = "artist_mobile";
    static final String ARTIST_ADDRESS = "artist_address";
    static final String ARTIST_IMAGE = "artist_image";

    public UserPrefData(Context context) {
        // Every instance opens the same named file, so a value written through one instance is
        // read by any other.
        sPref = context.getSharedPreferences("UserPrefData", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // This "" default is what lets every getter promise "" instead of null.
        return sPref.getString(key, "");
    }

    private void set(String key, String value) {
        // commit writes to disk before returning, so a read right after, even from another screen,
        // sees the value.
        sPref.edit().putString(key, value).commit();
    }

    /**
     * The push registration token.
     */
    public String getRegToken() {
        return get(REG_TOKEN);
    }

    /**
     * Passing null removes the key, and it then reads back as "".
     */
    public void setRegToken(String regToken) {
        set(REG_TOKEN, regToken);
    }

    /**
     * The API token the backend gave in exchange for the registration token.
     */
    public String getApiToken() {
        return get(API_TOKEN);
    }

    public void setApiToken(String apiToken) {
        set(API_TOKEN, apiToken);
    }

    /**
     * "" when nobody is logged in.
     */
    public String getUserId() {
        return get(USER_ID);
    }

    public void setUserId(String userId) {
        set(USER_ID, userId);
    }

    public String getNotificationCount() {
        return get(NOTIFICATION_COUNT);
    }

    public void setNotificationCount(String notificationCount) {
        set(NOTIFICATION_COUNT, notificationCount);
    }

    /**
     * The id of the latest notification seen.
     */
    public void setNotificationId(String notificationId) {
        set(NOTIFICATION_ID, notificationId);
    }

    /**
     * The cached profile; fields never stored come back as "".
     */
    public ArtistModel getUserData() {
        ArtistModel artistModel = new ArtistModel();
        artistModel.id = get(ARTIST_ID);
        artistModel.name = get(ARTIST_NAME);
        artistModel.email = get(ARTIST_EMAIL);
        artistModel.mobile = get(ARTIST_MOBILE);
        artistModel.address = get(ARTIST_ADDRESS);
        artistModel.profileImageUrl = get(ARTIST_IMAGE);
        return artistModel;
    }

    /**
     * Stores every field of the model; a null field is removed, so it reads back as "".
     */
    public void setUserData(ArtistModel artistModel) {
        // One editor and one commit write all six fields together, so no partial profile is
        // stored.
        sPref.edit()
                .putString(ARTIST_ID, artistModel.id)
                .putString(ARTIST_NAME, artistModel.name)
                .putString(ARTIST_EMAIL, artistModel.email)
                .putString(ARTIST_MOBILE, artistModel.mobile)
                .putString(ARTIST_ADDRESS, artistModel.address)
                .putString(ARTIST_IMAGE, artistModel.profileImageUrl)
                .commit();
    }
}
