/*
 * Holds one date with its id, status and check date plus its time slots. The id starts empty and
 * the slot list starts empty.
 */
package com.bribevan.artist.model;

import java.util.ArrayList;

public class AvailabilityModel {
    public String availDate;
    public String availDateId = "";
    public String availDateStatus;
    public String checkDate;
    public ArrayList<AvailabilityTimeModel> arrAvailabilityTimeModel = new ArrayList<>();

}
