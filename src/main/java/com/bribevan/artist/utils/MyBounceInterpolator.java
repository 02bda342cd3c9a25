package com.bribevan.artist.utils;

import android.view.animation.Interpolator;

/**
 * A damped bounce: the amplitude sets how fast the swing dies out, the frequency how many swings
 * there are.
 */
public class MyBounceInterpolator implements Interpolator {

    double amplitude = 1;
    double frequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this gives 0. The cosine swings the value past 1 and back, the swings
        // shrinking as e^(-time/amplitude) decays, so it settles at 1.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
