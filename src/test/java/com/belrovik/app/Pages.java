package com.belrovik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: opens pages, drives the page bridge as the WebView does, and reads what the app ran
 * in the page.
 */
public class Pages {
    /** Keeps every script the app runs in a WebView, not only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> scripts = new ArrayList<>();
        public final Map<String, ValueCallback<String>> callbacks = new HashMap<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script.replaceFirst("^javascript:", ""));
            callbacks.put(script.replaceFirst("^javascript:", ""), callback);
            super.evaluateJavascript(script, callback);
        }
    }

    public static Intent intent(Class<? extends Activity> page, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("url", url);
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    public static <T extends Activity> ActivityController<T> start(Class<T> page, String url) {
        return start(page, intent(page, url));
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Destroys the pages the test opened, so they leave no subscribers behind for the next test. */
    public static void closeAll() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        started.clear();
    }

    public static <T extends Activity> T open(Class<T> page, String url) {
        return start(page, url).get();
    }

    /** Serves the handler on loopback; the test stops it. */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static WebView webView(Activity page) {
        return page.findViewById(R.id.webview);
    }

    /** The page's prompt(method, args): the answer, or null when the WebView would show its own prompt. */
    public static String prompt(Activity page, String method, String args) {
        WebView webView = webView(page);
        JsPromptResult result = new JsPromptResult(r -> { });
        boolean handled = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", method, args, result);
        return handled ? result.getStringResult() : null;
    }

    public static List<String> scripts(Activity page) {
        return ((RecordingWebView) Shadow.extract(webView(page))).scripts;
    }

    /** The page's answer to a script the app ran in it. */
    public static void answer(Activity page, String script, String value) {
        ((RecordingWebView) Shadow.extract(webView(page))).callbacks.get(script).onReceiveValue(value);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on other threads included), or fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
