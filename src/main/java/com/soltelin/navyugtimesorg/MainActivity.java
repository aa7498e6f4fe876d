/*
 * Plays a bundled intro clip once, checks for an active network, and if one exists loads a page
 * bundled in the app's assets into a WebView; otherwise it shows toasts. A WebViewClient shows the
 * progress bar while a page loads and hides it when loading ends. The client also routes each
 * link: a share link becomes a plain-text send intent, web links stay in the WebView, intent URLs
 * fall back to their browser URL, and all other links are blocked.
 */
package com.soltelin.navyugtimesorg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

public class MainActivity extends AppCompatActivity {
    ProgressBar progresBar;

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
    /*
    **Notify the user that there is no network connection***
     */
    public boolean notifyNoConnection(){
        Context cx = getApplicationContext();
        // The three toasts are queued and shown one after another, not at the same time.
        Toast nYugInernetMSG = Toast.makeText(cx, "Please check your internet connection.", Toast.LENGTH_SHORT);
        Toast nYugInernetMSG2 = Toast.makeText(cx, "Try once your internet connection is working.", Toast.LENGTH_SHORT);
        Toast nYugInernetMSG3 = Toast.makeText(cx, "Have a good day !!!", Toast.LENGTH_SHORT);
        nYugInernetMSG.show();
        nYugInernetMSG2.show();
        nYugInernetMSG3.show();
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /***
         * *Check the network availability
         */
        ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nYug_active_Net_Info = connectivityManager.getActiveNetworkInfo();
        // A null active network means offline, while a network that is still connecting already
        // counts as connected.
        boolean isNavyugConnected = nYug_active_Net_Info != null &&
                nYug_active_Net_Info.isConnectedOrConnecting();
        /*
        **Navyug *Intro Audio setup*
         */
        final MediaPlayer naVyugIntro = MediaPlayer.create(MainActivity.this, R.raw.navyug);
        naVyugIntro.setLooping(false);
        // Since looping is off, completion fires after one play and the player is released there.
        naVyugIntro.setOnCompletionListener(mp -> mp.release());
        naVyugIntro.start();
        /*
        **Setup WebView and Progress Bar***
         */
        final WebView myWebView = findViewById(R.id.webView);
        // The client callbacks below use this local bar.
        final ProgressBar progresBar = findViewById(R.id.progressBar);
        /*
        **Load the local page only when a network is available
         */
        if (isNavyugConnected == true) {
            myWebView.clearCache(true);
            myWebView.clearHistory();
            myWebView.clearFormData();
            myWebView.reload();
            myWebView.loadUrl("file:///android_asset/index.html");
            myWebView.getSettings().setJavaScriptEnabled(true);
        } else {
            notifyNoConnection();
        }
        myWebView.setWebViewClient(new WebViewClient (){
            String currentUrl;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progresBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progresBar.setVisibility(View.GONE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                currentUrl = url;
                /*
                **Share the article link taken from the page URL as plain text
                 */
                if (currentUrl.startsWith("whatsapp://")) {
                    myWebView.stopLoading();
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);

                       String[] nYugShare = myWebView.getOriginalUrl().split("linkurl=");
                        nYugShare[1] = nYugShare[1].trim();
                        URLDecoder.decode(nYugShare[1], "UTF-8");
                        String[] nYugArticleMsg1 = nYugShare[1].split("&linkname=");
                        nYugArticleMsg1[0] = nYugArticleMsg1[0].trim();
                        sendIntent.putExtra(Intent.EXTRA_TEXT,URLDecoder.decode(nYugArticleMsg1[0], "UTF-8")+ URLDecoder.decode("\n\nDownload Android App\n https://play.google.com/store/apps/details?id=com.soltelin.navyugtimesorg", "UTF-8"));

                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException | UnsupportedEncodingException
                            | ArrayIndexOutOfBoundsException ignored) {
                    }
                }
                /*
                **Let the WebView load http and https URLs itself
                 */
                if (currentUrl.startsWith("http") || currentUrl.startsWith("https")) {
                    return false;
                }
                // For intent:// URLs, load the browser fallback URL if one is given
                if (currentUrl.startsWith("intent")) {
                    try {
                        // The fallback URL is read from the browser_fallback_url string extra that
                        // is encoded in the intent URI. It is loaded only when it is http or
                        // https; otherwise nothing happens.
                        Intent intent = Intent.parseUri(currentUrl, Intent.URI_INTENT_SCHEME);
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null && isWebUrl(fallbackUrl)) {
                            myWebView.loadUrl(fallbackUrl);
                        }
                    } catch (URISyntaxException ignored) {
                    }
                }
                // Returning true tells the WebView not to load the URL itself, so share, intent
                // and any other schemes never open in it directly.
                return true;
            }
        });
    }
}
