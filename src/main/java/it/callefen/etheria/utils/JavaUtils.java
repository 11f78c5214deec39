/*
 * Holds an unchecked cast to whatever type the caller expects, and a uniform random pick from
 * varargs that throws IllegalArgumentException when given none.
 */
package it.callefen.etheria.utils;

import java.util.Arrays;
import java.util.Random;

public class JavaUtils {
    public static <R, K> K cast(R original) {
        return (K) original;
    }

    public static <T> T getRandomObject(T... colors) {
        Random random = new Random();
        int randomIndex = random.nextInt(colors.length);
        return Arrays.stream(colors).toList().get(randomIndex);
    }
}
