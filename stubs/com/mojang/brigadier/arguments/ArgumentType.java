// Replacement for Mojang brigadier: com.mojang.brigadier.arguments.ArgumentType (parses one argument value from the reader).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
