// Stand-in for the outside compiler's MoreMaps, which can't be had; it hands on to Guava.
package com.google.common.collect;

import java.util.Map;
import java.util.TreeMap;

public final class MoreMaps {
    private MoreMaps() {
    }

    public static <V> Map<String, V> newCaseInsensitiveMap() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    public static <V> ImmutableSortedMap<String, V> toImmutableCaseInsensitiveMap(Map<String, V> map) {
        return ImmutableSortedMap.copyOf(map, String.CASE_INSENSITIVE_ORDER);
    }
}
