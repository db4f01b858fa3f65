// Stand-in for the ByteDance conversion SDK's OAID result: the id and an error message.
package com.bytedance.ads.convert.flat.k;

public class d {
    public String a;
    public String h;
}
