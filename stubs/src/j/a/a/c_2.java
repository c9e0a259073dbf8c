/*
 * Stand-in for an outside library that cannot be named (the app calls it only by its shrunk
 * name, as j.a.a.c_2.a(4 MB).a(app).a() at start): a plain stand-in that takes the size and the
 * application and installs itself as the single instance. Written from how the app calls it;
 * the called names are kept.
 */
package j.a.a;

import android.content.Context;
import android.util.Log;

public class c_2 {

    private static c_2 installed;

    private final long maxSizeBytes;
    private Context context;

    private c_2(long maxSizeBytes) {
        this.maxSizeBytes = maxSizeBytes;
    }

    /** Starts the setup with the maximum size in bytes. */
    public static c_2 a(long maxSizeBytes) {
        return new c_2(maxSizeBytes);
    }

    /** Keeps the application context. */
    public c_2 a(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    /** Finishes the setup: this becomes the installed instance. */
    public void a() {
        installed = this;
        Log.i("c_2", "Installed with " + maxSizeBytes + " bytes for " + context.getPackageName());
    }
}
