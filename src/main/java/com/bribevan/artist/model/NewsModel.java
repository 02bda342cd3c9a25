/*
 * Holds one news post's uploader, file, caption, counts and thumbnail. The counts are kept as
 * strings, likedByMe starts false and slug starts empty.
 */
package com.bribevan.artist.model;

public class NewsModel {
    public String newsId;
    public String uploaderId;
    public String uploaderName;
    public String uploaderImage;
    public String fileType;
    public String newsFileUrl;
    public String dateOfUpload;
    public String newsCaption;
    public boolean likedByMe = false;
    public String noOfLikes;
    public String noOfComments;
    public String videoThumbnail;
    public String slug = "";
}
