/*
 * Collects strings into a set and joins them with commas; duplicates collapse, and the order
 * follows the HashSet, not insertion.
 */
package com.lanronex.amazonfresh.util;

import org.apache.commons.lang.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class Keys {
    Set<String> keys = new HashSet<String>();

    public Keys withKey(String key) {
        keys.add(key);
        return this;
    }

    public String getKeys() {
        return StringUtils.join(keys, ",");
    }
}
