// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data of a push message. The public
// constructor lets a run or a test play the push service's part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * The library's constructor takes a Bundle; this one takes the data map.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
