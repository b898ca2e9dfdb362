/*
 * Robolectric tests for the launch flow. They cover the intro's URL and link routing, how the
 * modal's op result picks the next screen, the locations list storing the chosen store, the
 * location page's exits, and the op that the modal returns. Each test sets preferences, opens a
 * screen, feeds links to its WebView client with tap and reads the intents that screen started.
 */
package com.evtalor.fromtherest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The intro, the locations list, the location page and the modal. */
public class IntroAndLocationsTest extends ScreenTest {
    @Test
    public void launchShowsIntroAndRoutesLinks() {
        prefs().edit().putString("store", "12").putString("sess", "s1").commit();
        IntroViewController intro = open(IntroViewController.class, null);
        // Store "12", session "s1" and version "3" give base +
        // "12/intro/?v=3&session=s1&device=android".
        assertEquals(base() + "12/intro/?v=3&session=s1&device=android", loaded(intro, R.id.introWebView));

        assertTrue(tap(intro, R.id.introWebView, "https://h/selector/"));
        assertStarted(intro, LocationsViewController.class, 0);
        assertTrue(tap(intro, R.id.introWebView, "https://h/modal/?x=1"));
        ShadowActivity.IntentForResult modal = started(intro);
        assertEquals(ModalViewController.class.getName(), modal.intent.getComponent().getClassName());
        assertEquals("https://h/modal/?x=1", modal.intent.getStringExtra("goto"));
        // A non-negative request code shows that the modal was started for a result.
        assertTrue(modal.requestCode >= 0);
        assertTrue(tap(intro, R.id.introWebView, "https://h/menu/"));
        assertStarted(intro, MainViewController.class, CLEARED);
    }

    /** Runs the modal that the intro opened and hands its result back, as Android does. */
    private static void modalAnswers(IntroViewController intro, String link) {
        tap(intro, R.id.introWebView, "https://h/modal/");
        Intent request = started(intro).intent;
        // The modal is built from the intro's own request intent, so both its "goto" page and the
        // matching of its result come from that request.
        ModalViewController modal = Robolectric.buildActivity(ModalViewController.class, request).setup().get();
        tap(modal, R.id.webView, link);
        // Handing the request intent back lets Robolectric find the intro's request code and call
        // onActivityResult, as a device would.
        shadowOf(intro).receiveResult(request, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
    }

    @Test
    public void modalResultsChooseTheNextScreen() {
        prefs().edit().putString("store", "12").commit();
        IntroViewController intro = open(IntroViewController.class, null);
        modalAnswers(intro, "https://h/dismiss/?op=continuelocation");
        assertStarted(intro, MainViewController.class, CLEARED);
        modalAnswers(intro, "https://h/dismiss/?op=changelocation");
        assertStarted(intro, LocationsViewController.class, 0);
        // A dismiss link without an op ends with no new screen started.
        modalAnswers(intro, "https://h/dismiss/");
        assertNull(started(intro));

        modalAnswers(intro, "https://h/dismiss/?op=reset");
        assertFalse(prefs().contains("store"));
        // With the store removed and no session stored, the reload drops the store segment and
        // falls back to session "insert".
        assertEquals(base() + "/intro/?v=3&session=insert&device=android", loaded(intro, R.id.introWebView));
    }

    @Test
    public void locationsListKeepsChosenStoreAndOpensLocation() {
        prefs().edit().putString("sess", "s1").commit();
        LocationsViewController list = open(LocationsViewController.class, null);
        assertEquals(base() + "/selector/?v=3&session=s1&device=android", loaded(list, R.id.profileWebView));

        String link = "https://h/selectlocation/?store=7&area=n";
        assertTrue(tap(list, R.id.profileWebView, link));
        // The store id from the link, 7, is stored before the location page opens with the full
        // link and an empty "from".
        assertEquals("7", prefs().getString("store", ""));
        Intent location = started(list).intent;
        assertEquals(LocationViewController.class.getName(), location.getComponent().getClassName());
        assertEquals(link, location.getStringExtra("goto"));
        assertEquals("", location.getStringExtra("from"));

        // Any other link, here a second page of the list, loads inside the list's WebView.
        assertFalse(tap(list, R.id.profileWebView, "https://h/selector/?page=2"));
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
    }

    /** Opens the location page as the locations list does, with the link and the origin. */
    private static LocationViewController locationPage(String from) {
        Intent intent = new Intent().putExtra("goto", "https://h/loc/7").putExtra("from", from);
        return Robolectric.buildActivity(LocationViewController.class, intent).setup().get();
    }

    @Test
    public void locationPageLeadsToIntroAndBackCloses() {
        LocationViewController page = locationPage("");
        assertEquals("https://h/loc/7", loaded(page, R.id.profileWebView));
        assertTrue(tap(page, R.id.profileWebView, "https://h/intro/"));
        // With an empty origin, the intro link restarts the launch flow in a cleared task.
        assertStarted(page, IntroViewController.class, CLEARED);
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void locationPageFromSettingsLeadsToMenu() {
        LocationViewController page = locationPage("settings");
        tap(page, R.id.profileWebView, "https://h/intro/");
        // When the origin is settings, the same intro link goes to the menu instead, also in a
        // cleared task.
        assertStarted(page, MainViewController.class, CLEARED);
    }

    @Test
    public void modalReturnsOpAndCloses() {
        ModalViewController modal = open(ModalViewController.class, "https://h/modal/");
        assertEquals("https://h/modal/", loaded(modal, R.id.webView));
        // Links other than dismiss links are consumed but keep the modal open.
        assertTrue(tap(modal, R.id.webView, "https://h/other/"));
        assertFalse(modal.isFinishing());
        tap(modal, R.id.webView, "https://h/dismiss/?op=continuelocation");
        assertTrue(modal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(modal).getResultCode());
        assertEquals("continuelocation", shadowOf(modal).getResultIntent().getStringExtra("op"));
    }

    @Test
    public void modalResetWinsOverChangeLocation() {
        ModalViewController modal = open(ModalViewController.class, "https://h/modal/");
        tap(modal, R.id.webView, "https://h/dismiss/?reset=1&op=changelocation");
        // A reset parameter outranks the op parameter, even when op comes after it.
        assertEquals("reset", shadowOf(modal).getResultIntent().getStringExtra("op"));
    }
}
