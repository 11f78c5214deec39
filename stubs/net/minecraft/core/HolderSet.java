// Stand-in for Minecraft 1.20.1: net.minecraft.core.HolderSet (an ordered set of holders).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** stream */
    Stream<Holder<T>> m_203614_();

    /** size */
    int m_203632_();

    /** get(i) */
    Holder<T> m_203662_(int i);

    /** contains */
    boolean m_203333_(Holder<T> holder);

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
        public Stream<Holder<T>> m_203614_() {
            return contents.stream();
        }

        @Override
        public int m_203632_() {
            return contents.size();
        }

        @Override
        public Holder<T> m_203662_(int i) {
            return contents.get(i);
        }

        @Override
        public boolean m_203333_(Holder<T> holder) {
            return contents.contains(holder);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}
