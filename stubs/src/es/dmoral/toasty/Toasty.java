/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry serves here: shows
 * coloured toasts. Only the members the app calls; written from how the app calls them.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static final int INFO_COLOR = 0xFF1976D2;
    private static final int SUCCESS_COLOR = 0xFF388E3C;
    private static final int ERROR_COLOR = 0xFFD32F2F;

    private Toasty() {
    }

    /** A blue toast with the message; the caller shows it. */
    public static Toast info(Context context, CharSequence message, int duration) {
        return make(context, message, duration, INFO_COLOR);
    }

    /** A green toast with the message; the caller shows it. */
    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration, SUCCESS_COLOR);
    }

    /** A red toast with the message; the caller shows it. */
    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, ERROR_COLOR);
    }

    /**
     * Builds only text on a rounded coloured background with no icon, whereas the real Toasty's
     * info, success and error also show an icon by default.
     */
    private static Toast make(Context context, CharSequence message, int duration, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        int horizontal = (int) (24 * density);
        int vertical = (int) (12 * density);
        text.setPadding(horizontal, vertical, horizontal, vertical);
        text.setBackground(background);

        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(duration);
        return toast;
    }
}
