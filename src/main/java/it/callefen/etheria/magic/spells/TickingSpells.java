/*
 * Draws a client-side marker for where the selected spell will act, once per call to tick,
 * provided the abilityZoneVisual client option is on. tick hands the same spell id to five element
 * methods. Each method compares the id against its own names, and a matching branch draws one
 * animated cylinder through ParticleUtils, coloured with a random colour for that element. The
 * size is the spell's "radius" value from SpellsUtils, replaced by a fixed default when not above
 * zero, or else a fixed small size. The centre is either a point from the player or a target: the
 * shared SpellsHud.GeneralEvents.targetPosition when set, otherwise a block raycast out to a
 * per-spell distance.
 */
package it.callefen.etheria.magic.spells;

import it.callefen.etheria.client.gui.SpellsHud;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.utils.ParticleUtils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Forge keeps this class on the client side only, which matches its reads of client config and
 * SpellsHud state; server-side code must not reference it.
 */
@OnlyIn(Dist.CLIENT)
public class TickingSpells {
    /**
     * No two branches across the five methods test the same id, so one call draws at most one
     * marker, and an id none of them knows draws nothing.
     */
    public static void tick (Player player, String spell) {

        // Checked before any lookup, so with the option off no spell values are read and no
        // raycasts are made.
        if(!EtheriaConfig.CLIENT.abilityZoneVisual.get()) return;

        pyro(player, spell);
        cryo(player, spell);
        aero(player, spell);
        hydro(player, spell);
        paradoxical(player, spell);
    }

