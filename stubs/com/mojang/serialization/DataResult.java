// Replacement for DataFixerUpper serialization: com.mojang.serialization.DataResult (a result or an error message, with an optional partial result).
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R result;
    private final boolean success;
    private final String message;
    private final Lifecycle lifecycle;

    private DataResult(R result, boolean success, String message, Lifecycle lifecycle) {
        this.result = result;
        this.success = success;
        this.message = message;
        this.lifecycle = lifecycle;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, true, null, Lifecycle.experimental());
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // The supplier is called here, as soon as the error is made; DataFixerUpper keeps the
        // supplier and calls it only when the message is read.
        return new DataResult<>(null, false, message.get(), Lifecycle.experimental());
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new DataResult<>(partialResult, false, message.get(), Lifecycle.experimental());
    }

    /** The value when successful, else empty. */
    public Optional<R> result() {
        return success ? Optional.ofNullable(result) : Optional.empty();
    }

    public Optional<PartialResult<R>> error() {
        return success ? Optional.empty() : Optional.of(new PartialResult<>(message, Optional.ofNullable(result)));
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (!success) {
            onError.accept(message);
        }
        return Optional.ofNullable(result);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return new DataResult<>(result == null && !success ? null : function.apply(result), success, message, lifecycle);
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        if (!success) {
            if (result == null) return new DataResult<>(null, false, message, lifecycle);
            DataResult<R2> second = function.apply(result);
            String msg = second.success ? message : message + "; " + second.message;
            return new DataResult<>(second.result, false, msg, lifecycle);
        }
        return function.apply(result);
    }

    public DataResult<R> mapError(java.util.function.UnaryOperator<String> function) {
        return success ? this : new DataResult<>(result, false, function.apply(message), lifecycle);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataResult<?> other)) return false;
        // Lifecycle plays no part in equality or in the hash code here, whereas DataFixerUpper's
        // results compare it too.
        return success == other.success && Objects.equals(result, other.result) && Objects.equals(message, other.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(result, success, message);
    }

    @Override
    public String toString() {
        return success ? "DataResult.Success[" + result + "]" : "DataResult.Error['" + message + "'" + (result != null ? ": " + result : "") + "]";
    }

    public static final class PartialResult<R> {
        private final String message;
        private final Optional<R> partialResult;

        public PartialResult(String message, Optional<R> partialResult) {
            this.message = message;
            this.partialResult = partialResult;
        }

        public String message() {
            return message;
        }

        @Override
        public String toString() {
            return "DynamicException[" + message + " " + partialResult + "]";
        }
    }
}
