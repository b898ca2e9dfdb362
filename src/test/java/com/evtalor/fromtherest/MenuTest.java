/*
 * Robolectric tests for the menu screen, push registration and the cart badge. A MockWebServer
 * listens on baseURL's port and answers every request with a JSON body holding cartCount, after
 * waiting on the answers latch. Holding that latch lets a test keep replies back until its screens
 * are open, and then check that the badges change only after the app's threads have finished.
 * Other tests cover the menu's URL, its link and button routes, its title, its reload link and its
 * reaction to a changed session.
 */
package com.evtalor.fromtherest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The menu, push registration and the cart badge. */
public class MenuTest extends ScreenTest {
    private final MockWebServer site = new MockWebServer();
    /**
     * volatile because the dispatcher reads it on the server's threads while the test thread
     * writes it.
     */
    private volatile String cartCount = "0";
    /**
     * A latch counted down to zero lets replies go out at once; a test replaces it with an
     * unreleased latch to delay them.
     */
    private volatile CountDownLatch answers = new CountDownLatch(0);

    /** Starts the order site on the port of baseURL, answering the current cart count. */
    private void startSite() throws Exception {
        site.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Waits at most five seconds, so a latch that is never released only delays the
                // reply.
                answers.await(5, TimeUnit.SECONDS);
                return new MockResponse().setBody("{\"numberOfItemsInCart\":\"" + cartCount + "\"}");
            }
        });
        // Binding to baseURL's port puts the server where the app sends its requests.
        site.start(Uri.parse(base()).getPort());
    }

    @After
    public void stopSite() throws Exception {
        site.shutdown();
    }

    private RecordedRequest takeRequest(String method) throws InterruptedException {
        RecordedRequest request;
        // Skips requests that use other methods, for example a cart-count GET arriving before the
        // expected POST. It fails when nothing arrives within five seconds of any single wait.
        do {
            request = site.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("no " + method + " request", request);
        } while (!request.getMethod().equals(method));
        return request;
    }

    @Test
    public void menuShowsStoreMenuAndRoutesLinksAndButtons() {
        prefs().edit().putString("store", "12").putString("sess", "s1").commit();
        MainViewController menu = open(MainViewController.class, null);
        // Store "12" and session "s1" give base + "12/menu/?v=3&session=s1&device=android".
        assertEquals(base() + "12/menu/?v=3&session=s1&device=android", loaded(menu, R.id.menuWebView));

        assertTrue(tap(menu, R.id.menuWebView, "https://h/item/?iid=4"));
        Intent item = started(menu).intent;
        assertEquals(ItemViewController.class.getName(), item.getComponent().getClassName());
        assertEquals("https://h/item/?iid=4", item.getStringExtra("goto"));
        // A link whose URL holds nav=settings opens settings, whatever its path.
        tap(menu, R.id.menuWebView, "https://h/x/?nav=settings");
        assertStarted(menu, SettingsViewController.class, 0);
        // A link to an outside delivery site leaves the app as an ACTION_VIEW intent carrying that
        // URL.
        tap(menu, R.id.menuWebView, "https://postmates.com/store/1");
        Intent out = started(menu).intent;
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://postmates.com/store/1", out.getDataString());

        menu.findViewById(R.id.menuToProfile).performClick();
        assertStarted(menu, SettingsViewController.class, 0);
        menu.findViewById(R.id.menuToCart).performClick();
        Intent cart = started(menu).intent;
        assertEquals(CartViewController.class.getName(), cart.getComponent().getClassName());
        // op 1 tells the cart it was opened from the menu.
        assertEquals(1, cart.getIntExtra("op", 0));
        menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertStarted(menu, MainViewController.class, 0);

        // Without a "goto" extra, the menu falls back to the menu URL built from the stored store
        // and session.
        Intent withoutGoto = new Intent(RuntimeEnvironment.getApplication(), MainViewController.class).putExtra("op", 1);
        MainViewController other = Robolectric.buildActivity(MainViewController.class, withoutGoto).setup().get();
        assertEquals(base() + "12/menu/?v=3&session=s1&device=android", loaded(other, R.id.menuWebView));
    }

    @Test
    public void menuOpensGivenPageAndTitlesItFromBusinessName() {
        MainViewController menu = open(MainViewController.class, "https://h/promo/?session=insert");
        WebView webView = menu.findViewById(R.id.menuWebView);
        assertEquals("https://h/promo/?session=insert", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://h/promo/?session=insert");
        TextView title = menu.findViewById(R.id.navbarLogo);
        // The name arrives JSON-quoted with HTML entities, and the menu unquotes and unescapes it
        // before showing it as the title.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Joe&#39;s &amp; Co\"");
        assertEquals("Joe's & Co", title.getText().toString());
        // An empty name falls back to the title "Online Order".
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        assertEquals("Online Order", title.getText().toString());
    }

    @Test
    public void deliveryLinkHoldingItemOpensItem() {
        MainViewController menu = open(MainViewController.class, null);
        // A delivery-site link whose URL holds "/item" opens the item screen instead of leaving
        // the app.
        tap(menu, R.id.menuWebView, "https://doordash.com/store/item/5");
        assertEquals(ItemViewController.class.getName(), started(menu).intent.getComponent().getClassName());
    }

    @Test
    public void reviewLinkReloadsPage() throws Exception {
        MainViewController menu = open(MainViewController.class, null);
        WebView webView = menu.findViewById(R.id.menuWebView);
        // Completing the first load hides the loader, so the later check can only pass once the
        // reload has finished too.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        assertTrue(tap(menu, R.id.menuWebView, "https://h/appreview/"));
        // The reloaded page's load finishing hides the loader.
        for (int i = 0; i < 200 && menu.findViewById(R.id.progress_loader).getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, menu.findViewById(R.id.progress_loader).getVisibility());
    }

    @Test
    public void changedSessionReloadsMenuOnResume() {
        ActivityController<MainViewController> controller = Robolectric.buildActivity(MainViewController.class).setup();
        // Changing the session after setup makes the menu load the menu URL for the new session
        // when it resumes.
        prefs().edit().putString("sess", "s2").commit();
        controller.pause().resume();
        assertEquals(base() + "/menu/?v=3&session=s2&device=android", loaded(controller.get(), R.id.menuWebView));
        // A given page that lacks the stored session is replaced by the menu URL for that session.
        MainViewController promo = open(MainViewController.class, "https://h/promo/");
        assertEquals(base() + "/menu/?v=3&session=s2&device=android", loaded(promo, R.id.menuWebView));
    }

    @Test
    public void pushTokenIsRegisteredWithSession() throws Exception {
        startSite();
        prefs().edit().putString("sess", "s9").commit();
        open(MainViewController.class, null);
        // Registration runs on the app's threads, so they are awaited before the request is read.
        awaitAppThreads();
        RecordedRequest request = takeRequest("POST");
        // The POST carries op=1 and the stored session s9, and its body holds a non-empty
        // deviceToken.
        assertEquals("/ftrregister/?v=3&device=android&op=1&session=s9", request.getPath());
        assertTrue(request.getBody().readUtf8().matches("deviceToken=.+"));
    }

    @Test
    public void cartBadgeShowsCountOnMenuAndItem() throws Exception {
        startSite();
        cartCount = "3";
        // A latch of one holds every reply until both screens are open.
        answers = new CountDownLatch(1);
        MainViewController menu = open(MainViewController.class, null);
        ItemViewController item = open(ItemViewController.class, "https://h/item/?session=insert&iid=4");
        answers.countDown();
        joinAppThreads();
        // The counts come in on the app's threads, and the badges change on the main thread only.
        assertEquals("cart0", cartIcon(menu.findViewById(R.id.menuToCart)));
        assertEquals("cart0", cartIcon(item.findViewById(R.id.itemToCart)));
        // Only after the app's threads are awaited do both badges read cart3, matching the count
        // the site returns.
        awaitAppThreads();
        assertEquals("cart3", cartIcon(menu.findViewById(R.id.menuToCart)));
        assertEquals("cart3", cartIcon(item.findViewById(R.id.itemToCart)));
        // The GET taken asks the item's count path with session "insert" and device "android".
        assertEquals("/json/item/?v=3&session=insert&device=android", takeRequest("GET").getPath().substring(1));
    }

    @Test
    public void cartCountAboveNineSharesOneBadgeAndBadCountsLeaveIt() throws Exception {
        startSite();
        MainViewController menu = open(MainViewController.class, null);
        awaitAppThreads();
        ImageButton cart = menu.findViewById(R.id.menuToCart);
        cartCount = "9";
        // setCart fetches the count again. Nine has its own icon, while ten and above share the
        // cart10 icon.
        menu.setCart();
        assertEquals("cart9", cartIcon(cart));
        cartCount = "10";
        menu.setCart();
        assertEquals("cart10", cartIcon(cart));
        cartCount = "-1";
        // A negative count, and below that a non-numeric one, each leave the last icon in place.
        menu.setCart();
        assertEquals("cart10", cartIcon(cart));
        cartCount = "many";
        menu.setCart();
        assertEquals("cart10", cartIcon(cart));
    }
}
