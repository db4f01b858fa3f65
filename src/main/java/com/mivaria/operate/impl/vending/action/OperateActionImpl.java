/*
 * Turns a server-supplied action description into an Android action on the host activity: a
 * dialog, a toast, an outer or embedded web page, an intent to another app, or an APK download.
 * handleProtocol stores a parsed ProtocolSupportModel in the static protocolModel, and
 * dispatchAction then switches on the action type on the UI thread. The app and box routes first
 * fetch a platform code into cloudCode, then buildAndLaunchIntent fills an intent with user and
 * device extras and dispatches the model's fallback type and args when no target can take it, so
 * protocolModel must be set before those routes run. On a cloud device, VIEW intents are sent as a
 * route intent built by CloudCallParams instead of being started directly. compareVersion and
 * isVendingVersionSufficient gate the box route by the installed vending app's version.
 */
package com.mivaria.operate.impl.vending.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplDeviceModel;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.provider.ImplPlatformCodeProvider;
import com.mivaria.operate.impl.provider.ImplPlatformUserModel;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.app.ConfirmDialog;
import com.mivaria.operate.impl.vending.download.DownloadDialogController;
import com.mivaria.operate.impl.vending.download.VendingAppDownload;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlChecker;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.App;
import com.mivaria.operate.support.ChainedMap;
import com.mivaria.operate.support.Misc;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsActivity;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.HtmlFragment;
import com.mivaria.operate.support.app.ProgressDialog;
import com.mivaria.operate.support.download.UrlProjection;
import com.mivaria.operate.support.download.WebkitDownloader;
import com.mivaria.operate.support.network.Method;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.ResponseModel;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared by every call, so one dispatch at a time is assumed: a new
 * handleProtocol call replaces the model whose fallback a pending launch would use.
 */
public class OperateActionImpl {
    public static final String externalActionRouter = "sdk/external_action";
    public static final String launchAction = "action.launch";
    /**
     * Last model passed to handleProtocol or handleProtocolIfValid; buildAndLaunchIntent reads its
     * fallbackType and fallbackArgs when an intent cannot be delivered.
     */
    public static ProtocolSupportModel protocolModel;
    /**
     * Set true when buildAndLaunchIntent falls back and false when it starts the intent;
     * startDownload checks it so an installed vending app that could not take the intent does not
     * end in the already-installed toast.
     */
    public static boolean intentUnsupported;
    /**
     * Filled by ImplPlatformCodeProvider.fetch right before each app or box launch and sent as
     * a_code inside the user_info object of the extra data.
     */
    public static String cloudCode;

    /**
     * Dispatches the model's primary action without checking the activity, using a fresh empty
     * intent that the chosen route fills in.
     */
    public static void handleProtocol(Activity activity, OperateActionImpl.ProtocolSupportModel model) {
        protocolModel = model;
        Intent intent = new Intent();
        dispatchAction(activity, intent, protocolModel.actionType, protocolModel.actionArgs);
    }

    /**
     * The model is stored even when the activity is invalid, so a later fallback still sees it,
     * but nothing is dispatched in that case.
     */
    public static void handleProtocolIfValid(Activity activity, OperateActionImpl.ProtocolSupportModel model) {
        protocolModel = model;
        if (AlChecker.isActivityValid(activity)) {
            Intent intent = new Intent();
            dispatchAction(activity, intent, protocolModel.actionType, protocolModel.actionArgs);
        }
    }

    /**
     * Passes a null projection, so the dialog's positive button only dismisses it and starts no
     * download.
     */
    public static void showConfirmPrompt(Activity activity, JSONObject extra) {
        showDownloadConfirm(activity, null, extra);
    }

