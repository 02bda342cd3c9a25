/*
 * Shows one card per availability date and keeps the server in step with the artist's edits to
 * those dates and their time slots. onBindViewHolder fills a row from an AvailabilityModel. It
 * wires the row's on/off toggle to create or edit the date on the server, and hands the date's
 * sorted slot list to a nested TimeSlotAdapter. A row's add button opens a picker dialog, and the
 * chosen range is checked for length and, through isValidSlots, for overlap with that date's
 * slots. The range is then added to the local list and posted through addAvailabilityTime once the
 * date has a server id. Each request reads its tokens from UserPrefData, failures undo the local
 * change and re-render the rows, and the adapter's fromHour, fromMinute, toHour and toMinute
 * fields are scratch values the dialog writes just before the overlap check.
 */
package com.bribevan.artist.adapter;

import com.bribevan.artist.others.Constants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.TimeSlotComparator;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.AvailabilityModel;
import com.bribevan.artist.model.AvailabilityTimeModel;
import com.bribevan.artist.utils.UserPrefData;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows are the AvailabilityModel objects of the list handed to the constructor, held as that
 * same list rather than a copy, so every status, id and slot change made here is visible to the
 * caller's list.
 */
public class AvailabilityListAdapter extends RecyclerView.Adapter<AvailabilityListAdapter.ViewHolder> {

    /**
     * The activity is the context for inflation, preferences, toasts, dialogs, the vibrator and
     * every network call.
     */
    Activity act;
    /**
     * Time labels from R.array.times_array, shown in both spinners and used as the text of new
     * slots; the dialog reads the first two characters as the hour and the text from the fourth
     * character on as minutes, so "09:30" gives 9 and 30.
     */
    String[] arrTimes;
    /**
     * Scratch values of the range submitted in a dialog, in 24-hour form with 24 standing for a
     * midnight end; the dialog's add button writes them and passes them to the overlap check in
     * the same click.
     */
    int fromHour = 0, fromMinute = 0, toHour = 0, toMinute = 0;

    private ArrayList<AvailabilityModel> arrActualAvailabilityModel;

    /**
     * Keeps only the activity; the row list and arrTimes are set only by the two-argument
     * constructor.
     */
    public AvailabilityListAdapter(Activity act) {
        this.act = act;
    }


