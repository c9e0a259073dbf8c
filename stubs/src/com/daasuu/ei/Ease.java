/*
 * Stand-in for the EasingInterpolator library (com.daasuu.ei), which no registry serves here:
 * the easing curves. Only the one the app uses; written from how the app calls it.
 */
package com.daasuu.ei;

public enum Ease {
    QUAD_IN_OUT
}
