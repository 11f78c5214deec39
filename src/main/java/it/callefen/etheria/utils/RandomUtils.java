/*
 * When the class loads, it fills randomSeeds with keys 0 to 15, each mapped to a value from 1 to
 * 19; random() returns a new Random on every call.
 */
package it.callefen.etheria.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import lombok.Data;

@Data
public class RandomUtils {

    public static Map<Integer, Integer> randomSeeds = new HashMap<>();

    static {
        for (int i = 0; i < 16; i++) {
            randomSeeds.put(i, new Random().nextInt(1, 20));
        }
    }

    public static Random random() {
        return new Random();
    }
}
