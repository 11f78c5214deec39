// Stand-in for Minecraft 1.20.1: net.minecraft.Util (small helpers: clock, memoize).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class Util {
    private Util() {
    }

    /** getMillis: a monotonic clock in milliseconds */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    /** memoize(function): caches each argument's result */
    public static <T, R> Function<T, R> m_143827_(Function<T, R> function) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, function);
    }
}
