// Stand-in for the ByteDance conversion SDK's config: keeps what BDConvert.init reads.
package com.bytedance.ads.convert.config;

public class BDConvertConfig {
    public boolean enableOAID;
    public OaidCallback oaidCallback;
    public AndroidIdCallback androidIdCallback;

    public interface OaidCallback {
        String getOaid();
    }

    public interface AndroidIdCallback {
        String getAndroidId();
    }

    public void setAutoSendLaunchEvent(boolean enable) {
    }

    public void setEnableLog(boolean enable) {
    }

    public void setPlaySessionEnable(boolean enable) {
    }

    public void setEnableOAID(boolean enable) {
        enableOAID = enable;
    }

    public void setCustomOaidCallback(OaidCallback callback) {
        oaidCallback = callback;
    }

    public void setCustomAndroidIDCallback(AndroidIdCallback callback) {
        androidIdCallback = callback;
    }
}
