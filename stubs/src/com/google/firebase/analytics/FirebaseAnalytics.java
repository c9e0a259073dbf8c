/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), which is served only from
 * 17.0.0 on; its dependencies (play-services-basement 17.0.0, firebase-common 18.0.0,
 * firebase-iid) are built on AndroidX, which this app's support-library 25.3.1 classes and its
 * play-services-basement 15.0.1 don't fit. So it is
 * a plain stand-in that logs each event (tag "FirebaseAnalytics") instead of sending it.
 * Only the members the app calls; written from how the app calls them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /** The one instance. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs "event NAME PARAMS". */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";
    }

    public static class Event {
        public static final String VIEW_ITEM_LIST = "view_item_list";
        public static final String SELECT_CONTENT = "select_content";
    }
}
