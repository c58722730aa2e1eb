/*
 * Covers the splash image end to end with a loopback server that answers every path with a PNG and
 * counts hits per path. Tests save or configure a splash URL, wait until the app records a local
 * file path, then check that a URL is downloaded once, that a new one replaces the old file, the
 * splash-to-ad-to-main hand-off, the placeholder ad, the early exit, upgrade clearing, and an
 * empty saved config.
 */
package com.belrovik.app.model;

import static com.belrovik.app.Pages.idle;
import static com.belrovik.app.Pages.open;
import static com.belrovik.app.Pages.prompt;
import static com.belrovik.app.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belrovik.app.Pages;
import com.belrovik.app.R;
import com.belrovik.app.application.MainApplication;
import com.belrovik.app.beans.AppConfigBean;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.store.SettingData;
import com.belrovik.app.view.activity.AdActivity;
import com.belrovik.app.view.activity.HybridActivity;
import com.belrovik.app.view.activity.MainActivity;
import com.belrovik.app.view.activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppConfigStorage storage = new AppConfigStorage(app);
    /**
     * Written on the server's thread and read on the test's, hence a concurrent map; merge adds 1
     * per request.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void serveImages() throws Exception {
        server = Pages.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Paths containing "a" (such as /a.png) get a 7-pixel-wide image, others a 9-pixel
            // one, so the ad's bitmap width shows which file it holds.
            ImageIO.write(new BufferedImage(path.contains("a") ? 7 : 9, 5, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        base = Pages.base(server);
    }

    @After
    public void close() {
        server.stop(0);
        Pages.closeAll();
    }

    private void saveSplash() {
        AppConfigBean config = new AppConfigBean();
        config.setSplashUrl(base + "/a.png");
        storage.save(config);
        // Saving starts the download; waitFor runs the looper until a local path is recorded.
        waitFor(() -> !storage.getLocalSplashPath().isEmpty());
    }

    private void configApp(HybridActivity page, String splash) {
        prompt(page, "configApp", "{\"splashUrl\":\"" + base + splash + "\"}");
    }

    @Test
    public void configAppDownloadsANewSplashImageOnce() {
        HybridActivity page = open(HybridActivity.class, "http://127.0.0.1:9/");
        configApp(page, "/a.png");
        assertEquals(base + "/a.png", storage.read().getSplashUrl());
        waitFor(() -> !storage.getLocalSplashPath().isEmpty());
        String first = storage.getLocalSplashPath();

        // The same URL again fetches nothing: /a.png still has exactly one hit.
        configApp(page, "/a.png");
        idle(500);
        assertEquals(1, (int) hits.get("/a.png"));

        // A new URL downloads a new file, and the previous file is deleted.
        configApp(page, "/b.png");
        waitFor(() -> !storage.getLocalSplashPath().equals(first) && !storage.getLocalSplashPath().isEmpty());
        assertFalse(new File(first).exists());
    }

    @Test
    public void withASplashImageTheStartShowsTheAdThenTheMainPage() {
        saveSplash();

        // With a local image, the splash page starts the ad page within 2000 ms, and the ad shows
        // the 7-pixel /a.png image.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2000);
        Intent ad = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        AdActivity adPage = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        ImageView image = adPage.findViewById(R.id.iv_ad);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // The ad page starts the main page between 1900 and 2100 ms, then finishes itself.
        idle(1900);
        assertNull(shadowOf(adPage).peekNextStartedActivity());
        idle(200);
        Intent main = shadowOf(adPage).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(adPage.isFinishing());
        MainActivity home = Pages.start(MainActivity.class, main).get();
        assertEquals(ConstantDef.getHomeUrl(), shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void withoutASplashImageTheAdShowsThePlaceholderAndBackLeavesItEarly() {
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class).setup();
        AdActivity adPage = controller.get();
        ImageView image = adPage.findViewById(R.id.iv_ad);
        // With no splash image the ad shows a placeholder 90 pixels wide.
        assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // What the back key ends in from Android 12 on (Robolectric's onBackPressed skips the page's finish)
        adPage.finishAfterTransition();
        // Leaving early starts the main page at once; after the page is destroyed, no second start
        // follows when the 2100 ms have passed.
        assertTrue(adPage.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(adPage).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        idle(2100);
        assertNull(shadowOf(adPage).getNextStartedActivity());
    }

    @Test
    public void firstRunClearsTheSplashImageAndLaterRunsKeepIt() {
        saveSplash();
        String path = storage.getLocalSplashPath();

        // A stored version of 1.0.3 keeps the image; an empty one counts as a first run, which
        // deletes the file, clears the path and stores 1.0.3.
        SettingData.getInstance().setAppVersion("1.0.3");
        ((MainApplication) app).upgradeApp();
        assertTrue(new File(path).exists());

        SettingData.getInstance().setAppVersion("");
        ((MainApplication) app).upgradeApp();
        assertFalse(new File(path).exists());
        assertEquals("", storage.getLocalSplashPath());
        assertEquals("1.0.3", SettingData.getInstance().getAppVersion());
    }

    @Test
    public void nothingSavedReadsAsAnEmptyConfig() {
        // With nothing saved, read returns a config with null fields, and the OAuth call and
        // detail interception then do nothing.
        AppConfigBean config = storage.read();
        assertNull(config.getTbAuthUrl());
        assertNull(config.getFilters());

        HybridActivity page = Pages.start(HybridActivity.class, Pages.intent(HybridActivity.class, "http://127.0.0.1:9/")
                .putExtra("InterceptTaobaoDetail", true)).get();
        prompt(page, "openTaobaoOauth", "");
        assertNull(shadowOf(page).getNextStartedActivity());
        WebView web = page.findViewById(R.id.webview);
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://item.example/item.htm?id=1"));
    }
}
