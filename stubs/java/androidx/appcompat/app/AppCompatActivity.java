// Stand-in for AndroidX AppCompat's AppCompatActivity: the real one is served only as an AAR whose
// resources need a newer Android resource build than Debian's aapt can link. Called members only.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
