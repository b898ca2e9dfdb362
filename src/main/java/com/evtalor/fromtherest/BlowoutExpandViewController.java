/*
 * Full-screen web view that loads the page named by the launching intent's "goto" extra and closes
 * itself as soon as that page navigates to a URL containing "/pop". Both shouldOverrideUrlLoading
 * overloads pass into one handleRequest check, so link routing is the same whichever overload the
 * WebView calls.
 */
package com.evtalor.fromtherest;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the settings subpage's game ("goto") full screen. A "/pop" link closes it, and the subpage
 * below reloads its game when it resumes.
 */
public class BlowoutExpandViewController extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so the hide call is
        // guarded and a failure only prints a stack trace.
        try {
            this.getSupportActionBar().hide();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_blowout_expand_view_controller);

        final WebView webView = findViewById(R.id.webView);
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

            private boolean handleRequest(WebView view, String destURL){
                // The check matches anywhere in the URL, so a query such as "?next=/pop" also
                // closes the screen. Returning true keeps the WebView from loading that link.
                if(destURL != null && destURL.contains("/pop")) {
                    finish();
                    return true;
                }
                // Returning false lets the WebView load every other link inside this full-screen
                // view.
                return false;
            }
        });
        // The URL is used exactly as the caller passed it; no session, store or version is added
        // here.
        webView.loadUrl(getIntent().getStringExtra("goto"));
    }
}
