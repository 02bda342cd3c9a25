/*
 * Holds one home pager entry's id, name and URL as strings.
 */
package com.bribevan.artist.model;

public class HomePagerModel {
    public String pagerId;
    public String pagerName;
    public String pagerUrl;
}
