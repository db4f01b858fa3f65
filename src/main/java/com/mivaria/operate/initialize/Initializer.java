/*
 * Runs the SDK start-up sequence and tracks its progress in the static state field, which moves
 * from idle to initializing to initialized. initialize installs the context, user and property
 * providers, the network middleware and the download hook, then waits for protocol agreement. Only
 * after agreement does checkConfig load the remote config. A loaded config enables the tracker and
 * starts the upgrade check; the check's completion leads to the maintain step, and
 * notifyInitSuccess, reached from that step, sets the initialized state and reports success once.
 * Protocol or config failures put the state back to idle, so initialize can be called again.
 */
package com.mivaria.operate.initialize;

import android.app.Activity;
import android.app.Dialog;

import com.mivaria.operate.account.onekey.main.LoginContext;
import com.mivaria.operate.api.TheeListener;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.cloud.CloudCompat;
import com.mivaria.operate.extension.ics.CustomerProvider;
import com.mivaria.operate.impl.provider.ImplPlatformCodeProvider;
import com.mivaria.operate.impl.support.writer.BlockWriter;
import com.mivaria.operate.initialize.periodic.StateObserver;
import com.mivaria.operate.main.ApiMain;
import com.mivaria.operate.main.QuitGame;
import com.mivaria.operate.main.startup.Startup;
import com.mivaria.operate.protocol.ProtocolModel;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.report.dist.DistReporter;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.download.WebkitDownloader;
import com.mivaria.operate.support.network.NetworkContext;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.toolbox.DomainRecovery;
import com.mivaria.operate.support.track.TrackEvent;
import com.mivaria.operate.support.track.Tracker;
import com.mivaria.operate.upgrade.ApiUpgrade;

import java.io.File;
import java.util.Map;

public class Initializer {

    /**
     * Each inner array pairs a main domain with its backup. The pairs are handed to domain
     * recovery in configureOptions together with checkUrls.
     */
    public static final String[][] domainPairs = {
            {
                    "fcm.main.example",
                    "fcm.backup.example",
            },
            {
                    "mapi.api-main.example",
                    "mapi.api-backup.example",
            },
            {
                    "pay.main.example",
                    "pay.api-backup.example",
            },
            {
                    "res.main.example",
                    "res.backup.example",
            },
            {
                    "file.api-main.example",
                    "file.api-backup.example",
            },
            {
                    "sdk-event.main.example",
                    "sdk-event.backup.example",
            },
            {
                    "sdk-stat.main.example",
                    "sdk-stat.backup.example",
            },
            {
                    "dp.main.example",
                    "dp.backup.example",
            }
    };

    public static final String[] checkUrls = {
            "https://fcm.main.example/check"
    };

    public static final int STATE_IDLE         = 0;

    public static final int STATE_INITIALIZING = 1;

    public static final int STATE_INITIALIZED  = 2;

    /**
     * Guards against overlapping calls. While it holds STATE_INITIALIZING, initialize returns at
     * once, and only notifyInitSuccess sets STATE_INITIALIZED.
     */
    public static int state = STATE_IDLE;

    static {
        // Logging is set up when the class loads, before any initialize call runs.
        AlContext.initLog(OperateProvider.SDK_PROGRAM_NAME, "release");
    }

    public static void initialize(Activity activity, TheeOptions theeOptions, TheeListener theeListener) {

        switch (state) {
            case STATE_INITIALIZED: {
                AlLog.v(OperateProvider.SDK_PROGRAM_NAME + " had initialized, ignore invoke this time!!!");
                // A repeat call with the same activity, compared by hashCode, only reports success
                // again. A different activity falls through and runs the whole sequence a second
                // time.
                if (activity.hashCode() == OperateProvider.getInstance().getActivity().hashCode()) {
                    theeListener.onResult(true, 0, Res.getString(Res.string("thee_ope_init_success_already")));
                    return;
                }
                // a different activity initializes again
                break;
            }
            case STATE_INITIALIZING: {
                // No listener callback is made here; the call that is already running delivers the
                // result to its own listener.
                AlLog.v(OperateProvider.SDK_PROGRAM_NAME + " is initializing, refuse invoke this time!!!");
                return;
            }
        }

        // The state is set before any setup step, so a call made while the sequence is in progress
        // is refused.
        state = STATE_INITIALIZING;

        ServerApiEnv.serveFromSetting(activity.getApplicationContext());
        initContext(activity, theeOptions);
        initNetworkMiddleware();
        ApiProvider.init();
        initDownloadListener();
        OperateProvider.getInstance().attach(activity);
        ProtocolModel.ensureAgreed(activity, (result) -> {
            if (result.success()) {
                checkConfig(activity, theeOptions, theeListener);
            } else if(result.code() == 5){
                state = STATE_IDLE;
                ApiMain.notifyCloud(OperateProvider.getInstance().getActivity(),
                        Res.string("thee_ope_cloud_quick_trace_protocol"),
                        Res.string("thee_ope_cloud_quick_from_protocol_aborted"),
                        Res.string("thee_ope_cloud_quick_prompt_protocol"));
            } else {
                state = STATE_IDLE;
                theeListener.onResult(false, result.code(), result.message());
            }
        });
    }

