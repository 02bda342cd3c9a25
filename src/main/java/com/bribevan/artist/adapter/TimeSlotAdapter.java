/*
 * Shows availability time slots as from/to rows and lets the artist delete one. A delete takes
 * effect on screen first: the row leaves the list at once and the server request follows. If the
 * request fails or reports a false status, the slot is added back and the list is re-sorted with
 * TimeSlotComparator. The adapter also drives views of the enclosing row in
 * AvailabilityListAdapter. It shows that row's slot list or its no-schedule message as this list
 * empties or refills.
 */
package com.bribevan.artist.adapter;

import com.bribevan.artist.others.Constants;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.TimeSlotComparator;
import com.bribevan.artist.model.AvailabilityTimeModel;
import com.bribevan.artist.utils.UserPrefData;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.ViewHolder> {

    Activity act;
    ArrayList<AvailabilityTimeModel> arrayTimeSlots;
    /**
     * Holder of the enclosing AvailabilityListAdapter row; its recyclerView and txtNoScheduleMsg
     * are shown or hidden here as slots disappear or come back.
     */
    AvailabilityListAdapter.ViewHolder viewHolder;

    public TimeSlotAdapter(Activity act, ArrayList<AvailabilityTimeModel> arrayTimeSlots, AvailabilityListAdapter.ViewHolder viewHolder) {
        this.act = act;
        this.arrayTimeSlots = arrayTimeSlots;
        this.viewHolder = viewHolder;
    }

    /**
     * Asks the server to delete a slot already taken off the list; when the server does not
     * delete it, the slot is put back and the user is told.
     */
    public void deleteTimeSlot(final AvailabilityTimeModel timeSlot) {
        UserPrefData userPrefData = new UserPrefData(act);
        String regToken = userPrefData.getRegToken();
        String apiToken = userPrefData.getApiToken();
        AndroidNetworking.initialize(act);
        AndroidNetworking.post(Constants.BASE_URL + "/api/delete-availability-times")
                .addBodyParameter("token", regToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("availability_time_id", timeSlot.timeId)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("status")) {
                        Log.d("status", "success");
                    } else {
                        // A false status takes the same path as a network failure, so the slot is
                        // restored in both cases. onError gets null here and does not read its
                        // argument.
                        onError(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                // Adding the slot and then sorting puts it back in its ordered place, not at the
                // end. The list now holds at least one slot, so the enclosing row's slot list is
                // shown again and its message hidden.
                arrayTimeSlots.add(timeSlot);
                Collections.sort(arrayTimeSlots, new TimeSlotComparator());
                notifyDataSetChanged();
                viewHolder.recyclerView.setVisibility(View.VISIBLE);
                viewHolder.txtNoScheduleMsg.setVisibility(View.GONE);
                Toast.makeText(act, "Some network error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayTimeSlots.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a slot's id changes when a slot above it is removed.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        AvailabilityTimeModel availabilityTimeModel = arrayTimeSlots.get(position);
        // Header and first divider appear only on position 0. They are set in both directions
        // because holders are recycled.
        holder.linHeader.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.viewFirst.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.txtFromTime.setText(availabilityTimeModel.timeFrom);
        holder.txtToTime.setText(availabilityTimeModel.timeTo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.row_time_slot_availablity, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout linHeader;
        View viewStatus, viewFirst, viewLast;
        TextView txtFromTime, txtToTime;
        ImageView imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            linHeader = (LinearLayout) itemView.findViewById(R.id.linHeader);
            viewStatus = itemView.findViewById(R.id.viewStatus);
            viewFirst = itemView.findViewById(R.id.viewFirst);
            viewLast = itemView.findViewById(R.id.viewLast);
            txtFromTime = (TextView) itemView.findViewById(R.id.txtFromTime);
            txtToTime = (TextView) itemView.findViewById(R.id.txtToTime);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            imgDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            switch (v.getId()) {
                case R.id.imgDelete:
                    // The slot is read before removal, because the list shifts once the item is
                    // gone.
                    deleteTimeSlot(arrayTimeSlots.get(pos));
                    arrayTimeSlots.remove(pos);
                    notifyDataSetChanged();
                    // Emptying the list swaps the enclosing row to its no-schedule message; the
                    // failure path in deleteTimeSlot swaps it back.
                    if (arrayTimeSlots.size() == 0) {
                        viewHolder.recyclerView.setVisibility(View.GONE);
                        viewHolder.txtNoScheduleMsg.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
}
