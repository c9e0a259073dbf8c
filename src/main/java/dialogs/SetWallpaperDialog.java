/*
 * Shows a three-item list dialog and turns the tapped position into a WallpaperTarget for the
 * listener set from outside. The item strings and TARGETS share index order, so position 1 (the
 * lock screen text) yields SCREEN_LOCK_WALLPAPER.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import model.wallpaper.WallpaperTarget;

import ro.zonep.wallpapers.R;

/**
 * Lets the user pick where the wallpaper goes: home screen, lock screen or both.
 */
public class SetWallpaperDialog extends DialogFragment {
    /**
     * In the order of the dialog's items.
     */
    private static final WallpaperTarget[] TARGETS = {WallpaperTarget.MAIN_WALLPAPER,
            WallpaperTarget.SCREEN_LOCK_WALLPAPER, WallpaperTarget.BOTH};

    public interface OnTargetSelectedListener {
        void onTargetSelected(WallpaperTarget target);
    }

    private OnTargetSelectedListener onTargetSelectedListener;

    /**
     * Holds a single listener: a later call replaces it, and null turns the callback off.
     */
    public void setOnTargetSelectedListener(final OnTargetSelectedListener listener) {
        this.onTargetSelectedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Must stay in step with TARGETS. Adding or reordering an item here without changing the
        // array gives the wrong target, or an ArrayIndexOutOfBoundsException for an extra
        // position.
        CharSequence[] items = {getString(R.string.set_wallpaper_home),
                getString(R.string.set_wallpaper_lock), getString(R.string.set_wallpaper_both)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.set_wallpaper_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // A dialog restored after the activity is recreated has no listener.
                        if (onTargetSelectedListener != null) {
                            onTargetSelectedListener.onTargetSelected(TARGETS[which]);
                        }
                    }
                })
                .create();
    }
}
