package com.fennevel.buy.util;

import java.util.HashMap;

/**
 * Values handed from one screen to another, each read once.
 */
public class StringUtils {

    public static HashMap<String, Object> mHashMap = new HashMap<>();

    /**
     * Returns the value stored under key and removes it, or null when none is stored.
     */
    public static Object getMapValue(String key) {
        return mHashMap.remove(key);
    }
}
