/*
 * Spaces RecyclerView items evenly: each item gets spacing on the left, right and bottom, and only
 * the first also gets it on top, so with spacing 8 neighbours sit 8 px apart rather than 16.
 */
package adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int aSpacing) {
        spacing = aSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        // only the first item gets spacing on top
        if (parent.getChildAdapterPosition(view)==0)
            outRect.top = spacing;
        else
            outRect.top = 0;
    }
}
