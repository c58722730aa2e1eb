/*
 * Starts the app: installs multidex (with a dex-opt fix first on pre-KitKat), loads a native
 * library, and on Android 9+ gives WebView a per-process data directory. It then runs the rest of
 * startup only when the current pid matches the process named after the package. That rest reads
 * the packaging channel, initialises SettingData, registers the connectivity receiver and records
 * the app version. Process identity comes from matching the current pid against the
 * ActivityManager process list. A static context backs getContext, and getProxy shares one lazily
 * built video cache proxy.
 */
package com.belrovik.app.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.cantalou.dexoptfix.DexOptFix;
import com.danikula.videocache.HttpProxyCacheServer;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.bugly.crashreport.CrashReport;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.jiguang.baselibrary.BaseApplication;
import com.belrovik.app.manager.AccountMgr;
import com.belrovik.app.manager.JVerificationMgr;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.store.SettingData;
import com.belrovik.app.utils.MyFileNameGenerator;
import com.yjoy800.tools.Logger;
import com.yjoy800.tools.SafetyHelper;

import java.util.List;

public class MainApplication extends BaseApplication {
    private static Logger log = Logger.getLogger(MainApplication.class.getSimpleName());

    private static List<ActivityManager.RunningAppProcessInfo> runningApps = null;

    /**
     * Set at the start of onCreate, so getContext returns null before that point.
     */
    private static Context context;

    /**
     * Built on the first getProxy call and reused after that.
     */
    private HttpProxyCacheServer proxy;

    /**
     * May return null.
     */
    private static List<ActivityManager.RunningAppProcessInfo> getRunningApps(Context context) {
        // The list may be null; getProcessName checks for that, while shouldInit loops over it
        // inside a try and so returns false on null.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // On pre-KitKat the dex-opt fix is applied before MultiDex.install, so it is in place
        // before secondary dex files load.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            DexOptFix.fix(this);
        }
        MultiDex.install(this); //方法数超过65535时需要分包
    }

    /**
     * Holds the current process name only when it differs from the package name; otherwise it
     * stays null.
     */
    private String mNoMainProcessName = null;

    @Override
    public void onCreate() {

        super.onCreate();
        context = getApplicationContext();

        System.loadLibrary("msaoaidsec");


        //Android 9.0 起 webview 多进程需使用不同的数据目录
        configWebViewCacheDirWithAndroidP();

        // The WebView directory setup above runs in every process, but everything below runs only
        // in the main process.
        if (!shouldInit(context))
            return;

        //渠道
        String channel = WalleChannelReader.getChannel(this);
        // A missing or empty channel falls back to a fixed default string.
        if (TextUtils.isEmpty(channel)) {
            channel = "xbjl";
        }

        // SettingData must be initialised before setChannel and before upgradeApp reads the stored
        // version.
        SettingData.getInstance().init(this);
        SettingData.getInstance().setChannel(channel);

        // Registers only once per process, because of the static guard in reg.
        NetBroadcastReceiver.reg(this);

        //升级App
        upgradeApp();
    }

    public static Context getContext() {
        return context;
    }


    private void configWebViewCacheDirWithAndroidP() {
        // The suffix has to be set before the process creates any WebView. Any Throwable, such as
        // one caused by a null process name, is swallowed so startup goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String webViewDataDir = this.getPackageName();
                String processName = getProcessName(this);
                if (!TextUtils.equals(webViewDataDir, processName)) {
                    mNoMainProcessName = processName;
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns null when the process list is null, when no entry has the current pid, or when an
     * exception is thrown.
     */
    private String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> runningApps = getRunningApps(context);
            if (runningApps == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean shouldInit(Context context) {
            try {
                List<ActivityManager.RunningAppProcessInfo> runningApps = getRunningApps(context);
                String mainProcessName = getPackageName();
                int myPid = android.os.Process.myPid();
                // Returns true only for the entry whose pid is ours and whose name equals the
                // package name. Every other outcome, including an exception, gives false.
                for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                    if (procInfo.pid == myPid && mainProcessName.equals(procInfo.processName)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

    }

    /**
     * Sets up crash reporting tagged with the channel, and attaches the user id only when it is
     * non-empty.
     */
    private void initBugly(String channel) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(channel);
        CrashReport.initCrashReport(this, ConstantDef.BUGLY_APPID, false, strategy);
        String uid = AccountMgr.getUserId();
        if (!TextUtils.isEmpty(uid)) {
            CrashReport.setUserId(uid);
        }
    }

    public void upgradeApp() {
        // The stored version has its dots removed and is parsed by SafetyHelper. If the result is
        // 0, the local splash is cleared; a stored "1.0.3" becomes 103 and leaves the splash
        // alone. The stored version is then overwritten.
        if (SafetyHelper.parseInt(SettingData.getInstance().getAppVersion().replace(".", "")) == 0) {
            new AppConfigStorage(getApplicationContext()).clearLocalSplash();
        }
        SettingData.getInstance().setAppVersion("1.0.3"); // version
    }

    @Override
    public void onTerminate() {
        // The receiver is unregistered before the superclass teardown.
        NetBroadcastReceiver.unreg(this);
        super.onTerminate();
    }

    private void initJiguang() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // 初始化极光登录校验接口
        JVerificationMgr.initVerification(this);
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        MainApplication app = (MainApplication) context.getApplicationContext();
        // Casts the application context to MainApplication, builds the proxy on the first call and
        // returns that same instance afterwards.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // The cache limit is 1024*1024*1024 = 1,073,741,824 bytes.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)
                .fileNameGenerator(new MyFileNameGenerator())
                .build();
    }


}
