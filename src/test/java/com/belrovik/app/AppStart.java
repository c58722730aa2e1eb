package com.belrovik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.belrovik.app.store.SettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start, with Robolectric as the host: the application boots from the manifest, the
 * launcher activity starts, the main looper runs on while pages open others, and the page that is
 * open and the URL its WebView loaded are printed. Run: mvn -q test -Dtest=AppStart [-Dhome=URL]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        String home = System.getProperty("home", "");
        if (!home.isEmpty()) {
            SettingData.getInstance().setHomeUrl(home);
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity page = null;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            page = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("opened " + cls.getSimpleName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(page).getNextStartedActivity();
        }
        WebView webView = page.findViewById(R.id.webview);
        System.out.println("page open: " + page.getClass().getSimpleName());
        System.out.println("WebView loaded: " + (webView == null ? "-" : shadowOf(webView).getLastLoadedUrl()));
    }
}
