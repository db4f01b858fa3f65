/*
 * One shared provider for the impl part. The config comes from OperateProvider on each call, the
 * device model is one kept instance, and userModel wraps the current user anew on every call.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;

public class ImplOpeProvider {

    static final ImplOpeProvider instance = new ImplOpeProvider();

    final ImplDeviceModel deviceModel = new ImplDeviceModel();

    public static ImplOpeProvider instance() {
        return instance;
    }

    public ConfigModel config() {
        return OperateProvider.getInstance().getConfig();
    }

    public ImplPlatformUserModel userModel() {
        return new ImplPlatformUserModel(OperateProvider.getInstance().getUserCenter().getUser());
    }

    public ImplDeviceModel deviceModel() {
        return deviceModel;
    }
}
