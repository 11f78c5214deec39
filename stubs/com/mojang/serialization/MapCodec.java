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

    @Override
    public abstract <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** The map value to add entries to: the format's empty map when prefix is null or empty. */
    public static <T> T startMap(DynamicOps<T> ops, T prefix) {
        return prefix == null || prefix.equals(ops.empty()) ? ops.emptyMap() : prefix;
    }

    public static <A> MapCodec<A> of(MapEncoder<A> encoder, MapDecoder<A> decoder) {
        return new MapCodec<A>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A value, DynamicOps<T> ops, T prefix) {
                return encoder.encode(value, ops, prefix);
            }
        };
    }

    /** A codec that reads and writes nothing and always gives the value. */
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<A>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(startMap(ops, prefix));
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

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(startMap(ops, prefix));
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

    public MapCodec<A> fieldOf(String name) {
        return codec().fieldOf(name);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<S>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<S>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode((A) a, ops, prefix));
            }
        };
    }

    public MapCodec<A> orElse(A value) {
        MapCodec<A> self = this;
        return new MapCodec<A>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                DataResult<A> result = self.decode(ops, input);
                return result.result().isPresent() ? result : DataResult.success(value);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    public MapCodec<A> orElseGet(Supplier<? extends A> value) {
        MapCodec<A> self = this;
        return new MapCodec<A>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                DataResult<A> result = self.decode(ops, input);
                return result.result().isPresent() ? result : DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    public MapCodec<A> stable() {
        return this;
    }

    public MapCodec<A> deprecated(int since) {
        return this;
    }

    public MapCodec<A> withLifecycle(Lifecycle lifecycle) {
        return this;
    }

    /** The Codec view of a MapCodec; dispatch codecs merge its entries beside the type key. */
    public static final class MapCodecCodec<A> implements Codec<A> {
        private final MapCodec<A> codec;

        public MapCodecCodec(MapCodec<A> codec) {
            this.codec = codec;
        }

        public MapCodec<A> codec() {
            return codec;
        }

        @Override
        public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
            if (ops.getMapValues(input).result().isEmpty()) {
                return DataResult.error(() -> "Not a map: " + input);
            }
            return codec.decode(ops, input).map(a -> Pair.of(a, input));
        }

        @Override
        public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
            return codec.encode(input, ops, startMap(ops, prefix));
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
        public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
            T map = startMap(ops, prefix);
            return elementCodec.encodeStart(ops, input).flatMap(v -> ops.mergeToMap(map, ops.createString(name), v));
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
        public <T> DataResult<T> encode(Optional<A> input, DynamicOps<T> ops, T prefix) {
            T map = startMap(ops, prefix);
            if (input.isEmpty()) return DataResult.success(map);
            return elementCodec.encodeStart(ops, input.get()).flatMap(v -> ops.mergeToMap(map, ops.createString(name), v));
        }

        @Override
        public String toString() {
            return "OptionalField[" + name + ": " + elementCodec + "]";
        }
    }
}
