// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.server.command.EnumArgument (an argument naming one constant of an enum, exactly as declared).
package net.minecraftforge.server.command;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Unlike Forge's EnumArgument, this stub overrides neither listSuggestions nor getExamples, so it
 * offers no tab completion of the constant names.
 */
public class EnumArgument<T extends Enum<T>> implements ArgumentType<T> {
    private final Class<T> enumClass;
    private final DynamicCommandExceptionType invalidEnum;

    private EnumArgument(Class<T> enumClass) {
        this.enumClass = enumClass;
        String names = Arrays.stream(enumClass.getEnumConstants()).map(Enum::name).collect(Collectors.joining(", "));
        this.invalidEnum = new DynamicCommandExceptionType(found -> new LiteralMessage("Invalid enum value '" + found + "', expected one of: " + names));
    }

    public static <R extends Enum<R>> EnumArgument<R> enumArgument(Class<R> enumClass) {
        return new EnumArgument<>(enumClass);
    }

    @Override
    public T parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        for (T constant : enumClass.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        reader.setCursor(start);
        throw invalidEnum.createWithContext(reader, name);
    }
}
