/*
 * Builds a row of ThumbnailView children, one per FilteredBitmap, with at most one selected, and
 * reports the tapped filter type to a listener. setThumbnails clears the old children, adds new
 * ones tagged with their filter type and selects the first. Clicks move the selection and pass
 * that tag to OnFilterClickListener, but only while the whole strip is clickable.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import model.wallpaper.FilteredBitmap;

import java.util.List;

import ro.zonep.wallpapers.R;

public class ThumbnailsView extends FrameLayout {

    private LinearLayout thumbnailsContent;
    /**
     * Holds the one selected child; it is null after clear or when the list is empty.
     */
    private ThumbnailView selectedThumbnail;
    private OnFilterClickListener filterListener;

    /**
     * setClickable(false) on the strip turns every thumbnail tap into a no-op. Tapping the
     * selected child returns early, so its filter is never reported twice in a row.
     */
    private OnClickListener thumbnailClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isClickable()) {
                if (v instanceof ThumbnailView) {
                    if (v.isSelected()) {
                        return;
                    }

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        com.c.b.a_2.a(v, 200, 0.9f, 0.9f);
                    }
                    v.setSelected(true);
                    if (selectedThumbnail != null) {
                        selectedThumbnail.setSelected(false);
                    }
                    selectedThumbnail = (ThumbnailView) v;
                }

                if (v.getTag() instanceof FilteredBitmap.FilterType && filterListener != null) {
                    filterListener.onFilterClicked((FilteredBitmap.FilterType) v.getTag());
                }
            }
        }
    };

    public ThumbnailsView(Context context) {
        this(context, null);
    }

    public ThumbnailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The inflated layout must contain thumbnailsContent, the container every other method
        // uses.
        inflate(context, R.layout.view_thumbnails, this);

        thumbnailsContent = (LinearLayout) findViewById(R.id.thumbnailsContent);

        setFocusable(true);
        setClickable(true);
    }

    /**
     * Each child gets clearThumbnail before all children are removed.
     */
    public void clear() {
        for (int i = 0; i < thumbnailsContent.getChildCount(); i++) {
            if (thumbnailsContent.getChildAt(i) instanceof ThumbnailView) {
                ((ThumbnailView) thumbnailsContent.getChildAt(i)).clearThumbnail();
            }
        }

        selectedThumbnail = null;
        thumbnailsContent.removeAllViews();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
    }

    public void setOnFilterClicked(OnFilterClickListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Each child's tag is its filter type, which the click listener reads back. The first child is
     * selected without notifying filterListener, and an empty list leaves nothing selected.
     */
    public void setThumbnails(List<FilteredBitmap> filters) {
        clear();

        for (FilteredBitmap filteredBitmap : filters) {
            ThumbnailView thumbnailView = new ThumbnailView(getContext());
            thumbnailView.setThumbnailFiltered(filteredBitmap);
            thumbnailView.setTag(filteredBitmap.getFilter());
            thumbnailView.setOnClickListener(thumbnailClickListener);
            thumbnailsContent.addView(thumbnailView);
        }

        if (thumbnailsContent.getChildCount() > 0 && thumbnailsContent.getChildAt(0) instanceof ThumbnailView) {
            selectedThumbnail = (ThumbnailView) thumbnailsContent.getChildAt(0);
            selectedThumbnail.setSelected(true);
        }
    }

    public interface OnFilterClickListener {

        void onFilterClicked(FilteredBitmap.FilterType filterType);
    }
}
