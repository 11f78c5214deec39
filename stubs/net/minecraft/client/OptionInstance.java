// Stand-in for Minecraft 1.20.1: net.minecraft.client.OptionInstance (one client setting holding its value).
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    /** The current value. */
    public T m_231551_() { return value; }
}
