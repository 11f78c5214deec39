// Replacement for DataFixerUpper: com.mojang.datafixers.util.Either (a value that is one of two kinds).
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;

public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    public Optional<L> left() {
        // A null left value gives an empty Optional here; DataFixerUpper uses Optional.of, which
        // throws instead.
        return isLeft ? Optional.ofNullable(left) : Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Either<?, ?> other)) return false;
        return isLeft == other.isLeft && Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isLeft, left, right);
    }

    @Override
    public String toString() {
        return isLeft ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
