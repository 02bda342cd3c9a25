/*
 * Renders the services of a job as read-only rows, each with a capitalised service name and a
 * quantity, taken from a list of ServiceModel objects. The rows have no click handling.
 */
package com.bribevan.artist.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.model.ServiceModel;
import com.bribevan.artist.others.CapitalizeFirstLetter;

import java.util.ArrayList;

public class ServiceInJobDetailAdapter extends RecyclerView.Adapter<ServiceInJobDetailAdapter.ViewHolder> {

    Activity act;
    ArrayList<ServiceModel> arrServiceModel;

    public ServiceInJobDetailAdapter(Activity act, ArrayList<ServiceModel> arrServiceModel) {
        this.act = act;
        this.arrServiceModel = arrServiceModel;
    }

    @Override
    public int getItemCount() {
        return arrServiceModel.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServiceModel serviceModel = arrServiceModel.get(position);
        holder.txtServiceName.setText(CapitalizeFirstLetter.capitaliseName(serviceModel.serviceName));
        // The view named for cost shows the quantity after the text Qty:, so a quantity of 2 shows
        // as Qty:2.
        holder.txtServiceCost.setText("Qty:" + serviceModel.serviceQty);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.row_service_job_detail, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtServiceName, txtServiceCost;

        public ViewHolder(View itemView) {
            super(itemView);
            txtServiceName = (TextView) itemView.findViewById(R.id.txtServiceName);
            txtServiceCost = (TextView) itemView.findViewById(R.id.txtServiceCost);
        }
    }
}
