/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which no registry
 * serves here: a plain stand-in whose values are the app's defaults XML. No server exists, so a
 * fetch fails at once and there is never anything to activate. Only the members the app calls;
 * written from how the app calls them.
 */
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo(new FirebaseRemoteConfigSettings());

    private FirebaseRemoteConfig() {
    }

    /** The one instance. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Reads the defaults from an XML resource of the running application:
     * {@code <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>}.
     */
    public void setDefaults(int xmlResourceId) {
        XmlResourceParser parser = currentApplication().getResources().getXml(xmlResourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null && value != null) {
                        values.put(key, value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to read the remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    /** The value for the key as a long; 0 when absent or not a number. */
    public long getLong(String key) {
        String value = values.get(key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    /** Fetches from the server; none exists here, so the task has already failed. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new Exception("No remote config server"));
    }

    /** Activates fetched values; nothing is ever fetched, so there is nothing to activate. */
    public boolean activateFetched() {
        return false;
    }

    /** The application, found the way a library without a Context finds it. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new RuntimeException("Unable to find the current application", e);
        }
    }
}
