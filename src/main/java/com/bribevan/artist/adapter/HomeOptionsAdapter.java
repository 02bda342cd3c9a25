/*
 * Shows the home screen options from a string array and scales each row into view the first time
 * its position is bound, each new row taking 100 ms longer than the last. A tap on a row passes
 * that option's text to HomeActivity.onClickItem when the hosting activity is a HomeActivity; in
 * any other activity the tap does nothing.
 */
package com.bribevan.artist.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.activities.HomeActivity;

public class HomeOptionsAdapter extends RecyclerView.Adapter<HomeOptionsAdapter.ViewHolder> {

    Activity act;
    String[] arrayOptions;

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    /**
     * Grows by 100 after each animation, so positions 0, 1 and 2 animate for 600, 700 and 800 ms;
     * nothing resets it.
     */
    private int minDuration = 600;

    public HomeOptionsAdapter(Activity act, String[] arrayOptions) {
        this.act = act;
        this.arrayOptions = arrayOptions;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {

            // Scales from zero to full size on both axes, pivoting on the view's centre.
            ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(minDuration);
            viewToAnimate.startAnimation(animation);

            lastPosition = position;

            minDuration = minDuration + 100;
        }
    }

    @Override
    public int getItemCount() {
        return arrayOptions.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.txtTitle.setText(arrayOptions[position]);

        setAnimation(holder.itemView, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.row_home_option, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout relOption;
        TextView txtTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            relOption = (RelativeLayout) itemView.findViewById(R.id.relOption);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            relOption.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The option is looked up by the holder's current adapter position, so the text passed
            // on is the one now bound to this row.
            int pos = getAdapterPosition();

            if(v.getId() == R.id.relOption) {
                if (act instanceof HomeActivity){
                    ((HomeActivity)act).onClickItem(arrayOptions[pos]);
                }
            }
        }
    }
}
