/*
 * Tests WeChat login, sharing and mini-program calls made through the page bridge, without a real
 * WeChat app. installWeChat registers a package carrying the certificate the SDK checks,
 * sentToWeChat reads back the request intents the SDK started, and answer feeds responses in
 * through WXEntryActivity. WeChat calls made before installWeChat are expected to end in the
 * install-WeChat-first toast. A page is opened before each test and all pages are closed after it.
 * The last test skips the bridge and calls SocialUtils with a proxy IWXAPI that records each
 * request.
 */
package com.belrovik.app.social;

import static com.belrovik.app.Pages.open;
import static com.belrovik.app.Pages.prompt;
import static com.belrovik.app.Pages.scripts;
import static com.belrovik.app.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.belrovik.app.Pages;
import com.belrovik.app.view.activity.HybridActivity;
import com.belrovik.app.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private HybridActivity page;

    /** WeChat's public signing certificate, which the WeChat SDK checks on the installed app. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openPage() {
        page = open(HybridActivity.class, "http://127.0.0.1:9/");
    }

    /** Plays the WeChat app: installed with its certificate, so the SDK sends requests to it. */
    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** The extras of the last request the SDK sent to WeChat, or null. */
    private Bundle sentToWeChat() {
        Bundle last = null;
        // Drains every activity the application started, so a later call sees only newer requests.
        // Among the intents aimed at the WeChat package, the extras of the last one win.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("com.tencent.mm".equals(i.getComponent().getPackageName())) {
                last = i.getExtras();
            }
        }
        return last;
    }

    @After
    public void closePages() {
        Pages.closeAll();
    }

    /** WeChat answers through the callback activity, as the SDK does. */
    private static void answer(BaseResp resp) {
        // A new entry activity is built for each answer, so the result must reach the page through
        // state held outside that activity.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    private static BaseResp resp(BaseResp resp, int errCode, String errStr) {
        // Sets the error fields on the given object and returns that object, so a response can be
        // built inline and cast back to its own type.
        resp.errCode = errCode;
        resp.errStr = errStr;
        return resp;
    }

    @Test
    public void wechatLogin() {
        // Before installWeChat, login only shows the install-WeChat-first toast and sends nothing.
        prompt(page, "t3Login", "");
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(sentToWeChat());

        installWeChat();
        prompt(page, "t3Login", "");
        // Rebuilds the request from the sent extras to check that it asks for the snsapi_userinfo
        // scope.
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentToWeChat()).scope);
        SendAuth.Resp ok = (SendAuth.Resp) resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK, null);
        ok.code = "c123";
        // The same answer is delivered twice, yet wxLoginResp runs only once, so the second answer
        // is ignored.
        answer(ok);
        answer(ok);
        assertEquals(1, scripts(page).stream().filter("jp.wxLoginResp('c123')"::equals).count());

        // Each failure case starts a new login first, so there is a request to answer.
        prompt(page, "t3Login", "");
        answer(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL, null));
        // Cancelling shows the authorisation-cancelled toast.
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        prompt(page, "t3Login", "");
        answer(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED, "denied"));
        // A denial shows the authorisation-failed toast with errStr appended.
        assertEquals("授权失败：denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareMediaToWechatAndQQ() throws Exception {
        String args = "{\"platform\":1,\"title\":\"t\",\"desc\":\"d\",\"pageUrl\":\"https://shop.example/p\",\"shareType\":3}";
        // WeChat is not installed yet, so platform 1 only shows the toast.
        prompt(page, "shareMedia", args);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Platform 3 answers thirdShareResp('2') at once, with no download and no wait.
        prompt(page, "shareMedia", args.replace("\"platform\":1", "\"platform\":3"));
        assertTrue(scripts(page).contains("jp.thirdShareResp('2')"));

        HttpServer server = Pages.serve(exchange -> {
            // Serves an 8 by 8 PNG for any path, to act as the share thumbnail.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        try {
            installWeChat();
            String icon = Pages.base(server) + "/icon.png";
            prompt(page, "shareMedia", args.replace("\"platform\":1", "\"platform\":2,\"iconUrl\":\"" + icon + "\""));
            // The request is sent only after the icon download, hence the wait. Once the request
            // is out, the server can be stopped.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            server.stop(0);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        // Platform 2 maps to the timeline scene, and a non-null thumbData shows that the
        // downloaded icon was attached.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("t", req.message.title);
        assertNotNull(req.message.thumbData);
        // An OK answer reports '1'.
        answer(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, null));
        assertTrue(scripts(page).contains("jp.thirdShareResp('1')"));
        // A new platform 1 share that the user cancels reports '0'.
        prompt(page, "shareMedia", args);
        answer(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertTrue(scripts(page).contains("jp.thirdShareResp('0')"));
    }

    @Test
    public void miniPrograms() {
        String mini = "{\"platform\":6,\"title\":\"m\",\"pageUrl\":\"https://shop.example/\",\"originId\":\"gh_1\","
                + "\"path\":\"pages/a\",\"miniType\":1}";
        // Without WeChat, both mini-program calls show a toast, making two toasts in all.
        prompt(page, "shareMiniProgram", mini);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        prompt(page, "launchWxMiniProgram", "{\"originId\":\"gh_1\",\"path\":\"pages/a\",\"miniType\":0}");
        assertEquals(2, ShadowToast.shownToastCount());

        installWeChat();
        prompt(page, "shareMiniProgram", mini);
        // After the install, a successful answer to the share reports '1'.
        answer(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, null));
        assertTrue(scripts(page).contains("jp.thirdShareResp('1')"));

        prompt(page, "launchWxMiniProgram", "{\"originId\":\"gh_1\",\"path\":\"pages/a\",\"miniType\":2}");
        WXLaunchMiniProgram.Resp launched = (WXLaunchMiniProgram.Resp) resp(new WXLaunchMiniProgram.Resp(), BaseResp.ErrCode.ERR_OK, null);
        // A launch answer goes to its own callback, launchWxMiniProgramResp, rather than to
        // thirdShareResp.
        answer(launched);
        assertTrue(scripts(page).contains("jp.launchWxMiniProgramResp('1')"));
    }

    @Test
    public void miniTypeSelectsReleaseTestOrPreview() {
        List<BaseReq> sent = new ArrayList<>();
        // The proxy records the first argument of every call and returns the true from add, which
        // fits the boolean result of sendReq.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> sent.add((BaseReq) args[0]));
        // miniType 0, 1 and 2 select release, test and preview, in that order.
        for (int miniType = 0; miniType < 3; miniType++) {
            SocialUtils.LaunchWeiXinMini(api, "gh_1", "pages/a", miniType);
        }
        assertEquals(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, ((WXLaunchMiniProgram.Req) sent.get(0)).miniprogramType);
        assertEquals(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST, ((WXLaunchMiniProgram.Req) sent.get(1)).miniprogramType);
        assertEquals(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW, ((WXLaunchMiniProgram.Req) sent.get(2)).miniprogramType);
        // originId is passed on as the request's userName.
        assertEquals("gh_1", ((WXLaunchMiniProgram.Req) sent.get(0)).userName);
    }
}
