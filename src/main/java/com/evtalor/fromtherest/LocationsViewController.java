/*
 * Lists the selectable locations in a WebView loaded from the store's /selector page with the
 * stored session. Picking a location saves it as the "store" preference and opens
 * LocationViewController with that link and the "from" extra this screen received.
 * MainViewController and ItemViewController build their addresses from the same "store"
 * preference, so the choice made here decides which store they load.
 */
package com.evtalor.fromtherest;

import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.preference.PreferenceManager;

public class LocationsViewController extends AppCompatActivity {
    /**
     * Origin marker from the "from" extra; not read here, only passed on to
     * LocationViewController.
     */
    String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        from = "";
        if(extras !=null )
        {
            from = extras.getString("from");
        }

        try {
            this.getSupportActionBar().hide();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_locations_view_controller);

        // Load the custom font
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/custom-font.ttf");

        // Back button
        final Button back = findViewById(R.id.back);
        // Add and on click listener to the back button
        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Set text button color and text to custom fonts
        back.setTypeface(custom_font);

        // Get default information
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Set UUID
        String UUID = preferences.getString("sess", "insert");
        // Get store
        String store = preferences.getString("store", "");
        // Setup url
        String baseURL = getResources().getString(R.string.baseURL);
        String v = getResources().getString(R.string.v);
        // Setup url
        String url = baseURL + store + "/selector/?v=" + v + "&session=" + UUID + "&device=android";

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

            // Unlike the other screens, this returns false for unmatched URLs, so ordinary links
            // load inside this WebView. Only URLs containing "/selectlocation" are diverted: the
            // link's "store" is kept as the chosen store, and the link and the origin forwarded.
            private boolean handleRequest(WebView view, String destURL){
                if(destURL != null && destURL.contains("/selectlocation")) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putString("store", SettingsViewController.getQueryMap(destURL).get("store"));
                    // commit writes synchronously, so the new store is stored before the next
                    // screen opens and before any later screen reads "store".
                    editor.commit();
                    Intent intent = new Intent(getBaseContext(), LocationViewController.class);
                    intent.putExtra("goto", destURL);
                    intent.putExtra("from", from);
                    startActivity(intent);
                    // Returning true keeps this WebView on the list; the selection link is loaded
                    // by the next screen instead.
                    return true;
                }
                return false;
            }
        });
        // The initial loadUrl does not pass through shouldOverrideUrlLoading, so the selector page
        // loads even if its address contained "/selectlocation".
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the default handling, so Back closes the list as usual.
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
