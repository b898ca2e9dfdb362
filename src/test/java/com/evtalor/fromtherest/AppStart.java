/*
 * Robolectric harness that launches the intro against a local order site and replays scripted
 * taps. It keeps its own stack of activity controllers, which does the work of Android's back
 * stack. run parses -Dcarts into a map from session to count, starts the site on the port named by
 * the baseURL resource, opens the intro, then acts on the top screen for each tap and calls settle
 * after every tap. settle repeatedly opens the activities the top screen started and removes the
 * ones that are finishing, handing results down, until nothing changes. print then reports the top
 * screen's class, its loaded URL, its title and its cart badge.
 */
package com.evtalor.fromtherest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ordersite.OrderSiteServer;

/**
 * The app's start: runs the launcher under Robolectric beside the stand-in order site, then follows
 * the taps in -Dtaps (space-separated: a link URL tapped in the top screen's WebView, a button's
 * id name, or "back"), doing what Android would do with the activities that the app starts and
 * finishes. -Dcarts gives the stand-in's cart counts by session, such as "insert=3".
 * Run: mvn -B test -Dtest=AppStart -Dcarts=... -Dtaps=...
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** A started screen, with the intent and request code it was started with. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        /**
         * -1 marks a screen started without a request code, so nothing is handed back when it
         * finishes.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Index 0 holds the oldest screen; the last element is the screen on top.
     */
    private final List<Screen> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        Map<String, String> carts = new HashMap<>();
        // Pairs without "=" are skipped. For example, "insert=3,s1=0" maps insert to "3" and s1 to
        // "0", and "a=b=c" keeps only "b".
        for (String pair : System.getProperty("carts", "").split(",")) {
            if (pair.contains("=")) {
                carts.put(pair.split("=")[0], pair.split("=")[1]);
            }
        }
        // The site has to listen on the port of the app's baseURL resource, because every screen
        // builds its URLs from that resource.
        int port = Uri.parse(app.getString(R.string.baseURL)).getPort();
        HttpServer server = OrderSiteServer.start(port, carts);
        try {
            // -1 means the launcher was not started for a result.
            open(new Intent(app, IntroViewController.class), -1);
            settle();
            // Splitting on runs of whitespace. An unset property yields a single empty token,
            // which the isEmpty check skips.
            for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
                if (tap.isEmpty()) {
                    continue;
                }
                Activity top = top().controller.get();
                System.out.println("tap " + tap);
                if (tap.equals("back")) {
                    top.onBackPressed();
                } else if (tap.contains("/")) {
                    WebView webView = find(top.getWindow().getDecorView(), WebView.class);
                    if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, tap)) {
                        webView.loadUrl(tap);
                    }
                } else {
                    // Any other token is an id name. An id name that resolves to no view leaves
                    // nothing to click.
                    view(top, tap).performClick();
                }
                settle();
            }
        } finally {
            server.stop(0);
        }
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    private void open(Intent intent, int requestCode) {
        // A CLEAR_TASK intent, such as the one openMenu sends, destroys every screen before the
        // new one is pushed. Otherwise only the previous top is paused and stopped, as happens
        // when a screen is covered.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            top().controller.pause().stop();
        }
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup takes the new activity through create, start and resume, so it is live before it
        // becomes the top entry.
        stack.add(new Screen(Robolectric.buildActivity(screen, intent).setup(), intent, requestCode));
    }

    /** Starts and finishes screens until none is pending, waits for the app's threads, prints the top. */
    private void settle() throws InterruptedException {
        boolean changed = true;
        // Loops because opening or finishing a screen can start or finish others. For example, the
        // modal finishing makes the intro open the menu.
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            // Robolectric hands the started activities back newest first.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult last;
            // Adding each intent at index 0 turns the newest-first order back into start order.
            while ((last = ScreenTest.started(top().controller.get())) != null) {
                started.add(0, last);
            }
            for (ShadowActivity.IntentForResult next : started) {
                changed = true;
                // An intent without a component, such as an ACTION_VIEW link to an outside site,
                // leaves the app, so it is only printed.
                if (next.intent.getComponent() == null) {
                    System.out.println("  out: " + next.intent.getAction() + " " + next.intent.getData());
                } else {
                    open(next.intent, next.requestCode);
                }
            }
            // Walking from the top down means that removing an entry never shifts the indices
            // still to be visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen screen = stack.get(i);
                if (!screen.controller.get().isFinishing()) {
                    continue;
                }
                changed = true;
                stack.remove(i);
                screen.controller.pause();
                // After the removal, i == stack.size() holds only for the former top screen. A
                // finishing screen lower in the stack is dropped without resuming anything.
                if (i > 0 && i == stack.size()) {
                    Screen below = stack.get(i - 1);
                    // Results go back only to screens that were started with a request code.
                    // Passing the starting intent lets Robolectric match it to that request.
                    if (screen.requestCode >= 0) {
                        shadowOf(below.controller.get()).receiveResult(screen.intent,
                                shadowOf(screen.controller.get()).getResultCode(),
                                shadowOf(screen.controller.get()).getResultIntent());
                    }
                    // restart followed by resume mirrors what Android does when a stopped activity
                    // becomes visible again.
                    below.controller.restart().resume();
                }
                screen.controller.stop().destroy();
            }
            // Waits for the app's background threads before the next pass, because their work can
            // start or finish screens.
            ScreenTest.awaitAppThreads();
        }
        print();
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("(no screen)");
            return;
        }
        Activity top = top().controller.get();
        View root = top.getWindow().getDecorView();
        StringBuilder line = new StringBuilder(top.getClass().getSimpleName());
        // find returns the first WebView in depth-first order.
        line.append(" url=").append(shadowOf(find(root, WebView.class)).getLastLoadedUrl());
        // navbarLogo is the menu's title and textView is the item's title. Screens without these
        // views yield null, which the instanceof check skips.
        for (String title : new String[] {"navbarLogo", "textView"}) {
            View view = view(top, title);
            if (view instanceof TextView) {
                line.append(" title=\"").append(((TextView) view).getText()).append('"');
            }
        }
        for (String cart : new String[] {"menuToCart", "itemToCart"}) {
            View view = view(top, cart);
            if (view instanceof ImageButton) {
                line.append(" cart=").append(ScreenTest.cartIcon((ImageButton) view));
            }
        }
        System.out.println(line);
    }

    /** The screen's view with the given id name, or null. */
    private static View view(Activity screen, String idName) {
        // getIdentifier returns 0 for an unknown name, and findViewById then finds nothing.
        return screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when the tree
     * holds none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
