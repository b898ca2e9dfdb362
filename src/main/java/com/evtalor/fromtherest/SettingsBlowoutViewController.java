/*
 * Shows one settings sub-page whose URL arrives in the "goto" extra, with a back button, a
 * frame-animated loader and a title bar. The title is first guessed from keywords in that URL.
 * After each page load it is replaced by the text of the page's fox-app-title-name element. Links
 * are routed by substring through handleRequest, which starts other activities, finishes this one,
 * or opens outside apps. Only leaderboard, redeem and game links load inside the view. onResume
 * reloads a game page when the activity comes back to the front.
 */
package com.evtalor.fromtherest;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.commons.text.StringEscapeUtils;

public class SettingsBlowoutViewController extends AppCompatActivity {

    /**
     * Defaults to "" so the keyword tests below and loadUrl never see null, even when the extra is
     * missing or null.
     */
    String url;
    int trackKeyboard = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_settings_blowout_view_controller);
        ImageView imageView = findViewById(R.id.progress_loader);
        // The cast requires the loader's drawable in the layout to be an AnimationDrawable,
        // otherwise onCreate throws ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable)imageView.getDrawable();
        frameAnimation.start();

        // Clearing the translucent flag and enabling system bar backgrounds lets the window paint
        // the status bar itself on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        Typeface myCustomFont = Typeface.createFromAsset(this.getAssets(), "fonts/custom-font.ttf");

        Bundle extras = getIntent().getExtras();
        url = "";
        if(extras != null) {
            url = extras.getString("goto", "");
        }

        Button back = findViewById(R.id.blowoutToSettings);
        back.setTypeface(myCustomFont);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView textView = findViewById(R.id.textView);
        textView.setTypeface(myCustomFont);
        // The first keyword found wins, so ".../profile/?tab=location" is titled Location because
        // "location" is tested before "profile".
        if(url.contains("history")) {
            textView.setText("History");
        }else if(url.contains("location")) {
            textView.setText("Location");
        }else if(url.contains("profile")) {
            textView.setText("Contact");
        }else if(url.contains("promo")) {
            textView.setText("Promo");
        }else if(url.contains("leaderboard")) {
            textView.setText("Leaderboard");
        }else if(url.contains("reward")) {
            textView.setText("Rewards");
        }else if(url.contains("payment")) {
            textView.setText("Payment");
        }else {
            textView.setText("Options");
        }

        WebView profileWebView = findViewById(R.id.profileWebView);
        profileWebView.getSettings().setJavaScriptEnabled(true);
        profileWebView.getSettings().setDomStorageEnabled(true);
        profileWebView.setBackgroundColor(Color.TRANSPARENT);
        profileWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url ) {
                super.onPageFinished(view, url);
                // The loader is hidden after every finished load, including in-place leaderboard
                // or game pages, and is never shown again.
                findViewById(R.id.progress_loader).setVisibility(View.GONE);
                // The result arrives JSON-encoded, so every double quote is stripped and HTML
                // entities are decoded before display. For example, "\"Rewards &amp; More\"" is
                // shown as Rewards & More.
                view.evaluateJavascript("document.getElementById('fox-app-title-name').innerHTML", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // A missing element yields the literal string null, in which case the
                        // URL-derived title is kept.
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
                // The first matching keyword wins. "/menu" clears the task to a fresh main screen,
                // then stacks the cart on it with op=1, so backing out of the cart lands on main.
                if (url != null && url.contains("/menu")) {
                    Intent intent = new Intent(getBaseContext(), MainViewController.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    Intent cartIntent = new Intent(getBaseContext(), CartViewController.class);
                    cartIntent.putExtra("op", 1);
                    startActivity(cartIntent);
                }else if (url != null && url.contains("op=startgame")) {
                    // The full clicked URL is passed on as "goto" for the expanded game screen to
                    // load.
                    Intent intent = new Intent(getBaseContext(), BlowoutExpandViewController.class);
                    intent.putExtra("goto",url);
                    startActivity(intent);
                } else if (url != null && url.contains("/unwind")) {
                    Intent intent = new Intent(getBaseContext(), MainViewController.class);
                    // NEW_TASK with CLEAR_TASK discards every activity in the task, this one
                    // included, leaving only the main screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else if (url != null && url.contains("/pop")) {
                    finish();
                } else if (url != null && url.contains("/dismiss")) {
                    // The intro screen is pushed on top without clearing, so this page stays
                    // beneath it.
                    Intent intent = new Intent(getBaseContext(), IntroViewController.class);
                    startActivity(intent);
                } else if (url != null && (url.contains("show=leaderboard") || url.contains("show=redeem") || url.contains("/game"))) {
                    // This is the only branch that returns false, which lets the WebView load
                    // these pages itself.
                    return false;
                } else if (url != null && url.contains("uber.com")) {
                    // Outside hosts are handed to whatever app handles ACTION_VIEW for the URL,
                    // and the WebView stays on its current page.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                }else if(url != null && url.contains("doordash.com")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                }
                // Every unmatched URL is consumed with no navigation at all.
                return true;
            }

        });
        profileWebView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebView webview = findViewById(R.id.profileWebView);
        String currentUrl = webview.getUrl();
        // A page whose current address contains "game" is fetched again when the activity returns
        // to the front, for example after the game screen started by op=startgame closes.
        if(currentUrl != null && currentUrl.contains("game")){
            webview.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU){
            // The main screen is stacked without clear flags, so this activity remains in the back
            // stack.
            startActivity(new Intent(this, MainViewController.class));
            return true;
        }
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
