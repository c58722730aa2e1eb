/*
 * Bridges the hybrid web page to native features: page-supplied values open other pages through
 * the view's goNextPage with a Bundle, change the status bar, fetch URLs, store app config,
 * request permissions and sync account and push state. Results travel back as "jp.*(...)"
 * JavaScript call strings, with each interpolated value passed through escapeJsString and the
 * string handed to view.callJS. start registers with EventBus and stop unregisters, so push and
 * permission events reach onBusEvent only between those two calls. Methods that touch the view
 * fetch getView() fresh each time and mostly skip their work when it is null.
 */
package com.belrovik.app.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.crashreport.CrashReport;
import com.belrovik.app.R;
import com.belrovik.app.beans.AppConfigBean;
import com.belrovik.app.beans.EbMessage;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.manager.AccountMgr;
import com.belrovik.app.manager.DeviceCollector;
import com.belrovik.app.manager.PermissionHelper;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.store.SettingData;
import com.belrovik.app.view.IHybridView;
import com.belrovik.app.view.IView;
import com.belrovik.app.view.UiRoute;
import com.yjoy800.tools.Logger;
import com.yjoy800.tools.SafetyHelper;
import com.yjoy800.widget.CustomStatusBar;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HybridPagePresenter extends BasePresenter<IHybridView> {
    private static Logger log = Logger.getLogger(HybridPagePresenter.class.getSimpleName());

    String url;

    public HybridPagePresenter(IHybridView view) {
        super(view);
    }

    public void requestBasePermissions() {
    }

    @Override
    public void start() {
        // Must be paired with stop(); EventBus throws if the same subscriber is registered twice,
        // so start cannot be called again without an intervening stop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
        super.stop();
    }

    public void exitApp() {
        IHybridView view = getView();
        if (view != null) {
            view.finishView();
        }
    }

    /**
     * Ignores json and closes the current page, exactly like exitApp.
     */
    public void detailBack(JSONObject json) {
        IHybridView view = getView();
        if (view != null) {
            view.finishView();
        }
    }

    // 返回主页：带上 tohome=1 标记
    public void detailHome(JSONObject json) {
        // Opens the main page on the home URL without a title bar; the third goNextPage argument
        // is the finish flag (see openHtml), so false keeps the current page underneath.
        IHybridView view = getView();
        if (view != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", ConstantDef.getHomeUrl());
            bundle.putBoolean("showTitleBar", false);
            bundle.putInt("tohome", 1);
            view.goNextPage(UiRoute.getPage("main"), bundle, false, 0);
        }
    }

    // 是否显示状态栏，状态栏颜色标志
    public void changeSysBarColor(boolean showBar, String barcolor, boolean isNull) {
        IHybridView view = getView();
        if (view != null) {
            // A null color string becomes 0; any other string is parsed by SafetyHelper, and the
            // view gets the resulting int along with the two flags.
            int color = barcolor == null ? 0 : SafetyHelper.parseColor(barcolor);
            view.changeStatusBar(showBar, color, isNull);
        }
    }

    // 打开外部链接
    public void openBrowserUrl(String url) {
        // FLAG_ACTIVITY_NEW_TASK is required because the application context, not an activity,
        // starts the intent; any failure, such as no app handling the URI, is swallowed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Copies the flags into the Bundle read by the "hybrid" page: showBar, isNull and isSuspension
     * become the title bar, its close button and its refresh button. model equal to "1" finishes
     * the current page as the new one opens; any other value, including null, keeps it.
     */
    public void openHtml(String url, boolean showBar, boolean isNull, boolean isSuspension, String title, boolean isUsingH5Title, boolean nativeH5History, boolean interceptTaobaoDetail, boolean handleSpecialScheme, String model) {

        IView view = getView();
        if (view == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("showTitleBar", showBar);
        bundle.putBoolean("showTitleBarClose", isNull);
        bundle.putBoolean("showTitleBarRefresh", isSuspension);
        bundle.putString("title", title);
        bundle.putBoolean("nativeH5History", nativeH5History);
        bundle.putBoolean("InterceptTaobaoDetail", interceptTaobaoDetail);
        bundle.putBoolean("HandleSpecialScheme", handleSpecialScheme);

        bundle.putBoolean("UsingH5Title", isUsingH5Title);

        boolean isFinish = false;
        if (model != null && model.equals("1")) {
            isFinish = true;
        }
        view.goNextPage(UiRoute.getPage("hybrid"), bundle, isFinish, 0);
    }

    /**
     * json must not be null, since getString is called on it directly.
     */
    public void openJSHtml(String url, JSONObject json) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("showTitleBar", false);

        String title = json.getString("title");
        String showBar = json.getString("showBar");

        // The title is stored only when showBar is exactly the string "true"; a missing key or any
        // other value leaves the title bar hidden and drops the title.
        if (showBar != null && "true".equals(showBar)) {
            bundle.putBoolean("showTitleBar", true);
            bundle.putString("title", title);
        }

        IView view = getView();
        if (view != null) {
            view.goNextPage(UiRoute.getPage("js"), bundle, false, 0);
        }
    }

    // http请求
    public void httpRequest(final String code, String url, String param1, String param2, String body) {
        // Only url is used to build a plain GET request, on a new OkHttpClient per call. The
        // answer comes back asynchronously as jp.httpResponse(code, json), with code echoed
        // unchanged so the page can tell concurrent requests apart.
        OkHttpClient client = new OkHttpClient();
        Request.Builder reqBuilder = new Request.Builder().url(url);
        Request req = reqBuilder.build();
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    JSONObject json = new JSONObject();
                    // A network failure is reported as status 1001, with the exception message as
                    // data.
                    json.put("status", 1001);
                    json.put("data", e.getLocalizedMessage());
                    String ret = json.toJSONString();
                    reportHttpResponseResult(code, ret);
                } catch (Exception e2) {
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int status = response.code();

                String body = response.body().string();
                // The body is URL-encoded as UTF-8 before wrapping, so "a b&c" arrives as
                // "a+b%26c"; the page must decode data on success, while failure data is plain
                // text.
                String ret = URLEncoder.encode(body, "utf-8");

                JSONObject json = new JSONObject();
                json.put("status", status);
                json.put("data", ret);
                String result = json.toJSONString();
                reportHttpResponseResult(code, result);
            }
        });
    }

    /**
     * OkHttp calls back on a worker thread, so the JS call is posted to the activity's UI thread.
     * Both arguments are escaped, so a payload {"status":200} sits inside the single-quoted
     * argument as {\"status\":200}.
     */
    private void reportHttpResponseResult(final String code, final String toJson) {
        IHybridView view = getView();
        if (view == null) return;

        view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsStr = "jp.httpResponse('" + escapeJsString(code) + "','" + escapeJsString(toJson) + "')";
                view.callJS(jsStr, null);
            }
        });
    }

    /**
     * Returns 0 when no view is attached, which callers cannot distinguish from a zero-height bar.
     */
    public int getSysBarHeight() {
        IHybridView view = getView();
        if (view != null) {
            return CustomStatusBar.getStatusBarHeight(view.getAppContext());
        }
        return 0;
    }

    // 保存应用配置
    public void configApp(JSONObject json) {
        try {
            // Maps the page's JSON onto AppConfigBean by field name and stores it; a conversion
            // error skips the save and is only printed.
            AppConfigBean appConfig = json.toJavaObject(AppConfigBean.class);
            AppConfigStorage storage = new AppConfigStorage(getAppContext());
            storage.save(appConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAppEnv() {
        // Needs an attached view, because getView() is dereferenced without a check;
        // DeviceCollector is initialised with the activity before its device info is read. version
        // and appChannel are fixed strings, while channel comes from SettingData.
        DeviceCollector.getInstance().init(getView().getActivity());

        String channel = SettingData.getInstance().getChannel();

        Map<String, Object> info = new HashMap<>();
        info.put("clientType", "android");
        info.put("version", "1.0.3");
        info.put("channel", channel);
        info.put("appChannel", "xbjl");
        info.put("app", mAppContext.getString(R.string.app_name));
        info.put("androidApi", Build.VERSION.SDK_INT);
        info.put("device", DeviceCollector.getInstance().getDevice());
        return JSON.toJSONString(info);
    }

    /**
     * Carries the same first four fields as getAppEnv, without app name, API level and device, so
     * it needs no view or activity.
     */
    public String getAppSimpleEnv() {
        String channel = SettingData.getInstance().getChannel();
        Map<String, Object> info = new HashMap<>();
        info.put("clientType", "android");
        info.put("version", "1.0.3");
        info.put("channel", channel);
        info.put("appChannel", "xbjl");
        return JSON.toJSONString(info);
    }

    /**
     * Collects names from the "names" array (a missing array gives an empty list) and returns
     * PermissionHelper's result as a string. Returns null when there is no view or activity, or
     * when the request throws.
     */
    public String requestAppPermissons(JSONObject params) {
        List<String> names = new ArrayList<>();
        JSONArray array = params.getJSONArray("names");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                names.add(array.getString(i));
            }
        }

        IHybridView view = getView();
        if (view != null) {
            Activity activity = view.getActivity();
            if (activity != null) {
                try {
                    return String.valueOf(PermissionHelper.requestPermissions(activity, names, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Delivered on the main thread. Type 200 carries a map from permission name to result code.
     * For the push type, String.valueOf turns a null payload into "null" before it is escaped and
     * passed to jp.onPushReceive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(EbMessage event) {
        if (event.getType() == 200) {
            // 权限请求结果
            Map<String, Integer> map = (Map<String, Integer>) event.getObj();
            Integer ret = map.get("android.permission.READ_PHONE_STATE");
        } else if (event.getType() == EbMessage.TYPE_CUSTOM_NOTIFICATION_CONTENT) {
            // 推送消息
            IHybridView view = getView();
            if (view != null && view.getActivity() != null) {
                view.callJS("jp.onPushReceive('" + escapeJsString(String.valueOf(event.getObj())) + "')", null);

            }
        }
    }

    /**
     * Reflects the user's system-level notification switch for this app.
     */
    public boolean checkNotificationsEnabled() {
        return NotificationManagerCompat.from(mAppContext).areNotificationsEnabled();
    }

    public void openNotificationsSetting() {
        try {
            Activity activity = getView().getActivity();
            String packageName = mAppContext.getPackageName();
            int uid = mAppContext.getApplicationInfo().uid;
            // From O onward the official extras are used; from Lollipop up to N the package and
            // uid go in "app_package" and "app_uid" extras; older releases fall back to the app
            // details screen. A missing view or any start failure is printed and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
                activity.startActivity(intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", uid);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.putExtra("package", packageName);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void synchronizeAccount(JSONObject json) {
        // A missing userInfo is stored as an empty string, so the saved account is always
        // overwritten.
        String token = json.getString("userInfo");
        if (token == null) token = "";

        SettingData setting = SettingData.getInstance();
        setting.setAccount(token);

        String userId = AccountMgr.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            // The cast keeps only the low 32 bits of the millisecond clock, so the sequence can be
            // negative; it serves only as the JPush request sequence.
            int sequence = (int) System.currentTimeMillis();
            JPushInterface.setAlias(mAppContext, sequence, userId);

            // An empty registration id is not sent to the page, though the alias and the
            // crash-report user id are still set.
            String registrationID = JPushInterface.getRegistrationID(mAppContext);
            if (!TextUtils.isEmpty(registrationID)) {
                IHybridView view = getView();
                if (view != null) {
                    view.callJS("jp.setPushRegistrationId('" + escapeJsString(registrationID) + "')", null);
                }
            }
            CrashReport.setUserId(userId);
        }
    }

    public void syncPushTags(JSONObject json) {
        Set<String> tagSet = new HashSet<>();
        try {
            // A missing "tags" key leaves tags null, so size() throws and the catch leaves the set
            // empty; duplicate tags collapse in the HashSet.
            JSONArray tags = json.getJSONArray("tags");
            for (int i = 0; i < tags.size(); i++) {
                String tag = tags.getString(i);
                tagSet.add(tag);
            }
        } catch (Exception e) {
        }

        // An empty set clears every tag instead of calling setTags with nothing.
        if (tagSet.isEmpty()) {
            int sequence = (int) System.currentTimeMillis();
            JPushInterface.cleanTags(mAppContext, sequence);
            return;
        }
        int sequence = (int) System.currentTimeMillis();
        JPushInterface.setTags(mAppContext, sequence, tagSet);
    }

    // 重新加载页面
    public void reloadWebview() {
        IHybridView view = getView();
        if (view != null) {
            view.reloadIfModified();
        }
    }

    private static String escapeJsString(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\u003c"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void toNativeVideoList(JSONObject json) {
        IHybridView view = getView();
        if (view != null) {
            Bundle bundle = new Bundle();
            // Passes the whole request to the "video" page as JSON text under the "json" key.
            bundle.putString("json", json.toString());
            view.goNextPage(UiRoute.getPage("video"), bundle, false, 0);
        }
    }

}
