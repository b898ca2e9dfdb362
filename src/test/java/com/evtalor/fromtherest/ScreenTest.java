package com.evtalor.fromtherest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Opens the app's screens as their callers do, taps links and reads what they start. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    static final int CLEARED = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    static String base() {
        return RuntimeEnvironment.getApplication().getString(R.string.baseURL);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T open(Class<T> screen, String gotoUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (gotoUrl != null) {
            intent.putExtra("goto", gotoUrl);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a link in the screen's WebView; true when the screen handles it, false when it loads in place. */
    static boolean tap(Activity screen, int webViewId, String url) {
        WebView webView = screen.findViewById(webViewId);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    static String loaded(Activity screen, int webViewId) {
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The name of the drawable that a cart button shows. */
    static String cartIcon(ImageButton cart) {
        return cart.getResources().getResourceEntryName(shadowOf(cart.getDrawable()).getCreatedFromResId());
    }

    /** The activity that the app started last, with its request code; null when none. */
    static ShadowActivity.IntentForResult started(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    static void assertStarted(Activity screen, Class<?> expected, int flags) {
        Intent intent = started(screen).intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertEquals(flags, intent.getFlags());
    }

    /** Lets no request of one test's screens reach the next test's site. */
    @After
    public void finishAppThreads() throws InterruptedException {
        awaitAppThreads();
    }

    /** Waits for the app's own background threads (cart count, token registration), which are unnamed. */
    static void awaitAppThreads() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        joinAppThreads();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for those threads without running what they hand to the main thread. */
    static void joinAppThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
    }
}
