/*
 * Shows a list of add-ons, one row per AddOnModel, each with its name and quantity. The
 * constructor keeps the caller's list itself rather than a copy, so the caller's later changes to
 * it appear once the adapter is notified; CategoryAdapter builds one of these for each category
 * row.
 */
package com.bribevan.artist.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.model.AddOnModel;

import java.util.ArrayList;

public class AddonAdapter extends RecyclerView.Adapter<AddonAdapter.ViewHolder>{

    Activity activity;
    ArrayList<AddOnModel> arrAddOnModel;

    public AddonAdapter(Activity activity, ArrayList<AddOnModel> arrAddOnModel) {
        this.activity = activity;
        this.arrAddOnModel = arrAddOnModel;
    }
    @Override
    public int getItemCount() {
        return arrAddOnModel.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        AddOnModel addOnModel = arrAddOnModel.get(position);

        holder.txtAddonName.setText(addOnModel.addonName);
        // The quantity is appended straight after the label, so a quantity of 3 shows as "Qty:3"
        // with no space.
        holder.txtAddonQty.setText("Qty:"+addOnModel.quantity);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout parameters while
        // leaving RecyclerView to attach it.
        View view = LayoutInflater.from(activity).inflate(R.layout.row_addon,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView txtAddonName,txtAddonQty;

        public ViewHolder(View itemView) {
            super(itemView);

            txtAddonName = (TextView) itemView.findViewById(R.id.txtAddonName);
            txtAddonQty = (TextView) itemView.findViewById(R.id.txtAddonQty);
        }
    }
}
