// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.platform.InputConstants (key identities and which keys are held; GLFW is never called).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;

/** Keys as GLFW codes. Which keys are held is kept in a set (no native input here). */
public class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    /** Whether a key (GLFW code) is held in the given window. */
    public static boolean m_84830_(long window, int key) {
        return HELD.contains(key);
    }

    /** The key for a keyboard key code (or, when the code is unknown, for the scan code). */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        /** The key of this type with the given code (one shared object per code). */
        public Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + name(v), this, v));
        }

        private String name(int v) {
            if (this == KEYSYM && v >= 32 && v <= 96 && v != 64) return String.valueOf((char) v).toLowerCase();
            return v < 0 ? "unknown" : Integer.toString(v);
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** The key code. */
        public int m_84873_() { return value; }

        /** The name shown to the player, e.g. "R". */
        public Component m_84875_() {
            String last = name.substring(name.lastIndexOf('.') + 1);
            return Component.m_237113_(last.length() == 1 ? last.toUpperCase() : last);
        }

        @Override
        public String toString() { return name; }
    }
}
