/*
 * Holds a server response for the games popup. isSuccess runs a JSONLint over the body with code 0
 * and a non-empty result. parse then reads the result's strings and builds one GameInfo per entry
 * of its games array. A missing string key becomes an empty string through optString. GameInfo
 * adds an exposed flag that starts false and only its setter changes.
 */
package com.mivaria.operate.impl.message.review;

import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The games popup: its title, points, the popup's own app and the games it lists.
 */
public class GamesPopupWindowModel implements ResponseModel {

    String title;
    String pointsHtml;
    String buttonText;
    String appName;
    String appIcon;
    String downloadUrl;
    /**
     * Final and only appended to, so calling parse twice on one model lists every game twice.
     */
    final List<GameInfo> games = new ArrayList<>();

    @Override
    public boolean isSuccess(int httpCode, JSONObject body) {
        return new JSONLint().same(0, "code").notEmpty("result").on(body);
    }

    @Override
    public void parse(JSONObject result) {
        title = result.optString("title");
        pointsHtml = result.optString("points_html");
        buttonText = result.optString("button_text");
        appName = result.optString("app_name");
        appIcon = result.optString("app_icon");
        downloadUrl = result.optString("download_url");
        JSONArray array = result.optJSONArray("games");
        // A missing games key gives a null array and an empty list; e.g. three entries give three
        // GameInfo objects in the same order.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each entry has to be a JSON object, since optJSONObject gives null for any other
            // value.
            games.add(new GameInfo(array.optJSONObject(i)));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getPointsHtml() {
        return pointsHtml;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public List<GameInfo> getGames() {
        return games;
    }

    public static class GameInfo {
        final String gameId;
        final String title;
        final String content;
        final String label;
        final String logoUrl;
        final String downloadUrl;
        /**
         * Not set by parse; it starts false and only setExposed changes it.
         */
        boolean exposed;

        GameInfo(JSONObject json) {
            gameId = json.optString("game_id");
            title = json.optString("title");
            content = json.optString("content");
            label = json.optString("label");
            logoUrl = json.optString("logo_url");
            downloadUrl = json.optString("download_url");
        }

        public String getGameId() {
            return gameId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getLabel() {
            return label;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public boolean isExposed() {
            return exposed;
        }

        public void setExposed(boolean exposed) {
            this.exposed = exposed;
        }
    }
}
