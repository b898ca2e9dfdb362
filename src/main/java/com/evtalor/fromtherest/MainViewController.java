/*
 * Runs the main menu: a WebView showing the store's menu page, or a "goto" address passed in, with
 * profile and cart buttons. The navbar title is read from the page, and the cart icon is refreshed
 * on every resume. Link taps are routed out of the WebView to the item screen, settings, an
 * external app or browser, or the in-app review flow; no tapped link loads inside the menu
 * WebView. onCreate also fetches the Firebase messaging token and posts it with the session to the
 * server's registration endpoint on a background thread. onResume reloads the menu under the
 * stored session when the current address lacks it, then runs setCart on a new thread.
 */
package com.evtalor.fromtherest;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

public class MainViewController extends AppCompatActivity {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().hide();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main_view_controller);

        // Start the progress loader animation
        AnimationDrawable spinner = (AnimationDrawable)((ImageView)this.findViewById(R.id.progress_loader)).getDrawable();
        spinner.start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, clearing the translucent flag and asking the window to draw
            // system bar backgrounds lets the app colour the status bar itself.
            Window window = MainViewController.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Button to profile
        ImageButton toProfile = findViewById(R.id.menuToProfile);
        toProfile.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile button opens the settings screen.
                        Intent in = new Intent(getBaseContext(), SettingsViewController.class);
                        startActivity(in);
                    }
                });

        // Button to cart
        ImageButton goToCart = findViewById(R.id.menuToCart);
        goToCart.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(getBaseContext(), CartViewController.class);
                        // Sends op 1, where ItemViewController's cart button sends op 2 plus a
                        // "back" address.
                        intent.putExtra("op", 1);
                        startActivity(intent);
                    }
                });

        //Get url
        String url;
        // Get default information
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Set UUID
        String UUID = preferences.getString("sess", "insert");
        Bundle extras = getIntent().getExtras();
        String gotoURL = "";
        if (extras != null)
        {
            // getString with a default of "" keeps gotoURL non-null when the extras lack "goto",
            // so the isEmpty check below never meets null.
            gotoURL = extras.getString("goto", "");
        }
        else
        {
            gotoURL = "";
        }
        // Only go to this link if there is not another one
        if(gotoURL.isEmpty()) {
            // Get store
            String store = preferences.getString("store", "");
            // Setup url
            String baseURL = getResources().getString(R.string.baseURL);
            String v = getResources().getString(R.string.v);
            // E.g. store "s1", version "2" and session "abc" give baseURL +
            // "s1/menu/?v=2&session=abc&device=android".
            url = baseURL + store + "/menu/?v=" + v + "&session=" + UUID + "&device=android";
        } else {
            url = gotoURL;
        }

        // Set menu view
        final WebView menuWebView = findViewById(R.id.menuWebView);
        WebSettings webSettings = menuWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Set webview
        menuWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden on every finished page; nothing in this class shows it again.
                findViewById(R.id.progress_loader).setVisibility(View.GONE);
                // Run Javascript
                view.evaluateJavascript("document.getElementById('business-name').innerHTML", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // Fallback title used when the page has no business-name element or it is
                        // blank, so the navbar always gets text.
                        String bizName = "Online Order";
                        if(s != null && !s.trim().isEmpty() && !s.equals("null")) {
                            // Strips the quotes evaluateJavascript wraps strings in; unescapeHtml4
                            // then turns entities such as &amp; into characters.
                            String name = s.replace("\"", "");
                            if(!name.trim().isEmpty()){
                                bizName = StringEscapeUtils.unescapeHtml4(name);
                            }
                        }
                        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");
                        final TextView logo = findViewById(R.id.navbarLogo);
                        logo.setTypeface(custom_font);
                        logo.setText(bizName);
                    }
                });
            }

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
                // Checks run in order and each is a substring test, so an address holding both
                // "/item" and "nav=settings" goes to the item screen.
                if(destURL != null && destURL.contains("/item")) {
                    Intent intent = new Intent(getBaseContext(), ItemViewController.class);
                    // The full link becomes ItemViewController's "goto"; that screen reads its iid
                    // only when onResume rebuilds the address.
                    intent.putExtra("goto", destURL);
                    startActivity(intent);
                } else if (destURL != null && destURL.contains("nav=settings")){
                    Intent intent = new Intent(getBaseContext(), SettingsViewController.class);
                    startActivity(intent);
                } else if (destURL != null && destURL.contains("postmates.com")){
                    // For links to these three external hosts, ACTION_VIEW hands the address to
                    // whatever app or browser the system chooses, outside this app.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destURL));
                    view.getContext().startActivity(intent);
                } else if (destURL != null && destURL.contains("uber.com")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destURL));
                    view.getContext().startActivity(intent);
                } else if (destURL != null && destURL.contains("doordash.com")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destURL));
                    view.getContext().startActivity(intent);
                } else if (destURL != null && destURL.contains("/appreview")){
                    // in-app review
                    ReviewManager manager = ReviewManagerFactory.create(MainViewController.this);
                    manager.requestReviewFlow().addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                // We got the ReviewInfo object
                                ReviewInfo reviewInfo = task.getResult();
                                // The current page is reloaded whether the review flow completes
                                // or the request fails, since the review API reports neither
                                // outcome to the app.
                                manager.launchReviewFlow(MainViewController.this, reviewInfo).addOnCompleteListener(task2 -> {
                                    // The flow has finished. The API does not indicate whether the user
                                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                                    // matter the result, we continue our app flow.
                                    // Reload the current page
                                    menuWebView.loadUrl(menuWebView.getUrl());
                                });
                            } else {
                                // There was some problem, continue regardless of the result.
                                // Reload the current page
                                menuWebView.loadUrl(menuWebView.getUrl());
                            }
                        } catch(Exception e){
                            // Exceptions from the review API are printed and the page stays as it
                            // was.
                            e.printStackTrace();
                        }
                    });


                }
                // Every address returns true, so the menu WebView never navigates on a tap, and
                // links matching none of the checks do nothing.
                return true;
            }
        });
        // This initial load bypasses shouldOverrideUrlLoading, so a "goto" address containing
        // "/item" still loads here.
        menuWebView.loadUrl(url);

        // Setup push notifications
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Without a token there is nothing to register, so a failed fetch ends here
                // silently.
                if (!task.isSuccessful()) {
                    return;
                }
                // Get the registration token
                final String token = task.getResult();
                // Get default information
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Set UUID
                final String UUID = preferences.getString("sess", "insert");
                // Setup url
                final String baseURL = getResources().getString(R.string.baseURL);
                final String v = getResources().getString(R.string.v);
                // Register the token in the background
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Posts deviceToken as a form field to ftrregister/ under the base
                            // URL, with op=1 and the session; unlike the page addresses, this one
                            // has no store segment.
                            OkHttpClient client = new OkHttpClient();
                            // Device token form
                            FormBody formBody = new FormBody.Builder()
                                    .add("deviceToken", token)
                                    .build();
                            // Construct the request
                            okhttp3.Request request = new okhttp3.Request.Builder()
                                    .url(baseURL + "ftrregister/" + "?v=" + v + "&device=android" + "&op=1" + "&session=" + UUID)
                                    .post(formBody)
                                    .build();
                            // execute blocks until the reply; close releases the response, whose
                            // body is never read.
                            client.newCall(request).execute().close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Same fetch as ItemViewController.setCartItem, but it updates the menu's cart button. The
     * numberOfItemsInCart count from /json/item picks cart0 to cart9, or cart10 above 9. Any
     * exception leaves the icon unchanged.
     */
    public void setCart(){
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
            ImageButton cart = findViewById(R.id.menuToCart);
            // The count arrives as a JSON string and is parsed; a non-numeric value throws into
            // the catch below.
            int count = Integer.parseInt(obj.getString("numberOfItemsInCart"));
            // The view changes on the main thread, as Android requires of views.
            runOnUiThread(() -> {
                // E.g. a count of 4 shows cart4 and 23 shows cart10; a negative count matches no
                // branch and keeps the current image.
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
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens another main menu activity on top of this one; returning true
        // consumes the key.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this, MainViewController.class);
            startActivity(intent);
            return true;
        } else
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

    @Override
    protected void onResume() {
        super.onResume();
        // Get session
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "insert" stands in as the session when no "sess" preference exists, as elsewhere.
        String UUID = preferences.getString("sess", "insert");
        // Get webview
        final WebView menuWebView = findViewById(R.id.menuWebView);
        // Reloads only when a page address exists and does not contain the current session text,
        // e.g. after the session was changed on another screen; otherwise the page keeps its
        // state.
        if (menuWebView.getUrl() != null && menuWebView.getUrl().contains(UUID) == false ) {
            // Get store
            String store = preferences.getString("store", "");
            // Setup url
            String baseURL = getResources().getString(R.string.baseURL);
            String v = getResources().getString(R.string.v);
            getQueryMap(menuWebView.getUrl());
            // Always the store's menu page, even when the screen first opened a "goto" address.
            String url = baseURL + store + "/menu/?v=" + v + "&session=" + UUID + "&device=android";
            // Set the home url
            menuWebView.loadUrl(url);
        }
        // Update the cart icon in the background
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                setCart();
            }
        });
        thread.start();
    }

    /**
     * Transform string query to a map
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = null;
        // Parses the same way as ItemViewController.getQueryMap: "x/?a=1&b" yields a mapped to "1"
        // and b mapped to "".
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
    protected void onDestroy() {
        super.onDestroy();
    }
}
