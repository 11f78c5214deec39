/*
 * Marks about one in ten non-spawner, non-boss monsters as etheric, giving each one of three
 * elements, a health boost, a particle aura and an elemental effect on every hit. When a player
 * kills a boss or an etheric mob, a sealed relic is added to the drops; its star rating is rolled
 * from where the kill happened, and deep abyss kills may also make it paradoxical. Relic drops
 * carry a beam flag, and their UUIDs are collected per dimension when they join a level. Every
 * fourth level tick, beam particles are drawn for each live relic and the ones that are gone are
 * pruned. The UUID map is cleared when the server stops.
 */
package it.callefen.etheria.artifacts;

import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.EtheriaParticles;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class ArtifactDropManager {

    private static final Random RANDOM = new Random();
    /**
     * Fixed UUID so the health modifier can be detected on a mob and is never stacked twice.
     */
    private static final UUID ETHERIC_HP_UUID = UUID.fromString("8a3b6c1e-4f2d-4a9b-9c1e-2d7f8b3a1c5e");
    /**
     * UUIDs of beam-flagged relic item entities, grouped by dimension; an entry stays until a
     * level tick cannot find that entity alive, or until the server stops.
     */
    private static final Map<ResourceKey<Level>, Set<UUID>> BEAM_ITEMS = new HashMap<>();

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clearing prevents entries from one run being carried into the next server started in the
        // same process.
        BEAM_ITEMS.clear();
    }

    @SubscribeEvent
    public static void onMobSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (event.getLevel().m_5776_()) return;
        // Spawner-created mobs are excluded, so spawner farms never yield etheric mobs.
        if (event.getSpawnType() == MobSpawnType.SPAWNER) return;
        if (!(event.getEntity() instanceof Monster mob)) return;
        if (isBoss(mob)) return;

        // Roughly a 10% chance. The element is stored as 0, 1 or 2 and is read back later by the
        // tick and hurt handlers.
        if (RANDOM.nextFloat() < 0.10F) {
            mob.getPersistentData().m_128379_("etheria$etheric", true);
            mob.getPersistentData().m_128405_("etheria$etheric_elem", RANDOM.nextInt(3));

            AttributeInstance maxHealth = mob.m_21051_(Attributes.f_22276_);
            // MULTIPLY_TOTAL with 0.50 raises the maximum by half, so 20 becomes 30. Health is
            // then set to the new maximum, so the mob does not start at its old value.
            if (maxHealth != null && maxHealth.m_22111_(ETHERIC_HP_UUID) == null) {
                maxHealth.m_22125_(new AttributeModifier(ETHERIC_HP_UUID, "etheria$etheric_hp", 0.50, AttributeModifier.Operation.MULTIPLY_TOTAL));
                mob.m_21153_(mob.m_21233_());
            }
        }
    }

    @SubscribeEvent
    public static void onMobTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Monster mob)) return;
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        if (!mob.getPersistentData().m_128471_("etheria$etheric")) return;

        // The aura is only sent on ticks whose count is divisible by three.
        if (mob.f_19797_ % 3 == 0) {
            int elem = mob.getPersistentData().m_128451_("etheria$etheric_elem");
            EtheriaParticles.send(level, mob.m_20182_(), "drawEthericMobAura", mob.m_20182_(), mob.m_20205_(), mob.m_20206_(), elem, mob.f_19797_);
        }
    }

    @SubscribeEvent
    public static void onEthericAttack(LivingHurtEvent event) {
        // Only hits credited to an etheric monster apply an element. Element 0 sets the target on
        // fire for 3 seconds, element 1 applies a 60-tick effect at amplifier 1, and any other
        // value applies a different 60-tick effect at amplifier 0.
        if (!(event.getSource().m_7639_() instanceof Monster mob)) return;
        if (!mob.getPersistentData().m_128471_("etheria$etheric")) return;

        LivingEntity target = event.getEntity();
        int elem = mob.getPersistentData().m_128451_("etheria$etheric_elem");

        if (elem == 0) {
            target.m_20254_(3);
        } else if (elem == 1) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
        } else {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0));
        }

        if (target.m_9236_() instanceof ServerLevel level) {
            // The strike burst is drawn at half the target's height.
            EtheriaParticles.send(level, target.m_20182_(), "drawEthericStrike", target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0), elem);
        }
    }

    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;

        // Only player kills can drop relics, and the victim must also be a boss or etheric.
        if (!(event.getSource().m_7639_() instanceof Player)) return;

        boolean boss = isBoss(entity);

        boolean etheric = entity.getPersistentData().m_128471_("etheria$etheric");
        if (!boss && !etheric) return;

        BlockPos pos = entity.m_20183_();

        int stars = rollStars(level, pos, boss);

        ItemStack relic = new ItemStack(ItemRegistry.SEALED_RELIC.get());
        ArtifactStatsManager.setStars(relic, stars);

        boolean paradoxical = false;
        // The deep-abyss test is repeated here, separately from rollStars. A further 25% roll
        // marks the relic paradoxical both on the stack and as a flag on the item entity, which
        // the beam reads later.
        if (isDeepAbyss(level, pos) && RANDOM.nextFloat() < 0.25F) {
            ArtifactStatsManager.setParadoxical(relic);
            paradoxical = true;
        }

        ItemEntity drop = new ItemEntity(
                level,
                entity.m_20185_(),
                entity.m_20186_() + 0.5,
                entity.m_20189_(),
                relic
        );

        // onItemJoin looks for this flag when the dropped entity enters the level.
        drop.getPersistentData().m_128379_("etheria$beam", true);
        if (paradoxical) drop.getPersistentData().m_128379_("etheria$paradoxical", true);

        event.getDrops().add(drop);

        // Burst al drop della reliquia
        EtheriaParticles.send(level, entity.m_20182_(), "drawRelicDropBurst", entity.m_20182_().m_82520_(0, 0.4, 0), stars, paradoxical);

        // Only 5-star relics play an extra sound, at the kill position.
        if (stars == 5) {
            level.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.3F);
        }
    }

    @SubscribeEvent
    public static void onItemJoin(EntityJoinLevelEvent event) {
        // Tracking happens on the server only. The set ignores duplicate UUIDs, so the same entity
        // joining again adds no second entry.
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof ItemEntity item) {
            if (item.getPersistentData().m_128471_("etheria$beam")) {
                BEAM_ITEMS.computeIfAbsent(event.getLevel().m_46472_(), k -> new HashSet<>())
                         .add(item.m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;

        // Beams refresh only in the END phase and only on every fourth game tick.
        if (level.m_46467_() % 4 != 0) return;

        Set<UUID> items = BEAM_ITEMS.get(level.m_46472_());
        if (items == null || items.isEmpty()) return;

        Iterator<UUID> iterator = items.iterator();
        while (iterator.hasNext()) {
            UUID uuid = iterator.next();
            Entity entity = level.m_8791_(uuid);

            // An entity that cannot be found by UUID, or that is no longer alive, is removed
            // through the iterator, which avoids a concurrent modification error.
            if (entity instanceof ItemEntity item && item.m_6084_()) {
                int stars = ArtifactStatsManager.getStars(item.m_32055_());
                boolean paradoxical = item.getPersistentData().m_128471_("etheria$paradoxical");
                EtheriaParticles.send(level, item.m_20182_(), "drawRelicBeam", item.m_20182_(), stars, paradoxical, (int) level.m_46467_());
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Uses one roll from 0 to 99, checked in this order: boss, deep abyss, combat structure, below
     * Y 0, then anywhere else. For example, a roll of 85 gives 5 for a boss, 5 in the abyss, 4 in
     * a structure, 3 below Y 0 and 2 elsewhere.
     */
    private static int rollStars(ServerLevel level, BlockPos pos, boolean boss) {
        int roll = RANDOM.nextInt(100);

        if (boss) {
            return roll < 80 ? 4 : 5;
        }

        if (isDeepAbyss(level, pos)) {
            if (roll < 20) return 3;
            if (roll < 80) return 4;
            return 5;
        }

        if (isCombatStructure(level, pos)) {
            if (roll < 30) return 2;
            if (roll < 80) return 3;
            return 4;
        }

        if (pos.m_123342_() < 0) {
            if (roll < 40) return 1;
            if (roll < 80) return 2;
            if (roll < 98) return 3;
            return 4;
        }

        if (roll < 70) return 1;
        if (roll < 95) return 2;
        return 3;
    }

    /**
     * Returns true for the first structure at this position that resolves to a registry holder and
     * carries neither of the two excluded tags. Structures that cannot be resolved are skipped,
     * and an empty result gives false.
     */
    private static boolean isCombatStructure(ServerLevel level, BlockPos pos) {
        Map<Structure, LongSet> structures = level.m_215010_().m_220522_(pos);

        if (structures.isEmpty()) return false;

        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);

        for (Structure structure : structures.keySet()) {
            Optional<Holder.Reference<Structure>> holderOpt = registry.m_7854_(structure).flatMap(registry::m_203636_);

            if (holderOpt.isEmpty()) continue;

            Holder.Reference<Structure> holder = holderOpt.get();

            if (holder.m_203656_(StructureTags.f_215889_) || holder.m_203656_(StructureTags.f_215892_)) {
                continue;
            }

            return true;
        }

        return false;
    }

    private static boolean isDeepAbyss(ServerLevel level, BlockPos pos) {
        String dim = level.m_46472_().m_135782_().m_135815_();
        // Matches any dimension whose path contains one of the three substrings, and only below Y
        // 28.
        return (dim.contains("ethera_lands") || dim.contains("abyss") || dim.contains("cradle")) && pos.m_123342_() < 28;
    }

    /**
     * The four listed classes, anything in the Forge bosses tag, and any entity type whose
     * registry path contains "aerolith" count as bosses; these never become etheric and always
     * roll 4 or 5 stars.
     */
    private static boolean isBoss(LivingEntity entity) {
        return entity instanceof WitherBoss
                || entity instanceof EnderDragon
                || entity instanceof Warden
                || entity instanceof ElderGuardian
                || entity.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135815_().contains("aerolith");
    }
}
