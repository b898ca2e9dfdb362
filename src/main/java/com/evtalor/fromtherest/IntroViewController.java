/*
 * Launch screen that loads the store's intro page and turns its links into screen changes.
 * "/selector" opens the locations list, "/modal" opens the modal for a result and passes it the
 * tapped link, and "/menu" replaces the whole task with the menu. When the modal finishes with
 * RESULT_OK and an "op" extra, onActivityResult goes on to the menu, reopens the locations list,
 * or removes the stored store and reloads the intro. loadIntro rebuilds the URL from preferences
 * each time it runs, so after a reset it loads the page without a store.
 */
package com.evtalor.fromtherest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * Launcher: shows the store intro page and routes its links to the locations list, the modal and
 * the menu. The modal's result decides where the user goes next.
 */
public class IntroViewController extends AppCompatActivity {
    /**
     * Tags the modal's request so that onActivityResult can ignore results coming from any other
     * request.
     */
    private static final int MODAL_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.getSupportActionBar().hide();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_intro_view_controller);

        // Set web view
        final WebView webView = findViewById(R.id.introWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Set webview
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleRequest(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRequest(view, url);
            }

            // Every link is consumed; only these three lead anywhere.
            private boolean handleRequest(WebView view, String destURL){
                // The checks run in this order, so a URL that contains both "/selector" and
                // "/modal" opens only the locations list.
                if(destURL != null && destURL.contains("/selector")) {
                    startActivity(new Intent(getBaseContext(), LocationsViewController.class));
                } else if(destURL != null && destURL.contains("/modal")) {
                    Intent intent = new Intent(getBaseContext(), ModalViewController.class);
                    // The modal loads the full tapped link, query included, as its own page.
                    intent.putExtra("goto", destURL);
                    startActivityForResult(intent, MODAL_REQUEST);
                } else if(destURL != null && destURL.contains("/menu")) {
                    openMenu();
                }
                return true;
            }
        });
        loadIntro();
    }

    // Builds the intro URL from the stored session and store.
    private void loadIntro() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String UUID = preferences.getString("sess", "insert");
        String store = preferences.getString("store", "");
        String baseURL = getResources().getString(R.string.baseURL);
        String v = getResources().getString(R.string.v);
        // Example: store "12", session "s1" and v "3" give baseURL +
        // "12/intro/?v=3&session=s1&device=android". With no store and no session, it becomes
        // baseURL + "/intro/?v=3&session=insert&device=android".
        String url = baseURL + store + "/intro/?v=" + v + "&session=" + UUID + "&device=android";
        ((WebView)findViewById(R.id.introWebView)).loadUrl(url);
    }

    private void openMenu() {
        Intent intent = new Intent(getBaseContext(), MainViewController.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task, this one
        // included, so pressing back on the menu cannot return to the intro.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The modal closes with no result intent when its link names no op.
        if (requestCode != MODAL_REQUEST || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A missing or unknown op falls through every branch and leaves the intro as it is.
        String op = data.getStringExtra("op");
        if ("continuelocation".equals(op)) {
            openMenu();
        } else if ("changelocation".equals(op)) {
            startActivity(new Intent(getBaseContext(), LocationsViewController.class));
        } else if ("reset".equals(op)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.remove("store");
            // commit writes synchronously, so the loadIntro call that follows already reads
            // preferences without the store.
            editor.commit();
            loadIntro();
        }
    }
}
