// Stand-in for the ByteDance conversion SDK's worker pool.
package com.bytedance.ads.convert.flat.o.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class b {
    static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService b() {
        return executor;
    }
}
