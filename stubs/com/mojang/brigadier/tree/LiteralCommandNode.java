// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.brigadier.tree.LiteralCommandNode.
package com.mojang.brigadier.tree;

public class LiteralCommandNode<T> {
}
