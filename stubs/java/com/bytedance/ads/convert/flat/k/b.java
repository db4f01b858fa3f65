// Stand-in for the ByteDance conversion SDK's OAID holder: the fields BDReporter uses.
package com.bytedance.ads.convert.flat.k;

import android.content.Context;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class b {
    public final AtomicBoolean e = new AtomicBoolean();
    public Future<d> f;
    public d g;

    public b(a context) {
    }

    public static class a {
        public a(Context context) {
        }
    }
}
