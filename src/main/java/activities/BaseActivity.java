package activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's activities, which use its support action bar and fragment manager.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
