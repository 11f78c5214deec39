// Stand-in for Minecraft 1.20.1 / Forge 1.20.1 (47.x): net.minecraft.client.KeyMapping (a named key binding that remembers whether it is held and how often it was pressed).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** A key binding. */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.m_84895_(keyCode);
        this.key = this.defaultKey;
        ALL.add(this);
    }

    /** Whether the key is held. */
    public boolean m_90857_() { return isDown; }

    /** Sets held or released. */
    public void m_7249_(boolean down) { this.isDown = down; }

    /** Takes one pending press; false when none is left. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String m_90860_() { return name; }

    /** The bound key's name shown to the player. */
    public Component m_90863_() { return key.m_84875_(); }

    /** Forge: the bound key. */
    public InputConstants.Key getKey() { return key; }

    /** Forge: whether this binding is on the given key. */
    public boolean isActiveAndMatches(InputConstants.Key keyCode) {
        return keyCode.m_84873_() != -1 && keyCode.equals(key);
    }

    @Override
    public int compareTo(KeyMapping other) {
        int c = category.compareTo(other.category);
        return c != 0 ? c : name.compareTo(other.name);
    }
}
