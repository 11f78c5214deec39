/*
 * Easing curves are factories of double-to-double functions, kept in a shared registry keyed by
 * string id, and linear and catmullrom are registered when the interface loads. apply builds a
 * transformer with a null argument and evaluates it. lerpWithOverride falls back to LINEAR when no
 * easing is given.
 */
package it.callefen.etheria.bbanimations.animations.components;

import it.unimi.dsi.fastutil.doubles.Double2DoubleFunction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface EasingType {
    Double2DoubleFunction buildTransformer(Double easingArgs);

    Map<String, EasingType> EASING_TYPES = new ConcurrentHashMap<>(64);

    /**
     * These lambdas ignore their argument, so easing args never change the built curve.
     */
    EasingType LINEAR = register("linear", (value) -> easeIn(EasingType::linear));
    EasingType CATMULLROM = register("catmullrom", (value) -> easeInOut(EasingType::catmullRom));

    static double lerpWithOverride(double t, EasingType easingType) {
        if (easingType == null) easingType = LINEAR;
        return easingType.apply(t);
    }

    default double apply(double t) {
        return this.buildTransformer(null).apply(t);
    }

    static EasingType register(String id, EasingType easeFunction) {
        EASING_TYPES.put(id, easeFunction);
        return easeFunction;
    }

    static double linear(double delta) {
        return delta;
    }

    static double catmullRom(double t) {
        var t2 = t * t;
        var t3 = t2 * t;

        return (0.5 * ((((2 * t) + ((-t) + t2)) + ((2 * t2) - t3))));
    }

    static Double2DoubleFunction easeIn(Double2DoubleFunction easeFunction) {
        return (n) -> easeFunction.apply(n);
    }

    static Double2DoubleFunction easeInOut(Double2DoubleFunction easeFunction) {
        // Splits input at 0.5, compressing the curve into the first half and mirroring it in the
        // second; with linear, n=0.75 gives 0.5*(2-0.5)=0.75.
        return (n) -> (n < 0.5D) ?
                (0.5D * easeFunction.apply(n * 2)) :
                (0.5D * (2 - easeFunction.apply((2 - n * 2))));
    }

}
