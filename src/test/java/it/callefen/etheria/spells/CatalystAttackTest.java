package it.callefen.etheria.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.entities.ShatteredEcho;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.spells.entities.SpellEntity;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.registry.ItemRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A catalyst attacks when its use is released: right click held, then let go (LivingEntity.releaseUsingItem). */
class CatalystAttackTest {
    private SpellsWorld w;

    @BeforeEach
    void start() {
        w = new SpellsWorld();
    }

    @AfterEach
    void stop() {
        w.close();
    }

    /** Right click, hold for the ticks, release; returns the spell entities that appeared. */
    private List<SpellEntity> attack(ItemStack catalyst, int heldTicks) {
        List<SpellEntity> before = spells();
        w.player.f_8941_.m_6261_(w.player, w.level, catalyst, InteractionHand.MAIN_HAND);
        w.tick(heldTicks);
        w.player.m_21253_();
        List<SpellEntity> out = spells();
        out.removeAll(before);
        return out;
    }

    private List<SpellEntity> spells() {
        List<SpellEntity> out = new ArrayList<>();
        for (Entity e : w.level.m_8583_()) if (e instanceof SpellEntity s) out.add(s);
        return out;
    }

    @Test
    void quickAndChargedAttacksSpawnTheCatalystsSpellWithADamageContext() {
        ItemStack catalyst = w.hold(ItemRegistry.EMBER_GRIMOIRE.get());
        ShatteredEcho mob = w.mob(0, 0, 3);

        List<SpellEntity> quick = attack(catalyst, 2);
        assertEquals(1, quick.size(), "a quick release fires one projectile");
        SpellEntity spell = quick.get(0);
        assertEquals("PYRO", spell.getElement());
        assertEquals(w.player, spell.m_19749_());
        DamageContext context = spell.context;
        assertNotNull(context);
        assertEquals(w.player, context.getAttacker());
        assertEquals(Element.PYRO, context.getSpellElement());
        assertTrue(context.isCastWithGrimoire() && context.isGrimoireProjectile());

        w.tick(5);
        assertTrue(mob.m_21223_() < 20F, "the projectile hurts the mob: " + mob.m_21223_());
        assertTrue(spell.m_213877_(), "and ends on it");

        w.tick(20); // item cooldown of the quick attack
        mob.m_21153_(20F);
        List<SpellEntity> charged = attack(catalyst, 20);
        assertEquals(1, charged.size(), "a full charge fires one projectile");
        assertTrue(charged.get(0).context.isChargedGrimoireProjectile());
        assertEquals(4F * context.getBaseSpellDamage(), charged.get(0).context.getBaseSpellDamage(), 1e-4, "80% instead of 20%");
        assertEquals(List.of(), attack(catalyst, 10), "a half charge fires nothing");
    }

    @Test
    void galeDanceStartsOnAProjectileHitAndStrikesNearbyEnemies() {
        ItemStack gale = w.hold(ItemRegistry.GALE_DANCE.get());
        ShatteredEcho mob = w.mob(0, 0, 3);

        // The ability starts on 65% of hits, once its 30 s cooldown (counted from game time 0) is over.
        w.tick(600);
        for (int i = 0; i < 30 && gale.m_41784_().m_128451_("GaleDance_ActiveTicks") <= 0; i++) {
            mob.m_21153_(20F);
            assertEquals(1, attack(gale, 2).size());
            w.tick(10);
        }
        assertTrue(gale.m_41784_().m_128451_("GaleDance_ActiveTicks") > 0, "gale dance started");

        // Strikes come when the countdown is a multiple of 30, for 6% of the weapon's base damage (7.2).
        w.tick(20); // the projectile's hit no longer shields the mob
        int active = gale.m_41784_().m_128451_("GaleDance_ActiveTicks");
        int untilStrike = active % 30 == 0 ? 30 : active % 30;
        mob.m_21153_(20F);
        mob.m_6034_(0.5, 64, 3.5); // back in reach after the hits' knockback
        w.tick(untilStrike - 1);
        assertEquals(20F, mob.m_21223_(), 1e-4);
        w.tick(1);
        assertEquals(20F - 7.2F * 0.06F, mob.m_21223_(), 1e-4);
    }

    /** A hydro bolt pierces: its sweep and its own hit each meet the mob, which is damaged once. */
    @Test
    void aHydroBoltHitsATargetOnce() {
        ItemStack catalyst = w.hold(ItemRegistry.TIDE_CALLER.get());
        ShatteredEcho mob = w.mob(0, 0, 3);

        assertEquals(1, attack(catalyst, 2).size());
        w.tick(20);
        assertEquals(1, SpellsWorld.s2c(1927).stream().filter(t -> t.m_128451_("entityId") == mob.m_19879_()).count(), "damage numbers");
    }
}
