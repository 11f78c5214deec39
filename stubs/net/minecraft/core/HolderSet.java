// Stand-in for Minecraft 1.20.1: net.minecraft.core.HolderSet (an ordered set of holders).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** direct(holders...) */
    @SafeVarargs
    static <T> Direct<T> m_205809_(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    /** A fixed list of holders. */
    class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        @SuppressWarnings("unchecked")
        Direct(List<? extends Holder<T>> contents) {
            this.contents = (List<Holder<T>>) contents;
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}
