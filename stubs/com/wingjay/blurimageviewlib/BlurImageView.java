// Stand-in for the BlurImageView library (com.wingjay:blurimageviewlib): an ImageView that shows the
// image at an address, softened by loading it at 1/(blurFactor + 1) of the view's size and letting
// the view scale it up.
package com.wingjay.blurimageviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BlurImageView extends ImageView {

    private int blurFactor;

    public BlurImageView(Context context) {
        this(context, null);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBlurFactor(int blurFactor) {
        this.blurFactor = blurFactor;
    }

    public void setOriginImageByUrl(String url) {
        Glide.with(getContext()).load(url).sizeMultiplier(1f / (blurFactor + 1)).into(this);
    }
}
