/*
 * Supplies ViewPager pages that each show one remote image twice: sharp through Glide, with a
 * small thumbnail first, and blurred through BlurImageView. The pager keys each page by its view,
 * so isViewFromObject is an identity check and destroyItem removes that same view. Because
 * getItemPosition returns POSITION_NONE, the pager rebuilds every page whenever
 * notifyDataSetChanged is called, so a changed list shows its new images.
 */
package com.bribevan.artist.adapter;

import com.bribevan.artist.others.Constants;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bribevan.artist.R;
import com.bribevan.artist.model.HomePagerModel;
import com.wingjay.blurimageviewlib.BlurImageView;

import java.util.ArrayList;

public class ViewPagerImageAdapter extends PagerAdapter {
    // Declare Variables
    Activity activity;
    private ArrayList<HomePagerModel> arrHomePagerModel;
    private LayoutInflater inflater;

    public ViewPagerImageAdapter(Activity context,  ArrayList<HomePagerModel> arrayList) {
        this.activity = context;
        this.arrHomePagerModel = arrayList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrHomePagerModel.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private void initAndSet(View view, int pos){
        ImageView imgHomePager;
        BlurImageView imgBlur;
        imgHomePager = (ImageView) view.findViewById(R.id.imgHome);
        imgBlur = (BlurImageView) view.findViewById(R.id.blurImageView);
        Log.d("Image Url:",Constants.BASE_URL + "/"+arrHomePagerModel.get(pos).pagerUrl);
        // thumbnail(0.2f) first shows the image at a fifth of its size while the full image loads.
        // Image paths are relative, so the base URL and a slash go in front.
        Glide.with(activity).load(Constants.BASE_URL + "/" + arrHomePagerModel.get(pos).pagerUrl).thumbnail(0.2f).into(imgHomePager);
        imgBlur.setBlurFactor(1);
        imgBlur.setOriginImageByUrl(Constants.BASE_URL + "/" + arrHomePagerModel.get(pos).pagerUrl);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewItem = inflater.inflate(R.layout.row_home_pager_image, container, false);
        initAndSet(viewItem,position);
        // The view is added to the container and also returned, since the pager later passes this
        // same object back to isViewFromObject and destroyItem.
        container.addView(viewItem);
        return viewItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page view from the ViewPager
        container.removeView((RelativeLayout) object);
    }
}
