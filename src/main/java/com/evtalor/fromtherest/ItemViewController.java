/*
 * Shows one item page in a WebView and keeps the screen's title and cart icon in step with the
 * server. onCreate reads the page address from the "goto" extra into the url field, wires the back
 * and cart buttons, and loads the page. When the page finishes, the element 'fox-app-title-name'
 * supplies the title text. onResume reloads the item under the stored session when the current
 * address lacks it, keeping the iid taken from the current address through getQueryMap, then
 * starts a thread that fetches the cart count and swaps the cart image. Links inside the page
 * never navigate the WebView: one containing "/menu" closes the screen, and all others are
 * dropped.
 */
package com.evtalor.fromtherest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

public class ItemViewController extends AppCompatActivity {
    /**
     * Address of the page shown: the "goto" extra at first, replaced in onResume when the session
     * changes; the cart button passes its current value as "back".
     */
    String url;
    int trackKeyboard = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar can return null when the theme has no action bar; the resulting
            // exception is caught and printed so the screen still opens.
            this.getSupportActionBar().hide();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_item_view_controller);
        // On Lollipop and later, clearing the translucent flag and asking the window to draw
        // system bar backgrounds lets the app colour the status bar itself instead of drawing
        // under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Load the custom font
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/custom-font.ttf");

        // Get view to url
        Bundle extras = getIntent().getExtras();
        // Starts empty so url has a value when the activity is launched with no extras at all.
        url = "";
        if(extras !=null )
        {
            url = extras.getString("goto");
        }
        // Grab the ids of the button and textview
        final Button toMenu = findViewById(R.id.itemToMenu);
        // Set text button color and text to custom fonts
        toMenu.setTypeface(custom_font);
        // Add an on click listener to the button
        toMenu.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes this screen, returning to whichever activity started it.
                        finish();
                    }
                });

        // Apply custom fonts to textview
        TextView logo = findViewById(R.id.textView);
        logo.setTypeface(custom_font);

        // Go to cart button
        ImageButton goToCart = findViewById(R.id.itemToCart);
        goToCart.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the cart with this page's address as "back" and op set to 2, where
                        // MainViewController's cart button sends op 1 and no "back".
                        Intent in = new Intent(getBaseContext(), CartViewController.class);
                        in.putExtra("back", url);
                        in.putExtra("op", 2);
                        startActivity(in);
                    }
                });

        final WebView webView = findViewById(R.id.itemWebView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the evaluateJavascript call in onPageFinished to run; DOM
        // storage enables the page's localStorage and sessionStorage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Progress loader
        final ImageView loader = findViewById(R.id.progress_loader);

        // Set webview
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // The loader is hidden once a page finishes, and nothing in this class shows it
                // again.
                loader.setVisibility(View.GONE);
                // Run Javascript
                view.evaluateJavascript("document.getElementById('fox-app-title-name').innerHTML", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // Rejects a missing result, a blank one and the JSON null, so the title
                        // keeps its layout text when the element is absent.
                        if(s != null && !s.trim().isEmpty() && !s.equals("null")) {
                            // Drops every double quote, the JSON delimiters included; e.g. "A
                            // &amp; B" in quotes becomes A &amp; B, which unescapeHtml4 then turns
                            // into A & B.
                            String itemName = s.replace("\"", "");
                            if(!itemName.trim().isEmpty()){
                                Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");
                                final TextView logo = findViewById(R.id.textView);
                                logo.setTypeface(custom_font);
                                logo.setText(StringEscapeUtils.unescapeHtml4(itemName));
                            }
                        }
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String destURL = request.getUrl().toString();
                // The request's Uri is turned into a string so both overloads share one check.
                return handleRequest(view, destURL);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older Android versions call this String overload instead of the request one; it
                // routes to the same check.
                return handleRequest(view, url);
            }

            private boolean handleRequest(WebView view, String loc){
                // contains is a plain substring test, so any address with "/menu" anywhere, query
                // included, ends the screen.
                if(loc != null && loc.contains("/menu")) {
                    finish();
                }
                // Returning true in every case tells the WebView not to load the link itself, so
                // any other link tapped on the page does nothing.
                return true;
            }
        });
        // Finally load the website route
        webView.loadUrl(url);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Get session
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The "sess" preference holds the session id; "insert" is the value used when none is
        // stored.
        String UUID = preferences.getString("sess", "insert");
        // Get webview
        final WebView webView = findViewById(R.id.itemWebView);
        // Reloads only when a page address exists and lacks the current session text, e.g. after
        // the session changed while another screen was on top; a matching address is left alone so
        // the page keeps its state.
        if (webView.getUrl() != null && webView.getUrl().contains(UUID) == false ) {
            // Get store
            String store = preferences.getString("store", "");
            // Setup url
            String baseURL = getResources().getString(R.string.baseURL);
            String v = getResources().getString(R.string.v);
            // Reads the current address's query so the rebuilt URL keeps the same iid;
            // "…/item/?v=3&session=old&iid=42" yields iid "42".
            Map<String, String> query = getQueryMap(webView.getUrl());
            String iid = query.get("iid");
            // Unlike onCreate, the address is rebuilt from the stored store and the resource
            // strings. The result is kept in url so the cart button passes the new address.
            url = baseURL + store + "/item/?v=" + v + "&session=" + UUID + "&device=android&iid=" + iid;
            // Set the home url
            webView.loadUrl(url);
        }
        // Update the cart icon in the background
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                setCartItem();
            }
        });
        thread.start();
    }
    /**
     * Fetches the cart from the store's /json/item endpoint with the current session and picks one
     * of eleven cart images by the numberOfItemsInCart field. Any exception (network error, bad
     * JSON, missing field or non-numeric count) ends in the empty catch and leaves the icon as it
     * was.
     */
    public void setCartItem(){
        try {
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
            String url = baseURL + store + "/json/item/?v=" + v + "&session=" + UUID + "&device=android";
            // Initiate get request
            Response response = new OkHttpClient().newCall(
                    new Request.Builder().url(url).build()
            ).execute();
            JSONObject obj = new JSONObject(response.body().string());
            ImageButton cart = findViewById(R.id.itemToCart);
            // The count arrives as a JSON string and is parsed, so a value like "3" gives 3 while
            // a non-numeric one throws into the catch below.
            int count = Integer.parseInt(obj.getString("numberOfItemsInCart"));
            // The view changes on the main thread, as Android requires of views.
            runOnUiThread(() -> {
                // Counts 0 to 9 each have their own image, and anything above 9, e.g. 14, shows
                // cart10; a negative count matches no branch and changes nothing.
                if(count == 0){
                    cart.setImageResource(R.drawable.cart0);
                } else if(count == 1){
                    cart.setImageResource(R.drawable.cart1);
                } else if(count == 2){
                    cart.setImageResource(R.drawable.cart2);
                } else if(count == 3){
                    cart.setImageResource(R.drawable.cart3);
                } else if(count == 4){
                    cart.setImageResource(R.drawable.cart4);
                } else if(count == 5){
                    cart.setImageResource(R.drawable.cart5);
                } else if(count == 6){
                    cart.setImageResource(R.drawable.cart6);
                } else if(count == 7){
                    cart.setImageResource(R.drawable.cart7);
                } else if(count == 8){
                    cart.setImageResource(R.drawable.cart8);
                } else if(count == 9){
                    cart.setImageResource(R.drawable.cart9);
                } else if(count > 9){
                    cart.setImageResource(R.drawable.cart10);
                }
            });
        } catch (Exception e){

        }

    }
    /**
     * Transform string query to a map
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = null;
        // With a "?", only the part after the first "?" is split on "&": "…/item/?iid=7&x" gives
        // iid=7 and x. Without one, the whole string is split, so a bare "a=1&b=2" also works.
        if(query.contains("?") == true){
            params = query.split("\\?")[1].split("&");
        } else {
            params = query.split("&");
        }
        Map<String, String> map = new HashMap<String, String>();

        for (String param : params)
        {
            // A name without "=" or with nothing after it gets "". The value keeps only the part
            // before any second "=", and a repeated key keeps its last value.
            map.put(param.split("=")[0], param.contains("=") ? param.split("=", -1)[1] : "");
        }
        return map;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the main menu screen; returning true marks the key as
        // handled.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this, MainViewController.class);
            startActivity(intent);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection is reported as handled, so none reaches the superclass.
        return true;
    }
}
