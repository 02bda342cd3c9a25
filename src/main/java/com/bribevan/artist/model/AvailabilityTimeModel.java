/*
 * Holds one time slot's id and its from and to times as strings.
 */
package com.bribevan.artist.model;

public class AvailabilityTimeModel {
    public String timeId;
    public String timeFrom;
    public String timeTo;
}
