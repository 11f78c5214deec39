// Stand-in for Minecraft 1.20.1: net.minecraft.commands.CommandSource (something that receives command feedback).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** Receives nothing. */
    CommandSource f_80164_ = message -> {
    };

    /** sendSystemMessage */
    void m_213846_(Component message);

    /** acceptsSuccess */
    default boolean m_6999_() {
        return true;
    }

    /** acceptsFailure */
    default boolean m_7028_() {
        return true;
    }
}
