/*
 * Holds one guide card parsed from a JSON object, exposed through plain getters.
 */
package com.mivaria.operate.impl.maintain;

import org.json.JSONObject;

class MaintainGuideEntity {

    public String id;
    public String title;
    public String icon;
    public String slogan;
    public JSONObject enter;
    public String btnText;
    public JSONObject btnEnter;
    public String playNum;
    public String entryName;
    public String logo;

    /**
     * optString stores "" for absent keys, and the two optJSONObject fields become null when the
     * key is missing or not an object; a null input leaves every field null. The "btn_txt" key
     * feeds btnText and "name" feeds entryName.
     */
    public MaintainGuideEntity(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        id = jsonObject.optString("id");
        title = jsonObject.optString("title");
        icon = jsonObject.optString("icon");
        slogan = jsonObject.optString("slogan");
        btnText = jsonObject.optString("btn_txt");
        playNum = jsonObject.optString("play_num");
        entryName = jsonObject.optString("name");
        logo = jsonObject.optString("logo");
        btnEnter = jsonObject.optJSONObject("btn_enter");
        enter = jsonObject.optJSONObject("enter");
    }

    public JSONObject getBtnEnter() {
        return btnEnter;
    }

    public String getBtnText() {
        return btnText;
    }

    public JSONObject getEnter() {
        return enter;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getEntryName() {
        return entryName;
    }

    public String getPlayNum() {
        return playNum;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getTitle() {
        return title;
    }
}
