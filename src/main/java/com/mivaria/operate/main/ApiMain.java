package com.mivaria.operate.main;

import android.app.Activity;

import com.mivaria.operate.cloud.CloudCompat;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.support.ChainedMap;
import com.mivaria.operate.support.Res;

public class ApiMain {

    /**
     * Reads the cloud flag from the game's intent; on a cloud device tells the vending app, which
     * hosts the game there, the trace, where it comes from and the prompt to show. Off a cloud
     * device there is no container to tell.
     */
    public static void notifyCloud(Activity activity, int traceRes, int fromRes, int promptRes) {
        CloudCompat.readCloudFlag();
        if (!ImplOpeProvider.instance().deviceModel().isCloud()) {
            return;
        }
        OperateActionImpl.sendCloudCall(Res.getString(traceRes), Res.getString(fromRes),
                new ChainedMap().chain("prompt", Res.getString(promptRes)));
    }
}