    /**
     * The time labels are loaded once here, so the spinners of every dialog share the same array.
     */
    public AvailabilityListAdapter(Activity act, ArrayList<AvailabilityModel> arrActualAvailabilityModel) {
        this.act = act;
        this.arrActualAvailabilityModel = arrActualAvailabilityModel;

        arrTimes = act.getResources().getStringArray(R.array.times_array);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout params but not attached, since
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(act).inflate(R.layout.row_availability_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final AvailabilityModel availabilityModel = arrActualAvailabilityModel.get(position);
        holder.txtHeaderDate.setText(availabilityModel.availDate);

        // Status "2" is the off state; any other value, such as "1", shows the toggle on with the
        // slot card visible.
        if (availabilityModel.availDateStatus.equals("2")) {
            holder.btnToggle.setToggleOff();
            holder.cardContent.setVisibility(View.GONE);
        } else {
            holder.btnToggle.setToggleOn();
            holder.cardContent.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, replacing the one a recycled holder carried, and it
        // captures this row's model and bind position.
        holder.btnToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                holder.cardContent.setVisibility(on ? View.VISIBLE : View.GONE);

                // The model is updated before the request is sent; a failed request sets it back.
                availabilityModel.availDateStatus = on ? "1" : "2";

                // An empty id means the date has not been created on the server yet, which is off
                // there. Switching it on creates the date and keeps the returned id; switching it
                // off before that reply sends nothing, the reply does. After that, toggling edits
                // the status of that stored id.
                if (availabilityModel.availDateId.equals("")) {
                    if (!on)
                        return;
                    // Tokens and the user id are read afresh from UserPrefData for each request.
                    final UserPrefData userPrefData = new UserPrefData(act);
                    String regToken = userPrefData.getRegToken();
                    String apiToken = userPrefData.getApiToken();
                    String artistId = userPrefData.getUserId();

                    Log.d("artist_id", artistId);
                    Log.d("availability_date", availabilityModel.checkDate);

                    // The networking library is initialised with the activity right before the
                    // request is built, here and before each of the other requests.
                    AndroidNetworking.initialize(act);
                    AndroidNetworking.post(Constants.BASE_URL + "/api/add-availabilty-dates")
                            .addBodyParameter("token", regToken)
                            .addBodyParameter("token_token", apiToken)
                            .addBodyParameter("artist_id", artistId)
                            .addBodyParameter("availability_date", availabilityModel.checkDate)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        Log.d("add date:", jsonObject.toString());
                                        // When status is false nothing changes, so the id stays
                                        // empty and the next switch-on tries to create the date
                                        // again.
                                        if (jsonObject.getBoolean("status")) {
                                            availabilityModel.availDateId = jsonObject.getString("availability_date_id");
                                            arrActualAvailabilityModel.set(position, availabilityModel);
                                            // Slots added and a switch-off made while the date was
                                            // being created are sent now that it has an id.
                                            for (AvailabilityTimeModel timeSlot : availabilityModel.arrAvailabilityTimeModel)
                                                holder.addAvailabilityTime(availabilityModel.availDateId, timeSlot);
                                            // onToggle here is the enclosing toggle listener's
                                            // method; with the id now set it takes the edit branch
                                            // and posts status "2" for the new date.
                                            if (availabilityModel.availDateStatus.equals("2"))
                                                onToggle(false);
                                        }
                                    } catch (JSONException e) {
                                        // getBoolean and getString throw when a key is missing, so
                                        // a reply without them is only logged.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // The date was not created, so it is shown off again.
                                    availabilityModel.availDateStatus = "2";
                                    // Re-binding the row resets the toggle and the card from the
                                    // reverted status.
                                    notifyItemChanged(position);
                                    Toast.makeText(act, "Some network error occurred", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    // Both directions go to the edit endpoint with the stored id, so switching off
                    // and on again never creates a second date.
                    UserPrefData userPrefData = new UserPrefData(act);
                    String regToken = userPrefData.getRegToken();
                    String apiToken = userPrefData.getApiToken();
                    Log.d("availability_date_id", availabilityModel.availDateId);
                    Log.d("availability_date_stat", on ? "1" : "2");

                    AndroidNetworking.initialize(act);
                    AndroidNetworking.post(Constants.BASE_URL + "/api/edit-availabilty-dates")
                            .addBodyParameter("token", regToken)
                            .addBodyParameter("token_token", apiToken)
                            .addBodyParameter("availability_date_id", availabilityModel.availDateId)
                            .addBodyParameter("availability_date_status", on ? "1" : "2")
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        Log.d("update date:", jsonObject.toString());
                                        // A false status leaves the new status in the model; only
                                        // onError changes it back.
                                        if (jsonObject.getBoolean("status")) {
                                            Log.d("update date:", "success");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // The server keeps the old status, so the date shows it again.
                                    availabilityModel.availDateStatus = on ? "2" : "1";
                                    notifyItemChanged(position);
                                    Toast.makeText(act, "Some network error occurred", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });


        // An empty slot list hides the nested list and shows the no-schedule message instead.
        if (availabilityModel.arrAvailabilityTimeModel.size() > 0) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.txtNoScheduleMsg.setVisibility(View.GONE);

            // Collections.sort reorders the model's own list in place, so the nested adapter and
            // later overlap checks walk it in comparator order.
            Collections.sort(availabilityModel.arrAvailabilityTimeModel, new TimeSlotComparator());

            // A fresh TimeSlotAdapter is built on each bind over that same list, together with
            // this holder.
            TimeSlotAdapter timeSlotAdapter = new TimeSlotAdapter(act, availabilityModel.arrAvailabilityTimeModel, holder);
            holder.recyclerView.setAdapter(timeSlotAdapter);
        } else {
            holder.recyclerView.setVisibility(View.GONE);
            holder.txtNoScheduleMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // One row per date in the list.
        return arrActualAvailabilityModel.size();
    }

    /**
     * Holds one date row's views and handles its add button; as an inner class it reaches the
     * adapter's activity, list, time labels and scratch fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtHeaderDate, txtNoScheduleMsg;
        ToggleButton btnToggle;
        CardView cardContent;
        Button btnAdd;
        RecyclerView recyclerView;

        public static final String TAG_PICKER_FROM = "TimePickerFrom";
        public static final String TAG_PICKER_TO = "TimePickerTo";

        private void setTime() {

        }

        /**
         * Posts one slot for a date that already has a server id. The slot object stays in the
         * model's list, and on success the returned availability_time_id is written into that same
         * object, so the row's slot gains its id without another bind.
         */
        private void addAvailabilityTime(String availabilityDateId, AvailabilityTimeModel timeSlot) {
            UserPrefData userPrefData = new UserPrefData(act);
            String regToken = userPrefData.getRegToken();
            String apiToken = userPrefData.getApiToken();

            Log.d("availability_date_id", availabilityDateId);
            Log.d("availability_time_form", timeSlot.timeFrom);
            Log.d("availability_time_to", timeSlot.timeTo);

            AndroidNetworking.initialize(act);
            AndroidNetworking.post(Constants.BASE_URL + "/api/add-availablty-times")
                    .addBodyParameter("token", regToken)
                    .addBodyParameter("token_token", apiToken)
                    .addBodyParameter("availability_date_id", availabilityDateId)
                    .addBodyParameter("availability_time_form", timeSlot.timeFrom)
                    .addBodyParameter("availability_time_to", timeSlot.timeTo)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                Log.d("add time:", jsonObject.toString());
                                if (jsonObject.getBoolean("status")) {
                                    Log.d("Time Slots:", "success");
                                    timeSlot.timeId = jsonObject.getString("availability_time_id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // The slot was not stored, so it is taken off the list again.
                            for (AvailabilityModel availabilityModel : arrActualAvailabilityModel)
                                availabilityModel.arrAvailabilityTimeModel.remove(timeSlot);
                            // The whole adapter is re-bound because the removal may touch the slot
                            // list of any date.
                            notifyDataSetChanged();
                            Toast.makeText(act, "Some network error occurred", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         * Looks up the row's views once per holder; the nested list gets its vertical layout
         * manager here, so each bind only swaps its adapter.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            txtHeaderDate = (TextView) itemView.findViewById(R.id.txtHeaderDate);
            txtNoScheduleMsg = (TextView) itemView.findViewById(R.id.txtNoScheduleMsg);
            btnToggle = (ToggleButton) itemView.findViewById(R.id.btnToggle);
            cardContent = (CardView) itemView.findViewById(R.id.cardContent);
            btnAdd = (Button) itemView.findViewById(R.id.btnAdd);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(act.getApplicationContext()));

            // The row's add button is routed to onClick below.
            btnAdd.setOnClickListener(this);
        }

        public void addAvailabilityDate(final String availabilityDate) {
            final UserPrefData userPrefData = new UserPrefData(act);
            String regToken = userPrefData.getRegToken();
            String apiToken = userPrefData.getApiToken();
            final String artistId = userPrefData.getUserId();

            AndroidNetworking.initialize(act);
            AndroidNetworking.post(Constants.BASE_URL + "/api/add-availabilty-dates")
                    .addBodyParameter("token", regToken)
                    .addBodyParameter("token_token", apiToken)
                    .addBodyParameter("artist_id", artistId)
                    .addBodyParameter("availability_date", availabilityDate)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (jsonObject.getBoolean("status")) {
                                    final String availabilityDateId = jsonObject.getString("Availability_date_id");

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {

                        }
                    });
        }

        /**
         * Walks the date's slots and returns false at the first one for which the nested condition
         * below holds, and true when there are none. Each slot's hour is the text before the first
         * colon and its minute the two characters after it, so "09:30 PM" gives 9 and 30; unlike
         * isValidSlots, no AM or PM adjustment is made.
         */
        public boolean checkTimeSlotAvailability(int fromHour, int fromMinute, int toHour, int toMinute, AvailabilityModel availabilityModel) {
            boolean isValid = true;
            for (int k = 0; k < availabilityModel.arrAvailabilityTimeModel.size(); k++) {
                AvailabilityTimeModel timeSlot = availabilityModel.arrAvailabilityTimeModel.get(k);
                String sfromHour = timeSlot.timeFrom.substring(0, timeSlot.timeFrom.indexOf(":"));
                String sfromMinute = timeSlot.timeFrom.substring(timeSlot.timeFrom.indexOf(":") + 1, timeSlot.timeFrom.indexOf(":") + 3);
                int slotHourFrom = Integer.parseInt(sfromHour);
                int slotMinuteFrom = Integer.parseInt(sfromMinute);

                String stoHour = timeSlot.timeTo.substring(0, timeSlot.timeTo.indexOf(":"));
                String stoMinute = timeSlot.timeTo.substring(timeSlot.timeTo.indexOf(":") + 1, timeSlot.timeTo.indexOf(":") + 3);
                int slotHourTo = Integer.parseInt(stoHour);
                int slotMinuteTo = Integer.parseInt(stoMinute);

                Log.d("--------------------","--------------------");
                Log.d("slotHourFrom:", slotHourFrom+"");
                Log.d("slotMinuteFrom:", slotMinuteFrom+"");
                Log.d("slotHourTo:", slotHourTo+"");
                Log.d("slotMinuteTo:", slotMinuteTo+"");

                Log.d("fromHour:", fromHour+"");
                Log.d("fromMinute:", fromMinute+"");
                Log.d("toHour:", toHour+"");
                Log.d("toMinute:", toMinute+"");

                if ((slotHourFrom < fromHour && fromHour < slotHourTo) //slot total hours
                        ||(slotHourFrom == fromHour && slotMinuteFrom < fromMinute? fromMinute < slotMinuteTo && fromHour == slotHourTo ||
                        fromHour < slotHourTo :slotHourTo == fromHour && fromMinute < slotMinuteTo ? fromHour == slotHourFrom &&
                        fromMinute > slotMinuteFrom || fromHour > slotHourFrom :toHour > slotHourFrom && toHour < slotHourTo || (toHour == slotHourFrom &&
                        toMinute > slotMinuteFrom? toHour == slotHourTo && toMinute < slotMinuteTo || toHour < slotHourTo :
                        toHour == slotHourTo && toMinute < slotMinuteTo ?toHour == slotHourFrom && toMinute > slotMinuteFrom || toHour > slotHourFrom
                        : fromHour < slotHourFrom && toHour > slotHourTo || (fromHour == slotHourFrom && fromMinute < slotMinuteFrom? toHour == slotHourTo
                        && toMinute > slotMinuteTo || toHour > slotHourTo : toHour == slotHourTo && toMinute > slotMinuteTo ?
                        fromHour == slotHourFrom && fromMinute < slotMinuteFrom || fromHour < slotHourFrom : fromHour == slotHourFrom && toHour == slotHourTo &&
                        (fromMinute < slotHourFrom && toMinute > slotMinuteTo || fromMinute < slotHourFrom &&
                                toMinute > fromMinute && toMinute < slotMinuteTo || fromMinute > slotMinuteFrom && fromMinute < slotMinuteTo && toMinute > slotMinuteTo))))){

                    isValid = false;
                }

                if (!isValid) {
                    break;
                }
            }

            return isValid;
        }

        /**
         * Returns true when the new range, given in 24-hour form, overlaps none of the date's
         * slots, and also for a date with no slots. Stored slot texts are parsed as in
         * checkTimeSlotAvailability and then moved to the same 24-hour form before comparing.
         */
        public boolean isValidSlots(int fromHour, int fromMinute, int toHour, int toMinute, AvailabilityModel availabilityModel) {
            boolean isValid = true;
            for (int k = 0; k < availabilityModel.arrAvailabilityTimeModel.size(); k++) {
                AvailabilityTimeModel timeSlot = availabilityModel.arrAvailabilityTimeModel.get(k);
                String sfromHour = timeSlot.timeFrom.substring(0, timeSlot.timeFrom.indexOf(":"));
                String sfromMinute = timeSlot.timeFrom.substring(timeSlot.timeFrom.indexOf(":") + 1, timeSlot.timeFrom.indexOf(":") + 3);
                int slotHourFrom = Integer.parseInt(sfromHour);
                int slotMinuteFrom = Integer.parseInt(sfromMinute);

                String stoHour = timeSlot.timeTo.substring(0, timeSlot.timeTo.indexOf(":"));
                String stoMinute = timeSlot.timeTo.substring(timeSlot.timeTo.indexOf(":") + 1, timeSlot.timeTo.indexOf(":") + 3);
                int slotHourTo = Integer.parseInt(stoHour);
                int slotMinuteTo = Integer.parseInt(stoMinute);

                Log.d("--------------------","--------------------");
                Log.d("slotHourFrom:", slotHourFrom+"");
                Log.d("slotMinuteFrom:", slotMinuteFrom+"");
                Log.d("slotHourTo:", slotHourTo+"");
                Log.d("slotMinuteTo:", slotMinuteTo+"");


                Log.d("fromHour:", fromHour+"");
                Log.d("fromMinute:", fromMinute+"");
                Log.d("toHour:", toHour+"");
                Log.d("toMinute:", toMinute+"");


                // A PM hour below 12 gains 12, so 03:00 PM becomes 15 and 12 PM stays 12, while a
                // 12 AM start becomes 0.
                if (timeSlot.timeFrom.contains("PM")) {
                    if (slotHourFrom < 12) slotHourFrom += 12;
                } else {
                    if (slotHourFrom == 12) slotHourFrom = 0;
                }

                // For an end time 12 AM becomes 24 rather than 0, so a slot ending at midnight
                // reaches 24 * 60 = 1440 minutes and counts as the end of the day, not its start.
                if (timeSlot.timeTo.contains("PM")) {
                    if (slotHourTo < 12)
                        slotHourTo += 12;
                } else {
                    if (slotHourTo == 12)
                        slotHourTo = 24;
                }

                // Compared in minutes of the day: the slots overlap when each starts before the
                // other ends, so 09:00 to 11:00 against 10:30 to 12:30 is refused, while a slot
                // may start when another ends.
                if (fromHour * 60 + fromMinute < slotHourTo * 60 + slotMinuteTo
                        && slotHourFrom * 60 + slotMinuteFrom < toHour * 60 + toMinute)
                    isValid = false;
                else
                    isValid = true;

                // The flag is set afresh for each slot, so stopping at the first conflict is what
                // keeps a false result.
                if (!isValid)
                    break;
            }

            return isValid;
        }

        /**
         * Whole-hour check: a slot conflicts with the new hours when it starts or ends at the same
         * hour, when either new hour lies strictly inside it, or when the new range starts before
         * it and ends after its start.
         */
        public boolean isValidTimeSlot(int fromHour, int toHour, AvailabilityModel availabilityModel) {
            boolean isValid = true;
            for (int k = 0; k < availabilityModel.arrAvailabilityTimeModel.size(); k++) {
                AvailabilityTimeModel timeSlot = availabilityModel.arrAvailabilityTimeModel.get(k);
                String sfromHour = timeSlot.timeFrom.substring(0, timeSlot.timeFrom.indexOf(":"));
                String sfromMinute = timeSlot.timeFrom.substring(timeSlot.timeFrom.indexOf(":") + 1);
                int slotHourFrom = Integer.parseInt(sfromHour);
                int slotMinuteFrom = Integer.parseInt(sfromMinute);

                String stoHour = timeSlot.timeTo.substring(0, timeSlot.timeTo.indexOf(":"));
                String stoMinute = timeSlot.timeTo.substring(timeSlot.timeTo.indexOf(":") + 1);
                int slotHourTo = Integer.parseInt(stoHour);
                int slotMinuteTo = Integer.parseInt(stoMinute);

                // With a slot from 9 to 12, hours 8 to 10 fail because 10 lies inside it, while 12
                // to 14 pass, and so do 7 to 9, since ending at the slot's start hour matches none
                // of the tests.
                if (slotHourFrom == fromHour || slotHourTo == toHour
                        || (fromHour > slotHourFrom && fromHour < slotHourTo)
                        || (toHour > slotHourFrom && toHour < slotHourTo)
                        || ((fromHour < slotHourFrom) && (toHour > slotHourFrom)))
                    isValid = false;
                else
                    isValid = true;

                if (!isValid)
                    break;
            }

            return isValid;
        }

        @Override
        public void onClick(View view) {
            // The row position is read when the button is clicked and kept for the dialog, whose
            // add button later uses it to pick the date.
            final int position = getAdapterPosition();

            if (view.getId() == R.id.btnAdd) {
                final Dialog dialog = new MyDialog(act).getMyDialog(R.layout.dialog_pick_time);

                final AppCompatSpinner spnFrom = (AppCompatSpinner) dialog.findViewById(R.id.spnFrom);
                final AppCompatSpinner spnTo = (AppCompatSpinner) dialog.findViewById(R.id.spnTo);

                final TextView txtFromMeridiem = (TextView) dialog.findViewById(R.id.txtFromMeridiem);
                final TextView txtToMeridiem = (TextView) dialog.findViewById(R.id.txtToMeridiem);

                Button btnAdd = (Button) dialog.findViewById(R.id.btnAdd);

                final Calendar c = Calendar.getInstance();

                // One-element arrays let the anonymous spinner listeners update the picked labels;
                // they stay empty until a spinner reports a selection.
                final String[] from = {""};
                final String[] to = {""};

                final Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);

                // Tapping a meridiem label flips it with a short vibration: AM becomes PM and any
                // other text becomes AM.
                txtFromMeridiem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrator.vibrate(25);

                        String meridiem = txtFromMeridiem.getText().toString();
                        txtFromMeridiem.setText(meridiem.equalsIgnoreCase("AM")?"PM":"AM");
                    }
                });

                txtToMeridiem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrator.vibrate(25);

                        String meridiem = txtToMeridiem.getText().toString();
                        txtToMeridiem.setText(meridiem.equalsIgnoreCase("AM")?"PM":"AM");
                    }
                });

