package it.callefen.etheria.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.bosses.golems.Aerolith;
import it.callefen.etheria.entities.Airflow;
import it.callefen.etheria.entities.EntityCamera;
import it.callefen.etheria.entities.Meteorite;
import it.callefen.etheria.entities.ShockwaveEntity;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.magic.spells.entities.ElementalBarrageSpear;
import it.callefen.etheria.magic.spells.entities.ElementalStorm;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.tiles.BossTile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Aerolith fight, from the sneaking use of the boss block to the loot. */
class BossTest {
    private static final BlockPos CENTER = new BlockPos(0, 64, 0);
    private final WorldHost host = new WorldHost();

    @AfterEach
    void stop() {
        host.stop();
    }

    /** The boss block on the arena floor, and the player standing 6 blocks south of it. */
    private void arena(int difficulty) {
        host.level.m_46597_(CENTER, BlockRegistry.BOSS_BLOCK.get().m_49966_());
        ((BossTile) host.level.m_7702_(CENTER)).difficulty = difficulty;
        host.player.m_6021_(0.5, 64, 6.5);
    }

    private Aerolith summon() {
        host.player.m_20260_(true);
        host.use(CENTER, ItemStack.f_41583_);
        host.player.m_20260_(false);
        host.tick(220);
        List<Entity> bosses = host.level.getEntityList().stream().filter(e -> e instanceof Aerolith).toList();
        assertEquals(1, bosses.size());
        return (Aerolith) bosses.get(0);
    }

    /** The player keeps to the arena (walks back in when pushed out) and heals up between hits. */
    private void fight(double distance) {
        Vec3 center = new Vec3(0.5, 64, 0.5);
        if (host.player.m_20182_().m_82554_(center) > 15 || host.player.m_20186_() < 63)
            host.player.m_6021_(0.5, 64, 0.5 + distance);
        host.player.m_21153_(20);
    }

    @Test
    void sneakingUseStartsTheCutsceneAndTheBossAttacksThePlayer() {
        arena(1);
        host.player.m_20260_(true);
        host.use(CENTER, ItemStack.f_41583_);
        host.player.m_20260_(false);

        // The camera takes the player along its path in spectator mode ...
        EntityCamera camera = (EntityCamera) host.level.getEntityList().stream().filter(e -> e instanceof EntityCamera).findFirst().orElseThrow();
        assertSame(GameType.SPECTATOR, host.player.f_8941_.m_9290_());
        assertSame(camera, host.player.m_8954_());
        host.tick(100);
        assertTrue(host.player.m_20189_() > 8, "on the path");

        // ... while the boss tile's sequence spawns the Aerolith at its centre with its difficulty.
        host.tick(120);
        Aerolith boss = (Aerolith) host.level.getEntityList().stream().filter(e -> e instanceof Aerolith).findFirst().orElseThrow();
        assertEquals(CENTER, boss.getCenterPos());
        assertEquals(1, boss.getDifficulty());
        assertEquals(new Vec3(0.5, 64, 0.5), boss.m_20182_());

        // At the end of the path the player is back where it stood, in survival.
        host.tick(90);
        assertTrue(camera.m_213877_());
        assertSame(GameType.SURVIVAL, host.player.f_8941_.m_9290_());
        assertSame(host.player, host.player.m_8954_());
        assertEquals(6.5, host.player.m_20189_(), 1e-6);

        // The attack goal targets the player and runs every attack kind against it.
        Set<Class<?>> wanted = Set.of(Meteorite.class, Airflow.class, ShockwaveEntity.class, ElementalStorm.class, ElementalBarrageSpear.class);
        Set<Class<?>> seen = new HashSet<>();
        float lowest = 20;
        for (int t = 0; t < 20000 && !seen.containsAll(wanted); t++) {
            fight(t % 1200 < 600 ? 6 : 14);
            host.tick(1);
            assertTrue(boss.m_6084_());
            lowest = Math.min(lowest, host.player.m_21223_());
            for (Entity e : host.level.getEntityList()) if (wanted.contains(e.getClass())) seen.add(e.getClass());
        }
        assertSame(host.player, boss.m_5448_());
        assertEquals(wanted, seen);
        assertTrue(lowest < 20, "the player was hurt");
    }

    @Test
    void aBossReloadedWithItsShieldDrainedBreaksItOnTheNextHit() {
        arena(0);
        Aerolith boss = summon();
        host.tick(100);
        // Magic hits raise the shield at 60% health and then drain it to 0.
        for (int t = 0; t < 3000 && !(boss.hasTriggeredShield() && boss.getShield() == 0); t++) {
            fight(6);
            if (boss.m_5448_() != null) boss.m_6469_(host.level.m_269111_().m_269425_(), 40);
            host.tick(1);
        }
        assertEquals(0, boss.getShield());

        Aerolith loaded = EntityRegistry.AEROLITH.get().m_20615_(host.level);
        loaded.m_20258_(boss.m_20240_(new CompoundTag()));
        loaded.m_6469_(host.level.m_269111_().m_269425_(), 40);
        assertEquals(-1, loaded.getShield(), "the drained shield breaks instead of rising again");
    }

    @Test
    void theBossDropsItsLootWhenKilled() {
        arena(0);
        Aerolith boss = summon();
        host.tick(100);
        // The player casts at it every tick: the hits break its shield, then wear down the black hole.
        int dying = 0;
        for (int t = 0; t < 3000 && !boss.m_213877_(); t++) {
            fight(6);
            if (boss.m_5448_() != null) boss.m_6469_(host.level.m_269111_().m_269425_(), 40);
            host.tick(1);
            if (boss.m_21224_()) dying++;
        }
        assertTrue(boss.m_213877_(), "dead and gone");
        // It goes when the shipped death animation (energy3) reaches 3 seconds, not at the host's 20 ticks.
        assertEquals("animation.model.energy3", boss.getController().getLayer("death").getAnimation().getAnimation().getKey());
        assertTrue(dying >= 60 && dying <= 62, dying + " ticks dying");
        List<ItemStack> drops = host.level.getEntityList().stream().filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).m_32055_()).toList();
        assertEquals(1, drops.stream().filter(s -> s.m_41720_() == ItemRegistry.STORM_HEART.get()).count());
        long artifacts = drops.stream().filter(s -> s.m_41720_() instanceof ArtifactItem).count();
        assertTrue(artifacts >= 2 && artifacts <= 4, artifacts + " artifacts");
        for (ItemStack s : drops)
            if (s.m_41720_() instanceof ArtifactItem) assertTrue(s.m_41783_().m_128441_("etheria$stats"));
        ItemStack wishes = drops.stream().filter(s -> s.m_41720_() == ItemRegistry.GALE_WISH.get()).findFirst().orElseThrow();
        assertTrue(wishes.m_41613_() >= 18 && wishes.m_41613_() <= 23);
        assertInstanceOf(BossTile.class, host.level.m_7702_(CENTER));
    }
}
