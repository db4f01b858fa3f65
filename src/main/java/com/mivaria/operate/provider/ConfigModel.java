/*
 * A ResponseModel for the config request: isSuccess gates the body, and parse hands each section
 * its own sub-object, or an empty object when the key is absent or not an object. Each section
 * reads its fields with opt getters, so absent keys give false, empty strings or, for Track, the
 * previous value. The section fields start as fresh instances, so readers never meet a null
 * section, even before parse.
 */
package com.mivaria.operate.provider;

import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK config from "sdk-config". Sections missing from the answer keep their defaults.
 */
public class ConfigModel implements ResponseModel {

    public Track track = new Track();
    public Maintain maintain = new Maintain();
    public Upgrade upgrade = new Upgrade();
    public LintPrompt lintPrompt = new LintPrompt();
    public SemConfig semConfig = new SemConfig();
    public Vending vending = new Vending();

    @Override
    public boolean isSuccess(int httpCode, JSONObject body) {
        // Passes the body through JSONLint checks on code against 0 and on result being not empty.
        return new JSONLint().same(0, "code").notEmpty("result").on(body);
    }

    @Override
    public void parse(JSONObject result) {
        // Each section is parsed independently, so one missing section does not affect the others.
        track.parse(object(result, "track"));
        maintain.parse(object(result, "maintain"));
        upgrade.parse(object(result, "upgrade"));
        lintPrompt.parse(object(result, "lint_prompt"));
        semConfig.parse(object(result, "sem_config"));
        vending.parse(object(result, "vending"));
    }

    /**
     * Never returns null, which lets every section parse without null checks.
     */
    static JSONObject object(JSONObject json, String key) {
        JSONObject o = json.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    public static class Track {
        /** The event commit URL. */
        public String commitUrl = "";

        void parse(JSONObject json) {
            // The current URL is the fallback, so an absent key keeps it instead of clearing it.
            commitUrl = json.optString("commit_url", commitUrl);
        }
    }

    public static class Upgrade {
        boolean quickCheck;

        /** Whether the quick upgrade check runs during initialization. */
        public boolean isQuickCheck() {
            return quickCheck;
        }

        void parse(JSONObject json) {
            // An absent key gives false, so the quick check stays off unless the answer enables
            // it.
            quickCheck = json.optBoolean("quick_check");
        }
    }

    public static class LintPrompt {
        public String title = "";
        public String message = "";

        void parse(JSONObject json) {
            // Unlike Track, absent keys set these to empty strings.
            title = json.optString("title");
            message = json.optString("message");
        }
    }

    public static class SemConfig {
        public boolean gdtEnabled;
        public String gdtAppId;
        public String gdtSecret;
        public boolean bdEnabled;
        public boolean ttOaIdEnabled;
        public boolean ksEnabled;
        public String ksAppId;
        public String ksAppName;

        /**
         * Absent booleans give false and absent strings give empty strings; before parse the
         * strings are null.
         */
        void parse(JSONObject json) {
            gdtEnabled = json.optBoolean("gdt_enabled");
            gdtAppId = json.optString("gdt_app_id");
            gdtSecret = json.optString("gdt_secret");
            bdEnabled = json.optBoolean("bd_enabled");
            ttOaIdEnabled = json.optBoolean("tt_oaid_enabled");
            ksEnabled = json.optBoolean("ks_enabled");
            ksAppId = json.optString("ks_app_id");
            ksAppName = json.optString("ks_app_name");
        }
    }

    public static class Vending {
        public String downloadUrl = "";

        void parse(JSONObject json) {
            // An absent key sets an empty string.
            downloadUrl = json.optString("download_url");
        }
    }

    public static class Maintain {
        public boolean enabled;
        public String title = "";
        public String description = "";
        public boolean closable;
        public String recommendTitle = "";
        public final List<Recommend> recommends = new ArrayList<>();
        public String buttonText = "";
        public JSONObject buttonAction = new JSONObject();
        public String logoUrl = "";

        void parse(JSONObject json) {
            enabled = json.optBoolean("enabled");
            title = json.optString("title");
            description = json.optString("description");
            closable = json.optBoolean("closable");
            recommendTitle = json.optString("recommend_title");
            buttonText = json.optString("button_text");
            // An absent action becomes an empty object, never null.
            buttonAction = object(json, "button_action");
            logoUrl = json.optString("logo_url");
            // Recommendations are appended in array order; an absent array adds none.
            JSONArray list = json.optJSONArray("recommends");
            for (int i = 0; list != null && i < list.length(); i++) {
                recommends.add(new Recommend(list.optJSONObject(i)));
            }
        }

        public static class Recommend {
            public final String id;
            public final String name;
            public final String iconText;
            public final String discount;
            public final String tag;
            public final JSONObject action;
            public final String logoUrl;

            /**
             * Each string field reads an empty string when absent, and action an empty object.
             */
            Recommend(JSONObject json) {
                id = json.optString("id");
                name = json.optString("name");
                iconText = json.optString("icon_text");
                discount = json.optString("discount");
                tag = json.optString("tag");
                action = object(json, "action");
                logoUrl = json.optString("logo_url");
            }
        }
    }
}
