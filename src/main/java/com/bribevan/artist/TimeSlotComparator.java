/*
 * Orders availability time slots by their start text, parsed as a 12-hour clock with an AM/PM
 * marker, so "11:00 AM" sorts before "09:30 PM". When either start fails to parse, the pair counts
 * as equal.
 */
package com.bribevan.artist;

import android.util.Log;

import com.bribevan.artist.model.AvailabilityTimeModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class TimeSlotComparator implements Comparator<AvailabilityTimeModel> {

    @Override
    public int compare(AvailabilityTimeModel slot1, AvailabilityTimeModel slot2) {
        try {
            // A new formatter is built on each call; the US locale makes the AM/PM markers parse
            // as English text.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
            Date d1 = sdf.parse(slot1.timeFrom);
            Date d2 = sdf.parse(slot2.timeFrom);
            return d1.compareTo(d2);
        } catch (ParseException e) {
            Log.d("parse excep:", "" + e);
        }
        return 0;
    }
}
