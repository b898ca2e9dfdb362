/*
 * Builds the settings page address from the stored "store" and "sess" preferences and the baseURL
 * and v string resources, then shows it in a WebView. Link clicks go through handleRequest.
 * Session links rewrite "sess" and restart this activity in a cleared task, so onCreate rebuilds
 * the address with the new session. "/blowout" links open SettingsBlowoutViewController with the
 * clicked URL as "goto". getQueryMap extracts the session value from a "/session/set/" link.
 */
package com.evtalor.fromtherest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.text.StringEscapeUtils;

public class SettingsViewController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_settings_view_controller);
        ImageView imageView = findViewById(R.id.progress_loader);
        AnimationDrawable frameAnimation = (AnimationDrawable)imageView.getDrawable();
        frameAnimation.start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        Typeface myCustomFont = Typeface.createFromAsset(this.getAssets(), "fonts/custom-font.ttf");
        TextView textView = findViewById(R.id.textView);
        textView.setTypeface(myCustomFont);

        ImageButton profileToMenu = findViewById(R.id.profileToMenu);
        // Clearing the task leaves a single main screen, so back from there does not return here.
        profileToMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), MainViewController.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "insert" is used until a session has been stored. An empty store makes the path start
        // directly with "/settings/".
        String sess = SP.getString("sess", "insert");
        String loc = SP.getString("store", "");
        // The parts are joined with no separator added. With store "s1" and sess "f_x", the result
        // is baseURL + "s1/settings/?v=" + v +
        // "&session=f_x&device=android&game=enabled&rewards=enabled&opts=u".
        String targetURL = getResources().getString(R.string.baseURL)+loc+"/settings/?v="+getResources().getString(R.string.v)+"&session="+sess+"&device=android&game=enabled&rewards=enabled&opts=u";

        WebView profileWebView = findViewById(R.id.profileWebView);
        profileWebView.getSettings().setJavaScriptEnabled(true);
        profileWebView.getSettings().setDomStorageEnabled(true);
        profileWebView.setBackgroundColor(Color.TRANSPARENT);
        profileWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url ) {
                super.onPageFinished(view, url);
                findViewById(R.id.progress_loader).setVisibility(View.GONE);
                view.evaluateJavascript("document.getElementById('fox-app-title-name').innerHTML", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if(s != null && !s.trim().isEmpty() && !s.equals("null")) {
                            s = s.replace("\"","");
                            if(!s.trim().isEmpty()){
                                Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");
                                TextView textView = findViewById(R.id.textView);
                                textView.setTypeface(myCustomFont);
                                textView.setText(StringEscapeUtils.unescapeHtml4(s));
                            }
                        }
                    }
                });
            }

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
                // Substring tests run in order and the first match wins, so ".../blowout/location"
                // goes to the intro screen, not the blowout screen.
                if (url != null && url.contains("/location")) {
                    Intent intent = new Intent(getBaseContext(), IntroViewController.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (url != null && url.contains("/blowout")) {
                    Intent intent = new Intent(getBaseContext(), SettingsBlowoutViewController.class);
                    // The clicked URL becomes the "goto" extra that SettingsBlowoutViewController
                    // loads and also uses to pick its title.
                    intent.putExtra("goto",url);
                    startActivity(intent);
                } else if (url != null && url.contains("/session/set/")) {
                    // Set Session
                    Map<String, String> urlMap = getQueryMap(url);
                    SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = mySPrefs.edit();
                    // When the URL has no session parameter, get returns null, and putString with
                    // null removes the key, so the next read falls back to "insert".
                    editor.putString("sess", urlMap.get("session"));
                    // commit writes synchronously, so the restarted activity's onCreate already
                    // reads the new value.
                    editor.commit();
                    // Restarting in a cleared task replaces this instance, so the page reloads
                    // with the new session in its query string.
                    Intent intent = new Intent(getBaseContext(), SettingsViewController.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (url != null && url.contains("/session/refresh/")) {
                    // Refresh Session
                    String sess = "f_"+UUID.randomUUID().toString();
                    SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = mySPrefs.edit();
                    editor.putString("sess", sess);
                    editor.commit();
                    Intent intent = new Intent(getBaseContext(), SettingsViewController.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (url != null && url.contains("orderhost.example")) {
                    // Links to the order host are passed to an outside app through ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                }
                // Every URL is consumed, so this page never navigates inside its own WebView.
                return true;
            }

        });
        profileWebView.loadUrl(targetURL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU){
            // Unlike the blowout screen, the Menu key here clears the task before showing the main
            // screen.
            Intent intent = new Intent(getBaseContext(), MainViewController.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Only the text between the first and second "?" is parsed. A URL without "?" is parsed whole.
     * Pairs split on "&", and names and values are not percent-decoded. A bare name or an empty
     * value gives "". In "a=b=c" the value is "b". For
     * repeated names, the last one wins. Example: ".../session/set/?session=f_1&u=2" gives
     * {session=f_1, u=2}.
     */
    public static Map<String, String> getQueryMap(String url)
    {
        String cleanUrl;
        if (url.contains("?")){
            // The "?" is escaped because split takes a regular expression in which "?" is a
            // quantifier.
            String[] urlSplit = url.split("\\?");
            cleanUrl = urlSplit[1];
        }else {
            cleanUrl = url;
        }

        String[] params = cleanUrl.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params)
        {
            // An empty piece such as the one between "&&" in "a=1&&b=2" gives the name "", which
            // maps to "".
            String name = param.split("=")[0];
            // The -1 limit keeps a trailing empty string, so "a=" splits into ["a", ""] and index
            // 1 exists; without it the split gives only ["a"].
            String value = param.contains("=") ? param.split("=", -1)[1] : "";
            map.put(name, value);
        }
        return map;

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
