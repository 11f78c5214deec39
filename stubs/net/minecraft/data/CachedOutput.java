// Stand-in for Minecraft 1.20.1: net.minecraft.data.CachedOutput (where a data run writes its files).
package net.minecraft.data;

import com.google.common.hash.HashCode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

public interface CachedOutput {

    /** writeIfNeeded: stores the bytes of one generated file. */
    void m_213871_(Path path, byte[] data, HashCode hash) throws IOException;

    /** An output that keeps every file in the given map (path to bytes). */
    static CachedOutput inMemory(Map<Path, byte[]> files) {
        return (path, data, hash) -> files.put(path, data.clone());
    }
}
