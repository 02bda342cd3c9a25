/*
 * Lists profile option titles from a fixed string array, and passes a tapped title to the host
 * MyProfileActivity. Each row scales up from its centre the first time its position is bound, and
 * every new row animates 100 ms longer than the one before, so the list opens in a staggered wave.
 * lastPosition and minDuration are shared by all binds and only ever increase. Scrolling back to
 * rows already shown therefore plays no animation.
 */
package com.bribevan.artist.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.activities.MyProfileActivity;

public class ProfileOptionsAdapter extends RecyclerView.Adapter<ProfileOptionsAdapter.ViewHolder> {

    Activity act;
    String[] arrayTitles;
    /**
     * Highest position animated so far; -1 means none yet, so position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;
    private int minDuration = 600;

    public ProfileOptionsAdapter(Activity act, String[] arrayTitles) {
        this.act = act;
        this.arrayTitles = arrayTitles;
    }

    /**
     * Scales the row from zero to full size around its centre. Example: positions 0, 1 and 2 bound
     * in turn animate for 600, 700 and 800 ms; binding position 1 again later does nothing,
     * because 1 is not above lastPosition.
     */
    private void setAnimation(View view, int pos) {
        if (pos > lastPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
            anim.setDuration(minDuration);
            view.startAnimation(anim);
            lastPosition = pos;
            minDuration += 100;
        }
    }

    @Override
    public int getItemCount() {
        return arrayTitles.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String strTitle = arrayTitles[position];
        holder.txtTitle.setText(strTitle);
        setAnimation(holder.itemView,position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.row_profile_option, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle;
        RelativeLayout relProfileOption;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            relProfileOption = (RelativeLayout) itemView.findViewById(R.id.relProfileOption);
            relProfileOption.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            switch (v.getId()) {
                case R.id.relProfileOption:
                    // The title string is passed on, not its index, so the activity chooses its
                    // action by text. A host of any other type ignores the tap.
                    if (act instanceof MyProfileActivity) {
                        ((MyProfileActivity) act).onClickItem(arrayTitles[pos]);
                    }
                    break;
            }
        }
    }
}
