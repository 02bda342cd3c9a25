/*
 * Serializable holder for a service's active flag, title, image URL, ids and category name.
 * isActive starts false, and strTitle, catdId and catName start empty.
 */
package com.bribevan.artist.model;

import java.io.Serializable;

public class ServiceConfigurationModel implements Serializable {
    public boolean isActive = false;
    public String strTitle = "";
    public String strImgUrl;
    public String catdId = "";
    public String serviceId;
    public String catName = "";
}