    /**
     * A null json does nothing; a missing title or url becomes an empty string through optString,
     * and any failure to find the classes or start the screen is logged and swallowed.
     */
    public static void openHtmlFullScreen(Activity activity, JSONObject json) {
        if (json != null) {
            try {
                // Component classes are resolved by name at runtime
                Class activityClass = Class.forName("com.mivaria.operate.component.OperateActivity").asSubclass(AbsActivity.class);
                Class fragmentClass = Class.forName("com.mivaria.operate.component.HtmlJsFullScreenFragment")
                        .asSubclass(HtmlFragment.class);
                HtmlFragment.Creator().title(json.optString("title")).clazz(fragmentClass).navigation(1)
                        .url(json.optString("url")).start(activity, activityClass);
            } catch (Throwable e) {
                AlLog.e(e, "open html full screen failed: %s", e.getMessage());
            }
        }
    }

    /**
     * An empty url falls back to the configured vending download URL, and the projection's status
     * for that URL picks the branch.
     */
    public static void handleDownload(final Activity activity, final JSONObject json) {
        String url = json.optString("url");
        if (TextUtils.isEmpty(url)) {
            url = ImplOpeProvider.instance().config().vending.downloadUrl;
        }

        // Status 0 shows the already-installed toast, 2 and 8 reopen the download progress dialog,
        // and any other status asks the user first.
        switch (WebkitDownloader.getProjection(url).status()) {
            case 0:
                ActivityExt.toast(Res.string("thee_ope_impl_download_toast_install_already"));
                break;
            case 2:
            case 8:
                DownloadDialogController.show(activity, WebkitDownloader.getProjection(url));
                break;
            default:
                // A missing package defaults to the vending package, which gets the prompt that
                // opens the progress dialog; any other package gets the confirm dialog, whose
                // positive button starts the download in the background with a toast.
                if (json.optString("package", "com.ssbq.vending").equals("com.ssbq.vending")) {
                    showDownloadPrompt(activity, WebkitDownloader.getProjection(url), json);
                } else {
                    showDownloadConfirm(activity, WebkitDownloader.getProjection(url), json);
                }
                break;
        }
    }

