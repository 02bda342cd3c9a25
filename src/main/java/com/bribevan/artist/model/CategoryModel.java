/*
 * Groups a category's id and name with its service and add-on lists and their totals. Both lists
 * start null.
 */
package com.bribevan.artist.model;

import java.util.ArrayList;

public class CategoryModel {
    public String catId;
    public String catName;
    public ArrayList<ServiceModel> arrServiceModel;
    public ArrayList<AddOnModel> arrAddOnModel;
    public String serviceTotal;
    public String addOnTotal;
}
