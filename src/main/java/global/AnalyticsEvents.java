/*
 * Wraps two Firebase Analytics events, each sending a single ITEM_NAME parameter that holds the
 * given id. The caller supplies the FirebaseAnalytics instance, so the class keeps no state.
 */
package global;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEvents {

    public static void logViewItemList(FirebaseAnalytics fa, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id);

        fa.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    public static void logSelectContent(FirebaseAnalytics fa, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id);

        fa.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

}
