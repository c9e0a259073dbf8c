/*
 * Stand-in for the EasingInterpolator library (com.daasuu.ei), which no registry serves here:
 * an Interpolator following an easing curve. Only the members the app calls; written from how
 * the app calls them.
 */
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    /** Ease has only QUAD_IN_OUT here, so every instance follows that curve. */
    public EasingInterpolator(Ease ease) {
    }

    /** Quadratic in-out: accelerates through the first half, decelerates through the second. */
    @Override
    public float getInterpolation(float t) {
        if (t < 0.5f) {
            return 2f * t * t;
        }
        float u = -2f * t + 2f;
        return 1f - u * u / 2f;
    }
}
