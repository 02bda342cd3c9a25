/*
 * Plain holder for one add-on's id, name, price and quantity, all as strings.
 */
package com.bribevan.artist.model;

public class AddOnModel {
    public String addonId;
    public String addonName;
    public String addonPrice;
    public String quantity;
}
