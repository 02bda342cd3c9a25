package com.bribevan.artist.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bribevan.artist.R;
import com.bribevan.artist.activities.HomeActivity;
import com.bribevan.artist.activities.NewsFeedFromNotification;
import com.bribevan.artist.model.ChatModel;
import com.bribevan.artist.others.GetApiToken;
import com.bribevan.artist.utils.UserPrefData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.Map;

/**
 * Receives the pushes. Every push carries "type", "link_id", "title" and "message"; a chat
 * message (type "8") also carries the keys of the chat API's message objects: "message_id",
 * "message_message", "user_id", "user_name", "message_created", "message_sender_type".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    static final String TAG = "MyFirebaseMessaging:";
    /**
     * From API 26 every notification goes to this channel. Creating it again on each push leaves
     * the user's settings for an existing channel in place.
     */
    static final String CHANNEL_ID = "artist_notifications";
    /**
     * Likes and comments open the news post directly. Every other type goes through HomeActivity.
     */
    static final String LIKE_TYPE = "1";
    static final String COMMENT_TYPE = "2";

    /**
     * Static, so only one chat screen can listen at a time. The last one set wins.
     */
    static RealTimeMessageListener realTimeMessageListener;

    /**
     * Set by an open chat screen; chat messages then go to it instead of the notification tray.
     */
    public static void setRealTimeMessageListener(RealTimeMessageListener listener) {
        realTimeMessageListener = listener;
    }

    /**
     * Stores the new registration token and exchanges it for an API token.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "new token");
        new UserPrefData(this).setRegToken(token);
        GetApiToken.getApiToken(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, data.toString());
        // Can be null. The constant-first equals calls then send the push down the notification
        // path.
        String type = data.get("type");

        // A chat message with no open chat screen becomes a tray notification.
        if (HomeActivity.CHAT_MESSAGE.equals(type) && realTimeMessageListener != null) {
            final ChatModel chatModel = new ChatModel();
            chatModel.chatId = data.get("message_id");
            // Chat text travels Java-escaped, as in the chat API.
            chatModel.message = StringEscapeUtils.unescapeJava(data.get("message_message"));
            chatModel.userId = data.get("user_id");
            chatModel.userName = data.get("user_name");
            chatModel.dateTime = data.get("message_created");
            chatModel.senderType = data.get("message_sender_type");
            // Copied so that a listener cleared before the posted task runs does not turn into a
            // null call.
            final RealTimeMessageListener listener = realTimeMessageListener;
            // onMessageReceived runs off the main thread. The listener is called on the main
            // thread so it can update views.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onNewMessageReceived(chatModel);
                }
            });
        } else {
            showNotification(type, data.get("link_id"), data.get("title"), data.get("message"));
        }
    }

    /**
     * A tap on a like or comment notification opens the news post; any other type goes through
     * HomeActivity, which opens the screen for that type.
     */
    private void showNotification(String type, String linkId, String title, String message) {
        Intent intent;
        if (LIKE_TYPE.equals(type) || COMMENT_TYPE.equals(type)) {
            intent = new Intent(this, NewsFeedFromNotification.class);
            intent.putExtra("newsId", linkId);
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("notType", type);
            intent.putExtra("notLinkId", linkId);
        }
        // Starting an activity from a service context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A distinct id per notification, so each keeps its own extras.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                // Notification text travels Java-escaped, as in the notification API.
                .setContentText(StringEscapeUtils.unescapeJava(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(notificationId, builder.build());
    }
}