    public static void pyro(Player player, String spell) {

        Level world = player.m_20193_();

        Element element = Element.PYRO;

        // Read for every id, even ones without a radius modifier; each branch below treats a
        // result of zero or less as "use my default".
        float radius = SpellsUtils.getSpellValue(player, spell, "radius");
        // Static state written elsewhere. When non-null it is used as the target for every
        // raycast-based spell, and each spell's maximum distance is then ignored.
        Vec3 targetPos = SpellsHud.GeneralEvents.targetPosition;

        if(spell.equals("phoenix_rise")) {
            // Example: a looked-up radius of 7.2 is drawn at 7.2, while 0 or less gives the
            // default 6.5.
            float spellRadius = (radius > 0) ? radius : 6.5f;
            ParticleUtils.drawClientAnimatedCyl(world, player.m_20182_().m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }

        else if (spell.equals("fireball")) {
            // Fireball's ray reaches 32, the longest distance in this class. Its marker size is a
            // fixed 0.5 whatever the spell level.
            Vec3 target = getRaycastTarget(player, world, 32.0, targetPos);
            double spellRadius = 0.5;
            ParticleUtils.drawClientAnimatedCyl(world, target.m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }

        else if (spell.equals("infernal_lash")) {
            // The value is treated as a full width, so the cylinder below is drawn at half of it.
            // For example, radius 6 gives a circle of 3, and no radius gives 5.5 / 2 = 2.75.
            float attackWidth = (radius > 0) ? radius : 5.5f;
            Vec3 look = player.m_20154_();
            // The look vector's second component is zeroed before m_82541_, so the offset below
            // depends only on the other two components.
            Vec3 flatLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();
            // The centre sits 4.0 along the flattened direction from the player point, independent
            // of width.
            Vec3 center = player.m_20182_().m_82549_(flatLook.m_82490_(4.0D)).m_82520_(0, 0.2, 0);
            ParticleUtils.drawClientAnimatedCyl(world, center, player.f_19797_, attackWidth / 2.0, ElementsUtils.getRandomColorByElement(element));
        }
        else if (spell.equals("ignite_dash")) {
            // Fixed size 1.5; the radius value is not used for this spell.
            ParticleUtils.drawClientAnimatedCyl(world, player.m_20182_().m_82520_(0, 0.2, 0), player.f_19797_, 1.5, ElementsUtils.getRandomColorByElement(element));
        }
    }

    public static void cryo(Player player, String spell) {
        Level world = player.m_20193_();
        Element element = Element.CRYO;
        float radius = SpellsUtils.getSpellValue(player, spell, "radius");
        Vec3 targetPos = SpellsHud.GeneralEvents.targetPosition;

        // Targets a raycast of up to 16, with a default size of 3.0.
        if(spell.equals("icy_storm")) {
            Vec3 target = getRaycastTarget(player, world, 16.0, targetPos);
            float spellRadius = (radius > 0) ? radius : 3.0f;
            ParticleUtils.drawClientAnimatedCyl(world, target.m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }

        else if (spell.equals("absolute_zero")) {
            Vec3 target = getRaycastTarget(player, world, 24.0, targetPos);
            // Reaches up to 24, with a default size of 10.0.
            float hitRadius = (radius > 0) ? radius : 10.0f;
            ParticleUtils.drawClientAnimatedCyl(world, target.m_82520_(0, 0.2, 0), player.f_19797_, hitRadius, ElementsUtils.getRandomColorByElement(element));
        }
        else if (spell.equals("frozen_orbit")) {
            // Drawn on the player point, with a default of 2.5.
            float orbitRadius = (radius > 0) ? radius : 2.5f;
            ParticleUtils.drawClientAnimatedCyl(world, player.m_20182_().m_82520_(0, 0.2, 0), player.f_19797_, orbitRadius, ElementsUtils.getRandomColorByElement(element));
        }

        else if (spell.equals("frost_shackles")) {
            // Reach scales with radius. For example, radius 4 gives reach 10, a centre 5 ahead and
            // a drawn size of 4.0. With no radius the reach is 9, giving a centre 4.5 ahead and a
            // size of 3.6.
            float coneReach = (radius > 0) ? radius * 2.5f : 9.0f;
            Vec3 look = player.m_20154_();
            Vec3 flatLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();
            Vec3 center = player.m_20182_().m_82549_(flatLook.m_82490_(coneReach * 0.5D)).m_82520_(0, 0.2, 0);
            ParticleUtils.drawClientAnimatedCyl(world, center, player.f_19797_, coneReach * 0.4D, ElementsUtils.getRandomColorByElement(element));
        }

        else if (spell.equals("icy_spear")) {
            // Reaches up to 24, with a fixed marker of 0.5.
            Vec3 target = getRaycastTarget(player, world, 24.0, targetPos);
            double spellRadius = 0.5;
            ParticleUtils.drawClientAnimatedCyl(world, target.m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }
    }

    public static void aero(Player player, String spell) {
        Level world = player.m_20193_();
        Element element = Element.AERO;
        float radius = SpellsUtils.getSpellValue(player, spell, "radius");
        Vec3 targetPos = SpellsHud.GeneralEvents.targetPosition;

        if (spell.equals("wind_flow")) {
            // The default 1.5 applies only when the looked-up radius is not above zero.
            float spellRadius = (radius > 0) ? radius : 1.5f;
            ParticleUtils.drawClientAnimatedCyl(world, player.m_20182_().m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }
        else if (spell.equals("wind_dash")) {
            float hitRadius = (radius > 0) ? radius : 2.5f;
            ParticleUtils.drawClientAnimatedCyl(world, player.m_20182_().m_82520_(0, 0.2, 0), player.f_19797_, hitRadius, ElementsUtils.getRandomColorByElement(element));
        }
        else if (spell.equals("sky_crash")) {
            // Drawn on the player point rather than at a raycast target, with a default of 6.0.
            float baseRadius = (radius > 0) ? radius : 6.0f;
            ParticleUtils.drawClientAnimatedCyl(world, player.m_20182_().m_82520_(0, 0.2, 0), player.f_19797_, baseRadius, ElementsUtils.getRandomColorByElement(element));
        }
        else if (spell.equals("air_blade")) {
            // Reaches up to 24, with a fixed 0.8 marker.
            Vec3 target = getRaycastTarget(player, world, 24.0, targetPos);
            double spellRadius = 0.8;
            ParticleUtils.drawClientAnimatedCyl(world, target.m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }
    }

    public static void hydro(Player player, String spell) {
        Level world = player.m_20193_();
        Element element = Element.HYDRO;
        float radius = SpellsUtils.getSpellValue(player, spell, "radius");
        Vec3 targetPos = SpellsHud.GeneralEvents.targetPosition;

        if (spell.equals("ocean_maelstrom")) {
            // Reaches up to 22, with a default size of 6.0.
            Vec3 target = getRaycastTarget(player, world, 22.0, targetPos);
            float spellRadius = (radius > 0) ? radius : 6.0f;
            ParticleUtils.drawClientAnimatedCyl(world, target.m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }
        else if (spell.equals("riptide_push")) {
            float hitRadius = (radius > 0) ? radius : 2.5f;
            ParticleUtils.drawClientAnimatedCyl(world, player.m_20182_().m_82520_(0, 0.2, 0), player.f_19797_, hitRadius, ElementsUtils.getRandomColorByElement(element));
        }
        else if (spell.equals("aqua_scalpel")) {
            // Reaches up to 20, with a fixed 0.5 marker.
            Vec3 target = getRaycastTarget(player, world, 20.0, targetPos);
            double spellRadius = 0.5;
            ParticleUtils.drawClientAnimatedCyl(world, target.m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }
        else if (spell.equals("mirror_ricochet")) {
            // Reaches up to 24, with a fixed 0.6 marker.
            Vec3 target = getRaycastTarget(player, world, 24.0, targetPos);
            double spellRadius = 0.6;
            ParticleUtils.drawClientAnimatedCyl(world, target.m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }
    }

    public static void paradoxical(Player player, String spell) {
        Level world = player.m_20193_();
        Element element = Element.PARADOXICAL;
        float radius = SpellsUtils.getSpellValue(player, spell, "radius");
        Vec3 targetPos = SpellsHud.GeneralEvents.targetPosition;

        if (spell.equals("abyssal_sinkhole")) {
            // Reaches up to 16, with a default size of 3.5.
            Vec3 target = getRaycastTarget(player, world, 16.0, targetPos);
            float spellRadius = (radius > 0) ? radius : 3.5f;
            ParticleUtils.drawClientAnimatedCyl(world, target.m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }
        else if (spell.equals("singular_dome")) {
            // Drawn on the player point, with a default of 5.0.
            float spellRadius = (radius > 0) ? radius : 5.0f;
            ParticleUtils.drawClientAnimatedCyl(world, player.m_20182_().m_82520_(0, 0.2, 0), player.f_19797_, spellRadius, ElementsUtils.getRandomColorByElement(element));
        }
    }

    /**
     * When targetPos is non-null it is returned as is and maxDistance plays no part. Otherwise a
     * ray is cast from player.m_20299_(0) along player.m_20252_(0) scaled by maxDistance.
     */
    private static Vec3 getRaycastTarget(Player player, Level world, double maxDistance, Vec3 targetPos) {
        if (targetPos != null) {
            return targetPos;
        }

        Vec3 view = player.m_20252_(0);
        Vec3 eyeVec = player.m_20299_(0);

        // COLLIDER stops the ray at block collision shapes, and Fluid.ANY also stops it at any
        // fluid, source or flowing.
        BlockHitResult ray = world.m_45547_(new ClipContext(eyeVec, eyeVec.m_82549_(view.m_82490_(maxDistance)), ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        return ray.m_82450_();
    }
}
