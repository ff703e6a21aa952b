package com.mojang.serialization;

/** Stand-in for DataFixerUpper's Codec: encodes a value through any DynamicOps. */
@FunctionalInterface
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
