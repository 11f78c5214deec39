/*
 * Maps lowercase names to interpolation modes, falling back to LINEAR for any other string.
 */
package it.callefen.etheria.bbanimations.animations.components;

public enum InterpolationType {
    LINEAR,
    CATMULLROM;

    public static InterpolationType fromString(String interpolation) {
        // A null string throws here instead of reaching the default branch.
        return switch (interpolation) {
            case "linear" -> LINEAR;
            case "catmullrom" -> CATMULLROM;
            default -> LINEAR;
        };
    }
}
