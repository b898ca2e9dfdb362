// Stand-in for AndroidX Preference's PreferenceManager: the real one is served only as an AAR whose
// resources need a newer Android resource build than Debian's aapt can link. Called members only.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceManager {
    private PreferenceManager() {}

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
