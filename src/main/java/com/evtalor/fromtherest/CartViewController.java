/*
 * Cart screen that builds the cart page URL from the stored session and store, the app's base URL
 * and its version resource, then loads that URL in a WebView. The screen finishes when the back
 * button is pressed or when the page links to any URL containing "/menu". It starts no other
 * screen, so finishing always uncovers the activity that opened it.
 */
package com.evtalor.fromtherest;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * Shows the cart page. The menu opens it with op 1 and the item screen with op 2; closing it leads
 * back to whichever screen opened it.
 */
public class CartViewController extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.getSupportActionBar().hide();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_cart_view_controller);

        // Load the custom font
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/custom-font.ttf");

        // Back button
        final Button back = findViewById(R.id.cartToBack);
        back.setTypeface(custom_font);
        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing sets no result, so the screen below simply resumes.
                        finish();
                    }
                });

        // Get default information
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With no stored session, "insert" is sent. With no stored store, the store path segment
        // is empty.
        String UUID = preferences.getString("sess", "insert");
        String store = preferences.getString("store", "");
        String baseURL = getResources().getString(R.string.baseURL);
        String v = getResources().getString(R.string.v);
        // Example: store "12", session "s1" and v "3" give baseURL +
        // "12/cart/?v=3&session=s1&device=android".
        String url = baseURL + store + "/cart/?v=" + v + "&session=" + UUID + "&device=android";

        // Set web view
        final WebView webView = findViewById(R.id.cartWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleRequest(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRequest(view, url);
            }

            // A "/menu" link closes the cart; other links load in place.
            private boolean handleRequest(WebView view, String destURL){
                // Returning true keeps the menu page from loading inside the cart's WebView.
                if(destURL != null && destURL.contains("/menu")) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }
}
