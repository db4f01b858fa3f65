/*
 * Holds the parsed guide response: a header icon and title, a card type, optional welfare and
 * recovery entities, and a list of game cards. parse reads only the first element of the list
 * array and uses card_type to decide which sections to build. The dialogs then read those sections
 * through the getters.
 */
package com.mivaria.operate.impl.maintain;

import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaintainGuideModel implements ResponseModel {

    /**
     * Filled only by parseGameCards, which appends to it. It stays empty for card types 1 and 2.
     */
    public final ArrayList<MaintainGuideEntity> gameCards = new ArrayList<>();
    public MaintainGuideEntity welfareEntity; // 福利
    public MaintainGuideEntity recoveryEntity;  // 账号回收
    public String icon;
    public String title;
    public String cardType;

    /**
     * Entries of gameCard that are not JSON objects are skipped, so indexes here can differ from
     * those of the raw array.
     */
    public final void parseGameCards(JSONObject cardBody) {
        JSONArray game_card = cardBody.optJSONArray("gameCard");
        if (game_card != null) {
            for (int i = 0; i < game_card.length(); i++) {
                JSONObject gameCardBody = game_card.optJSONObject(i);
                if (gameCardBody != null) {
                    gameCards.add(new MaintainGuideEntity(gameCardBody));
                }
            }
        }
    }

    public String getIcon() {
        return this.icon;
    }

    public ArrayList<MaintainGuideEntity> getGameCards() {
        return gameCards;
    }

    public MaintainGuideEntity getRecoveryEntity() {
        return recoveryEntity;
    }

    public MaintainGuideEntity getWelfareEntity() {
        return welfareEntity;
    }

    public String getTitle() {
        return title;
    }

    public String getCardType() {
        return cardType;
    }

    @Override
    public boolean isSuccess(int code, JSONObject body) {
        return new JSONLint()
                .same(0, "code")
                .notEmpty("result")
                .on(body);
    }

    @Override
    public void parse(JSONObject body) {
        // A missing list or a non-object first element leaves every field at its default, so the
        // getters return null and the game list stays empty.
        JSONArray list = body.optJSONArray("list");
        if (null != list) {
            JSONObject cardBody = list.optJSONObject(0);
            if (null != cardBody) {
                cardType = cardBody.optString("card_type");
                icon = cardBody.optString("icon");
                title = cardBody.optString("title");
                // An unknown card_type keeps icon, title and cardType but builds no entities.
                // Every known type builds a welfare entity, while recovery comes only with types 2
                // and 4, and game cards only with types 3 and 4.
                switch (cardType) {
                    case "1":  // 福利
                        welfareEntity = new MaintainGuideEntity(cardBody.optJSONObject("welfare"));
                        break;
                    case "2":  // 福利 + 回收
                        welfareEntity = new MaintainGuideEntity(cardBody.optJSONObject("welfare"));
                        recoveryEntity = new MaintainGuideEntity(cardBody.optJSONObject("recovery"));
                        break;
                    case "3":  // 福利 + 游戏
                        parseGameCards(cardBody);
                        welfareEntity = new MaintainGuideEntity(cardBody.optJSONObject("welfare"));
                        break;
                    case "4":  // 福利 + 游戏 + 回收
                        parseGameCards(cardBody);
                        recoveryEntity = new MaintainGuideEntity(cardBody.optJSONObject("recovery"));
                        welfareEntity = new MaintainGuideEntity(cardBody.optJSONObject("welfare"));
                        break;
                }
            }
        }
    }
}