                // Each spinner stores the label at the chosen index of arrTimes, the same array
                // its adapter shows, so index and label always match.
                spnFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        from[0] = arrTimes[i];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        to[0] = arrTimes[i];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                spnFrom.setAdapter(new ArrayAdapter<>(act, R.layout.row_time, arrTimes));
                spnTo.setAdapter(new ArrayAdapter<>(act, R.layout.row_time, arrTimes));


                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The meridiems are read only when Add is pressed, so a flip made after
                        // picking a time still counts.
                        String fromMeridiem = txtFromMeridiem.getText().toString();
                        String toMeridiem = txtToMeridiem.getText().toString();

                        int increment = 0;

                        // The end label is parsed here only to spot 12:00, the one AM end allowed
                        // after a PM start.
                        toHour = Integer.parseInt(to[0].substring(0, 2));
                        toMinute = Integer.parseInt(to[0].substring(3));

                        if (toMeridiem.equalsIgnoreCase("AM")) {
                            // 12:00 AM as an end time means midnight at the end of the day: 96
                            // positions after the start of the AM half, 48 after that of the PM
                            // half.
                            if (toHour == 12 && toMinute == 0)
                                increment = fromMeridiem.equalsIgnoreCase("PM") ? 48 : 48*2;
                            else {
                                // Any other AM end after a PM start would fall on the next
                                // morning, so it is refused before any length check.
                                if (fromMeridiem.equalsIgnoreCase("PM")) {
                                    Toast.makeText(act, "Invalid time slots.", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    increment = 0;
                                }
                            }
                        }

                        // An AM start with a PM end shifts the end by the 48 positions of one
                        // half-day, while PM to PM keeps 0 because both positions lie in the same
                        // half.
                        if (fromMeridiem.equalsIgnoreCase("AM")&&toMeridiem.equalsIgnoreCase("PM")) {
                            increment = 48;
                        }

                        Log.d("increment:", increment+" size:"+arrTimes.length);

                        int diffTime = 0;
                        // A PM end at position 0 (noon) after an AM start is handled on its own.
                        // The length is measured from the start to the end of the AM half, so
                        // "from" at position 40 gives 48 - 40 = 8. After a PM start, noon comes
                        // before it and the difference below is not positive.
                        if (spnTo.getSelectedItemPosition() == 0 && txtToMeridiem.getText().toString().equals("PM") && fromMeridiem.equalsIgnoreCase("AM")) {
                            diffTime = 48 - spnFrom.getSelectedItemPosition();
                        } else {
                            // From AM at position 36 to PM at position 4 gives (4 + 48) - 36 = 16,
                            // which passes; PM 20 to PM 24 gives 4 and the two-hour message.
                            diffTime = (spnTo.getSelectedItemPosition() + increment) - spnFrom.getSelectedItemPosition();
                        }

                        // Only a difference of at least 8 positions goes on, and the else branch
                        // tells a negative difference apart from a short one.
                        if (diffTime >= 8) {
                            Log.d("from:", from[0]);
                            Log.d("to:", to[0]);


                            // Both labels are parsed again and moved to 24-hour form in the
                            // scratch fields, by the same rules isValidSlots applies to stored
                            // slots, so both sides of the overlap check use one scale.
                            fromHour = Integer.parseInt(from[0].substring(0, 2));
                            fromMinute = Integer.parseInt(from[0].substring(3));

                            toHour = Integer.parseInt(to[0].substring(0, 2));
                            toMinute = Integer.parseInt(to[0].substring(3));

                            if (txtFromMeridiem.getText().toString().equals("PM")) {
                                if (fromHour < 12)
                                    fromHour += 12;
                            } else {
                                if (fromHour == 12)
                                    fromHour = 0;
                            }

                            if (txtToMeridiem.getText().toString().equals("PM")) {
                                if (toHour < 12)
                                    toHour += 12;
                            } else {
                                // An end of 12:00 AM becomes 24:00, so 10:00 PM to 12:00 AM is
                                // checked as 22:00 to 24:00.
                                if (toHour == 12)
                                    toHour = 24;
                            }

                            // The overlap check runs on the date at the captured position, and a
                            // conflict keeps the dialog open.
                            if (!isValidSlots(fromHour, fromMinute, toHour, toMinute, arrActualAvailabilityModel.get(position))) {
                                Toast.makeText(act, "Selected time slot conflict with existing. Please try other time slots", Toast.LENGTH_SHORT).show();
                                return;
                            }


                            if (from[0].equalsIgnoreCase("From")) {
                                Toast.makeText(act, "Please pick From time to add", Toast.LENGTH_LONG).show();
                            } else if (to[0].equalsIgnoreCase("To")) {
                                Toast.makeText(act, "Please pick To time to add", Toast.LENGTH_LONG).show();
                            } else {
                                AvailabilityTimeModel timeSlot = new AvailabilityTimeModel();
                                // The slot text is the spinner label plus the meridiem, so "09:30"
                                // and "PM" give "09:30 PM", the form the overlap checks parse
                                // back.
                                timeSlot.timeFrom = from[0] + " " + fromMeridiem;
                                timeSlot.timeTo = to[0] + " " + toMeridiem;

                                AvailabilityModel availabilityModel = arrActualAvailabilityModel.get(position);
                                // The slot is added to the local list and shown before the server
                                // replies. A failed request removes it again.
                                availabilityModel.arrAvailabilityTimeModel.add(timeSlot);

                                recyclerView.setVisibility(View.VISIBLE);
                                txtNoScheduleMsg.setVisibility(View.GONE);

                                // Sorting and building a fresh nested adapter mirror
                                // onBindViewHolder, so this row updates without re-binding the
                                // whole list.
                                Collections.sort(availabilityModel.arrAvailabilityTimeModel, new TimeSlotComparator());

                                TimeSlotAdapter timeSlotAdapter = new TimeSlotAdapter(act, availabilityModel.arrAvailabilityTimeModel, ViewHolder.this);
                                recyclerView.setAdapter(timeSlotAdapter);

                                // A date still being created has no server id yet: its slots are
                                // sent when the id arrives.
                                if (!availabilityModel.availDateId.equals(""))
                                    addAvailabilityTime(availabilityModel.availDateId, timeSlot);

                                // The dialog closes only once a slot is added; every refusal
                                // leaves it open for another pick.
                                dialog.dismiss();
                            }
                        } else {
                            if (diffTime < 0) {
                                // A negative difference means the end comes before the start
                                // within the positions compared.
                                Toast.makeText(act, "Invalid time slots.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(act, "Time interval should be at least 2 hours.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                dialog.show();
            }
        }
    }
}
