// Stand-in for the Android support library v7 appcompat: the activity base class (nothing beyond FragmentActivity is used).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * This class adds nothing here, while the library's class also adds the action bar.
 */
public class AppCompatActivity extends FragmentActivity {
}
