/*
 * Fluent builder for a HashMap. build returns the same live map, not a copy, so later puts on the
 * builder still change it.
 */
package com.lordavio.lib.utils;

import java.util.HashMap;

public class HashMapBuilder {
    private final HashMap<Object, Object> map = new HashMap<>();

    public HashMapBuilder put(Object key, Object value) {
        map.put(key, value);
        return this;
    }

    public HashMap<Object, Object> build() {
        return map;
    }
}
