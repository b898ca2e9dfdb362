/*
 * Shows one location page, whose address comes from the "goto" extra, in a transparent WebView
 * with a back button. Every link tap is intercepted. A link containing "/intro" starts a fresh
 * task at the main menu when the "from" extra is "settings", and at the intro screen otherwise.
 * All other links are ignored. LocationsViewController opens this screen with the chosen link and
 * forwards its own "from".
 */
package com.evtalor.fromtherest;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class LocationViewController extends AppCompatActivity {
    /**
     * Address to show, read once from the "goto" extra.
     */
    String url;
    /**
     * Origin marker from the "from" extra; only the value "settings" changes where an /intro link
     * leads.
     */
    String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.getSupportActionBar().hide();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_location_view_controller);

        // Load the custom font
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/custom-font.ttf");

        // Get view to url
        Bundle extras = getIntent().getExtras();
        url = "";
        if(extras !=null )
        {
            url = extras.getString("goto");
        }

        // Get where this came from
        from = "";
        if(extras !=null )
        {
            from = extras.getString("from");
        }

        // Back button
        final Button back = findViewById(R.id.back);
        // Set text button color and text to custom fonts
        back.setTypeface(custom_font);
        // Add an on click listener to the back button
        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Set web view
        final WebView webView = findViewById(R.id.profileWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Transparent web view
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Set webview
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String destURL = request.getUrl().toString();
                return handleRequest(view, destURL);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRequest(view, url);
            }

            private boolean handleRequest(WebView view, String destURL){
                if(destURL != null && destURL.contains("/intro")) {
                    Intent intent;
                    // When the screen was reached from settings, the flow returns to the main
                    // menu; from any other origin it goes to the intro screen.
                    if(from.equals("settings")){
                        intent = new Intent(getBaseContext(), MainViewController.class);
                    } else {
                        intent = new Intent(getBaseContext(), IntroViewController.class);
                    }
                    // NEW_TASK together with CLEAR_TASK removes every existing activity in the
                    // task, so Back from the new screen cannot return here or to the location
                    // list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                // Returns true for every address, so the WebView never follows a link itself and
                // links without "/intro" do nothing.
                return true;
            }
        });
        // This initial load bypasses shouldOverrideUrlLoading, so the page opens even though its
        // later links are all intercepted.
        webView.loadUrl(url);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the default handling, so Back closes the screen as usual.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
