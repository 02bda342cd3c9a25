/*
 * Lists the services an artist can offer, each row with an optional category heading, an icon and
 * an on/off switch. Flipping a switch sends the artist's whole active set to the server. The tap
 * writes the switch state into that row's model. updateServiceConfig then builds a comma-separated
 * id list from every active model and posts it along with the stored tokens and the artist id. If
 * the request fails, the model's flag is flipped back and the list is redrawn, so the switch
 * returns to its earlier state.
 */
package com.bribevan.artist.adapter;

import com.bribevan.artist.others.Constants;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bribevan.artist.R;
import com.bribevan.artist.model.ServiceConfigurationModel;
import com.bribevan.artist.utils.UserPrefData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesConfigurationAdapter extends RecyclerView.Adapter<ServicesConfigurationAdapter.ViewHolder> {

    Activity act;
    ArrayList<ServiceConfigurationModel> arrayModel;
    private int lastPosition = -1;
    private int minDuration = 600;

    public ServicesConfigurationAdapter(Activity act, ArrayList<ServiceConfigurationModel> arrayModel) {
        this.act = act;
        this.arrayModel = arrayModel;
    }

    /**
     * Joins the ids of active services in list order, separated by commas and with no trailing
     * comma. Example: with ids 3, 5 and 8 where only 3 and 8 are active, the result is 3,8; with
     * none active it is empty.
     */
    private String getAllSelectedServiceId() {
        Log.d("arr size", "" + arrayModel.size());
        String strServiceIds = "";
        for (int i = 0; i < arrayModel.size(); i++) {
            if (arrayModel.get(i).isActive) {
                if (strServiceIds.equals("")) {
                    strServiceIds = arrayModel.get(i).serviceId;
                } else {
                    strServiceIds = strServiceIds + "," + arrayModel.get(i).serviceId;
                }
                Log.d("id inside:", strServiceIds);
            }
        }
        return strServiceIds;
    }

    /**
     * Only positions above lastPosition animate, so rows already seen do not animate again. The
     * first row animates for 600 ms. minDuration is then set to 100, so each later new row
     * animates for 100 ms.
     */
    private void setAnimation(View view, int pos) {
        if (pos > lastPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(minDuration);
            view.startAnimation(anim);
            lastPosition = pos;
            minDuration = 100;
        }
    }

    private void updateServiceConfig(final ServiceConfigurationModel service) {
        String strServiceIds = getAllSelectedServiceId();
        // An empty selection is sent as 0 rather than as an empty parameter.
        if (strServiceIds.equals("")) {
            strServiceIds = "0";
        }
        UserPrefData userPrefData = new UserPrefData(act);
        String fcmToken = userPrefData.getRegToken();
        String apiToken = userPrefData.getApiToken();
        String artistId = userPrefData.getUserId();
        Log.d("services id:", strServiceIds);
        Log.d("artist id:", artistId);
        AndroidNetworking.initialize(act);
        // The body carries the complete active set, not just the toggled service, so each call
        // sends the whole selection.
        AndroidNetworking.post(Constants.BASE_URL + "/api/artist-update-services")
                .addBodyParameter("token", fcmToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("artist_id", artistId)
                .addBodyParameter("artist_services", strServiceIds)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("update service config", response.toString());
                try {
                    // A false status reverts nothing and shows nothing; the switch stays as the
                    // user set it.
                    if (response.getBoolean("status")) {
                        Log.d("service:","Service updated successfully");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The server keeps the old set, so the toggled service and its switch go back.
            @Override
            public void onError(ANError anError) {
                service.isActive = !service.isActive;
                notifyDataSetChanged();
                Toast.makeText(act, "Some network error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayModel.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        ServiceConfigurationModel model = arrayModel.get(position);
        // An empty category id hides the heading; otherwise the category name is shown above the
        // row.
        if (!model.catdId.isEmpty()) {
            holder.txtCateName.setText(model.catName);
            holder.txtCateName.setVisibility(View.VISIBLE);
        } else {
            holder.txtCateName.setVisibility(View.GONE);
        }
        holder.txtTitle.setText(model.strTitle);
        // The icon path is relative, so the base URL and a slash are put in front of it.
        Glide.with(act).load(Constants.BASE_URL + "/" + model.strImgUrl).into(holder.imgIcon);
        setAnimation(holder.itemView, position);
        // Set on every bind because holders are reused; without it, a recycled row would keep the
        // previous row's switch state.
        if (model.isActive) {
            holder.btnToggle.setChecked(true);
        } else {
            holder.btnToggle.setChecked(false);
        }

        // Each bind sets a new listener in place of the old one, so a recycled holder acts on its
        // current row.
        holder.btnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceConfigurationModel service = arrayModel.get(position);
                // A Switch has already toggled by the time its click listener runs, so isChecked
                // returns the new state.
                service.isActive = holder.btnToggle.isChecked();
                arrayModel.set(position, service);
                updateServiceConfig(service);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.row_services_configuration, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle, txtCateName;
        ImageView imgIcon;
        Switch btnToggle;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            btnToggle = (Switch) itemView.findViewById(R.id.btnToggle);
            txtCateName = (TextView) itemView.findViewById(R.id.txtCateName);
        }

        @Override
        public void onClick(View v) {
            getAdapterPosition();
        }
    }
}
