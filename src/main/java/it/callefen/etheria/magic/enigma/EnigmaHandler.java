/*
 * Tracks a per-player enigma level from 0 to 100 on the server and turns it into effects,
 * attribute penalties, extra damage taken and air loss. Each world tick, onWorldTick reads the
 * player's EntityCapability. It raises the level near crystals, rifts or deep water in the
 * ethera_lands dimension and lowers it near jellyfish or through decay. It then syncs the
 * capability and hands the result to applyEnigma. Locked container positions live per level in
 * EnigmaBlocksData: chunk loading adds them, and the interaction, break and explosion handlers
 * protect them. Login and dimension changes send them to the client, whose copy isEnigma reads.
 */
package it.callefen.etheria.magic.enigma;

import it.callefen.ethecore.systems.network.Networking;
import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.entities.AnchorOfSource;
import it.callefen.etheria.entities.ShatteredEcho;
import it.callefen.etheria.entities.SourceJellyfish;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.network.packets.SyncEnigmaBlocksPacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.EffectRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.EtheriaParticles;
import it.callefen.etheria.world.data.EnigmaBlocksData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber
public class EnigmaHandler {
    /**
     * Compared with each level's dimension id to decide whether a tick runs inside the
     * ethera_lands dimension.
     */
    public static final ResourceLocation LOCATION = new ResourceLocation("etheria", "ethera_lands");

    /**
     * Fixed modifier UUIDs let updateAttribute find, compare and replace the same modifier on
     * later ticks instead of stacking a new one each tick.
     */
    private static final UUID ENIGMA_MINING_UUID = UUID.fromString("e1a1b1c1-1111-2222-3333-444455556666");
    private static final UUID ENIGMA_HEALTH_UUID = UUID.fromString("e3a3b3c3-1111-2222-3333-444455556666");
    private static final UUID ENIGMA_SPEED_UUID = UUID.fromString("e2a2b2c2-1111-2222-3333-444455556666");

    // --- CORE PROGRESSION & ENVIRONMENT ---

    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        // Acts only at the end phase and only on the server; each level handles just the players
        // currently in it.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel serverLevel)) return;

