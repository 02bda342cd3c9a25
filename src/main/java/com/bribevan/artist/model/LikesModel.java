/*
 * Holds a user's name and image as strings.
 */
package com.bribevan.artist.model;

public class LikesModel {
    public String userName;
    public String userImage;
}
