/*
 * Checks the app's start under Robolectric: the settings and network receiver the application sets
 * up at boot, then the launch intent to the splash page, its timed hand-off to the main page, and
 * the main page's WebView loading the home URL. Activities started through Pages are destroyed
 * after the test.
 */
package com.belrovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.belrovik.app.application.NetBroadcastReceiver;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.store.SettingData;
import com.belrovik.app.view.activity.MainActivity;
import com.belrovik.app.view.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void closePages() {
        Pages.closeAll();
    }

    @Test
    public void startOpensHomePageAfterSplash() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("xbjl", SettingData.getInstance().getChannel());
        assertEquals("1.0.3", SettingData.getInstance().getAppVersion());
        boolean registered = false;
        // Scans every receiver registered on the application; the flag turns true if any one of
        // them is a NetBroadcastReceiver.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered |= w.getBroadcastReceiver() instanceof NetBroadcastReceiver;
        }
        assertTrue(registered);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Nothing has started at 1900 ms, but after 200 ms more (2100 in total) the next page must
        // have started, so the splash hand-off fires between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash page finishes itself once it has started the main page.
        assertTrue(splash.isFinishing());
        MainActivity main = Pages.start(MainActivity.class, next).get();
        WebView webView = main.findViewById(R.id.webview);
        assertEquals(ConstantDef.getHomeUrl(), shadowOf(webView).getLastLoadedUrl());
    }
}
