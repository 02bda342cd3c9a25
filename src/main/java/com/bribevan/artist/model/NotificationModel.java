/*
 * Holds one notification's id, title, message, date, type and link id as strings.
 */
package com.bribevan.artist.model;

public class NotificationModel {
    public String notId;
    public String notTitle;
    public String notMessage;
    public String notDate;
    public String notType;
    public String notLinkId;
}
