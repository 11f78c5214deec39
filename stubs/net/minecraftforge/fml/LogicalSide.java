// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.LogicalSide (the logical side of a tick or event).
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
