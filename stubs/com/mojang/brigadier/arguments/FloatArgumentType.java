// Replacement for Mojang brigadier: com.mojang.brigadier.arguments.FloatArgumentType (a float argument with optional bounds).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Only the two-bound factory exists in this stub; Brigadier also offers floatArg() and
     * floatArg(min), so other callers must pass -Float.MAX_VALUE or Float.MAX_VALUE themselves.
     */
    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float result = reader.readFloat();
        if (result < minimum) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.floatTooLow().createWithContext(reader, result, minimum);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.floatTooHigh().createWithContext(reader, result, maximum);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatArgumentType other && minimum == other.minimum && maximum == other.maximum;
    }

    @Override
    public int hashCode() {
        return (int) (31 * Float.floatToIntBits(minimum) + Float.floatToIntBits(maximum));
    }

    @Override
    public String toString() {
        // Unbounded gives "floatArg()" in this stub, while Brigadier's toString gives "float()"
        // for this case.
        if (minimum == -Float.MAX_VALUE && maximum == Float.MAX_VALUE) return "floatArg()";
        if (maximum == Float.MAX_VALUE) return "float(" + minimum + ")";
        return "float(" + minimum + ", " + maximum + ")";
    }
}
