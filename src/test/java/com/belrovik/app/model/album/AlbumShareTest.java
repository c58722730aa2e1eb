/*
 * Drives the shareImages and saveVideo bridge calls of HybridActivity against a local HTTP server.
 * Every response body from that server is the request path, with status 404 for paths starting
 * with /missing and 200 otherwise. Each request is tallied in hits, so a repeated call can be
 * shown to reuse a file already saved in the album folder instead of fetching it again. albumFile
 * rebuilds a saved name from the MD5 of the source URL plus a suffix, and scanned checks that the
 * file was handed to the media scanner. A fresh server and page are set up before each test and
 * torn down after it.
 */
package com.belrovik.app.model.album;

import static com.belrovik.app.Pages.answer;
import static com.belrovik.app.Pages.open;
import static com.belrovik.app.Pages.prompt;
import static com.belrovik.app.Pages.scripts;
import static com.belrovik.app.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.belrovik.app.Pages;
import com.belrovik.app.view.activity.HybridActivity;
import com.sun.net.httpserver.HttpServer;
import com.yjoy800.tools.EncryptUtils;

import io.reactivex.plugins.RxJavaPlugins;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class AlbumShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by request path. It is a concurrent map because the server handler updates it on a
     * server thread while the test thread reads it.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * The folder the saved images and videos are expected to land in.
     */
    private final File album = new File(Environment.getExternalStorageDirectory(), "xbjl");
    private HttpServer server;
    private String base;
    private HybridActivity page;

    @Before
    public void serveFiles() throws Exception {
        // Echoing the path as the body lets a saved file's contents name the URL it came from:
        // fetching /p1.jpg stores the text /p1.jpg.
        server = Pages.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The first request for a path stores 1, and each later request adds 1.
            hits.merge(path, 1, Integer::sum);
            byte[] body = path.getBytes();
            // Paths under /missing get a 404 so the failure branches can be reached; the body is
            // still written.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        base = Pages.base(server);
        page = open(HybridActivity.class, "http://127.0.0.1:9/");
    }

    @After
    public void close() {
        // Stops at once, with no grace period for exchanges still in progress.
        server.stop(0);
        Pages.closeAll();
    }

    /**
     * For example, base + "/p1.jpg" with ".jpg" names the MD5 of that whole URL followed by .jpg
     * inside the album folder. The ".tmp" form is used to check that no partial file is left
     * behind.
     */
    private File albumFile(String url, String suffix) {
        return new File(album, EncryptUtils.MD5(url) + suffix);
    }

    /**
     * True when the shadow media scanner recorded exactly this file's path.
     */
    private static boolean scanned(File file) {
        return ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath());
    }

    @Test
    public void savingImagesDownloadsUrlsAndDecodesPageResources() throws Exception {
        String url = base + "/p1.jpg";
        prompt(page, "shareImages", "{\"platform\":0,\"imgUrls\":[\"" + url + "\",\"jp://r1\"]}");
        assertTrue(scripts(page).contains("jp.getResource('r1')"));
        // Supplies the page's answer as a data URL. The base64 payload is expected to be written
        // decoded, giving the ABC contents checked below.
        answer(page, "jp.getResource('r1')", "\"data:image/png;base64,QUJD\"");
        // thirdShareResp('1') reports success once both images are saved.
        waitFor(() -> scripts(page).contains("jp.thirdShareResp('1')"));
        assertEquals("/p1.jpg", FileUtils.readFileToString(albumFile(url, ".jpg"), "utf-8"));
        assertFalse(albumFile(url, ".tmp").exists());
        assertEquals("ABC", FileUtils.readFileToString(albumFile("jp://r1", ".jpg"), "utf-8"));
        assertTrue(scanned(albumFile(url, ".jpg")));

        // Cleared so the next wait only sees the response to the next call.
        scripts(page).clear();
        prompt(page, "shareImages", "{\"platform\":0,\"imgUrls\":[\"" + url + "\"]}");
        waitFor(() -> scripts(page).contains("jp.thirdShareResp('1')"));
        // The repeat share found the saved file, so the server still saw only one request for
        // /p1.jpg.
        assertEquals(1, (int) hits.get("/p1.jpg"));

        // A 404 download ends the share with thirdShareResp('2').
        prompt(page, "shareImages", "{\"platform\":0,\"imgUrls\":[\"" + base + "/missing.jpg\"]}");
        waitFor(() -> scripts(page).contains("jp.thirdShareResp('2')"));
    }

    @Test
    public void sharingImagesGoesToTheAppsShareScreen() {
        // With no WeChat package installed, platform 1 only shows the install-WeChat-first toast.
        prompt(page, "shareImages", "{\"platform\":1,\"imgUrls\":[\"" + base + "/s1.jpg\"]}");
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // A bare package entry with just the name is enough here; the SDK calls in SocialTest also
        // need the signing certificate.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // Two images on platform 1 should start one ACTION_SEND_MULTIPLE to the chat share screen,
        // carrying content URIs rather than file paths.
        prompt(page, "shareImages", "{\"platform\":1,\"imgUrls\":[\"" + base + "/s1.jpg\",\"" + base + "/s2.jpg\"]}");
        // The intent starts only after the downloads finish. The test therefore polls with peek,
        // which leaves the intent queued for getNextStartedActivity.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());

        // Platform 2 targets the timeline screen and sends a single EXTRA_STREAM, even though two
        // URLs are given.
        prompt(page, "shareImages", "{\"platform\":2,\"imgUrls\":[\"" + base + "/s1.jpg\",\"" + base + "/s2.jpg\"]}");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // A failed download answers '2' and leaves no dialog showing.
        prompt(page, "shareImages", "{\"platform\":1,\"imgUrls\":[\"" + base + "/missing.jpg\"]}");
        waitFor(() -> scripts(page).contains("jp.thirdShareResp('2')"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Errors that reach RxJava after no subscriber is left are collected here instead of being
        // thrown.
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        prompt(page, "shareImages", "{\"platform\":1,\"imgUrls\":[\"" + base + "/s3.jpg\"]}");
        // Closes the page while the download runs. The file is still saved, but afterwards no
        // error may surface and no share screen may start.
        Pages.closeAll();
        waitFor(() -> albumFile(base + "/s3.jpg", ".jpg").exists());
        // Gives late callbacks 100 ms to run before the checks.
        Pages.idle(100);
        // Restored before asserting, so a failing assertion does not leave the handler installed
        // for later tests.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(List.of(), crashes);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void savingAVideoDownloadsItOnce() {
        String url = base + "/v1.mp4";
        // The first save downloads the video and shows the download-complete toast.
        prompt(page, "saveVideo", "{\"url\":\"" + url + "\"}");
        waitFor(() -> "下载完成，请到相册查看！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/v1.mp4", readQuietly(albumFile(url, ".mp4")));
        assertTrue(scanned(albumFile(url, ".mp4")));

        // Reset so that the next assertion sees a toast raised by the repeat call.
        ShadowToast.reset();
        prompt(page, "saveVideo", "{\"url\":\"" + url + "\"}");
        // There is no waitFor here: with the file already present, the complete toast is expected
        // at once and the server count stays at 1.
        assertEquals("下载完成，请到相册查看！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) hits.get("/v1.mp4"));

        String blocked = base + "/v2.mp4";
        // A directory at the target path makes writing the video fail. mkdirs returning true also
        // shows that no such file existed before.
        assertTrue(albumFile(blocked, ".mp4").mkdirs());
        prompt(page, "saveVideo", "{\"url\":\"" + blocked + "\"}");
        waitFor(() -> "下载失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));

        // The failure text matches the previous toast, so without this reset the wait would pass
        // at once.
        ShadowToast.reset();
        prompt(page, "saveVideo", "{\"url\":\"" + base + "/missing.mp4\"}");
        waitFor(() -> "下载失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download also leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A URL with no extension is saved under its MD5 with no suffix.
        String noSuffix = base + "/v3";
        prompt(page, "saveVideo", "{\"url\":\"" + noSuffix + "\"}");
        waitFor(() -> "下载完成，请到相册查看！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/v3", readQuietly(albumFile(noSuffix, "")));
    }

    /**
     * Turns the checked exception from reading into an AssertionError, so tests without a throws
     * clause can read saved files.
     */
    private static String readQuietly(File file) {
        try {
            return FileUtils.readFileToString(file, "utf-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
