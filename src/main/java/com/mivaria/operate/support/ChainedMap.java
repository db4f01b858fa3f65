/*
 * String map whose chain puts a pair and returns itself for chaining.
 */
package com.mivaria.operate.support;

import java.util.HashMap;

public class ChainedMap extends HashMap<String, String> {

    public ChainedMap chain(String key, String value) {
        put(key, value);
        return this;
    }
}