        boolean isEthera = serverLevel.m_46472_().m_135782_().equals(LOCATION);
        long currentTime = serverLevel.m_46467_();

        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_21224_()) continue;

            player.getCapability(CapabilityRegistry.ENTITY).ifPresent(cap -> {
                EntityCapability data = (EntityCapability) cap;
                int currentEnigma = data.getEnigma();
                // Outside the dimension a player at level 0 is skipped entirely. The tick that
                // brings the level down to 0 still reaches applyEnigma(player, 0), which removes
                // the attribute modifiers.
                if (!isEthera && currentEnigma == 0) return;

                // The hydro:3 value acts as a percentage that lengthens the pressure accumulation
                // interval computed below.
                int hydroResistancePercent = SkillsUtils.isSkillActive(player, "hydro:3") ? (int) SkillsUtils.getAnInt(player, "hydro:3") : 0;

                int nextEnigma = currentEnigma;

                CompoundTag pData = player.getPersistentData();
                // Grace period after the last increase before decay may start, growing with the
                // level: at 50 it is 40 + 0.5 × 260 = 170 ticks, at 100 it is 300 ticks.
                int holdTicks = 40 + (int) ((float) currentEnigma / 100.0f * 260);
                boolean canDecay = currentTime - data.getLastEnigmaTick() > holdTicks;
                boolean nearCrystalOrRift = isNearCrystalOrRift(serverLevel, player);

                float underwaterPressure = 0;
                if (isEthera) {
                    // Inside the dimension a breach heart within 10 blocks also counts as a strong
                    // source. It only lifts pressure to at least 0.45 and does not give the
                    // once-a-second crystal increase.
                    boolean isNearAnyHigh = nearCrystalOrRift || !serverLevel.m_142425_(EntityRegistry.BREACH_HEART.get(), player.m_20191_().m_82400_(10), e -> true).isEmpty();
                    underwaterPressure = calculatePressure(player, isNearAnyHigh);
                }

                boolean hasAccumulationSource = nearCrystalOrRift || underwaterPressure > 0;

                if (hasAccumulationSource) {
                    // Standing near an anchor or source coral stops accumulation and air theft,
                    // but the jellyfish cleansing below still applies.
                    boolean inAnchorZone = isNearAnchor(serverLevel, player, pData);
                    if (inAnchorZone) {
                        if (player.f_19797_ % 2 == 0) spawnAnchorProtectionParticles(serverLevel, player);
                    } else {
                        boolean increasedThisTick = false;

                        // Crystal or rift proximity adds one level every 20 ticks of the player's
                        // own tick counter, capped at 100.
                        if (nearCrystalOrRift && nextEnigma < 100 && player.f_19797_ % 20 == 0) {
                            nextEnigma++;
                            data.setLastEnigmaTick(currentTime);
                            increasedThisTick = true;
                        }

                        // increasedThisTick keeps the pressure path from adding a second level in
                        // the same tick. On such a tick the build tracker is not advanced and no
                        // nightmare roll happens.
                        if (isEthera && underwaterPressure > 0 && !increasedThisTick) {
                            // The interval shrinks as pressure rises. Pressure 0.5 lerps to 95
                            // ticks, and hydro:3 at 20% stretches that to 114. Pressure 1 gives
                            // 40.
                            float targetBase = Mth.m_14179_(underwaterPressure, 150f, 40f);
                            if (hydroResistancePercent > 0) targetBase *= (1.0f + (hydroResistancePercent / 100f));

                            // Floor of 10 ticks. The tracker is kept in the player's persistent
                            // data between ticks and resets to 0 on reaching the limit, even when
                            // the level is already 100.
                            int accumulationLimit = Math.max(10, (int) targetBase);
                            int eTicks = pData.m_128451_("enigma_build_tracker") + 1;

                            if (eTicks >= accumulationLimit) {
                                eTicks = 0;
                                if (nextEnigma < 100) {
                                    nextEnigma++;
                                    data.setLastEnigmaTick(currentTime);
                                }
                            }
                            pData.m_128405_("enigma_build_tracker", eTicks);

                            // Per-tick chance is pressure × 0.15, so full pressure of 1 rolls 15%
                            // every tick. Creative and spectator players never trigger spawns.
                            if (underwaterPressure > 0.1f && serverLevel.f_46441_.m_188501_() < (underwaterPressure * 0.15f) && !player.m_7500_() && !player.m_5833_()) {
                                trySpawnNightmaresAround(serverLevel, player, underwaterPressure);
                            }
                        }

                        // STEAL AIR
                        if (nextEnigma >= 70) {
                            // Needs level 70 or more and the player underwater, and runs on
                            // world-time multiples of 15. Pressure below 0.2, such as 0 outside
                            // the dimension, is raised to 0.2 so stealAir computes at least 1 air
                            // tick.
                            if (player.m_5842_() && currentTime % 15 == 0) {
                                float stealPressure = Math.max(0.2f, underwaterPressure);
                                stealAir(player, stealPressure, nextEnigma);
                            }
                        }
                    }

                    // Jellyfish within 8 blocks remove one level every 20 ticks. This shares the
                    // tick-count timing with the crystal increase, so both happening on the same
                    // tick cancel out.
                    if (nextEnigma > 0 && player.f_19797_ % 20 == 0) {
                        List<SourceJellyfish> jellyfishList = serverLevel.m_142425_(EntityRegistry.SOURCE_JELLYFISH.get(), player.m_20191_().m_82400_(8), e -> true);
                        if (!jellyfishList.isEmpty()) {
                            nextEnigma--;
                            spawnJellyfishCleanseParticles(serverLevel, jellyfishList.get(0), player);
                        }
                    }

                } else if (isEthera) {
                    // Inside the dimension, decay happens every 40 ticks and pauses while
                    // underwater; outside it, decay happens every 5 ticks. Both wait holdTicks
                    // after the last increase.
                    if (canDecay && !player.m_5842_() && player.f_19797_ % 40 == 0 && nextEnigma > 0) nextEnigma--;
                } else {
                    if (canDecay && player.f_19797_ % 5 == 0 && nextEnigma > 0) nextEnigma--;
                }

                // Syncs on any change, and otherwise every 40 ticks while the level is above 0, so
                // the client copy stays current.
                if (nextEnigma != currentEnigma) {
                    data.setEnigma(nextEnigma);
                    SyncCapabilityManager.syncEntity(player, data.serializeNBT());
                } else if (nextEnigma > 0 && player.f_19797_ % 40 == 0) {
                    SyncCapabilityManager.syncEntity(player, data.serializeNBT());
                }

                // Called on every processed tick, even when nothing changed, so effects keep being
                // refreshed and modifiers keep matching the level.
                applyEnigma(player, nextEnigma);
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerTakeDamage(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getCapability(CapabilityRegistry.ENTITY).ifPresent(cap -> {
                EntityCapability data = (EntityCapability) cap;
                // At level 50 or more, incoming damage is multiplied by 1.2, so 5 becomes 6.
                if (data.getEnigma() >= 50) {
                    event.setAmount(event.getAmount() * 1.2f);
                }
            });
        }
    }

    // --- HELPERS ---

    private static boolean isNearAnchor(ServerLevel level, ServerPlayer player, CompoundTag pData) {
        // Anchors found in an 8-block inflated box are then tested by squared centre distance ≤
        // 16, that is, mid-body points within 4 blocks.
        List<AnchorOfSource> anchors = level.m_142425_(EntityRegistry.ANCHOR_OF_SOURCE.get(), player.m_20191_().m_82400_(8), e -> true);
        Vec3 playerCenter = player.m_20182_().m_82520_(0, player.m_20206_() / 2, 0);
        for (Entity anchor : anchors) {
            Vec3 anchorCenter = anchor.m_20182_().m_82520_(0, anchor.m_20206_() / 2, 0);
            if (anchorCenter.m_82557_(playerCenter) <= 16) return true;
        }
        // The coral scan is costly, so its result is cached in the player's persistent data. It is
        // refreshed every 10 ticks or whenever no cached value exists yet. hydro:4 replaces the
        // default radius of 3.
        if (player.f_19797_ % 10 == 0 || !pData.m_128441_("etheria$near_coral")) {
            int radius = 3;
            if (SkillsUtils.isSkillActive(player, "hydro:4")) radius = (int) SkillsUtils.getAnInt(player, "hydro:4");
            pData.m_128379_("etheria$near_coral", isNearSourceCoral(level, player, radius));
        }
        return pData.m_128471_("etheria$near_coral");
    }

    /**
     * Scans a cube of the given radius around the player's block position, clamped vertically to
     * the build limits, and returns on the first source coral found.
     */
    private static boolean isNearSourceCoral(ServerLevel level, ServerPlayer player, int radius) {
        BlockPos playerPos = player.m_20183_();
        int minX = playerPos.m_123341_() - radius;
        int maxX = playerPos.m_123341_() + radius;
        int minY = Math.max(level.m_141937_(), playerPos.m_123342_() - radius);
        int maxY = Math.min(level.m_151558_() - 1, playerPos.m_123342_() + radius);
        int minZ = playerPos.m_123343_() - radius;
        int maxZ = playerPos.m_123343_() + radius;
        Block coralBlock = BlockRegistry.SOURCE_CORAL.get();
        BlockPos.MutableBlockPos mPos = new BlockPos.MutableBlockPos();
        // Iterates chunk by chunk so each lookup goes through a single chunk. For example, radius
        // 3 at x 14 covers 11–17, split as 11–15 in chunk 0 and 16–17 in chunk 1.
        int minChunkX = minX >> 4;
        int maxChunkX = maxX >> 4;
        int minChunkZ = minZ >> 4;
        int maxChunkZ = maxZ >> 4;
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                // A chunk the source returns as null is skipped, so coral inside it is not found.
                if (chunk == null) continue;
                int xStart = Math.max(minX, cx << 4);
                int xEnd   = Math.min(maxX, (cx << 4) + 15);
                int zStart = Math.max(minZ, cz << 4);
                int zEnd   = Math.min(maxZ, (cz << 4) + 15);
                for (int x = xStart; x <= xEnd; x++) {
                    for (int z = zStart; z <= zEnd; z++) {
                        for (int y = minY; y <= maxY; y++) {
                            mPos.m_122178_(x, y, z);
                            if (chunk.m_8055_(mPos).m_60713_(coralBlock)) return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when an enigma crystal or an enigma rift is inside the player's bounding box inflated
     * by 7 blocks.
     */
    private static boolean isNearCrystalOrRift(ServerLevel level, ServerPlayer player) {
        return !level.m_142425_(EntityRegistry.ENIGMA_CRYSTAL.get(), player.m_20191_().m_82400_(7), e -> true).isEmpty() ||
                !level.m_142425_(EntityRegistry.ENIGMA_RIFT.get(), player.m_20191_().m_82400_(7), e -> true).isEmpty();
    }

    /**
     * Pressure is 0 at Y 28 and rises linearly over 68 blocks while underwater. Y −6 gives 34/68 =
     * 0.5, and Y −40 or lower clamps to 1. A strong source nearby lifts it to at least 0.45, even
     * out of water.
     */
    private static float calculatePressure(ServerPlayer player, boolean isNearSource) {
        float pressure = 0;
        double pY = player.m_20186_();
        if (player.m_5842_() && pY <= 28) pressure = (float) Mth.m_14008_((28 - pY) / 68, 0, 1);
        if (isNearSource) pressure = Math.max(pressure, 0.45f);
        return pressure;
    }

    /**
     * hydro:1 is a chance to resist, halved from level 85. At 100 or more every theft is blocked.
     * For example, 60 halves to 30, and nextInt(100) < 30 skips 30% of thefts.
     */
    private static void stealAir(ServerPlayer player, float pressure, int enigmaLevel) {
        int hydroResistance = 0;
        if (SkillsUtils.isSkillActive(player, "hydro:1")) hydroResistance = (int) SkillsUtils.getAnInt(player, "hydro:1");
        if (enigmaLevel >= 85) hydroResistance = hydroResistance / 2;
        if (hydroResistance >= 100) return;
        if (hydroResistance > 0 && player.m_217043_().m_188503_(100) < hydroResistance) return;
        // Air taken is pressure × 5 truncated, plus 2 at level 85 and 3 more at 100. Pressure 1 at
        // level 100 takes 10, while 0.2 takes 1. Air is floored at −20 and mirrored under
        // etheria_prev_air.
        int stealAirTicks = (int) (pressure * 5);
        if (enigmaLevel >= 85) stealAirTicks += 2;
        if (enigmaLevel >= 100) stealAirTicks += 3;
        if (stealAirTicks > 0) {
            int currentAir = player.m_20146_() - stealAirTicks;
            int newAir = Math.max(-20, currentAir);
            player.m_20301_(newAir);
            player.getPersistentData().m_128405_("etheria_prev_air", newAir);
        }
    }

    private static void trySpawnNightmaresAround(ServerLevel level, ServerPlayer target, float dangerMultiplier) {
        // Shattered echoes within 32 blocks are capped at 3 + 3 × danger, truncated: 0.5 allows 4,
        // 1 allows 6.
        int maxNearby = (int) (3 + dangerMultiplier * 3);
        int nearbyEchos = level.m_45976_(ShatteredEcho.class, target.m_20191_().m_82400_(32)).size();
        if (nearbyEchos >= maxNearby) return;
        RandomSource rnd = level.m_213780_();
        // Picks a random point on a ring 14–26 blocks away horizontally and within 2 blocks of the
        // target's height. The attempt is dropped unless that block is water.
        double angle = rnd.m_188500_() * Math.PI * 2;
        double dist = 14 + rnd.m_188500_() * 12;
        int spawnX = (int) (target.m_20185_() + Math.cos(angle) * dist);
        int spawnZ = (int) (target.m_20189_() + Math.sin(angle) * dist);
        int spawnY = (int) target.m_20186_() + rnd.m_188503_(5) - 2;
        BlockPos testPos = new BlockPos(spawnX, spawnY, spawnZ);
        if (level.m_8055_(testPos).m_60713_(Blocks.f_49990_)) {
            ShatteredEcho echo = new ShatteredEcho(EntityRegistry.SHATTERED_ECHO.get(), level);
            echo.m_7678_(spawnX + 0.5, spawnY, spawnZ + 0.5, rnd.m_188501_() * 360f, 0);
            // Above 0.8 danger, the echo also gets a long-lasting effect with no particles or
            // icon.
            if (dangerMultiplier > 0.8f) echo.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10000, 0, false, false));
            level.m_7967_(echo);
            // A 40% chance plays the sound at the spawn point.
            if (rnd.m_188501_() < 0.4f) {
                level.m_5594_(null, testPos, SoundEvents.f_12537_, SoundSource.AMBIENT, 3.0f, 0.4f);
            }
        }
    }

    // --- EFFECTS & MODIFIERS ---

    private static void applyEnigma(ServerPlayer player, int level) {
        if (level > 0) {
            MobEffectInstance current = player.m_21124_(EffectRegistry.ENIGMA.get());
            // The 40-tick effect is re-added only once 20 or fewer ticks remain, so it never
            // lapses yet is not reapplied every tick.
            if (current == null || current.m_19557_() <= 20) {
                player.m_7292_(new MobEffectInstance(EffectRegistry.ENIGMA.get(), 40, 0, true, false, true));
            }
        }

        // Level 30–59 cuts this attribute's total by 50%, and 60 or more by 75%. Health drops by 4
        // at 40–59 and by 8 at 60 or more. Speed drops by 35% from 85. A value of 0 removes the
        // modifier.
        double miningAttr = level >= 30 ? (level >= 60 ? -0.75 : -0.50) : 0;
        updateAttribute(player, Attributes.f_22283_, ENIGMA_MINING_UUID, "enigma_mining", miningAttr, AttributeModifier.Operation.MULTIPLY_TOTAL);

        double healthAttr = level >= 40 ? (level >= 60 ? -8.0 : -4.0) : 0;
        updateAttribute(player, Attributes.f_22276_, ENIGMA_HEALTH_UUID, "enigma_health", healthAttr, AttributeModifier.Operation.ADDITION);

        double speedAttr = level >= 85 ? -0.35 : 0;
        updateAttribute(player, Attributes.f_22279_, ENIGMA_SPEED_UUID, "enigma_slowness", speedAttr, AttributeModifier.Operation.MULTIPLY_TOTAL);

        // From level 85, a 60-tick blindness is refreshed once under 30 ticks remain, and the
        // player takes 1 damage every 40 ticks.
        if (level >= 85) {
            MobEffectInstance blind = player.m_21124_(MobEffects.f_19610_);
            if (blind == null || blind.m_19557_() <= 30) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false, false));
            }
            if (player.f_19797_ % 40 == 0) player.m_6469_(player.m_9236_().m_269111_().m_269425_(), 1.0f);
        }

        // At level 100, the player takes 4 damage and a sound plays every 20 ticks, on top of the
        // level-85 penalties.
        if (level >= 100) {
            if (player.f_19797_ % 20 == 0) {
                player.m_6469_(player.m_9236_().m_269111_().m_269251_(), 4.0f);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_215762_, SoundSource.AMBIENT, 1.2f, 0.6f);
            }
        }
    }

    /**
     * Keeps at most one modifier per UUID. A value of 0 removes it, an identical amount and
     * operation leaves it in place, and anything else is removed and re-added. An entity without
     * the attribute is ignored.
     */
    private static void updateAttribute(LivingEntity entity, Attribute attr, UUID uuid, String name, double value, AttributeModifier.Operation op) {
        AttributeInstance inst = entity.m_21051_(attr);
        if (inst == null) return;
        AttributeModifier existing = inst.m_22111_(uuid);
        if (value == 0) {
            if (existing != null) inst.m_22120_(uuid);
            return;
        }
        if (existing != null && existing.m_22218_() == value && existing.m_22217_() == op) return;
        if (existing != null) inst.m_22120_(uuid);
        inst.m_22125_(new AttributeModifier(uuid, name, value, op));
    }

    // --- BLOCK & CONTAINER LOGIC ---

    @SubscribeEvent
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        ItemStack stack = event.getItemStack();
        Player player = event.getEntity();

        // isEnigma reads server data on the server and the synced map on the client, so both sides
        // cancel the same clicks.
        boolean isEnigmaBlock = isEnigma(level, pos);

        if (isEnigmaBlock) {
            if (isSourceItem(stack)) {
                // Normal interaction is cancelled, and only the server then runs the source item's
                // own use-on action. Any other item fails, so the container cannot be opened.
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);

                if (level.f_46443_) return;
                stack.m_41661_(new UseOnContext(player, event.getHand(), event.getHitVec()));
            } else {
                event.setCancellationResult(InteractionResult.FAIL);
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onBlockLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        // Left clicks on enigma blocks are cancelled unless the player holds a source item.
        if (isSourceItem(event.getItemStack())) return;
        if (isEnigma(event.getLevel(), event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // A stage above 0 marks a locked position, and breaking it is cancelled on the server.
            if (EnigmaBlocksData.get(serverLevel).getStage(event.getPos()) > 0) {
                event.setCanceled(true);
            }
        }
    }

    private static boolean isEnigma(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            return EnigmaBlocksData.get(serverLevel).getStage(pos) > 0;
        }
        // The client reads the map filled from SyncEnigmaBlocksPacket; unknown positions default
        // to 0 and count as not enigma.
        return EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.getOrDefault(pos, 0) > 0;
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sends every enigma block of the player's current level so the client map used by
            // isEnigma matches the server.
            Networking.sendToClient(player, new SyncEnigmaBlocksPacket(EnigmaBlocksData.get(player.m_284548_()).getAll()));
        }
    }

    @SubscribeEvent
    public static void onPlayerChangeDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Resent after a dimension change because the stored data is per level.
            Networking.sendToClient(player, new SyncEnigmaBlocksPacket(EnigmaBlocksData.get(player.m_284548_()).getAll()));
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (level.f_46443_) return;
        // Removing enigma positions from the affected list keeps explosions from destroying them.
        // Client-side events are ignored.
        event.getAffectedBlocks().removeIf(pos -> isEnigma(level, pos));
    }

    /**
     * The three items allowed to act on enigma blocks, both for right and left clicks.
     */
    private static boolean isSourceItem(ItemStack stack) {
        Item item = stack.m_41720_();
        return item == ItemRegistry.RESONATOR_OF_SOURCE.get() ||
                item == ItemRegistry.AMPOULE_OF_SOURCE.get() ||
                item == ItemRegistry.ANCHOR_OF_SOURCE.get();
    }

    @SubscribeEvent
    public static void onChunkGenerate(ChunkEvent.Load event) {
        // Runs only for newly generated chunks on the server, so existing containers are never
        // re-rolled.
        if (!(event.getLevel() instanceof ServerLevel level) || !event.isNewChunk()) return;

        RandomSource random = level.m_213780_();
        if (!(event.getChunk() instanceof LevelChunk levelChunk)) return;

        levelChunk.m_62954_().forEach((pos, be) -> {
            if (be instanceof RandomizableContainerBlockEntity container) {
                CompoundTag persistent = be.getPersistentData();
                // Flags come first from the block entity's persistent data. Only when neither flag
                // is there is the saved tag read, where a LootTable string containing super_enigma
                // also marks a super enigma.
                boolean superEnigma = persistent.m_128441_("superEnigma");
                boolean shouldLock = persistent.m_128441_("enigma");
                CompoundTag nbt = null;

                if (!superEnigma && !shouldLock) {
                    nbt = be.m_187480_();
                    superEnigma = nbt.m_128441_("superEnigma") ||
                            nbt.m_128461_("LootTable").contains("super_enigma");
                    shouldLock = nbt.m_128441_("enigma");
                }

                if (!superEnigma && !shouldLock) {
                    // Containers with an etheria loot table lock by chance: 35% for epic tables,
                    // 15% otherwise.
                    ResourceLocation lootTable = getLootTable(nbt);

                    if (lootTable != null && isEtheriaLoot(lootTable)) {
                        float chance = isEpic(lootTable) ? 0.35F : 0.15F;
                        if (random.m_188501_() < chance) {
                            shouldLock = true;
                        }
                    }
                }

                if (superEnigma) {
                    // A super enigma gets stage 2 with a 70% chance, otherwise 3. The stage is
                    // recorded in EnigmaBlocksData and mirrored on the block entity.
                    int stage = random.m_188501_() < 0.7f ? 2 : 3;
                    EnigmaBlocksData.get(level).addBlock(pos, stage);
                    persistent.m_128379_("enigma_locked", true);
                    persistent.m_128405_("enigma_stage", stage);
                } else if (shouldLock) {
                    applyEnigmaLock(level, pos, random, be);
                }
            }
        });
    }

    private static void applyEnigmaLock(ServerLevel level, BlockPos pos, RandomSource random, BlockEntity be) {
        // An ordinary lock gets stage 1 with a 60% chance, otherwise stage 2.
        int stage = random.m_188501_() < 0.6f ? 1 : 2;
        EnigmaBlocksData.get(level).addBlock(pos, stage);
        be.getPersistentData().m_128379_("enigma_locked", true);
        be.getPersistentData().m_128405_("enigma_stage", stage);
    }

    private static boolean isEtheriaLoot(ResourceLocation loot) {
        // Matches the etheria namespace, or any namespace whose path contains etheria.
        return loot.m_135827_().equals("etheria") || loot.m_135815_().contains("etheria");
    }

    private static boolean isEpic(ResourceLocation loot) {
        // Epic needs the same etheria match plus epic in the path; for example, an etheria path
        // chests/epic_hall gives 35%.
        return (loot.m_135827_().equals("etheria") || loot.m_135815_().contains("etheria")) &&
                loot.m_135815_().contains("epic");
    }

    @Nullable
    private static ResourceLocation getLootTable(@Nullable CompoundTag nbt) {
        // Tag type 8 is the NBT string type. The result is null when there is no tag or no string
        // LootTable entry.
        if (nbt == null || !nbt.m_128425_("LootTable", 8)) return null;
        return new ResourceLocation(nbt.m_128461_("LootTable"));
    }

    // --- PARTICLES ---

    private static void spawnAnchorProtectionParticles(ServerLevel level, ServerPlayer player) {
        // Particles are centred on the player's mid-body and get the tick count so the pattern can
        // animate.
        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() / 2, 0);
        EtheriaParticles.send(level, center, "drawAnchorProtection", center, player.f_19797_);
    }

    private static void spawnJellyfishCleanseParticles(ServerLevel level, Entity jelly, ServerPlayer player) {
        // Sends a cleanse effect from the jellyfish's centre to the player's centre, with a random
        // integer for variation.
        Vec3 start = jelly.m_20182_().m_82520_(0, jelly.m_20206_() / 2, 0);
        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() / 2, 0);
        EtheriaParticles.send(level, center, "drawJellyfishCleanse", start, center, level.f_46441_.m_188502_());
    }
}
