/*
 * Plain string holder for one comment with its author's id, name, status and image, and its time.
 */
package com.bribevan.artist.model;

public class CommentModel {
    public String commentId;
    public String userStatus;
    public String userName;
    public String userId;
    public String dateTime;
    public String comment;
    public String userImage;
}
