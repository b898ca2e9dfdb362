/*
 * Robolectric tests for the item and cart screens. They cover the item page's URL, its title and
 * its routes, how a changed session rebuilds the item URL while keeping its iid, and the cart's
 * URL and the ways to close it. Each test opens a screen through open and then checks the loaded
 * URL, the started intents or isFinishing.
 */
package com.evtalor.fromtherest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

/** The item and the cart. */
public class ItemAndCartTest extends ScreenTest {
    /**
     * Carries session "insert", the fallback used when no session is stored, so with empty
     * preferences the item loads this URL unchanged.
     */
    private static final String ITEM = "https://h/item/?v=3&session=insert&iid=42";

    @Test
    public void itemShowsPageAndRoutes() {
        ItemViewController item = open(ItemViewController.class, ITEM);
        WebView webView = item.findViewById(R.id.itemWebView);
        assertEquals(ITEM, shadowOf(webView).getLastLoadedUrl());
        // Finishing the page load makes the item evaluate JavaScript. Answering its callback with
        // a JSON-quoted string that holds an HTML entity checks that the title is both unquoted
        // and unescaped.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ITEM);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Fish &amp; Chips\"");
        assertEquals("Fish & Chips", ((TextView) item.findViewById(R.id.textView)).getText().toString());

        item.findViewById(R.id.itemToCart).performClick();
        Intent cart = started(item).intent;
        assertEquals(CartViewController.class.getName(), cart.getComponent().getClassName());
        // The "back" extra hands the cart the URL of the item page it came from.
        assertEquals(ITEM, cart.getStringExtra("back"));
        assertEquals(2, cart.getIntExtra("op", 0));
        // The hardware menu key starts the menu without clearing the task.
        item.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertStarted(item, MainViewController.class, 0);
        // A "/menu" link inside the item closes the item instead of opening a new menu.
        assertTrue(tap(item, R.id.itemWebView, "https://h/menu/"));
        assertTrue(item.isFinishing());

        ItemViewController other = open(ItemViewController.class, ITEM);
        other.findViewById(R.id.itemToMenu).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void changedSessionRebuildsItemUrlKeepingIid() {
        prefs().edit().putString("store", "12").putString("sess", "new").commit();
        ItemViewController item = open(ItemViewController.class, ITEM);
        // Stored session "new" differs from the link's "insert", so the URL is rebuilt from store
        // 12 and the stored session, keeping only iid=42.
        String rebuilt = base() + "12/item/?v=3&session=new&device=android&iid=42";
        assertEquals(rebuilt, loaded(item, R.id.itemWebView));
        item.findViewById(R.id.itemToCart).performClick();
        assertEquals(rebuilt, started(item).intent.getStringExtra("back"));
        // A link with no session is rebuilt the same way, and its other parameters, such as
        // "promo", are dropped.
        assertEquals(rebuilt, loaded(open(ItemViewController.class, "https://h/item/?iid=42&promo"), R.id.itemWebView));
    }

    @Test
    public void cartShowsCartAndCloses() {
        prefs().edit().putString("store", "12").putString("sess", "s1").commit();
        CartViewController cart = open(CartViewController.class, null);
        assertEquals(base() + "12/cart/?v=3&session=s1&device=android", loaded(cart, R.id.cartWebView));
        // An in-cart link such as the edit page loads in place and leaves the cart open.
        assertFalse(tap(cart, R.id.cartWebView, "https://h/cart/edit/"));
        assertFalse(cart.isFinishing());
        assertTrue(tap(cart, R.id.cartWebView, "https://h/menu/"));
        assertTrue(cart.isFinishing());

        CartViewController other = open(CartViewController.class, null);
        other.findViewById(R.id.cartToBack).performClick();
        assertTrue(other.isFinishing());
    }
}
