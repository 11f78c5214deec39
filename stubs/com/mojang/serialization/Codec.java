// Replacement for DataFixerUpper serialization: com.mojang.serialization.Codec (encodes and decodes a type to and from any DynamicOps format).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {

    // ---------------------------------------------------------------- primitives

    Codec<Boolean> BOOL = primitive("Bool", DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Integer> INT = primitive("Int", (ops, in) -> ops.getNumberValue(in).map(Number::intValue), DynamicOps::createInt);
    Codec<Float> FLOAT = primitive("Float", (ops, in) -> ops.getNumberValue(in).map(Number::floatValue), DynamicOps::createFloat);
    Codec<String> STRING = primitive("String", DynamicOps::getStringValue, DynamicOps::createString);

    /**
     * write is never called by the codec built here, which overrides only decode; DataFixerUpper's
     * primitive codecs write through the matching ops create method.
     */
    private static <A> Codec<A> primitive(String name, ReadFn<A> read, WriteFn<A> write) {
        return new Codec<A>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                @SuppressWarnings("unchecked")
                DataResult<A> result = (DataResult<A>) read.read((DynamicOps<Object>) ops, input);
                return result.map(a -> Pair.of(a, ops.empty()));
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    /** Accessor shapes for the primitive codecs (erased to Object so method references fit). */
    @FunctionalInterface
    interface ReadFn<A> {
        DataResult<? extends A> read(DynamicOps<Object> ops, Object input);
    }

    @FunctionalInterface
    interface WriteFn<A> {
        Object write(DynamicOps<Object> ops, A value);
    }

    // ---------------------------------------------------------------- factories

    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<List<A>> list(Codec<A> elementCodec) {
        return new ListCodec<>(elementCodec);
    }

    // ---------------------------------------------------------------- combinators

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec.FieldCodec<>(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new MapCodec.OptionalFieldCodec<>(name, this);
    }

    /** A missing key gives defaultValue; a value equal to defaultValue is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    /**
     * from is not used by the returned codec; DataFixerUpper's xmap applies it when encoding.
     */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.of((S) to.apply(p.getFirst()), p.getSecond()));
            }

            @Override
            public String toString() {
                return self + "[xmapped]";
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /**
     * As with xmap, from is not used here, unlike DataFixerUpper, which applies it when encoding.
     */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }

            @Override
            public String toString() {
                return self + "[flatXmapped]";
            }
        };
    }

    /**
     * A codec for a family of types picked by the value under typeKey: type gives a value's
     * type, codec the codec for a type. Entries of map-shaped codecs sit beside the type key;
     * other codecs are stored under "value".
     */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends Codec<? extends E>> codec) {
        return new DispatchCodec<>(typeKey, this, type, codec);
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends Codec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    // ---------------------------------------------------------------- implementations

    /** A list of elements; decoding fails when an element fails (the others are kept as the partial result). */
    final class ListCodec<A> implements Codec<List<A>> {
        private final Codec<A> elementCodec;

        public ListCodec(Codec<A> elementCodec) {
            this.elementCodec = elementCodec;
        }

        @Override
        public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStream(input).flatMap(stream -> {
                List<A> values = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                stream.forEach(element -> {
                    DataResult<A> r = elementCodec.parse(ops, element);
                    r.result().ifPresent(values::add);
                    r.error().ifPresent(e -> errors.add(e.message()));
                });
                // The remainder is always ops.empty() here; DataFixerUpper returns the inputs of
                // the failed elements as a list in its place.
                Pair<List<A>, T> result = Pair.of(List.copyOf(values), ops.empty());
                return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
            });
        }

        @Override
        public String toString() {
            return "ListCodec[" + elementCodec + "]";
        }
    }

    final class DispatchCodec<K, V> implements Codec<V> {
        private final String typeKey;
        private final Codec<K> keyCodec;
        /**
         * Read only by toString in this class; DataFixerUpper's dispatch codec calls it when
         * encoding to find the value written under the type key.
         */
        private final Function<? super V, ? extends K> type;
        private final Function<? super K, ? extends Codec<? extends V>> codec;

        public DispatchCodec(String typeKey, Codec<K> keyCodec, Function<? super V, ? extends K> type, Function<? super K, ? extends Codec<? extends V>> codec) {
            this.typeKey = typeKey;
            this.keyCodec = keyCodec;
            this.type = type;
            this.codec = codec;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<Pair<V, T>> decode(DynamicOps<T> ops, T input) {
            Optional<T> typeValue = ops.get(input, typeKey).result();
            if (typeValue.isEmpty()) {
                return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
            }
            return keyCodec.parse(ops, typeValue.get()).flatMap(k -> {
                Codec<? extends V> elementCodec = codec.apply(k);
                if (elementCodec == null) {
                    return DataResult.error(() -> "No codec for type " + k);
                }
                if (elementCodec instanceof MapCodec.MapCodecCodec<?>) {
                    return ((Codec<V>) elementCodec).parse(ops, input).map(v -> Pair.of(v, input));
                }
                Optional<T> value = ops.get(input, "value").result();
                // A missing "value" entry falls back to decoding the whole input here, where
                // DataFixerUpper fails with an error.
                T source = value.orElse(input);
                return ((Codec<V>) elementCodec).parse(ops, source).map(v -> Pair.of(v, input));
            });
        }

        @Override
        public String toString() {
            return "DispatchCodec[" + keyCodec + " " + type + " " + codec + "]";
        }
    }
}
