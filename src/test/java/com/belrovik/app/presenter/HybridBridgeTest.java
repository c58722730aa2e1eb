/*
 * Checks the page-to-app bridge call by call. Each test sends a method name and a JSON argument
 * through Pages.prompt, then checks the returned string, the intents started, view state, stored
 * settings or the scripts sent back to the page. Most tests use HybridActivity; MainActivity is
 * started through a controller where it must receive an intent or lifecycle steps. Robolectric
 * shadows set the system state some calls read, such as permissions and the notification setting,
 * and the HTTP test runs its own local server. Pages opened in a test are closed after it.
 */
package com.belrovik.app.presenter;

import static com.belrovik.app.Pages.idle;
import static com.belrovik.app.Pages.open;
import static com.belrovik.app.Pages.prompt;
import static com.belrovik.app.Pages.scripts;
import static com.belrovik.app.Pages.start;
import static com.belrovik.app.Pages.waitFor;
import static com.belrovik.app.Pages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrovik.app.R;
import com.belrovik.app.beans.AppConfigBean;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.view.activity.HybridActivity;
import com.belrovik.app.view.activity.JSActivity;
import com.belrovik.app.view.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import com.belrovik.app.Pages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {
    private static final String PAGE = "http://127.0.0.1:9/page";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closePages() {
        Pages.closeAll();
    }

    @Test
    public void openHtmlPassesItsFlagsAndModelOneClosesTheCaller() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        // A handled call with no result answers with an empty string, unlike the null of the
        // unknown methods tested below. The JSON keys reach the next page under other extra names:
        // showBar as showTitleBar, interceptTaobaoDetail as InterceptTaobaoDetail, and
        // handleSpecialScheme as HandleSpecialScheme.
        assertEquals("", prompt(page, "openHtml", "{\"url\":\"http://127.0.0.1:9/b\",\"showBar\":true,\"title\":\"T\","
                + "\"nativeH5History\":true,\"interceptTaobaoDetail\":true,\"handleSpecialScheme\":false,\"model\":\"1\"}"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/b", next.getStringExtra("url"));
        assertEquals("T", next.getStringExtra("title"));
        // Each flag is read with the opposite default, so a passing check shows the extra was
        // really set and not just missing.
        assertTrue(next.getBooleanExtra("showTitleBar", false));
        assertTrue(next.getBooleanExtra("nativeH5History", false));
        assertTrue(next.getBooleanExtra("InterceptTaobaoDetail", false));
        assertFalse(next.getBooleanExtra("HandleSpecialScheme", true));
        // model "1" makes the calling page finish after it starts the next one.
        assertTrue(page.isFinishing());

        HybridActivity other = open(HybridActivity.class, PAGE);
        // openJSHtml opens JSActivity instead, here with showBar given as the string "true".
        // Without model, the caller stays open.
        prompt(other, "openJSHtml", "{\"url\":\"http://127.0.0.1:9/js\",\"title\":\"J\",\"showBar\":\"true\"}");
        next = shadowOf(other).getNextStartedActivity();
        assertEquals(JSActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("J", next.getStringExtra("title"));
        assertFalse(other.isFinishing());
    }

    @Test
    public void detailHomeBringsBackTheMainPage() {
        // Started through a controller so that the home intent can be delivered with newIntent.
        ActivityController<MainActivity> main = start(MainActivity.class, PAGE);
        HybridActivity detail = open(HybridActivity.class, PAGE);
        prompt(detail, "detailHome", "{}");
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // getIntExtra defaults to 0, so a value of 1 proves the tohome flag was set.
        assertEquals(1, home.getIntExtra("tohome", 0));
        main.newIntent(home);
        // Receiving that intent makes the main page run jp.detailGoHome().
        assertTrue(scripts(main.get()).contains("jp.detailGoHome()"));
    }

    @Test
    public void pageClosingAndTitleBarCalls() {
        for (String method : Arrays.asList("detailBack", "exitApp", "pressNavBack")) {
            HybridActivity page = open(HybridActivity.class, PAGE);
            // Each of these calls returns an empty string and finishes the page. The method name
            // is the assertion message, so a failure names the call.
            assertEquals("", prompt(page, method, ""));
            assertTrue(method, page.isFinishing());
        }
        HybridActivity page = open(HybridActivity.class, PAGE);
        prompt(page, "updateTitle", "{\"title\":\"标题\"}");
        assertEquals("标题", ((TextView) page.findViewById(R.id.tv_titlebar_text)).getText().toString());
        // showClose true and showRefresh false set the close icon to VISIBLE and the refresh text
        // to GONE.
        prompt(page, "updateCloseAndRefresh", "{\"showClose\":true,\"showRefresh\":false}");
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_titlebar_close).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_titlebar_refresh).getVisibility());

        prompt(page, "openBrowserUrl", "{\"url\":\"https://shop.example/x\"}");
        // The browser intent is read from the application's started activities, not from the
        // page's.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example/x", view.getDataString());
    }

    @Test
    public void closePageCallbackAndGoBackDataReachThePageBelowOnce() {
        ActivityController<MainActivity> main = start(MainActivity.class, PAGE);
        HybridActivity top = open(HybridActivity.class, PAGE);
        // The top page finishes at once; the callback and the go-back data are both meant for the
        // main page below it.
        prompt(top, "closePageCallback", "{\"param\":\"p1\"}");
        assertTrue(top.isFinishing());
        // Called on the page that is already finishing; its data must still reach the main page.
        prompt(top, "setGoBackPageData", "{\"data\":{\"page\":\"x\"}}");
        // Two pause and resume cycles. Each script must run on the first resume and not again on
        // the second, so each count is exactly 1.
        main.pause().resume();
        main.pause().resume();
        assertEquals(1, count(main.get(), "xb.closePageCallback(\"p1\")"));
        assertEquals(1, count(main.get(), "jp.openWebPage({\"page\":\"x\"})"));
    }

    /**
     * Counts exact string matches only, so a script with different spacing or escaping is not
     * counted.
     */
    private static long count(MainActivity page, String script) {
        return scripts(page).stream().filter(script::equals).count();
    }

    @Test
    public void environmentInfo() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        JSONObject env = JSON.parseObject(prompt(page, "getAppEnv", ""));
        assertEquals("android", env.getString("clientType"));
        // The version and both channel values are fixed expectations. androidApi is expected to be
        // 35 under this Robolectric setup.
        assertEquals("1.0.3", env.getString("version"));
        assertEquals("xbjl", env.getString("channel"));
        assertEquals("xbjl", env.getString("appChannel"));
        assertEquals(app.getString(R.string.app_name), env.getString("app"));
        assertEquals(35, env.getIntValue("androidApi"));
        assertTrue(env.getJSONObject("device").containsKey("model"));
        JSONObject simple = JSON.parseObject(prompt(page, "getAppSimpleEnv", ""));
        // The simple form must carry exactly these four keys, and nothing from the full form such
        // as device.
        assertEquals(new HashSet<>(Arrays.asList("clientType", "version", "channel", "appChannel")), simple.keySet());
        // parseInt throws unless the bar height comes back as a plain integer, and that is the
        // whole check.
        Integer.parseInt(prompt(page, "getSysBarHeight", ""));
    }

    @Test
    public void statusBarColourFromText() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        prompt(page, "changeSysBarColor", "{\"showBar\":false,\"barcolor\":\"#336699\",\"isNull\":true}");
        // A six-digit colour gets full alpha: #336699 becomes 0xFF336699.
        assertEquals(0xFF336699, page.getWindow().getStatusBarColor());
        prompt(page, "changeSysBarColor", "{\"showBar\":false,\"barcolor\":\"blau\",\"isNull\":true}");
        // An unparsable colour sets 0, which is transparent. The colour was 0xFF336699 just
        // before, so 0 shows that the call changed it.
        assertEquals(0, page.getWindow().getStatusBarColor());
    }

    @Test
    public void httpRequestAnswersThePageWithStatusAndEncodedBody() throws Exception {
        // Answers every request with status 201 and a body holding a space and an ampersand.
        HttpServer server = Pages.serve(exchange -> {
            byte[] body = "a b&c".getBytes();
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves a port where connections
        // are refused, for the failure case.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        try {
            HybridActivity page = open(HybridActivity.class, PAGE);
            prompt(page, "httpRequest", "{\"code\":\"c1\",\"url\":\"" + Pages.base(server) + "/api\"}");
            // The response arrives asynchronously, as a jp.httpResponse script.
            waitFor(() -> response(page, "c1") != null);
            assertEquals(201, response(page, "c1").getIntValue("status"));
            // The body comes back form-encoded: the space becomes + and the & becomes %26.
            assertEquals("a+b%26c", response(page, "c1").getString("data"));

            prompt(page, "httpRequest", "{\"code\":\"c2\",\"url\":\"http://127.0.0.1:" + closedPort + "/api\"}");
            waitFor(() -> response(page, "c2") != null);
            // A refused connection is reported with status 1001 rather than as an exception.
            assertEquals(1001, response(page, "c2").getIntValue("status"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    /** The JSON that jp.httpResponse('code', '<json>') got, or null. */
    private static JSONObject response(HybridActivity page, String code) {
        // For example, jp.httpResponse('c1','{\"status\":201}') yields {"status":201}. The prefix
        // and the trailing quote and bracket are cut off, and the escaped quotes are restored.
        String head = "jp.httpResponse('" + code + "','";
        for (String s : scripts(page)) {
            if (s.startsWith(head)) {
                return JSON.parseObject(s.substring(head.length(), s.length() - 2).replace("\\\"", "\""));
            }
        }
        return null;
    }

    @Test
    public void configAppStoresTheConfig() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        prompt(page, "configApp", "{\"wxAppId\":\"wx1\",\"taokeID\":\"tk\",\"tbAuthUrl\":\"https://auth.example/\","
                + "\"filters\":{\"tbDetail\":[\".*item.*\"]}}");
        // Read through a new AppConfigStorage, so the values must have been stored and not just
        // kept by the page.
        AppConfigBean config = new AppConfigStorage(app).read();
        assertEquals("wx1", config.getWxAppId());
        assertEquals("tk", config.getTaokeID());
        assertEquals("https://auth.example/", config.getTbAuthUrl());
        assertEquals(Arrays.asList(".*item.*"), config.getFilters().getTbDetail());
    }

    @Test
    public void permissionsAndNotifications() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        String args = "{\"names\":[\"" + Manifest.permission.CAMERA + "\"]}";
        // Before the grant, the call answers "false" and asks the system for the listed
        // permission.
        assertEquals("false", prompt(page, "requestAppPermissons", args));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the same call answers "true".
        assertEquals("true", prompt(page, "requestAppPermissons", args));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification setting is switched through the shadow so that both answers can be
        // checked.
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals("false", prompt(page, "checkNotificationsEnabled", ""));
        shadowOf(nm).setNotificationsEnabled(true);
        assertEquals("true", prompt(page, "checkNotificationsEnabled", ""));

        prompt(page, "openNotificationsSetting", "");
        Intent settings = shadowOf(page).getNextStartedActivity();
        // Opens the notification settings for this app, named by EXTRA_APP_PACKAGE.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void accountAndPush() {
        // The registration id is seeded in the jpush preferences, the same file the alias and tags
        // are read back from.
        SharedPreferences push = app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        push.edit().putString("registration_id", "rid1").commit();
        HybridActivity page = open(HybridActivity.class, PAGE);
        // Syncing an account sets the push alias to the user id and sends the stored registration
        // id to the page.
        prompt(page, "synchronizeAccount", "{\"userInfo\":{\"baseInfo\":{\"userId\":\"u42\"},\"jwt\":\"j\"}}");
        assertEquals("u42", push.getString("alias", null));
        assertTrue(scripts(page).contains("jp.setPushRegistrationId('rid1')"));

        prompt(page, "syncPushTags", "{\"tags\":[\"a\",\"b\"]}");
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), push.getStringSet("tags", null));
        // An empty tag list clears the stored tags instead of saving an empty set.
        prompt(page, "syncPushTags", "{\"tags\":[]}");
        assertNull(push.getStringSet("tags", null));

        // A push message is broadcast in the app's category, and idle gives the receiver time to
        // run.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "hello 'you'"));
        idle(10);
        // Single quotes in the message are escaped with backslashes so that the JavaScript string
        // literal stays intact.
        assertTrue(scripts(page).contains("jp.onPushReceive('hello \\'you\\'')"));
    }

    @Test
    public void unknownMessageLeavesThePromptToTheWebView() {
        HybridActivity page = open(HybridActivity.class, PAGE);
        // A null answer means the bridge declined the prompt, both for unknown method names and
        // for ordinary prompts.
        assertNull(prompt(page, "noSuchMethod", "{}"));
        assertNull(prompt(page, "Your nickname?", "Mara"));
        assertNull(prompt(page, "Quantity", "3"));
    }

    @Test
    public void coverLiftsOnceTwoSecondsPassedAndThePageFinished() {
        MainActivity main = open(MainActivity.class, PAGE);
        // Timeline: the page finishes at 500 ms, alpha is still 0 at 2500 ms, and alpha is 1 by
        // 3100 ms.
        assertEquals(0f, webView(main).getAlpha(), 0);
        idle(500);
        shadowOf(webView(main)).getWebViewClient().onPageFinished(webView(main), PAGE);
        idle(2000);
        assertEquals(0f, webView(main).getAlpha(), 0);
        idle(600);
        assertEquals(1f, webView(main).getAlpha(), 0);
    }
}
