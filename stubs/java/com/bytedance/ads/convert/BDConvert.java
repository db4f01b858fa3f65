// Stand-in for the ByteDance conversion SDK (BDConvert): records its calls in `calls`.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public void init(Context context, BDConvertConfig config, Activity activity) {
        String oaId = config.enableOAID ? "sdk" : config.oaidCallback.getOaid();
        calls.add("init oaid=" + oaId + " androidId=" + config.androidIdCallback.getAndroidId());
    }
}
