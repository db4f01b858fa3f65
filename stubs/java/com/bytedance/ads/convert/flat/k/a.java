// Stand-in for the ByteDance conversion SDK's OAID lookup task: answers the system property stand_in.oaid.
package com.bytedance.ads.convert.flat.k;

import java.util.concurrent.Callable;

public class a implements Callable<d> {
    public a(b task) {
    }

    @Override
    public d call() {
        d result = new d();
        result.a = System.getProperty("stand_in.oaid", "");
        return result;
    }
}
