/*
 * Tests for the settings screen, its subpage and the game screen, driven through the ScreenTest
 * helpers. Each screen is opened with an optional goto extra, and the test fires its WebView
 * client's callbacks by hand. It then taps links and checks what was stored in preferences and
 * which activity was started. Each started() or assertStarted() call consumes the next queued
 * start, so a check after a tap must read the starts in the order the tap queued them.
 */
package com.evtalor.fromtherest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Settings, its subpage and the game screen. */
public class SettingsTest extends ScreenTest {
    @Test
    public void settingsShowsPageAndRoutesLinks() {
        // commit() writes at once, so the screen sees store 12 and session s1 when it builds the
        // page URL.
        prefs().edit().putString("store", "12").putString("sess", "s1").commit();
        SettingsViewController settings = open(SettingsViewController.class, null);
        WebView webView = settings.findViewById(R.id.profileWebView);
        assertEquals(base() + "12/settings/?v=3&session=s1&device=android&game=enabled&rewards=enabled&opts=u",
                shadowOf(webView).getLastLoadedUrl());
        // Finishing the page makes the screen evaluate JavaScript for the title. The callback gets
        // a JSON-quoted string with HTML entities, and the screen strips the quotes and decodes
        // &quot; before showing it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "x");
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"My &quot;Account&quot;\"");
        assertEquals("My \"Account\"", ((TextView) settings.findViewById(R.id.textView)).getText().toString());

        // A location link restarts the intro screen on a cleared task.
        tap(settings, R.id.profileWebView, "https://h/location/");
        assertStarted(settings, IntroViewController.class, CLEARED);
        // Any other blowout link passes its full URL on as the goto extra.
        tap(settings, R.id.profileWebView, "https://h/blowout/history/");
        assertEquals("https://h/blowout/history/", started(settings).intent.getStringExtra("goto"));
        // session/set stores the session query value, then reopens settings so the page reloads
        // with it.
        tap(settings, R.id.profileWebView, "https://h/session/set/?session=abc&u=");
        assertEquals("abc", prefs().getString("sess", ""));
        assertStarted(settings, SettingsViewController.class, CLEARED);
        // refresh stores a new session of the form f_ followed by 36 hex digits and dashes.
        tap(settings, R.id.profileWebView, "https://h/session/refresh/");
        assertTrue(prefs().getString("sess", "").matches("f_[0-9a-f-]{36}"));
        assertStarted(settings, SettingsViewController.class, CLEARED);
        // A link to another host is handled by the screen, not loaded in place, and goes out as an
        // ACTION_VIEW intent.
        assertTrue(tap(settings, R.id.profileWebView, "https://orderhost.example/terms"));
        assertEquals(Intent.ACTION_VIEW, started(settings).intent.getAction());

