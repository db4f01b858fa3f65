/*
 * Builds a route to the vending app, and start sends it one of three ways. On a cloud device it
 * goes as a cloud call; with no route handler installed, the vending app's download starts
 * instead; otherwise an explicit route intent goes to the installed package. The setters and open
 * methods fill router, params and the trace before start reads them.
 */
package com.mivaria.operate.impl.vending.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.vending.download.VendingAppDownload;
import com.mivaria.operate.support.ChainedMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes to a page of the vending app (route action, extra "data" = {router, params}); on a cloud
 * device through a cloud call, and to the vending app's download when it is absent.
 */
public class ImplVendingAppAction {

    public static final String moreGamesRouter = "games/more";
    public static final String gameRouter = "games/detail";

    /**
     * Empty until launchAction or an open method sets it; start sends whatever it holds.
     */
    String router = "";
    String externalTrace = "";
    /**
     * Params accumulate on the instance; openGame overwrites game_id and title on each call.
     */
    final ChainedMap params = new ChainedMap();

    public ImplVendingAppAction externalTrace(String trace) {
        this.externalTrace = trace;
        return this;
    }

    public ImplVendingAppAction launchAction() {
        this.router = OperateActionImpl.launchAction;
        return this;
    }

    public void openMoreGames(String trace) {
        router = moreGamesRouter;
        externalTrace(trace).start(DLLImplApk.singleton().getProvider().gameActivity(), true);
    }

    public void openGame(String gameId, String title) {
        router = gameRouter;
        params.chain("game_id", gameId).chain("title", title);
        start(DLLImplApk.singleton().getProvider().gameActivity(), true);
    }

    /**
     * Without the vending app, direct starts its download at once, else it asks first.
     */
    public void start(Activity activity, boolean direct) {
        if (ImplOpeProvider.instance().deviceModel().isCloud()) {
            // The cloud call carries the router as target plus every param, with an empty second
            // argument.
            ChainedMap call = new ChainedMap().chain("target", router);
            call.putAll(params);
            OperateActionImpl.sendCloudCall(externalTrace, "", call);
            return;
        }
        String pkg = VendingAppChecker.installedPackage();
        if (TextUtils.isEmpty(pkg)) {
            new VendingAppDownload().start(activity, direct);
            return;
        }
        JSONObject data = new JSONObject();
        // A failed put is only printed, and the intent is still sent with whatever data holds.
        try {
            data.put("router", router).put("params", new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(OperateActionImpl.CloudCallParams.routeAction).setPackage(pkg)
                .putExtra("data", data.toString())
                .putExtra("intent_external_trace", externalTrace);
        OperateActionImpl.startIntentSafely(activity, intent);
    }
}
