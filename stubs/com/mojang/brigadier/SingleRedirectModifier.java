// Replacement for Mojang brigadier: com.mojang.brigadier.SingleRedirectModifier (maps one source to the one source a redirect runs with).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface SingleRedirectModifier<S> {
    S apply(CommandContext<S> context) throws CommandSyntaxException;
}
