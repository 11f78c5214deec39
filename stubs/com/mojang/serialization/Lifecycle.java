// Replacement for DataFixerUpper serialization: com.mojang.serialization.Lifecycle (the experimental marker).
package com.mojang.serialization;

public class Lifecycle {
    private static final Lifecycle EXPERIMENTAL = new Lifecycle("Experimental");

    private final String name;

    private Lifecycle(String name) {
        this.name = name;
    }

    /**
     * Only experimental exists here, unlike DataFixerUpper's stable and deprecated lifecycles.
     */
    public static Lifecycle experimental() {
        return EXPERIMENTAL;
    }

    @Override
    public String toString() {
        return name;
    }
}