        settings.findViewById(R.id.profileToMenu).performClick();
        assertStarted(settings, MainViewController.class, CLEARED);
        // Key code 82 is KEYCODE_MENU; it leads to the same cleared main screen as the menu
        // button.
        settings.onKeyDown(82, new KeyEvent(KeyEvent.ACTION_DOWN, 82));
        assertStarted(settings, MainViewController.class, CLEARED);
    }

    @Test
    public void blowoutLinkHoldingLocationOpensIntro() {
        SettingsViewController settings = open(SettingsViewController.class, null);
        // A blowout path that contains location goes to the intro screen, not to the blowout
        // subpage.
        tap(settings, R.id.profileWebView, "https://h/blowout/location/");
        assertStarted(settings, IntroViewController.class, CLEARED);
    }

    @Test
    public void queryMapReadsOnlyTheFirstQuery() {
        // Only the text after the first '?' is read, and each pair keeps only what lies before a
        // second '='. So b maps to x, and c=3, which follows the second '?', is dropped.
        Map<String, String> map = SettingsViewController.getQueryMap("https://h/?a=1&b=x=y?c=3");
        assertEquals(2, map.size());
        assertEquals("1", map.get("a"));
        assertEquals("x", map.get("b"));
        // A name with no '=' maps to an empty string.
        assertEquals("", SettingsViewController.getQueryMap("https://h/?a").get("a"));
    }

    @Test
    public void subpageRoutesLinks() {
        // Built through a controller so the test can pause and resume this same instance later.
        ActivityController<SettingsBlowoutViewController> controller = Robolectric.buildActivity(
                SettingsBlowoutViewController.class, new Intent().putExtra("goto", "https://h/blowout/game/")).setup();
        SettingsBlowoutViewController page = controller.get();
        WebView webView = page.findViewById(R.id.profileWebView);
        assertEquals("https://h/blowout/game/", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "x");
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Spin &amp; Win\"");
        assertEquals("Spin & Win", ((TextView) page.findViewById(R.id.textView)).getText().toString());

        // The menu link queues two starts: first the cart screen with op 1, then the main screen
        // with NO_ANIMATION added to the cleared flags.
        tap(page, R.id.profileWebView, "https://h/menu/");
        Intent cart = started(page).intent;
        assertEquals(CartViewController.class.getName(), cart.getComponent().getClassName());
        assertEquals(1, cart.getIntExtra("op", 0));
        assertStarted(page, MainViewController.class, CLEARED | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        tap(page, R.id.profileWebView, "https://h/play/?op=startgame");
        Intent game = started(page).intent;
        assertEquals(BlowoutExpandViewController.class.getName(), game.getComponent().getClassName());
        assertEquals("https://h/play/?op=startgame", game.getStringExtra("goto"));
        tap(page, R.id.profileWebView, "https://h/unwind/");
        assertStarted(page, MainViewController.class, CLEARED);
        tap(page, R.id.profileWebView, "https://h/dismiss/");
        // dismiss starts the intro screen with no flags, unlike the location link in settings.
        assertStarted(page, IntroViewController.class, 0);
        // A show=leaderboard link loads inside the WebView.
        assertFalse(tap(page, R.id.profileWebView, "https://h/x/?show=leaderboard"));
        tap(page, R.id.profileWebView, "https://uber.com/ride");
        assertEquals(Intent.ACTION_VIEW, started(page).intent.getAction());
        // On this subpage the menu key starts the main screen without clearing the task.
        page.onKeyDown(82, new KeyEvent(KeyEvent.ACTION_DOWN, 82));
        assertStarted(page, MainViewController.class, 0);

        int reloads = shadowOf(webView).getReloadInvocations();
        controller.pause().resume();
        // Resuming after a pause reloads the WebView exactly once.
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
        tap(page, R.id.profileWebView, "https://h/pop/");
        assertTrue(page.isFinishing());
        SettingsBlowoutViewController other = open(SettingsBlowoutViewController.class, "https://h/blowout/promo/");
        other.findViewById(R.id.blowoutToSettings).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void subpagePlaceholderTitlesFollowTheUrl() {
        // These are the titles shown before the page reports its own. A path holding both history
        // and location shows History.
        String[][] cases = {
            {"https://h/blowout/history/location", "History"}, {"https://h/blowout/location", "Location"},
            {"https://h/blowout/profile", "Contact"}, {"https://h/blowout/promo", "Promo"},
            {"https://h/blowout/leaderboard", "Leaderboard"}, {"https://h/blowout/rewards", "Rewards"},
            {"https://h/blowout/payment", "Payment"}, {"https://h/blowout/help", "Options"}};
        for (String[] c : cases) {
            SettingsBlowoutViewController page = open(SettingsBlowoutViewController.class, c[0]);
            // c[0] is the failure message, so a failing case names its URL.
            assertEquals(c[0], c[1], ((TextView) page.findViewById(R.id.textView)).getText().toString());
        }
    }

    @Test
    public void gameShowsLinkFullScreenAndPopCloses() {
        BlowoutExpandViewController game = open(BlowoutExpandViewController.class, "https://h/play/?op=startgame");
        WebView webView = game.findViewById(R.id.webView);
        assertEquals("https://h/play/?op=startgame", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Links other than pop load in place inside the game; pop is handled and finishes the
        // screen.
        assertFalse(tap(game, R.id.webView, "https://h/play/level2"));
        assertTrue(tap(game, R.id.webView, "https://h/pop/"));
        assertTrue(game.isFinishing());
    }
}
