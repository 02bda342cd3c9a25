/*
 * Shows one row per category with its name, its service and add-on totals, and two nested lists
 * built from that category's own service and add-on lists. Each bind gives the row's inner
 * RecyclerViews new layout managers and new adapters, so a recycled row never keeps the previous
 * category's items. AddonAdapter and ServiceInJobDetailAdapter then draw the inner rows.
 */
package com.bribevan.artist.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.model.CategoryModel;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder>{

    Activity activity;
    ArrayList<CategoryModel> arrCategoryModel;

    public CategoryAdapter(Activity activity, ArrayList<CategoryModel> arrCategoryModel) {
        this.activity = activity;
        this.arrCategoryModel = arrCategoryModel;
    }
    @Override
    public int getItemCount() {
        return arrCategoryModel.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CategoryModel categoryModel = arrCategoryModel.get(position);

        holder.txtCatName.setText(categoryModel.catName);
        // A new LinearLayoutManager on each bind replaces any the recycled row had, and lays out
        // the inner items vertically.
        holder.rvServices.setLayoutManager(new LinearLayoutManager(activity));
        holder.rvAddon.setLayoutManager(new LinearLayoutManager(activity));


        // The add-on heading is set on every bind, so a recycled row that once had no add-ons
        // shows it again for a later category that has some.
        if(categoryModel.arrAddOnModel.size() == 0){
            holder.txtAddonText.setVisibility(View.GONE);
        }else{
            holder.txtAddonText.setVisibility(View.VISIBLE);
        }

        // Replacing the adapter rather than updating it keeps the inner list matched to this
        // position's category.
        holder.rvAddon.setAdapter(new AddonAdapter(activity,categoryModel.arrAddOnModel));
        holder.rvServices.setAdapter(new ServiceInJobDetailAdapter(activity,categoryModel.arrServiceModel));

        // Totals are printed as stored with the dollar sign after them, so a total of 25 appears
        // as "25$"; no rounding or currency formatting is applied.
        holder.txtServiceTotal.setText(categoryModel.serviceTotal+"$");
        holder.txtAddOnTotal.setText(categoryModel.addOnTotal+"$");

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_category,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView txtCatName,txtServiceTotal,txtAddOnTotal,txtAddonText;
        RecyclerView rvServices,rvAddon;

        public ViewHolder(View itemView) {
            super(itemView);

            txtCatName = (TextView) itemView.findViewById(R.id.txtCatName);
            txtServiceTotal = (TextView) itemView.findViewById(R.id.txtServiceTotal);
            txtAddOnTotal = (TextView) itemView.findViewById(R.id.txtAddOnTotal);
            txtAddonText = (TextView) itemView.findViewById(R.id.txtAddonText);
            rvServices = (RecyclerView) itemView.findViewById(R.id.rvServices);
            rvAddon = (RecyclerView) itemView.findViewById(R.id.rvAddon);
        }
    }
}
