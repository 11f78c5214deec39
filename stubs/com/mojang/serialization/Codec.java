// Replacement for DataFixerUpper serialization: com.mojang.serialization.Codec (encodes and decodes a type to and from any DynamicOps format).
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.datafixers.util.Unit;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {

    // ---------------------------------------------------------------- primitives

    Codec<Boolean> BOOL = primitive("Bool", DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Byte> BYTE = primitive("Byte", (ops, in) -> ops.getNumberValue(in).map(Number::byteValue), DynamicOps::createByte);
    Codec<Short> SHORT = primitive("Short", (ops, in) -> ops.getNumberValue(in).map(Number::shortValue), DynamicOps::createShort);
    Codec<Integer> INT = primitive("Int", (ops, in) -> ops.getNumberValue(in).map(Number::intValue), DynamicOps::createInt);
    Codec<Long> LONG = primitive("Long", (ops, in) -> ops.getNumberValue(in).map(Number::longValue), DynamicOps::createLong);
    Codec<Float> FLOAT = primitive("Float", (ops, in) -> ops.getNumberValue(in).map(Number::floatValue), DynamicOps::createFloat);
    Codec<Double> DOUBLE = primitive("Double", (ops, in) -> ops.getNumberValue(in).map(Number::doubleValue), DynamicOps::createDouble);
    Codec<String> STRING = primitive("String", DynamicOps::getStringValue, DynamicOps::createString);
    Codec<ByteBuffer> BYTE_BUFFER = primitive("ByteBuffer", DynamicOps::getByteBuffer, DynamicOps::createByteList);
    Codec<IntStream> INT_STREAM = primitive("IntStream", DynamicOps::getIntStream, DynamicOps::createIntList);
    Codec<LongStream> LONG_STREAM = primitive("LongStream", DynamicOps::getLongStream, DynamicOps::createLongList);

    /** Any value, kept as a Dynamic of the format it was read from. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<Dynamic<?>>() {
        @Override
        public <T> DataResult<Pair<Dynamic<?>, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new Dynamic<>(ops, input), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Dynamic<?> input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(input.convert(ops).getValue());
        }

        @Override
        public String toString() {
            return "Passthrough";
        }
    };

    MapCodec<Unit> EMPTY = MapCodec.unit(Unit.INSTANCE);

    private static <A> Codec<A> primitive(String name, ReadFn<A> read, WriteFn<A> write) {
        return new Codec<A>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                @SuppressWarnings("unchecked")
                DataResult<A> result = (DataResult<A>) read.read((DynamicOps<Object>) ops, input);
                return result.map(a -> Pair.of(a, ops.empty()));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return DataResult.success((T) write.write((DynamicOps<Object>) ops, input));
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

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return of(encoder, decoder, "Codec[" + encoder + " " + decoder + "]");
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder, String name) {
        return new Codec<A>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    static <A> MapCodec<A> of(MapEncoder<A> encoder, MapDecoder<A> decoder) {
        return MapCodec.of(encoder, decoder);
    }

    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<List<A>> list(Codec<A> elementCodec) {
        return new ListCodec<>(elementCodec);
    }

    static <F, S> Codec<Pair<F, S>> pair(Codec<F> first, Codec<S> second) {
        return new Codec<Pair<F, S>>() {
            @Override
            public <T> DataResult<Pair<Pair<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                return first.decode(ops, input).flatMap(p1 -> second.decode(ops, p1.getSecond())
                        .map(p2 -> Pair.of(Pair.of(p1.getFirst(), p2.getFirst()), p2.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(Pair<F, S> input, DynamicOps<T> ops, T prefix) {
                return second.encode(input.getSecond(), ops, prefix).flatMap(p -> first.encode(input.getFirst(), ops, p));
            }
        };
    }

    /** Tries the first codec, then the second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<Either<F, S>>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> left = first.decode(ops, input).map(p -> p.mapFirst(Either::left));
                if (left.result().isPresent()) return left;
                DataResult<Pair<Either<F, S>, T>> right = second.decode(ops, input).map(p -> p.mapFirst(Either::right));
                if (right.result().isPresent()) return right;
                return left;
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<Map<K, V>>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> map = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach(e -> {
                        DataResult<K> k = keyCodec.parse(ops, e.getFirst());
                        DataResult<V> v = elementCodec.parse(ops, e.getSecond());
                        if (k.result().isPresent() && v.result().isPresent()) {
                            map.put(k.result().get(), v.result().get());
                        } else {
                            k.error().ifPresent(err -> errors.add(err.message()));
                            v.error().ifPresent(err -> errors.add(err.message()));
                        }
                    });
                    Pair<Map<K, V>, T> result = Pair.of(map, input);
                    return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                DataResult<T> result = DataResult.success(MapCodec.startMap(ops, prefix));
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> key = keyCodec.encodeStart(ops, e.getKey());
                    DataResult<T> value = elementCodec.encodeStart(ops, e.getValue());
                    result = result.flatMap(m -> key.flatMap(k -> value.flatMap(v -> ops.mergeToMap(m, k, v))));
                }
                return result;
            }
        };
    }

    static <K, V> Codec<Map<K, V>> simpleMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return unboundedMap(keyCodec, elementCodec);
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = checkRange(min, max);
        return INT.flatXmap(check, check);
    }

    static Codec<Float> floatRange(float min, float max) {
        Function<Float, DataResult<Float>> check = checkRange(min, max);
        return FLOAT.flatXmap(check, check);
    }

    static Codec<Double> doubleRange(double min, double max) {
        Function<Double, DataResult<Double>> check = checkRange(min, max);
        return DOUBLE.flatXmap(check, check);
    }

    static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> elementCodec) {
        return new MapCodec.OptionalFieldCodec<>(name, elementCodec);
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

    default MapCodec<A> optionalFieldOf(String name, A defaultValue, Lifecycle lifecycle) {
        return optionalFieldOf(name, defaultValue);
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.of((S) to.apply(p.getFirst()), p.getSecond()));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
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

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode((A) a, ops, prefix));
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

    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type, Function<? super A, ? extends Codec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends Codec<? extends E>> codec) {
        DispatchCodec<A, E> dispatch = new DispatchCodec<>(typeKey, this, type, codec);
        return new MapCodec<E>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, T input) {
                return dispatch.parse(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                return dispatch.encode(input, ops, prefix);
            }
        };
    }

    default Codec<A> orElse(A value) {
        Codec<A> self = this;
        return new Codec<A>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.result().isPresent() ? result : DataResult.success(Pair.of(value, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    default Codec<A> orElseGet(Supplier<? extends A> value) {
        Codec<A> self = this;
        return new Codec<A>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.result().isPresent() ? result : DataResult.success(Pair.of(value.get(), input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    default Codec<A> promotePartial(java.util.function.Consumer<String> onError) {
        Codec<A> self = this;
        return new Codec<A>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).promotePartial(onError);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix).promotePartial(onError);
            }
        };
    }

    default Codec<A> stable() {
        return this;
    }

    default Codec<A> deprecated(int since) {
        return this;
    }

    default Codec<A> withLifecycle(Lifecycle lifecycle) {
        return this;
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
                Pair<List<A>, T> result = Pair.of(List.copyOf(values), ops.empty());
                return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
            });
        }

        @Override
        public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
            List<T> encoded = new ArrayList<>();
            for (A a : input) {
                DataResult<T> r = elementCodec.encodeStart(ops, a);
                if (r.result().isEmpty()) return DataResult.error(() -> r.error().map(DataResult.PartialResult::message).orElse("error"));
                encoded.add(r.result().get());
            }
            if (prefix == null || prefix.equals(ops.empty())) {
                return DataResult.success(ops.createList(encoded.stream()));
            }
            return ops.mergeToList(prefix, encoded);
        }

        @Override
        public String toString() {
            return "ListCodec[" + elementCodec + "]";
        }
    }

    final class DispatchCodec<K, V> implements Codec<V> {
        private final String typeKey;
        private final Codec<K> keyCodec;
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
                T source = value.orElse(input);
                return ((Codec<V>) elementCodec).parse(ops, source).map(v -> Pair.of(v, input));
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(V input, DynamicOps<T> ops, T prefix) {
            K k = type.apply(input);
            Codec<V> elementCodec = (Codec<V>) codec.apply(k);
            if (elementCodec == null) {
                return DataResult.error(() -> "No codec for type " + k);
            }
            T map = MapCodec.startMap(ops, prefix);
            DataResult<T> typeValue = keyCodec.encodeStart(ops, k);
            if (elementCodec instanceof MapCodec.MapCodecCodec<?>) {
                return typeValue.flatMap(t -> elementCodec.encode(input, ops, map).flatMap(m -> ops.mergeToMap(m, ops.createString(typeKey), t)));
            }
            return typeValue.flatMap(t -> elementCodec.encodeStart(ops, input).flatMap(v ->
                    ops.mergeToMap(map, ops.createString(typeKey), t).flatMap(m -> ops.mergeToMap(m, ops.createString("value"), v))));
        }

        @Override
        public String toString() {
            return "DispatchCodec[" + keyCodec + " " + type + " " + codec + "]";
        }
    }
}
