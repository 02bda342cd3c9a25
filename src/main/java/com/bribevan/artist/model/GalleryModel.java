/*
 * Holds one gallery entry's id and image as strings.
 */
package com.bribevan.artist.model;

public class GalleryModel {
    public String galleryId;
    public String galleryImage;
}
