package com.bribevan.artist.fcm;

import com.bribevan.artist.model.ChatModel;

/**
 * Receives chat messages pushed while a chat screen is open.
 */
public interface RealTimeMessageListener {
    /**
     * Called on the main thread, so an implementation may update views directly.
     */
    void onNewMessageReceived(ChatModel chatModel);
}
