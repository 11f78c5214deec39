// Replacement for DataFixerUpper serialization: com.mojang.serialization.MapCodec (a codec for a group of entries inside a map).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Decodes from and encodes into a map value of the format. A field codec (Codec.fieldOf) reads
 * and writes one key; a record codec (RecordCodecBuilder.mapCodec) several.
 */
public abstract class MapCodec<A> implements MapDecoder<A>, MapEncoder<A> {

    @Override
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<A>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return DataResult.success(value.get());
            }
        };
    }

    /**
     * A codec that reads nothing from the data but takes its value from the ops in use (for
     * example a registry entry from registry-aware ops); it writes nothing.
     */
    public static <A> MapCodec<A> fromOps(Function<DynamicOps<?>, DataResult<A>> retriever) {
        return new MapCodec<A>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return retriever.apply(ops);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** A codec reading the whole input as this map. */
    public Codec<A> codec() {
        return new MapCodecCodec<>(this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<S>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(to);
            }
        };
    }

    /** The Codec view of a MapCodec; dispatch codecs merge its entries beside the type key. */
    public static final class MapCodecCodec<A> implements Codec<A> {
        private final MapCodec<A> codec;

        public MapCodecCodec(MapCodec<A> codec) {
            this.codec = codec;
        }

        @Override
        public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
            if (ops.getMapValues(input).result().isEmpty()) {
                return DataResult.error(() -> "Not a map: " + input);
            }
            return codec.decode(ops, input).map(a -> Pair.of(a, input));
        }

        @Override
        public String toString() {
            return "MapCodecCodec[" + codec + "]";
        }
    }

    /** Reads and writes one key of the map with a codec. */
    public static final class FieldCodec<A> extends MapCodec<A> {
        private final String name;
        private final Codec<A> elementCodec;

        public FieldCodec(String name, Codec<A> elementCodec) {
            this.name = name;
            this.elementCodec = elementCodec;
        }

        @Override
        public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
            DataResult<T> value = ops.get(input, name);
            if (value.result().isEmpty()) {
                return DataResult.error(() -> "No key " + name + " in " + input);
            }
            return elementCodec.parse(ops, value.result().get()).mapError(e -> name + ": " + e);
        }

        @Override
        public String toString() {
            return "Field[" + name + ": " + elementCodec + "]";
        }
    }

    /** An optional key: missing gives Optional.empty(), and an empty value writes nothing. */
    public static final class OptionalFieldCodec<A> extends MapCodec<Optional<A>> {
        private final String name;
        private final Codec<A> elementCodec;

        public OptionalFieldCodec(String name, Codec<A> elementCodec) {
            this.name = name;
            this.elementCodec = elementCodec;
        }

        @Override
        public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, T input) {
            Optional<T> value = ops.get(input, name).result();
            if (value.isEmpty() || Objects.equals(value.get(), ops.empty())) {
                return DataResult.success(Optional.empty());
            }
            return elementCodec.parse(ops, value.get()).map(Optional::of).mapError(e -> name + ": " + e);
        }

        @Override
        public String toString() {
            return "OptionalField[" + name + ": " + elementCodec + "]";
        }
    }
}