    public static void initTracker() {
        Tracker.setCommitter(new TrackEvent.Committer() {
            public static final String DEFAULT_COMMIT_URL = "https://sdk-event.main.example/c.jpg";

            @Override
            public void commit(Map<String, String> event) {
                // The event is merged on top of the common params, so an event key wins over a
                // common param with the same name.
                Map<String, String> params = OperateProvider.getInstance().getCommonParams();
                params.putAll(event);
                ConfigModel configModel = OperateProvider.getInstance().getConfig();
                // Before a config is loaded the default URL is used; after that, the config's
                // track commitUrl is used.
                String commitUrl = configModel != null ? configModel.track.commitUrl : DEFAULT_COMMIT_URL;
                Request.get().api(commitUrl).params(params).commit();
            }
        });
    }

    public static void initNetworkMiddleware() {
        NetworkContext.addAfterMiddleware((host, header, request) -> {
            // Any response whose header carries Set-MToken updates the user centre token, so token
            // renewal needs no code at individual call sites.
            if (header != null && header.containsKey("Set-MToken")) {
                String token = header.get("Set-MToken");
                OperateProvider.getInstance().getUserCenter().updateToken(token);
            }
        });
    }

    public static void initProperties() {
        AlContext.withProperty(new AlContext.PropertyContainer() {
            @Override
            public String deviceId() {
                return OperateProvider.getInstance().getDeviceId();
            }

            @Override
            public Activity gameActivity() {
                return OperateProvider.getInstance().getActivity();
            }

        });
    }

    public static void initUser() {
        AlContext.withUser(new AlContext.UserContainer() {
            @Override
            public String account() {
                // Each getter looks up the current user at call time instead of capturing it, so
                // the values follow any later change of user.
                return OperateProvider.getInstance().getUserCenter().getUser().getAccount();
            }

            @Override
            public String id() {
                return OperateProvider.getInstance().getUserCenter().getUser().getUid();
            }

            @Override
            public String nick() {
                return OperateProvider.getInstance().getUserCenter().getUser().getNick();
            }

            @Override
            public String token() {
                return OperateProvider.getInstance().getUserCenter().getUser().getToken();
            }
        });
    }

    public static void initDownloadListener() {
        WebkitDownloader.setDownloadedListener(downloaded -> {
            // The platform code is written only into successful webkit downloads, at the path held
            // in downloaded.data(). A failed code fetch leaves the file untouched.
            if (downloaded.success()) {
                ImplPlatformCodeProvider.fetch(codeResult -> {
                    if (codeResult.success()) {
                        BlockWriter.write(new File(downloaded.data()), codeResult.data());
                    }
                });
            }
        });
    }

    public static void initContext(Activity activity, TheeOptions theeOptions) {
        AlLog.v("init sdk with thee options: %s", theeOptions);
        // The options are built from the application context, not from the activity itself.
        AlContext.Options options = new AlContext.Options(activity.getApplicationContext());
        configureOptions(theeOptions, options);
        AlContext.init(options);
        // The user and property providers are registered right after AlContext.init.
        initUser();
        initProperties();
    }

    public static void configureOptions(TheeOptions theeOptions, AlContext.Options options) {
        options.appId(theeOptions.getGameId())
                .sdkProgramName(OperateProvider.SDK_PROGRAM_NAME)
                .sdkDisplayName(Res.getString(Res.string("thee_ope_init_prompt_sdk_name")))
                .sdkVersion(OperateProvider.sdkVersion())
                .sdkBuildType("release")
                .authority("operate")
                .userAgent(ServerApiEnv.userAgent(theeOptions.getAppContext()))
                .userAgent(LoginContext.f().a())
                .header(ServerApiEnv.headers(theeOptions.getAppContext()))
                .theme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                .startInAnim(Res.anim("thee_ope_slide_in_right"))
                .startOutAnim(Res.anim("thee_ope_slide_out_left"))
                .finishInAnim(Res.anim("thee_ope_slide_in_left"))
                .finishOutAnim(Res.anim("thee_ope_slide_out_right"))
                .dialogAnim(Res.style("thee.Operate.Anim.Slide"))
                .compatNotchScreen(theeOptions.compatNotch())
                .uploadCrash(true)
                .useDomainRecovery(domainPairs, checkUrls, new DomainRecovery.Listener() {
                    @Override
                    public void onDnsChanged(String domain) {
                        // Each DNS switch and each host switch is sent as a tracker event that
                        // names the domains involved.
                        Tracker.make("net_enable_http_dns")
                                .put("hostname", domain)
                                .commit();
                    }

                    @Override
                    public void onHostChanged(String primary, String current) {
                        Tracker.make("net_domain_recovery")
                                .put("prev", primary)
                                .put("current", current)
                                .commit();
                    }
                });
    }

