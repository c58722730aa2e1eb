/*
 * Drives the app's web pages under Robolectric through the Pages helpers: connectivity loss and
 * return, prompts that call native handlers by name, the back key and title bar, the debug dialog
 * for the home address, file input with camera capture, and URL routing. One test serves the home
 * page from a local HttpServer, and its ETag answers decide whether reloadWebview clears the cache
 * and reloads. This test object also subscribes to EventBus and collects UI-check payloads in
 * checks. After each test, closePages closes all pages and unregisters it.
 */
package com.belrovik.app.view;

import static com.belrovik.app.Pages.idle;
import static com.belrovik.app.Pages.open;
import static com.belrovik.app.Pages.prompt;
import static com.belrovik.app.Pages.scripts;
import static com.belrovik.app.Pages.start;
import static com.belrovik.app.Pages.waitFor;
import static com.belrovik.app.Pages.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.belrovik.app.Pages;
import com.belrovik.app.R;
import com.belrovik.app.beans.EbMessage;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.store.SettingData;
import com.belrovik.app.view.activity.HybridActivity;
import com.belrovik.app.view.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    /**
     * Loopback port 9. The tests only compare this address with the shadowed WebView's last loaded
     * URL, which records loads without fetching them.
     */
    private static final String PAGE = "http://127.0.0.1:9/page";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because onCheck runs on whatever thread posts the message, while waitFor reads
     * the list on the test thread.
     */
    private final List<Object> checks = Collections.synchronizedList(new ArrayList<>());

    @After
    public void closePages() {
        Pages.closeAll();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the shadowed active network with a Wi-Fi network in the CONNECTED or DISCONNECTED
     * state.
     */
    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        // Without this broadcast, only code that queries the manager would see the new state;
        // receivers listening for CONNECTIVITY_ACTION would not.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void aNetworkLossOfFiveSecondsShowsTheErrorViewAndItsReturnReloads() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        View web = webView(page), image = page.findViewById(R.id.web_image), retry = page.findViewById(R.id.web_inter);

        // A two-second loss followed by reconnection must not hide the page. Six seconds later the
        // page is still shown and PAGE is the loaded URL.
        setNetwork(false);
        idle(2000);
        setNetwork(true);
        idle(6000);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(PAGE, shadowOf(webView(page)).getLastLoadedUrl());

        // The error view appears between 4.9 and 5.1 seconds after the loss: the page is still
        // visible at 4900 ms and gone 200 ms later.
        setNetwork(false);
        idle(4900);
        assertEquals(View.VISIBLE, web.getVisibility());
        idle(200);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Tapping retry while still offline only shows the network hint toast.
        retry.performClick();
        assertEquals("请检查网络链接", ShadowToast.getTextOfLatestToast());

        // Within 10 ms of reconnecting, the web view is shown again, the error image is hidden and
        // PAGE is loaded again.
        setNetwork(true);
        idle(10);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(PAGE, shadowOf(webView(page)).getLastLoadedUrl());
    }

    /**
     * Only receives messages while registered, which happens in the reload test. It keeps the
     * payload of each TYPE_CHECK_UI message so waitFor can count the answers to reloadWebview.
     */
    @Subscribe
    public void onCheck(EbMessage msg) {
        if (msg.getType() == EbMessage.TYPE_CHECK_UI) {
            checks.add(msg.getObj());
        }
    }

    @Test
    public void reloadWebviewReloadsTheMainPageOnlyWhenTheServerHasANewOne() throws Exception {
        // A one-element array, so the handler lambda sees the content the test changes later.
        String[] content = {"v1"};
        List<String> sentEtags = Collections.synchronizedList(new ArrayList<>());
        // Every response carries an ETag built from the current content and a fixed Last-Modified.
        // If the request's If-None-Match equals that ETag, the answer is 304 with no body (length
        // -1); otherwise it is 200 with the content. The If-None-Match of each request, or null,
        // is recorded.
        HttpServer server = Pages.serve(exchange -> {
            String etag = "\"" + content[0] + "\"";
            sentEtags.add(exchange.getRequestHeaders().getFirst("If-None-Match"));
            exchange.getResponseHeaders().add("ETag", etag);
            exchange.getResponseHeaders().add("Last-Modified", "Thu, 17 Dec 2026 08:00:00 GMT");
            boolean same = etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"));
            exchange.sendResponseHeaders(same ? 304 : 200, same ? -1 : content[0].length());
            if (!same) exchange.getResponseBody().write(content[0].getBytes());
            exchange.close();
        });
        try {
            String home = Pages.base(server) + "/";
            SettingData.getInstance().setHomeUrl(home);
            MainActivity main = open(MainActivity.class, home);
            WebView web = webView(main);
            // Registered after the page opened, so checks counts only messages posted after that
            // point.
            EventBus.getDefault().register(this);

            // Two checks with unchanged content. The request at index 1 carries the first ETag,
            // the Last-Modified header is stored, and the WebView neither clears its cache nor
            // reloads.
            prompt(main, "reloadWebview", "");
            waitFor(() -> checks.size() == 1);
            prompt(main, "reloadWebview", "");
            waitFor(() -> checks.size() == 2);
            assertEquals("\"v1\"", sentEtags.get(1));
            assertEquals("Thu, 17 Dec 2026 08:00:00 GMT", SettingData.getInstance().getWebLastModified());
            assertFalse(shadowOf(web).wasClearCacheCalled());
            assertEquals(0, shadowOf(web).getReloadInvocations());

            // New content means a new ETag, so the third check gets a 200 and the page reloads
            // once with its cache cleared.
            content[0] = "v2";
            prompt(main, "reloadWebview", "");
            waitFor(() -> shadowOf(web).getReloadInvocations() == 1);
            assertTrue(shadowOf(web).wasClearCacheCalled());

            // TYPE_LOAD_BACK brings a page showing about:blank back to the home URL. The second
            // pass runs after the server has been stopped, so it does not depend on a fresh
            // response.
            EbMessage loadBack = new EbMessage();
            loadBack.setType(EbMessage.TYPE_LOAD_BACK);
            for (int i = 0; i < 2; i++) {
                web.loadUrl("about:blank");
                EventBus.getDefault().post(loadBack);
                waitFor(() -> home.equals(shadowOf(web).getLastLoadedUrl()));
                server.stop(0);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void backKeyAndTitleBar() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        // By default, back is passed to the page script as jp.onTapBack() and the activity stays
        // open.
        page.onBackPressed();
        assertTrue(scripts(page).contains("jp.onTapBack()"));
        assertFalse(page.isFinishing());
        // The refresh button reloads once and the close button finishes the activity.
        page.findViewById(R.id.tv_titlebar_refresh).performClick();
        assertEquals(1, shadowOf(webView(page)).getReloadInvocations());
        page.findViewById(R.id.iv_titlebar_close).performClick();
        assertTrue(page.isFinishing());

        // With the nativeH5History extra, the back key and the title-bar back button go back in
        // WebView history while that is possible. Once it is not, back finishes the activity.
        HybridActivity history = start(HybridActivity.class, Pages.intent(HybridActivity.class, PAGE)
                .putExtra("nativeH5History", true)).get();
        shadowOf(webView(history)).setCanGoBack(true);
        history.onBackPressed();
        assertEquals(1, shadowOf(webView(history)).getGoBackInvocations());
        history.findViewById(R.id.iv_titlebar_back).performClick();
        assertEquals(2, shadowOf(webView(history)).getGoBackInvocations());
        shadowOf(webView(history)).setCanGoBack(false);
        history.onBackPressed();
        assertTrue(history.isFinishing());

        // With no network, back finishes the page directly instead of calling the script.
        setNetwork(false);
        HybridActivity offline = open(HybridActivity.class, PAGE);
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void debugDialogSavesTheHomeUrl() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        // debugServerConfig opens a dialog prefilled with DEFAULT_HOME_URL. The negative button
        // discards the edited address.
        prompt(page, "debugServerConfig", "");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.tv_url_home);
        assertEquals(ConstantDef.DEFAULT_HOME_URL, url.getText().toString());
        url.setText("http://127.0.0.1:8080/");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(ConstantDef.DEFAULT_HOME_URL, ConstantDef.getHomeUrl());

        prompt(page, "debugServerConfig", "");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_url_home)).setText("http://127.0.0.1:8080/");
        // The positive button stores the edited address as the home URL and shows the restart hint
        // toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("http://127.0.0.1:8080/", ConstantDef.getHomeUrl());
        assertEquals("关闭重启APP，地址即可生效！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Parameters for picking multiple images; capture controls whether the camera is requested.
     * createIntent returns null, and the test expects the page to start its own ACTION_CHOOSER
     * intent.
     */
    private static WebChromeClient.FileChooserParams params(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fileInputGetsPickedFilesOrThePhoto() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        WebChromeClient chrome = shadowOf(webView(page)).getWebChromeClient();
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> got[0] = uris;

        // Without capture, a chooser is started, and an OK result with data passes that single URI
        // to the callback.
        chrome.onShowFileChooser(webView(page), callback, params(false));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        // A cancelled chooser still answers the callback, with null.
        chrome.onShowFileChooser(webView(page), callback, params(false));
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);

        // With capture on and no camera permission, the page requests CAMERA. A denial for request
        // code 10002 answers null; got is preset to an empty array so that a null proves the
        // callback ran.
        chrome.onShowFileChooser(webView(page), callback, params(true));
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        got[0] = new Uri[0];
        page.onRequestPermissionsResult(10002, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(got[0]);
        // Even with the permission granted, the callback gets null at once when no activity
        // resolves ACTION_IMAGE_CAPTURE.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        got[0] = new Uri[0];
        chrome.onShowFileChooser(webView(page), callback, params(true));
        assertNull(got[0]);

        // Once an app resolves the capture intent, the page starts it with an EXTRA_OUTPUT URI.
        // RESULT_OK with no data returns that URI as the only result.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, cameraApp);
        chrome.onShowFileChooser(webView(page), callback, params(true));
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(capture.getAction(), camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, got[0]);
    }

    /**
     * checkActivities(true) makes starting an intent with no resolving activity fail. The non-http
     * scheme is still consumed (true), while https is left to the WebView (false). With checking
     * off, the VIEW intent for the scheme URL is recorded as started.
     */
    @Test
    public void otherSchemesGoToAppsAndHttpLoadsInPlace() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        shadowOf(app).checkActivities(true);
        WebView web = webView(page);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/item"));
        shadowOf(app).checkActivities(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/business", view.getDataString());
    }
}
