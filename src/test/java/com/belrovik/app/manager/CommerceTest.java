/*
 * Drives the page bridge's shopping calls on a HybridActivity opened before each test:
 * prompt(method, args) goes to the page's chrome client, and the test checks toasts, started
 * intents, scripts the app ran in the WebView and saved app config. Both SDK-initialised flags are
 * cleared first, so in each test the first call of a kind only shows the initialising toast and a
 * second call goes through.
 */
package com.belrovik.app.manager;

import static com.belrovik.app.Pages.idle;
import static com.belrovik.app.Pages.open;
import static com.belrovik.app.Pages.prompt;
import static com.belrovik.app.Pages.scripts;
import static com.belrovik.app.Pages.start;
import static com.belrovik.app.Pages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrovik.app.Pages;
import com.belrovik.app.beans.AppConfigBean;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.view.activity.BcHtmlActivity;
import com.belrovik.app.view.activity.HybridActivity;
import com.belrovik.app.view.activity.MainActivity;
import com.belrovik.app.view.activity.PddQwbtDetailActivity;
import com.xunmeng.duoduojinbao.JinbaoUtil;
import com.yjoy800.tools.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommerceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HybridActivity page;

    @Before
    public void openPage() {
        // The flags are static and outlive a test, so clearing them gives every test an
        // uninitialised SDK.
        AlibcMgr.sSdkInited = false;
        JdMgr.sSdkInited = false;
        page = open(HybridActivity.class, "http://127.0.0.1:9/");
    }

    @After
    public void closePages() {
        Pages.closeAll();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void taobaoLoginAndLogout() {
        // Before the package is installed, login stops at the install-first toast.
        prompt(page, "taobaoLogin", "");
        assertEquals("请先安装手机淘宝！", ShadowToast.getTextOfLatestToast());

        install("com.taobao.taobao");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network stops login at the network toast; the saved network is put
        // back so later calls pass that check.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, false));
        prompt(page, "taobaoLogin", "");
        assertEquals("请检查网络，稍后重试！", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // With package and network present, the first call only starts SDK setup (the flag turns
        // true) and shows the initialising toast; the second reaches authorisation, whose toast
        // starts with the result prefix.
        prompt(page, "taobaoLogin", "");
        assertEquals("正在初始化系统，请稍候再试！", ShadowToast.getTextOfLatestToast());
        assertTrue(AlibcMgr.sSdkInited);
        prompt(page, "taobaoLogin", "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权结果："));

        // isTaobaoAuthed answers through the prompt result, while logout answers by running
        // jp.taobaoLogoutResp() in the page.
        assertEquals("false", prompt(page, "isTaobaoAuthed", ""));
        prompt(page, "taobaoLogout", "");
        assertTrue(scripts(page).contains("jp.taobaoLogoutResp()"));
    }

    @Test
    public void taobaoPagesOpenThroughTheTradeSdk() {
        // Same two-call pattern: the second call starts an ACTION_VIEW intent for the given url
        // from the page.
        prompt(page, "openTaobaoNative", "{\"url\":\"https://item.taobao.example/1\"}");
        assertEquals("正在初始化系统，请稍候再试！", ShadowToast.getTextOfLatestToast());
        prompt(page, "openTaobaoNative", "{\"url\":\"https://item.taobao.example/1\"}");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://item.taobao.example/1", view.getDataString());

        // openTaoBaoOauth opens its url argument directly and needs no second call, since the SDK
        // flag is already set in this test.
        prompt(page, "openTaoBaoOauth", "{\"url\":\"https://oauth.taobao.example/\"}");
        assertEquals("https://oauth.taobao.example/", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void taobaoH5AuthorisationInjectsUntilTheCallback() {
        // The config names the auth page, the callback URL, and a script to run on pages whose URL
        // matches the regex.
        AppConfigBean config = JSON.parseObject("{\"tbAuthUrl\":\"https://auth.example/login\","
                + "\"tbAuthCallback\":\"https://cb.example/done\","
                + "\"tbAuthScripts\":{\"regex\":\"https://auth\\\\.example/.*\",\"script\":\"fill()\"}}", AppConfigBean.class);
        new AppConfigStorage(app).save(config);
        prompt(page, "openTaobaoOauth", "");
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BcHtmlActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(100, opened.requestCode);
        assertTrue(opened.intent.getBooleanExtra("showTitleBar", false));

        BcHtmlActivity auth = start(BcHtmlActivity.class, opened.intent).get();
        WebView web = webView(auth);
        assertEquals("https://auth.example/login", shadowOf(web).getLastLoadedUrl());
        // A page start on a matching URL makes the app run fill(), twice within 2100 ms.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://auth.example/login?step=1", null);
        idle(2100);
        assertEquals(2, Collections.frequency(scripts(auth), "fill()"));

        // Reaching the callback URL stops the injection (still 2 after 3 s more) and finishes the
        // page with RESULT_OK.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://cb.example/done?code=abc", null);
        idle(3000);
        assertEquals(2, Collections.frequency(scripts(auth), "fill()"));
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // Handing the result back makes the opener run jp.taobaoOauthResp with the callback's code
        // parameter, here abc.
        shadowOf(page).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        assertTrue(scripts(page).contains("jp.taobaoOauthResp('abc');"));

        // With only a callback in config, a page start on a non-callback URL leaves the page open.
        new AppConfigStorage(app).save(JSON.parseObject("{\"tbAuthCallback\":\"https://cb.example/done\"}", AppConfigBean.class));
        BcHtmlActivity plain = start(BcHtmlActivity.class, opened.intent).get();
        shadowOf(webView(plain)).getWebViewClient().onPageStarted(webView(plain), "https://auth.example/login", null);
        assertFalse(plain.isFinishing());
    }

    @Test
    public void goodsDetailLinksOpenNatively() {
        AppConfigBean config = new AppConfigBean();
        AppConfigBean.RegexFilters filters = new AppConfigBean.RegexFilters();
        filters.setTbDetail(Arrays.asList("https://item\\.example/item\\.htm.*"));
        config.setFilters(filters);
        new AppConfigStorage(app).save(config);

        HybridActivity shop = start(HybridActivity.class, Pages.intent(HybridActivity.class, "http://127.0.0.1:9/")
                .putExtra("InterceptTaobaoDetail", true)).get();
        WebView web = webView(shop);
        // A URL matching the tbDetail regex with an id parameter is consumed and opened by running
        // jp.openJupenDetail with that id, 42; a match with no id, or a URL outside the regex,
        // loads as usual.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://item.example/item.htm?id=42&x=1"));
        assertTrue(scripts(shop).contains("jp.openJupenDetail('42')"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://item.example/item.htm?x=1"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/item.htm?id=42"));
    }

    @Test
    public void jdPagesOpenThroughKepler() {
        prompt(page, "openJDPage", "{\"url\":\"https://item.jd.example/1.html\"}");
        assertEquals("正在初始化系统，请稍候再试！", ShadowToast.getTextOfLatestToast());
        prompt(page, "openJDPage", "{\"url\":\"https://item.jd.example/1.html\"}");
        // The view intent is started from the application, not the page.
        assertEquals("https://item.jd.example/1.html", shadowOf(app).getNextStartedActivity().getDataString());

        // With activity checks on, starting an intent that no installed activity resolves fails,
        // so the install toast shows instead.
        shadowOf(app).checkActivities(true);
        prompt(page, "openJDPage", "{\"url\":\"https://item.jd.example/1.html\"}");
        assertEquals("请先安装京东app！", ShadowToast.getTextOfLatestToast());
    }

    private static JSONObject pddParams(String url) {
        return JSON.parseObject(UrlUtils.getUrlParams(url).get("pddQwbtUrl"));
    }

    @Test
    public void pddJumpsGoToTheDetailPage() throws Exception {
        // The stored detail URL is protocol-relative; the loaded URL below shows https: put in
        // front of it.
        prompt(page, "setPddQwbtDetailUrl", "{\"url\":\"//pdd.example/detail?a=1\"}");
        Object bridge = shadowOf(webView(page)).getJavascriptInterface(JinbaoUtil.JS_NAME);
        // Calls the bridge's jumpUrl by reflection as page script would; idle then runs
        // main-looper work queued by the call.
        Method jumpUrl = bridge.getClass().getMethod("jumpUrl", String.class, String.class);
        jumpUrl.setAccessible(true);
        jumpUrl.invoke(bridge, "https://p.example/g?x=1&y=2", "ext");
        idle(10);
        String loaded = shadowOf(webView(page)).getLastLoadedUrl();
        // The detail URL's own query is extended with pddQwbtUrl, a JSON object holding the jump
        // url and extraInfo Base64-encoded without line wraps.
        assertTrue(loaded, loaded.startsWith("https://pdd.example/detail?a=1&pddQwbtUrl="));
        assertEquals("https://p.example/g?x=1&y=2", pddParams(loaded).getString("url"));
        assertEquals("ext", new String(Base64.decode(pddParams(loaded).getString("extraInfo"), Base64.NO_WRAP)));

        // openPddQwbtDetail starts PddQwbtDetailActivity, which loads this static URL with the
        // params JSON as pddQwbtUrl and copies the whole URL to the clipboard.
        MainActivity.PDD_QWBT_DETAIL_URL = "https://pdd.example/detail";
        prompt(page, "openPddQwbtDetail", "{\"params\":\"{\\\"url\\\":\\\"u&v\\\"}\"}");
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(PddQwbtDetailActivity.class.getName(), detail.getComponent().getClassName());
        PddQwbtDetailActivity pdd = start(PddQwbtDetailActivity.class, detail).get();
        loaded = shadowOf(webView(pdd)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://pdd.example/detail?pddQwbtUrl="));
        assertEquals("u&v", pddParams(loaded).getString("url"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(loaded, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
