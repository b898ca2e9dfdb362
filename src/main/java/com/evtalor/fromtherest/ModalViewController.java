/*
 * Shows the page named by the "goto" extra in a WebView and works as a modal that only closes.
 * Every link the page follows goes through handleRequest. A link containing "/dismiss" finishes
 * the activity, and it may first set a result Intent whose "op" extra is reset, changelocation or
 * continuelocation for the caller to read. All other links are consumed without loading.
 */
package com.evtalor.fromtherest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class ModalViewController extends AppCompatActivity {

    /**
     * Holds the "goto" extra and stays null when the starting Intent carries no extras.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar returns null when the theme has no action bar, so the catch
            // keeps the resulting exception from stopping setContentView.
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_modal_view_controller);

        Typeface myCustomFont = Typeface.createFromAsset(this.getAssets(), "fonts/custom-font.ttf");

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            url = extras.getString("goto");
        }

        WebView modalWebView = findViewById(R.id.webView);
        modalWebView.getSettings().setJavaScriptEnabled(true);
        modalWebView.getSettings().setDomStorageEnabled(true);
        modalWebView.setBackgroundColor(Color.TRANSPARENT);
        // Both overrides feed handleRequest. The String overload is the one the platform calls on
        // versions before the WebResourceRequest form.
        modalWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return handleRequest(view,url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRequest(view, url);
            }

            private boolean handleRequest(WebView view, String url) {
                // The keyword checks are plain substring tests taken in order, so
                // "/dismiss?op=reset" yields op=reset. A dismiss URL matching none of them
                // finishes with no result set, which the caller receives as RESULT_CANCELED.
                if (url!=null && url.contains("/dismiss")) {
                    if (url!=null && url.contains("reset")) {
                        Intent intent = new Intent();
                        intent.putExtra("op", "reset");
                        setResult(Activity.RESULT_OK, intent);
                    }else if (url!=null && url.contains("op=changelocation")) {
                        Intent intent = new Intent();
                        intent.putExtra("op", "changelocation");
                        setResult(Activity.RESULT_OK, intent);
                    }else if (url!=null && url.contains("op=continuelocation")) {
                        Intent intent = new Intent();
                        intent.putExtra("op", "continuelocation");
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                }
                // Returning true for every URL stops the WebView from ever navigating in place.
                return true;
            }

        });
        modalWebView.loadUrl(url);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

}
