package com.mivaria.operate.cloud;

import android.content.Intent;

import com.mivaria.operate.impl.provider.ImplDeviceModel;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.provider.OperateProvider;

public class CloudCompat {

    /** Reads whether the game was started on a cloud device, as the vending app's intent tells it. */
    public static void readCloudFlag() {
        Intent intent = OperateProvider.getInstance().getActivity().getIntent();
        ImplDeviceModel model = ImplOpeProvider.instance().deviceModel();
        model.cloud = intent.getBooleanExtra("from_cloud", false);
        model.device = intent.getStringExtra("device");
    }
}