    /**
     * Runs on the UI thread, so callers on worker threads, such as the platform-code callback that
     * reaches it again through a fallback, can call it directly.
     */
    public static void dispatchAction(final Activity activity, final Intent intent, final String type, final JSONObject json) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                switch (type) {
                    case "popup":
                        OperateActionImpl.showConfirmPrompt(activity, json);
                        break;
                    case "outer_link":
                        // The url is parsed as given and started as a VIEW intent;
                        // startActivityWithIntent rejects an empty uri and redirects it on cloud
                        // devices.
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(json.optString("url")));
                        OperateActionImpl.startActivityWithIntent(activity, intent);
                        break;
                    case "inner_link":
                        // The exit-pop jump attributes are set before navigating so event
                        // reporting records where the user went.
                        ImplEventId.EventAttribute.exitPopJump = DLLRes.getString(Res.string("thee_ope_impl_event_id_exit_pop_jump_inner"));
                        ImplEventId.EventAttribute.exitPopJumpDetail = DLLRes.getString(Res.string("thee_ope_impl_event_id_exit_pop_jump_inner"));
                        OperateActionImpl.openHtmlFullScreen(activity, json);
                        break;
                    // Shows the url through the host provider first, then 100 ms later opens
                    // wrapUrl full-screen; the json object is changed in place, so its url key no
                    // longer holds the original value afterwards.
                    case "inner_link_sdk":
                        OperateActionImpl.showSdkUrl(activity, json);
                        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    json.put("url", json.optString("wrapUrl"));
                                    OperateActionImpl.openHtmlFullScreen(activity, json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 100L);
                        break;
                    case "app":
                    case "box":
                        ImplEventId.EventAttribute.exitPopJump = DLLRes.getString(Res.string("thee_ope_impl_event_id_exit_pop_jump_to_vending"));
                        ImplEventId.EventAttribute.exitPopJumpDetail = DLLRes.getString(Res.string("thee_ope_impl_event_id_exit_pop_jump_to_vending"));
                        // The fetch is asynchronous; cloudCode is assigned in the callback before
                        // the intent is built, so a_code carries this fetch's result.
                        ImplPlatformCodeProvider.fetch(result -> {
                            cloudCode = result.data();
                            buildAndLaunchIntent(activity, intent, json, type);
                        });
                        break;
                    case "toast":
                        ActivityExt.toast(json.optString("prompt"));
                        break;
                    case "sdk":
                        ImplEventId.EventAttribute.exitPopJump = DLLRes.getString(Res.string("thee_ope_impl_event_id_exit_pop_jump_inner"));
                        ImplEventId.EventAttribute.exitPopJumpDetail = DLLRes.getString(Res.string("thee_ope_impl_event_id_exit_pop_jump_inner"));
                        OperateActionImpl.showSdkUrl(activity, json);
                        break;
                    case "download":
                    default:
                        // Unrecognised types are handled as a download
                        if (json != null && json.length() != 0) {
                            startDownload(activity, json);
                        } else {
                            new VendingAppDownload().start(activity, false);
                        }
                        break;
                }

            }
        });
    }

    /**
     * The url goes to the host provider's showUrl; the activity argument is not used.
     */
    public static void showSdkUrl(Activity context, JSONObject json) {
        DLLImplApk.singleton().getProvider().showUrl(json.optString("url"));
    }

    /**
     * The dialog is cancelable and renders the prompt as HTML; the positive button starts the
     * projection's download and shows a running toast only when a projection was given.
     */
    public static void showDownloadConfirm(Activity activity, final UrlProjection projection, JSONObject json) {
        (new ConfirmDialog(activity, (new AbsDialog.Builder())
                .cancelable(true).title(json.optString("title"))
                .negative(json.optString("negative_text"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .positive(json.optString("positive_text"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (projection != null) {
                                    projection.download();
                                    ActivityExt.toast(Res.string("thee_ope_impl_download_toast_running"));
                                }

                            }
                        }),
                Html.fromHtml(json.optString("prompt")))).show();
    }

    /**
     * A valid activity starts the intent; a null or invalid one is only logged, and any exception
     * from starting is printed and swallowed.
     */
    public static void startIntentSafely(Activity context, Intent intent) {
        try {
            if (AlChecker.isActivityValid(context)) {
                AlLog.v("[CLOUD] Use Intent, %s, %s", intent.getAction(), intent.getExtras());
                startActivityWithIntent(context, intent);
            } else if (context != null) {
                AlLog.e("use Intent Failed, activity '%s' invalid", context.getClass().getName());
            } else {
                AlLog.e("use Intent Failed, null activity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The package is chosen first: with a vending app installed, an explicit package is kept when
     * it lies outside the vending package prefix or usePackage is true, otherwise the installed
     * vending package name is used. For example, pkg "a.b" stays "a.b", while a vending-prefixed
     * pkg without usePackage is replaced by the installed package.
     */
    public static void buildAndLaunchIntent(final Activity activity, Intent intent, JSONObject json, String type) {
        String action = json.optString("action");
        String pkg = json.optString("package");
        // A missing flags key gives 0, which leaves the intent's default flags untouched.
        int flags = json.optInt("flags");
        JSONObject extra = json.optJSONObject("extra");
        String uid = ImplOpeProvider.instance().userModel().uid;
        intent.setAction(action);
        String vendingPkgName = VendingAppChecker.installedPackage();
        if (!TextUtils.isEmpty(vendingPkgName)) {
            if (!TextUtils.isEmpty(pkg) && (!pkg.contains("com.ssbq.") || json.optBoolean("usePackage"))) {
                intent.setPackage(pkg);
            } else {
                intent.setPackage(vendingPkgName);
            }
        } else {
            // Without an installed vending app, an intent with no package of its own still goes
            // only to the vending package, so no other app gets the user's uid and auth key.
            intent.setPackage(TextUtils.isEmpty(pkg) ? App.VENDING_PACKAGE : pkg);
        }

        if (flags != 0) {
            intent.setFlags(flags);
        }

        String uri = json.optString("uri_data");
        if (!TextUtils.isEmpty(uri)) {
            intent.setData(Uri.parse(uri));
        }

        // The data object gets sdk_back_info with this app's package, plus user_info with uid and
        // cloudCode when a uid is known; a JSON error here is printed and the copying below still
        // runs.
        if (extra != null) {
            try {
                JSONObject data = extra.optJSONObject("data");
                if (data != null) {
                    data.put("sdk_back_info", new JSONObject().put("pkg", App.packageName()));
                    extra.put("data", data);
                    if (!TextUtils.isEmpty(uid)) {
                        JSONObject userInfo = new JSONObject();
                        userInfo.put("uid", uid);
                        userInfo.put("a_code", OperateActionImpl.cloudCode);
                        data.put("user_info", userInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each top-level extra key is copied: Integer and Boolean keep their type, everything
            // else becomes a string. For example, {"n":3,"f":true,"d":1.5,"data":{...}} gives int
            // 3, boolean true, "1.5" and the data object as a JSON string.
            Iterator<String> it = extra.keys();

            while (it.hasNext()) {
                String key = it.next();
                Object value = extra.opt(key);
                if (value instanceof Integer) {
                    intent.putExtra(key, extra.optInt(key));
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, extra.optBoolean(key));
                } else {
                    intent.putExtra(key, extra.optString(key));
                }
            }
        }

        // User extras are added on every launch, whether or not the json had an extra object.
        ImplPlatformUserModel userModel = ImplOpeProvider.instance().userModel();
        intent.putExtra("uid", uid);
        intent.putExtra("user_nick", userModel.nickname());
        intent.putExtra("show_phone", userModel.showPhone());
        intent.putExtra("auth_key", userModel.authKey());
        intent.putExtra("user_icon", userModel.userIcon());
        ImplDeviceModel deviceModel = ImplOpeProvider.instance().deviceModel();
        // Cloud devices also get from_cloud, the device id and the send time in milliseconds.
        if (deviceModel.isCloud()) {
            intent.putExtra("from_cloud", deviceModel.isCloud());
            intent.putExtra("device", deviceModel.device());
            intent.putExtra("send_at", System.currentTimeMillis());
        }

        AlLog.v("[CLOUD] %s, %s", type, json);
        AlLog.e("operate:-- %s %s %s", AlChecker.isIntentSupported(intent), !"box".equals(type), isVendingVersionSufficient(json));
        // A handleable intent is started on the host game activity, but the box type also needs a
        // sufficient vending version. Otherwise an installed package with action.launch goes
        // through ImplVendingAppAction, and anything else falls back.
        if (canHandleIntent(intent) && (!"box".equals(type) || isVendingVersionSufficient(json))) {
            intentUnsupported = false;
            startIntentSafely(DLLImplApk.singleton().getProvider().gameActivity(), intent);
        } else if (canHandlePackage(pkg) && "action.launch".equals(action)) {
            // The external trace comes from the extra object and defaults to an empty string when
            // extra or the key is missing.
            final String externalTrace = extra == null ? "" : extra.optString("intent_external_trace", "");
            (new ImplVendingAppAction()).externalTrace(externalTrace).launchAction().start(activity, false);
        } else {
            AlLog.e("intent is not supported");
            intentUnsupported = true;
            // A fresh intent is used so the fallback does not inherit the package, data and extras
            // set above.
            intent = new Intent();
            // A fallback that is itself unsupported ends here instead of falling back to itself.
            if (json != protocolModel.fallbackArgs) {
                dispatchAction(activity, intent, protocolModel.fallbackType, protocolModel.fallbackArgs);
            }
        }

    }

    /**
     * On a cloud device every intent counts as handleable, since startActivityWithIntent forwards
     * VIEW intents as cloud calls.
     */
    public static boolean canHandleIntent(Intent intent) {
        return ImplOpeProvider.instance().deviceModel().isCloud() || AlChecker.isIntentSupported(intent);
    }

    /**
     * On a cloud device every package counts as installed.
     */
    public static boolean canHandlePackage(String packageName) {
        return ImplOpeProvider.instance().deviceModel().isCloud() || AlChecker.isAppInstalled(packageName);
    }

    /**
     * Three paths: an installed vending app that took the last intent gives only a toast, type
     * direct opens the progress dialog for the url at once, and any other type goes through
     * handleDownload, resolving the url first when needed.
     */
    public static void startDownload(final Activity activity, final JSONObject json) {
        final String type = json.optString("type");
        if (VendingAppChecker.isInstalled(true) && !intentUnsupported) {
            ActivityExt.toast(Res.string("thee_ope_impl_download_toast_install_already"));
        } else if (!TextUtils.isEmpty(type) && "direct".equals(type)) {
            DownloadDialogController.show(activity, WebkitDownloader.getProjection(json.optString("url")));
        } else {
            final String url = json.optString("url");
            // A url already containing .apk skips the network lookup.
            if (url.contains(".apk")) {
                handleDownload(activity, json);
            } else {
                // The loading dialog is shown on the UI thread before the HEAD request starts on a
                // new thread.
                final ProgressDialog loading = new ProgressDialog(activity, Res.string("thee_ope_impl_loading"));
                loading.show();
                // Resolve a redirect to the actual .apk location before downloading
                (new Thread(new Runnable() {
                    public void run() {
                        HttpURLConnection conn = null;
                        try {
                            conn = Method.HEAD.openConnection(Request.head().api(url));
                            // The Location header is used only when it is non-empty and contains
                            // .apk; otherwise the original url is written back, and on an
                            // exception json keeps its url unchanged.
                            conn.setInstanceFollowRedirects(false);
                            String location = conn.getHeaderField("Location");
                            json.put("url", !TextUtils.isEmpty(location) && location.contains(".apk") ? location : url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    loading.dismiss();
                                    handleDownload(activity, json);
                                }
                            });
                        }

                    }
                })).start();
            }
        }
    }

    /**
     * Unlike showDownloadConfirm, the prompt is shown as plain text and the positive button opens
     * the download progress dialog rather than starting the download silently.
     */
    public static void showDownloadPrompt(final Activity activity, final UrlProjection projection, JSONObject json) {
        (new ConfirmDialog(activity, (new AbsDialog.Builder())
                .title(json.optString("title"))
                .negative(json.optString("negative_text"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .positive(json.optString("positive_text"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (projection != null) {
                                    DownloadDialogController.show(activity, projection);
                                }

                            }
                        }),
                json.optString("prompt"))).show();
    }

    /**
     * A VIEW intent with a null or empty uri only shows an error toast. On a cloud device a VIEW
     * intent becomes a route call carrying target, package and uri, and all other intents start
     * normally.
     */
    public static void startActivityWithIntent(Activity activity, Intent intent) {
        boolean isViewAction = "android.intent.action.VIEW".equals(intent.getAction());
        Uri uri = intent.getData();
        boolean emptyUri = uri == null || TextUtils.isEmpty(uri.toString());
        if (isViewAction && emptyUri) {
            ActivityExt.toast(Res.string("thee_ope_impl_vending_app_start_error_uri"));
        } else if (ImplOpeProvider.instance().deviceModel().isCloud() && isViewAction) {
            ChainedMap params = (new ChainedMap()).chain("target", intent.getAction());
            String pkg = intent.getPackage();
            if (!TextUtils.isEmpty(pkg)) {
                params.chain("package", pkg);
                // One specific target package also adds a prompt string that the cloud side can
                // show.
                if ("com.tencent.mm".equals(pkg)) {
                    params.chain("prompt", DLLRes.getString(Res.string("thee_ope_impl_cloud_wechat_not_installed")));
                }
            }

            if (uri != null) {
                params.chain("uri", uri.toString());
            }

            sendCloudCall("", "", params);
        } else {
            ActivityExt.start(activity, intent);
        }

    }

    /**
     * Empty traceId or from values are dropped by the setters, so the extras omit them. The call
     * starts without a transition animation, does nothing when the host game activity is invalid,
     * and logs any start failure.
     */
    public static void sendCloudCall(String traceId, String from, Map<String, String> params) {
        OperateActionImpl.CloudCallParams callParams = new OperateActionImpl.CloudCallParams("sdk/external_action");
        callParams.setExternalTrace(traceId).setFrom(from).putAllParams(params);
        Intent callIntent = callParams.build();
        AlLog.v("[CLOUD] create client call intent, %s", Misc.toJSONObject(callIntent));
        Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
        if (AlChecker.isActivityValid(activity)) {
            try {
                activity.startActivity(callIntent);
                activity.overridePendingTransition(0, 0);
            } catch (Exception e) {
                AlLog.e(e, "[CLOUD] start external action failed: %s", e.getMessage());
            }
        }

    }

    /**
     * Returns false when no vending version name is available. A positive min_box_version compares
     * version codes, and is always met on a cloud device; otherwise the version names are
     * compared, and a missing min_version_name counts as met because compareVersion returns 1.
     */
    public static boolean isVendingVersionSufficient(JSONObject json) {
        String vendingVersionName = App.vendingAppVersionName();
        if (TextUtils.isEmpty(vendingVersionName)) {
            return false;
        } else {
            int minBoxVersion = json.optInt("min_box_version");
            if (minBoxVersion > 0) {
                return ImplOpeProvider.instance().deviceModel().isCloud() || App.vendingAppVersionCode() >= minBoxVersion;
            } else {
                return compareVersion(vendingVersionName, json.optString("min_version_name")) >= 0;
            }
        }
    }

    // A version part's leading digits, so "3-beta" counts as 3 and a part with none as 0
    static int versionPart(String part) {
        int n = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            n = n * 10 + (part.charAt(i) - '0');
        }
        return n;
    }

    // Compares dot-separated numeric versions; returns 1, 0 or -1
    public static int compareVersion(String ver1, String ver2) {
        // Equal strings compare as 0 before any splitting, and an empty ver2 makes any ver1 newer.
        if (ver1.equals(ver2)) {
            return 0;
        } else if (TextUtils.isEmpty(ver2)) {
            return 1;
        } else {
            String[] ver1i = ver1.split("\\.");
            String[] ver2i = ver2.split("\\.");
            int result = 0;
            int min = Math.min(ver1i.length, ver2i.length);

            int i;
            // Stops at the first differing part. For example, "1.10" against "1.9" gives 10 - 9 =
            // 1, so the result is 1 even though a plain string comparison would order them the
            // other way.
            for (i = 0; i < min && (result = versionPart(ver1i[i]) - versionPart(ver2i[i])) == 0; ++i) {
                ;
            }

            // Only extra parts of the longer version with a value above zero count. For example,
            // "1.2.0" equals "1.2", while "1.2.1" is newer than "1.2".
            if (result == 0) {
                for (i = min; i < ver1i.length; ++i) {
                    if (versionPart(ver1i[i]) > 0) {
                        return 1;
                    }
                }

                for (i = min; i < ver2i.length; ++i) {
                    if (versionPart(ver2i[i]) > 0) {
                        return -1;
                    }
                }

                return 0;
            } else {
                // The difference of the first unequal parts is reduced to its sign.
                return result > 0 ? 1 : -1;
            }
        }
    }

    /**
     * Builds the route intent for a cloud call: the router and params go into a JSON string, and
     * trace and origin become separate extras.
     */
    public static class CloudCallParams {
        public static final String routeAction = "com.ssbq.vending.action.ROUTE";
        public final JSONObject params;
        public final String router;
        public String externalTrace;
        public String from;

        /**
         * Private so instances are only made here, as sendCloudCall does with the external action
         * router.
         */
        private CloudCallParams(String router) {
            this.router = router;
            this.params = new JSONObject();
        }

        /**
         * An empty traceId is ignored, so an earlier non-empty value stays and build omits the
         * extra when none was set.
         */
        public final CloudCallParams setExternalTrace(String traceId) {
            if (!TextUtils.isEmpty(traceId)) {
                this.externalTrace = traceId;
            }

            return this;
        }

        /**
         * Like setExternalTrace, an empty value keeps the current one.
         */
        public final CloudCallParams setFrom(String from) {
            if (!TextUtils.isEmpty(from)) {
                this.from = from;
            }

            return this;
        }

        /**
         * Null keys or values are skipped and put failures are swallowed, so a bad entry never
         * breaks the chain.
         */
        public final CloudCallParams putParam(String key, Object value) {
            if (key != null && value != null) {
                try {
                    this.params.put(key, value);
                } catch (Exception e) {
                }
            }

            return this;
        }

        /**
         * Each map entry goes through putParam, so entries with null values are left out.
         */
        public final CloudCallParams putAllParams(Map<String, String> params) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                this.putParam(entry.getKey(), entry.getValue());
            }

            return this;
        }

        /**
         * The data extra is a JSON string such as {"router":"sdk/external_action","params":{...}},
         * with params left out when empty. from_cloud, device and send_at are always added.
         */
        public Intent build() {
            Intent intent = new Intent("com.ssbq.vending.action.ROUTE");
            intent.setPackage("com.ssbq.vending");
            JSONObject json = new JSONObject();

            try {
                json.put("router", this.router);
                if (this.params.length() != 0) {
                    json.put("params", this.params);
                }
            } catch (Throwable e) {
            }

            intent.putExtra("data", json.toString());
            if (this.externalTrace != null) {
                intent.putExtra("intent_external_trace", this.externalTrace);
            }

            if (this.from != null) {
                intent.putExtra("from", this.from);
            }

            intent.putExtra("from_cloud", true);
            intent.putExtra("device", ImplOpeProvider.instance().deviceModel().device());
            intent.putExtra("send_at", System.currentTimeMillis());
            return intent;
        }
    }

    /**
     * Response model for the protocol request; parse fills the primary action and its fallback
     * that dispatchAction and buildAndLaunchIntent read.
     */
    public static class ProtocolSupportModel implements ResponseModel {
        public String resultJson;
        public String actionKey;
        public String actionType;
        public String fallbackType;
        public JSONObject actionArgs;
        public JSONObject fallbackArgs;
        public String fromSource = "";

        @Override
        public boolean isSuccess(int statusCode, JSONObject response) {
            // Success needs code 200 and a non-null result; any other status code in the response
            // body fails.
            return response.optInt("code") == 200 && !response.isNull("result");
        }

        @Override
        public void parse(JSONObject json) {
            // resultJson wraps the parsed object back under a result key. Missing string fields
            // become empty strings and missing objects null, and fromSource stays empty unless
            // action_args.extra has a from value.
            JSONObject src = new JSONObject();

            try {
                src.put("result", json);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.resultJson = src.toString();
            this.actionKey = json.optString("key");
            this.actionType = json.optString("action_type");
            this.fallbackType = json.optString("fallback_type");
            this.actionArgs = json.optJSONObject("action_args");
            this.fallbackArgs = json.optJSONObject("fallback_args");
            if (this.actionArgs != null) {
                JSONObject extra = this.actionArgs.optJSONObject("extra");
                if (extra != null) {
                    this.fromSource = extra.optString("from", "");
                }
            }

        }
    }
}
