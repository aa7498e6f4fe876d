/*
 * Robolectric tests of MainActivity that launch it under chosen conditions, then check the intro
 * sound, the WebView's first load, the offline toasts and how its WebViewClient handles page
 * events and links. Each test calls launch() only after arranging its conditions, such as network
 * state. launch() keeps the activity, its WebView and the client for the assertions that follow.
 * The MediaPlayer the activity creates is caught through the create listener set up before each
 * test.
 */
package com.soltelin.navyugtimesorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Points at the raw sound resource by URI, so it equals the data source the activity's player
     * is given.
     */
    private static final DataSource INTRO =
            DataSource.toDataSource("android.resource://com.soltelin.navyugtimesorg/" + R.raw.navyug);
    private MediaPlayer intro;
    private MainActivity activity;
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() {
        // Robolectric's media stand-in plays only sources it is told of.
        ShadowMediaPlayer.addMediaInfo(INTRO, new ShadowMediaPlayer.MediaInfo());
        // Each player created during the test overwrites this field, so intro holds the most
        // recently created one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> intro = player);
    }

    private void launch() {
        // setup() drives the activity through its start-up lifecycle, so onCreate work such as
        // loading and toasting has already run.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.findViewById(R.id.webView);
        // The client is read from the shadow so tests can call its callbacks directly, as the
        // WebView would.
        client = shadowOf(web).getWebViewClient();
    }

    @Test
    public void launchShowsLayoutAndPlaysIntro() {
        launch();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(INTRO, shadowOf(intro).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(intro).getState());
        assertFalse(intro.isLooping());
    }

    @Test
    public void onlineClearsAndLoadsLocalPage() {
        launch();
        assertTrue(shadowOf(web).wasClearCacheCalled() && shadowOf(web).wasClearHistoryCalled()
                && shadowOf(web).wasClearFormDataCalled());
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void offlineToastsAndLoadsNothing() {
        // A null active network makes the activity see no connection before it is created.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        // Exactly three toasts appear, the last being the farewell checked below.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Please check your internet connection."));
        assertTrue(ShadowToast.showedToast("Try once your internet connection is working."));
        assertEquals("Have a good day !!!", ShadowToast.getTextOfLatestToast());
        // No URL is loaded and JavaScript stays off, because the offline branch skips WebView
        // setup.
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void progressBarFollowsPageLoads() {
        launch();
        View progress = activity.findViewById(R.id.progressBar);
        // Finished comes before started to show the bar is both hidden and shown again.
        client.onPageFinished(web, "https://example.com/");
        assertEquals(View.GONE, progress.getVisibility());
        client.onPageStarted(web, "https://example.com/", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void whatsappLinkSharesDecodedArticleLink() {
        launch();
        web.loadUrl("https://example.com/?linkurl=https%3A%2F%2Fexample.com%2Fa%3Fb%3Dc&linkname=A");
        // True means the client handles the link itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://example.com/a?b=c\n\nDownload Android App\n"
                + " https://play.google.com/store/apps/details?id=com.soltelin.navyugtimesorg",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // A page with no article link shares nothing and keeps the app running.
        web.loadUrl("https://example.com/");
        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send"));
        // No intent is started when the page URL has no linkurl parameter.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webLinksStayInWebViewOthersAreTaken() {
        launch();
        // False lets the WebView open http and https pages itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/"));
        // Any other scheme is consumed by the client.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@example.com"));
    }

    @Test
    public void intentLinkLoadsOnlyWebFallback() {
        launch();
        // Another scheme, no fallback, and an unparsable URL leave the page as it is.
        for (String url : new String[] {"intent://a#Intent;S.browser_fallback_url=javascript%3Ax;end",
                "intent://a#Intent;scheme=https;end", "intent://a#Intent;S.browser_fallback_url;end"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            // The local page stays as the last loaded URL for each of these links.
            assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        }
        // The https fallback is percent-decoded and loaded into the WebView.
        client.shouldOverrideUrlLoading(web, "intent://a#Intent;S.browser_fallback_url=https%3A%2F%2Fexample.com%2F;end");
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
    }
}
