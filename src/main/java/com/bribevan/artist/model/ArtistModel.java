/*
 * Plain string holder for an artist's id, contact details, address and profile image URL.
 */
package com.bribevan.artist.model;

public class ArtistModel {
    public String id;
    public String name;
    public String email;
    public String mobile;
    public String address;
    public String profileImageUrl;
}
