/*
 * Plain string holder for one chat message with its sender, sender type and time.
 */
package com.bribevan.artist.model;

public class ChatModel {
    public String chatId;
    public String dateTime;
    public String userId;
    public String userName;
    public String senderType;
    public String message;
}
