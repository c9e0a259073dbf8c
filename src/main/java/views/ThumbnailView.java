/*
 * Filter thumbnail cell that inflates its own layout, shows a filtered bitmap with the filter's
 * name, and marks selection through the title color and image opacity.
 */
package views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import model.wallpaper.FilteredBitmap;

import ro.zonep.wallpapers.R;

public class ThumbnailView extends FrameLayout {
    private ImageView thumbnailImage;
    private TextView titleView;

    public ThumbnailView(final Context context) {
        this(context, null);
    }

    public ThumbnailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view makes the layout's views children of the frame, so the two
        // lookups below find them.
        inflate(context, R.layout.view_thumbnail, this);
        thumbnailImage = (ImageView) findViewById(R.id.thumbnailImage);
        titleView = (TextView) findViewById(R.id.thumbnailFilterTitle);
    }

    public void clearThumbnail() {
        thumbnailImage.setImageDrawable(null);
    }

    @Override
    public void setSelected(boolean selected) {
        // Unselected cells use the unselected title color and draw the image at 0.8 opacity, while
        // a selected cell goes back to full opacity.
        super.setSelected(selected);

        titleView.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.filterSelectedColor : R.color.filterUnselectedColor));
        thumbnailImage.setAlpha(selected ? 1f : 0.8f);
    }

    public void setThumbnailFiltered(final FilteredBitmap filteredBitmap) {
        // The title comes from the filter's toString, so changing how a filter prints changes this
        // label.
        thumbnailImage.setImageDrawable(new BitmapDrawable(getResources(), filteredBitmap.getBitmap()));
        titleView.setText(filteredBitmap.getFilter().toString());
    }
}
