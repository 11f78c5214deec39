// Stand-in for Forge: net.minecraftforge.registries.tags.ITag.
package net.minecraftforge.registries.tags;

public class ITag<T> {
}
