/*
 * Asks the server for a maintenance guide popup and, on success, shows one of four dialogs on the
 * game activity, chosen by the response's card type. The common request params plus the user token
 * are posted, and the response is parsed into MaintainGuideModel. The last dialog shown is kept in
 * currentDialog so dismiss() can close it from elsewhere.
 */
package com.mivaria.operate.impl.maintain;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

import java.util.Map;

public class MaintainGuide {

    /**
     * Last dialog created by showGuide; a newer one replaces the reference without the older one
     * being closed.
     */
    public static Dialog currentDialog;

    public static void showGuide() {
        Map<String, String> generalParameters = OperateProvider.getInstance().getCommonParams();
        generalParameters.put("token", ImplOpeProvider.instance().userModel().token);
        Request.post()
                .api(ApiProvider.getApiUrl("ad-layerPopup"))
                .body(generalParameters)
                .execute(MaintainGuideModel.class, result -> {
                    if (result.success()) {
                        MaintainGuideModel maintainGuideModel = result.data();
                        String cardType = maintainGuideModel.getCardType();
                        // An empty card type or a missing uid only logs and shows nothing.
                        if (TextUtils.isEmpty(cardType)) {
                            AlLog.e("maintainGuideModel.getCardType() isEmpty");
                            return;
                        }
                        if (DLLImplApk.singleton().getProvider().getUid() == null) {
                            AlLog.e("DLLImplApk.singleton().getProvider().getUid() == null");
                            return;
                        }
                        Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
                        // Card type "1" builds its dialog from the icon, title and welfare entity
                        // alone, while types 2 to 4 get the whole model. Any other value shows
                        // nothing and logs nothing.
                        switch (cardType) {
                            case "1":
                                currentDialog = new MaintainVipWeChatDialog(activity,
                                        maintainGuideModel.getIcon(),
                                        maintainGuideModel.getTitle(),
                                        maintainGuideModel.getWelfareEntity());
                                currentDialog.show();
                                break;
                            case "2":
                                currentDialog = new MaintainRecycleAccountDialog(activity, maintainGuideModel);
                                currentDialog.show();
                                break;
                            case "3":
                                currentDialog = new MaintainGuideDialog(activity, maintainGuideModel);
                                currentDialog.show();
                                break;
                            case "4":
                                currentDialog = new MaintainGuideHasRecycleDialog(activity, maintainGuideModel);
                                currentDialog.show();
                                break;

                        }
                    } else {
                        // A failed request only logs the server message.
                        AlLog.e(result.message());
                    }
                });
    }

    public static void dismiss() {
        // Does nothing when showGuide has not yet shown a dialog.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }
}
