// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.datafixers.util.Either.
package com.mojang.datafixers.util;

public class Either<T, U> {
}
