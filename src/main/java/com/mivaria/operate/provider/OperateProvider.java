/*
 * Holds the SDK's process-wide state in one eagerly made instance. attach keeps the game activity,
 * collects device ids and starts the async OAID fetch. loadConfig posts the common params to the
 * sdk-config API and keeps the config only on success. getCommonParams gathers game, device, SDK,
 * package and user values for each request, so the channel id is empty until attach has run and
 * the token is empty until a signed-in user has one.
 */
package com.mivaria.operate.provider;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.report.dist.BDReporter;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.App;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.persist.SdkPreference;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's state: the game activity, the device, the signed-in user and the loaded config.
 */
public class OperateProvider {

    /** The SDK's program name. */
    public static final String SDK_PROGRAM_NAME = "TheeOperate";

    /**
     * Created at class load; getInstance always returns this one object.
     */
    static final OperateProvider instance = new OperateProvider();

    Activity activity;
    ConfigModel config;
    final DeviceInfo deviceInfo = new DeviceInfo();
    final UserCenter userCenter = new UserCenter();

    /** The SDK's version. */
    public static String sdkVersion() {
        return "1.0.0";
    }

    public static OperateProvider getInstance() {
        return instance;
    }

    /** The game activity. */
    public Activity getActivity() {
        return activity;
    }

    /** Keeps the game activity and collects the device info. */
    public void attach(Activity activity) {
        this.activity = activity;
        // Device ids come from the application context, not the activity.
        deviceInfo.collect(activity.getApplicationContext());
        // The OAID arrives later through the callback and is kept only on success; until then
        // getOaId returns an empty string.
        BDReporter.fetchOaId(activity.getApplicationContext(), r -> {
            if (r.success()) {
                deviceInfo.oaId = r.data();
            }
        });
    }

    /** Loads the config from the server and keeps it. */
    public void loadConfig(Activity activity, AlListener<ConfigModel> listener) {
        Request.post()
                .api(ApiProvider.getApiUrl("sdk-config"))
                .body(getCommonParams())
                .execute(ConfigModel.class, result -> {
                    if (result.success()) {
                        // A failed load keeps the previous config, which stays null before the
                        // first success; the listener runs either way.
                        config = result.data();
                    }
                    listener.onFinished(result);
                });
    }

    public ConfigModel getConfig() {
        return config;
    }

    /** A fresh map of the parameters every request carries. */
    public Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        // Empty when no options have been set.
        params.put("game_id", TheeOperate.getOptions() == null ? "" : TheeOperate.getOptions().getGameId());
        params.put("vid", deviceInfo.getVid());
        params.put("channel_id", deviceInfo.getChannelId());
        params.put("sdk_version", sdkVersion());
        params.put("package", App.packageName());
        String token = userCenter.getUser().getToken();
        // A user who is not signed in has a null token, which is sent as an empty string.
        params.put("token", token == null ? "" : token);
        return params;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** The device id. */
    public String getDeviceId() {
        return deviceInfo.getAndroidId();
    }

    /** The user. */
    public UserCenter getUserCenter() {
        return userCenter;
    }

    public static class DeviceInfo {
        static final String VID_KEY = "KEY_VID";
        static final String CHANNEL_META = "THEE_CHANNEL";

        String vid;
        String channelId = "";
        String androidId = "";
        /**
         * volatile, so the value the OAID callback writes is seen by threads that read it later.
         */
        volatile String oaId = "";

        void collect(Context context) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID can come back null; it is stored as an empty string.
            androidId = id == null ? "" : id;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(CHANNEL_META) != null) {
                    // String.valueOf turns a numeric meta-data value into its text; a missing
                    // entry keeps the empty default.
                    channelId = String.valueOf(info.metaData.get(CHANNEL_META));
                }
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }

        /** An id made once per install and kept in the preferences. */
        public String getVid() {
            // Read from the field, then the preferences, and only then made new: a UUID with
            // dashes removed gives 32 hex characters, saved so the same id returns after a
            // restart.
            if (vid == null) {
                vid = SdkPreference.get(VID_KEY, (String) null);
                if (vid == null) {
                    vid = UUID.randomUUID().toString().replace("-", "");
                    SdkPreference.set(VID_KEY, vid);
                }
            }
            return vid;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getOaId() {
            return oaId;
        }

        public String getAndroidId() {
            return androidId;
        }
    }

    public static class UserCenter {
        /**
         * Starts as a user with all fields null, so getUser returns a user even before login.
         */
        volatile User user = new User(null, null, null, null, null);

        /** Hands a token the server sent on to the user. */
        public void updateToken(String token) {
            // Changes the token of whichever user is current; a later login replaces the user and
            // its token together.
            user.token = token;
        }

        /** The signed-in user; its fields are null while nobody is signed in. */
        public User getUser() {
            return user;
        }

        /** Called by the login flow once a user has signed in. */
        public void login(User user) {
            this.user = user;
        }
    }

    public static class User {
        final String uid;
        /**
         * The only non-final field, volatile so a token set by updateToken is visible to other
         * threads.
         */
        volatile String token;
        final String nick;
        final String account;
        final String icon;

        public User(String uid, String token, String nick, String account, String icon) {
            this.uid = uid;
            this.token = token;
            this.nick = nick;
            this.account = account;
            this.icon = icon;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getNick() {
            return nick;
        }

        public String getAccount() {
            return account;
        }

        public String getIcon() {
            return icon;
        }
    }
}
