package it.callefen.etheria.utils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Entity searches and attribute modifiers kept under a string id. The id is turned into a fixed
 * UUID (name-based), so the same id always names the same modifier.
 */
public class EntityUtils {

    /** Entities of {@code type} whose position lies within {@code radius} of {@code center}. */
    public static <T extends Entity> List<T> findEntitiesByClass(Level level, Class<T> type, Vec3 center, double radius) {
        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        double radiusSq = radius * radius;
        return level.m_6443_(type, box, entity -> entity.m_20238_(center) <= radiusSq);
    }

    /**
     * Makes the modifier {@code id} on the attribute hold {@code amount} with {@code operation}.
     * An equal modifier is left alone (so this can run every tick); a different one is replaced.
     */
    public static void resetAttribute(Player player, Attribute attribute, String id, float amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        UUID uuid = modifierId(id);
        AttributeModifier current = instance.m_22111_(uuid);
        if (current != null) {
            if (current.m_22218_() == amount && current.m_22217_() == operation) return;
            instance.m_22120_(uuid);
        }
        instance.m_22118_(new AttributeModifier(uuid, id, amount, operation));
    }

    /** Removes the modifier {@code id} from the attribute, if present. */
    public static void removeAttribute(Player player, Attribute attribute, String id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        UUID uuid = modifierId(id);
        if (instance.m_22111_(uuid) != null) instance.m_22120_(uuid);
    }

    private static UUID modifierId(String id) {
        return UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8));
    }
}
