/*
 * Stand-in for an outside helper whose library cannot be named (the app calls it only by its
 * shrunk name com.c.b.a_2.a): a tap pulse that scales a view to the given factors and back.
 * Written from how the app calls it; the called names are kept.
 */
package com.c.b;

import android.view.View;

public class a_2 {

    private a_2() {
    }

    /**
     * Scales the view to scaleX and scaleY over the first half of durationMillis, then back to 1
     * over the second half.
     */
    public static void a(final View view, int durationMillis, float scaleX, float scaleY) {
        final long half = durationMillis / 2;
        view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(half).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(half);
            }
        });
    }
}
