// Stand-in for the Like Button library's LikeButton (com.github.jd-alexander:LikeButton): a round
// button, pink when liked and grey when not; a tap flips the state and tells the OnLikeListener.
package com.like;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LikeButton extends ImageView {

    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setLiked(!liked);
                if (onLikeListener != null) {
                    if (liked)
                        onLikeListener.liked(LikeButton.this);
                    else
                        onLikeListener.unLiked(LikeButton.this);
                }
            }
        });
        setLiked(false);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        // A plain pink or grey disc takes the place of the library's heart icon. A tap swaps it at
        // once, without the library's like animation.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(liked ? 0xFFE91E63 : 0xFFBDBDBD);
        setImageDrawable(circle);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }
}
