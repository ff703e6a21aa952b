package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** Stand-in for DataFixerUpper's DynamicOps: builds values of one serialised form. */
public interface DynamicOps<T> {
    T createString(String value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);
}
