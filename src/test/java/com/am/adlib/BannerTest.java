/*
 * Drives the banner-ad classes under Robolectric, with a local AdServer process answering the ad
 * requests for the small-banner tests. Each small-banner test starts the server with a placement
 * (vertical side, horizontal side, rule) and clears HTMLParams on the shared instance from
 * getInstance, so that the banner has to fetch the placement. It then shows the banner on a new
 * Activity's RelativeLayout and uses awaitFetch to wait for the background fetch before checking
 * the layout rules and children. The @After method stops the server and clears the proxy
 * properties, so each test that needs a server starts its own. The size and full-screen tests
 * build their own objects and need no server.
 */
package com.am.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * The small banner is expected to load this URL. Its path splits into four parts ending in
     * get, which AdServer answers, and 465 is the app id that every setBannerSettings call here
     * passes.
     */
    private static final String AD_URL = "http://adserver.example/apps/465/get";
    /**
     * Set only by startAdServer and null in tests that start no server, a case that stopAdServer
     * allows for.
     */
    private Process adServer;

    @Test
    public void smallBannerTakesTheServedPlacementAndLaterScreensReuseIt() throws Exception {
        BannerPreview banner = BannerPreview.getInstance();
        // The placement b, r, 1 is expected to come back as HTMLParams br1 and to align the banner
        // to the bottom right.
        showFetchedSmallBanner("b", "r", "1");
        assertEquals(AD_URL, shadowOf(banner.webview).getLastLoadedUrl());
        int[] rules = banner.layoutParams.getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertSame(banner.layoutParams, banner.webview.getLayoutParams());

        // the next screen shows its own WebView at once, with the placement already fetched
        WebView first = banner.webview;
        // There is no awaitFetch here: HTMLParams still holds br1, so the banner is expected to
        // move onto the new layout at once and leave the first WebView detached.
        RelativeLayout nextLayout = showOnNewScreen(banner);
        assertNull(first.getParent());
        assertNotSame(first, banner.webview);
        assertSame(banner.webview, nextLayout.getChildAt(0));

        WebView shown = banner.webview;
        banner.hideAd();
        assertEquals(0, nextLayout.getChildCount());
        assertTrue(shadowOf(shown).wasDestroyCalled());

        // shown again after the hide, with the same settings, the banner is a live WebView
        banner.smallAdPreview();
        assertSame(banner.webview, nextLayout.getChildAt(0));
        // Checking wasDestroyCalled on the current webview shows that the banner did not re-add
        // the WebView that hideAd destroyed.
        assertFalse(shadowOf(banner.webview).wasDestroyCalled());
        assertEquals(AD_URL, shadowOf(banner.webview).getLastLoadedUrl());
    }

    @Test
    public void aPageThatEndsAtAKeywordTakesTheDefaultForIt() throws Exception {
        File page = File.createTempFile("banner", ".html");
        page.deleteOnExit();
        // The page stops inside the rule input, so layouty b is read while layoutx and rule are
        // absent. The expected HTMLParams bc1 shows that c and 1 are taken for the two missing
        // values.
        Files.write(page.toPath(), "<input type=\"hidden\" name=\"layouty\" value=\"b\"><input type=\"hidden\" name=\"rule".getBytes(StandardCharsets.UTF_8));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(screen);
        BannerPreview banner = BannerPreview.getInstance();
        banner.setBannerSettings(465, layout, screen, screen.getWindowManager().getDefaultDisplay(), Surface.ROTATION_0);
        // A file URI, so the fetch reads this page and this test starts no server.
        banner.setURL(page.toURI().toString());
        // Forces a fetch instead of reusing a placement that an earlier test left on the shared
        // instance.
        banner.HTMLParams = null;
        banner.smallAdPreview();
        awaitFetch();
        assertEquals("bc1", banner.HTMLParams);
        assertSame(banner.webview, layout.getChildAt(0));
    }

    @Test
    public void ruleZeroKeepsTheDefaultPlacement() throws Exception {
        BannerPreview banner = BannerPreview.getInstance();
        // The server asks for the bottom right, but rule 0 is expected to leave every layout rule
        // at 0, so no alignment is added.
        showFetchedSmallBanner("b", "r", "0");
        for (int rule : banner.layoutParams.getRules()) {
            assertEquals(0, rule);
        }
    }

    @Test
    public void hideBeforeTheFetchCancelsItAndNothingShowsBeforeTheSettings() throws Exception {
        RelativeLayout layout = fetchSmallBanner("b", "r", "1");
        // Called while the fetch is still queued or running. awaitFetch then lets any posted
        // result run, and the layout has to stay empty.
        BannerPreview.getInstance().hideAd();
        awaitFetch();
        assertEquals(0, layout.getChildCount());

        // A new instance that never got setBannerSettings has no layout or context, so
        // smallAdPreview is expected to create nothing.
        BannerPreview unset = new BannerPreview();
        unset.smallAdPreview();
        assertNull(unset.webview);
        assertNull(unset.layoutParams);
    }

    @Test
    public void smallBannerIs320To50AlongTheShorterSideAndFullScreenTurnsWithTheRotation() {
        BannerPreview.BannerSize portrait = new BannerPreview().new BannerSize(720, 1280, Surface.ROTATION_0);
        portrait.smallAd();
        // The small banner spans the 720-pixel side and is 720 * 50 / 320 = 112.5 high, cut to
        // 112.
        assertEquals(Arrays.asList(720, 112), Arrays.asList(portrait.width, portrait.height));
        BannerPreview.BannerSize landscape = new BannerPreview().new BannerSize(1280, 720, Surface.ROTATION_90);
        landscape.smallAd();
        // In landscape, 1280 by 720 still gives 720 by 112, because the size is taken from the
        // shorter side.
        assertEquals(Arrays.asList(720, 112), Arrays.asList(landscape.width, landscape.height));
        landscape.FullScreen();
        // With ROTATION_90 the full-screen size comes out as 720 by 1280, the display's sides
        // swapped.
        assertEquals(Arrays.asList(720, 1280), Arrays.asList(landscape.width, landscape.height));
    }

    @Test
    public void fullScreenBannerShowsWhenLoadedAndGoesWhenClosed() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(screen);
        Display display = screen.getWindowManager().getDefaultDisplay();
        // Robolectric's WebView only records the URL it is given, so no server is needed. The test
        // fires the page events itself through the shadow's clients.
        FullScreenBannerPreview banner = new FullScreenBannerPreview(AD_URL, layout, screen, display, Surface.ROTATION_0);
        banner.show();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        WebView webView = ReflectionHelpers.getField(banner, "webview");
        assertEquals(AD_URL, shadowOf(webView).getLastLoadedUrl());
        assertNull(webView.getParent());

        // Fired by hand, as a finished load would fire it: the progress dialog is dismissed and
        // the WebView is added at the display's full size.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AD_URL);
        assertFalse(progress.isShowing());
        assertSame(webView, layout.getChildAt(0));
        assertEquals(display.getWidth(), webView.getLayoutParams().width);
        assertEquals(display.getHeight(), webView.getLayoutParams().height);

        // onCloseWindow, which a page closing itself would trigger, is expected to take the banner
        // off the layout.
        shadowOf(webView).getWebChromeClient().onCloseWindow(webView);
        assertEquals(0, layout.getChildCount());
    }

    /** Starts the stand-in with the placement and shows the small banner with no placement fetched yet. */
    private RelativeLayout fetchSmallBanner(String... placement) throws Exception {
        startAdServer(placement);
        BannerPreview.getInstance().HTMLParams = null;
        return showOnNewScreen(BannerPreview.getInstance());
    }

    /** Shows the small banner with the placement that the stand-in serves, once it is fetched. */
    private void showFetchedSmallBanner(String... placement) throws Exception {
        RelativeLayout layout = fetchSmallBanner(placement);
        awaitFetch();
        BannerPreview banner = BannerPreview.getInstance();
        // HTMLParams is expected to hold the placement values joined together, for example b, r, 1
        // gives br1.
        assertEquals(String.join("", placement), banner.HTMLParams);
        assertSame(banner.webview, layout.getChildAt(0));
    }

    /** Shows the small banner on a new screen's layout, as the game's screens do at start. */
    private static RelativeLayout showOnNewScreen(BannerPreview banner) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(screen);
        banner.setBannerSettings(465, layout, screen, screen.getWindowManager().getDefaultDisplay(), Surface.ROTATION_0);
        banner.smallAdPreview();
        return layout;
    }

    /** Starts the stand-in ad server on a free port and sends the JVM's http traffic to it. */
    private void startAdServer(String... placement) throws Exception {
        // Runs AdServer.java as a single source file with the running JDK's java. Port 0 lets it
        // take a free port, and the placement values follow as its remaining arguments.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", "0"));
        command.addAll(Arrays.asList(placement));
        adServer = new ProcessBuilder(command).redirectErrorStream(true).start();
        String listening = new BufferedReader(new InputStreamReader(adServer.getInputStream())).readLine();
        // These are Java's http proxy properties. A connection that follows them sends the request
        // for the ad host to the local server, which still sees the path /apps/465/get.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", listening.substring(listening.lastIndexOf(':') + 1));
    }

    @After
    public void stopAdServer() {
        if (adServer != null) {
            adServer.destroy();
        }
        // Cleared after every test so that later tests in this JVM do not send requests to the
        // port of a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Waits until the fetches queued on AsyncTask's serial executor are done, then runs what they posted. */
    private static void awaitFetch() throws InterruptedException {
        CountDownLatch fetched = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in the order they were submitted, so this
        // countdown runs only after every fetch queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        // Fails the test if the queued work takes more than 10 seconds.
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        // Runs what the fetches posted to the main looper, such as adding the WebView to the
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
