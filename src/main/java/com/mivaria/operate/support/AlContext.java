/*
 * Keeps the SDK's shared static state: the application context, the host's Options, and the user
 * and property containers it registers. The Options constructor already stores the application
 * context, so resources can be read before init. init then stores the options, starts domain
 * recovery when pairs were given, and may install a crash hook. Each getter returns null until its
 * matching setter has run.
 */
package com.mivaria.operate.support;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivaria.operate.support.network.toolbox.DomainRecovery;
import com.mivaria.operate.support.track.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what the SDK runs with: the application context, the options, and the user and property
 * containers the game side fills in.
 */
public class AlContext {

    /**
     * Main-thread handler; EventReport.reportDelayed posts its delayed commits through it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static Context appContext;
    static Options options;
    static UserContainer user;
    static PropertyContainer property;
    /**
     * Process-wide guard so that the crash hook is installed at most once.
     */
    static boolean crashHandled;

    public interface UserContainer {
        String account();

        String id();

        String nick();

        String token();
    }

    public interface PropertyContainer {
        String deviceId();

        Activity gameActivity();
    }

    /**
     * Any build type other than "release" turns verbose logging on.
     */
    public static void initLog(String tag, String buildType) {
        // A null build type also turns verbose logging on, since equals is called on the literal.
        AlLog.tag = tag;
        AlLog.debuggable = !"release".equals(buildType);
    }

    /**
     * New options replace any earlier ones. appContext is taken from options.context, which the
     * constructor already reduced to the application context.
     */
    public static void init(Options options) {
        AlContext.options = options;
        appContext = options.context;
        // Domain recovery starts only when useDomainRecovery gave non-null pairs. checkUrls and
        // the listener are passed as they stand.
        if (options.domainPairs != null) {
            DomainRecovery.init(options.domainPairs, options.checkUrls, options.domainListener);
        }
        // The flag is set before the hook is installed, so a second init call with uploadCrash on
        // does not wrap the hook around itself.
        if (options.uploadCrash && !crashHandled) {
            crashHandled = true;
            // The handler in place is captured first, so each crash is still handed on after it
            // has been tracked.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                Tracker.make("app_crash")
                        .put("thread", thread.getName())
                        .put("error", android.util.Log.getStackTraceString(e))
                        .commit();
                // With no earlier handler, the crash is only tracked and the hook returns.
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            });
        }
    }

    public static Context appContext() {
        return appContext;
    }

    public static Options options() {
        return options;
    }

    public static void withUser(UserContainer container) {
        user = container;
    }

    public static void withProperty(PropertyContainer container) {
        property = container;
    }

    public static UserContainer user() {
        return user;
    }

    public static PropertyContainer property() {
        return property;
    }

    /**
     * Built by the host before init. Each setter returns this for chaining, and the fields are
     * public so other SDK classes read them directly.
     */
    public static class Options {
        public final Context context;
        public String appId;
        public String sdkProgramName;
        public String sdkDisplayName;
        public String sdkVersion;
        public String sdkBuildType;
        public String authority;
        /**
         * Starts empty so that the first part added through userAgent gets no leading space.
         */
        public String userAgent = "";
        /**
         * Final and created here. header() merges into this map, so a later map overwrites equal
         * keys.
         */
        public final Map<String, String> header = new HashMap<>();
        public int theme;
        public int startInAnim;
        public int startOutAnim;
        public int finishInAnim;
        public int finishOutAnim;
        public int dialogAnim;
        public boolean compatNotchScreen;
        public boolean uploadCrash;
        public String[][] domainPairs;
        public String[] checkUrls;
        public DomainRecovery.Listener domainListener;

        /**
         * The context is the SDK's application context from here on, so resources can be read while
         * the options are filled in.
         */
        public Options(Context context) {
            // Keeps the application context rather than the one passed in, so an activity given
            // here is not held.
            this.context = context.getApplicationContext();
            appContext = this.context;
        }

        public Options appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Options sdkProgramName(String name) {
            this.sdkProgramName = name;
            return this;
        }

        public Options sdkDisplayName(String name) {
            this.sdkDisplayName = name;
            return this;
        }

        public Options sdkVersion(String version) {
            this.sdkVersion = version;
            return this;
        }

        public Options sdkBuildType(String buildType) {
            this.sdkBuildType = buildType;
            return this;
        }

        public Options authority(String authority) {
            this.authority = authority;
            return this;
        }

        /**
         * Each call appends its part to the User-Agent.
         */
        public Options userAgent(String part) {
            if (part != null && !part.isEmpty()) {
                // For example, the parts "A" and then "B/1" give "A B/1". Null or empty parts
                // leave the value unchanged.
                userAgent = userAgent.isEmpty() ? part : userAgent + " " + part;
            }
            return this;
        }

        public Options header(Map<String, String> header) {
            if (header != null) {
                this.header.putAll(header);
            }
            return this;
        }

        public Options theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Options startInAnim(int anim) {
            this.startInAnim = anim;
            return this;
        }

        public Options startOutAnim(int anim) {
            this.startOutAnim = anim;
            return this;
        }

        public Options finishInAnim(int anim) {
            this.finishInAnim = anim;
            return this;
        }

        public Options finishOutAnim(int anim) {
            this.finishOutAnim = anim;
            return this;
        }

        public Options dialogAnim(int style) {
            this.dialogAnim = style;
            return this;
        }

        public Options compatNotchScreen(boolean compat) {
            this.compatNotchScreen = compat;
            return this;
        }

        public Options uploadCrash(boolean upload) {
            this.uploadCrash = upload;
            return this;
        }

        /**
         * init only checks whether pairs is non-null, so passing null pairs turns domain recovery
         * off.
         */
        public Options useDomainRecovery(String[][] pairs, String[] checkUrls, DomainRecovery.Listener listener) {
            this.domainPairs = pairs;
            this.checkUrls = checkUrls;
            this.domainListener = listener;
            return this;
        }
    }
}