    public static void checkSdk(Activity activity, TheeOptions options) {
        // The config is read directly, and checkConfig calls this method only after a successful
        // config load.
        ConfigModel.LintPrompt lintPrompt = OperateProvider.getInstance().getConfig().lintPrompt;
        boolean checkEnable = options.isCheckEnable();
        if (checkEnable) {
            new SdkLint(activity.getApplicationContext(), options.isDebugEnabled(), lintPrompt).check(activity);
        } else {
            AlLog.v("thee OPERATE WARNING: sdk checker disabled, check developer guide carefully...");
        }
    }

    public static boolean isInitialized() {
        return state == STATE_INITIALIZED;
    }

    public static void checkUpgrade(ConfigModel configModel, AlListener<Void> listener) {
        // Only the quick-check mode queries for an upgrade; otherwise the flow continues at once.
        boolean upgradeBehaviourQuick = configModel.upgrade.isQuickCheck();
        if (upgradeBehaviourQuick) {
            ApiUpgrade.check(upgradeResult -> {
                switch (upgradeResult.code()) {
                    case 0: {
                        // For code 0 the upgrade is shown, and the flow continues when the
                        // dialog's callback fires. Codes -101 and 610 continue silently, and other
                        // codes are logged. Every branch ends with OK, so the upgrade check never
                        // stops initialization.
                        ApiUpgrade.show(upgradeResult.data(), dialog -> listener.onFinished(AlResult.OK));
                        break;
                    }
                    case -101:
                    case 610: {
                        listener.onFinished(AlResult.OK);
                        break;
                    }
                    default: {
                        AlLog.v("Quick check upgrade failed: %s", upgradeResult.message());
                        listener.onFinished(AlResult.OK);
                    }
                }
            });
        } else {
            listener.onFinished(AlResult.OK);
        }
    }

    public static void showMaintain(Activity activity, ConfigModel configModel, TheeListener onInitializeListener) {
        ConfigModel.Maintain maintain = configModel.maintain;
        // Both branches end with notifyInitSuccess and CustomerProvider.a().c(). When the dialog
        // is shown, those two calls wait until it is dismissed.
        if (maintain.enabled) {
            Dialog maintainDialog;
            // An empty recommends list picks the plain dialog; a non-empty one picks the recommendation
            // dialog.
            if (maintain.recommends.isEmpty()) {
                maintainDialog = new MaintainDialog(activity);
            } else {
                maintainDialog = new MaintainInterceptionRecommendationDialog(activity);
            }
            maintainDialog.setOnDismissListener(dialog -> {
                notifyInitSuccess(onInitializeListener);
                CustomerProvider.a().c();
            });
            maintainDialog.show();
        } else {
            notifyInitSuccess(onInitializeListener);
            CustomerProvider.a().c();
        }
        // These two calls run right after the dialog is shown, not after it is dismissed.
        Startup.b(false);
        QuitGame.d();
    }

    public static void checkConfig(Activity activity, TheeOptions options, TheeListener onInitializeListener) {
        OperateProvider.getInstance().loadConfig(activity, configResult -> {
            if (configResult.success()) {
                initTracker();
                StateObserver.b();
                // Success is reported through the upgrade step's completion, which calls
                // showMaintain, not when this method returns.
                checkUpgrade(OperateProvider.getInstance().getConfig(), upgradeResult -> showMaintain(activity, OperateProvider.getInstance().getConfig(), onInitializeListener));
                checkSdk(activity, options);
                initCloud();
                DistReporter.fetchConfigAndInit(activity);
            } else {
                // On a config failure the state returns to idle, so a later call can retry. Code 11
                // is reported, shown as a toast and followed by the quick prompt.
                state = STATE_IDLE;
                String err = Res.getString(Res.string("thee_ope_init_config_error"));
                onInitializeListener.onResult(false, 11, err);
                ActivityExt.toast(err);
                ApiMain.notifyCloud(OperateProvider.getInstance().getActivity(),
                        Res.string("thee_ope_cloud_quick_trace_initialize"),
                        Res.string("thee_ope_cloud_quick_from_initialize"),
                        Res.string("thee_ope_cloud_quick_prompt_initialize"));
            }
        });
    }

    public static void initCloud() {
        CloudCompat.readCloudFlag();
    }

    public static void notifyInitSuccess(TheeListener listener) {
        if (isInitialized()) {
            return;
        }
        // The isInitialized check above means repeated calls report success only once.
        state = STATE_INITIALIZED;
        listener.onResult(true, 0, Res.getString(Res.string("thee_ope_init_success")));
        // The start event is queued with the device's vid and a delay value of 5000.
        EventReport.reportDelayed("$AppStart",
                OperateProvider.getInstance().getDeviceInfo().getVid(),
                5000);
    }
}
