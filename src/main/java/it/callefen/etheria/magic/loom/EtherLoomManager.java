package it.callefen.etheria.magic.loom;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.magic.loom.data.LoomDataInfo;
import it.callefen.etheria.magic.loom.data.LoomType;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.tiles.EtherLoomTile;
import it.callefen.etheria.utils.NbtUtils;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Manager class for the Ether Loom system that handles the roll mechanics,
 * item generation, and visual effects for the Ether Loom magical device.
 * 
 * This class manages:
 * <ul>
 *   <li>Random item generation based on rolling system</li>
 *   <li>Rarity progression system (Common -> Epic -> Legendary)</li>
 *   <li>Visual effects and particle animations</li>
 *   <li>Player capability integration for roll tracking</li>
 *   <li>Screen effects and HUD updates</li>
 *   <li>Item enchantment and modification</li>
 * </ul>
 * 
 * The Ether Loom uses a weighted random system where players can accumulate
 * roll points to increase their chances for higher rarity items. The system
 * includes progressive rarity rates and guaranteed drops at certain thresholds.
 * 
 * @see LoomType
 * @see LoomDataInfo
 * @see EtherLoomTile
 */
public class EtherLoomManager implements INBTSerializable<CompoundTag> {
    private Level level;
    private BlockPos pos;
    private ServerPlayer player;
    @AutoSerialize public int tickCount;
    public boolean isActive;
    private boolean isFinished;
    private boolean isItemGived;
    private boolean isScreenDimmed;
    private LoomType type;
    
    /**
     * Highest rarity rolled in the current run, ranked COMMON < EPIC < LEGENDARY < MYTHIC by
     * start(). It only ever rises, and it sets the particle colour in tick().
     */
    private LoomType bestRoll = LoomType.COMMON;

    
    /**
     * Its last entries are kept aligned with rollItem while rolling. Both lists gain an entry only when a
     * non-empty stack was built. After tick() sorts them, this list is aligned with rollItemCap
     * instead.
     */
    public List<LoomType> rolls = new ArrayList<>();
    
    
    private List<ItemStack> rollItem = new ArrayList<>();
    /**
     * Rarity-sorted items of the run that finishTick() hands out. tick() moves them here from
     * rollItem and empties rollItem.
     */
    private List<ItemStack> rollItemCap = new ArrayList<>();
    private int rollCount = 0;
    
    private LoomDataInfo info = LoomDataInfo.builder().build();


    private List<ParticleUtils.LineData> lines;


    /**
     * Unlike setup(), this keeps all roll state. It creates lines only if missing, because start()
     * appends to lines and needs it non-null.
     */
    public void setLevelAndPos(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;


        if(lines == null) lines = new ArrayList<>(2);
    }

    /**
     * Sets up the Ether Loom tile with the specified level and position.
     * 
     * @param level The world level containing the tile
     * @param pos The position of the tile in the world
     */
    public void setup(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
        this.tickCount = 0;
        this.isActive = false;
        this.isFinished = false;
        this.isItemGived = false;
        this.isScreenDimmed = false;
        this.bestRoll = LoomType.COMMON;
        this.rollItemCap = new ArrayList<>();
        this.rollItem = new ArrayList<>();
        this.rolls = new ArrayList<>();
        lines = new ArrayList<>(2);
    }

    /**
     * Starts a new roll sequence for the specified player.
     * 
     * @param player The player performing the roll
     * @param type The type of loom being used
     * @param id The magical element ID for item generation
     * @param countRoll The number of roll attempts to perform
     */
    public void start(ServerPlayer player, LoomType type, String id, int countRoll) {
        this.player = player;
        
        // Rolls, capability counters and items are produced only on the server side.
        if (player.m_9236_().f_46443_) {
            return;
        }

        // build() refills the whole storage map on every call. id must match a key there, such as
        // "cryo". An unknown id leaves the loom inactive, and lines is not touched.
        this.info = EtherLoomStorage.build().get(id);
        if(this.info == null) {
            this.isActive = false;
            return;
        }

        this.isActive = true;

        // Each start() appends two entries. Only setup() replaces the list.
        this.lines.add(new ParticleUtils.LineData(0));
        this.lines.add(new ParticleUtils.LineData(8));

        this.type = type;

        // roll() advances the player's counters on every iteration, even when the entry later
        // yields no stack and the roll is dropped.
        for (int i = 0; i < countRoll; i++) {
            final LoomType roll = roll(player);
            final String itemId;
            // The final else covers LEGENDARY and any other type.
            if(roll.equals(LoomType.COMMON)) {
                itemId = info.getRandomCommonItem();
            } else if(roll.equals(LoomType.EPIC)) {
                itemId = info.getRandomEpicItem();
            } else if(roll.equals(LoomType.MYTHIC)) {
                itemId = info.getRandomMythicItems();
            } else {
                itemId = info.getRandomLegendaryItems();
            }
            // Entry format is "ns:path[:extra]". "minecraft:emerald:9" gives minecraft:emerald x9,
            // and "minecraft:trident:enchanted.2" gives one trident with a level-2 enchantment.
            // Entries with fewer than 2 or more than 3 parts are skipped.
            final String[] parts = itemId.split(":");

            if (parts.length >= 2 && parts.length <= 3) {
                String itemResource = parts[0] + ":" + parts[1];
                int count = 1;
                if (parts.length == 3) {
                    try {
                        count = Integer.parseInt(parts[2]);
                    } catch (NumberFormatException e) {
                        // A non-numeric third part falls back to 1. This is the normal path for
                        // "enchanted.N" and spell ids.
                        count = 1;
                    }
                }

                boolean randomEnchant = false;
                int enchantmentLevel = 0;
                String spellId = "";

                // Only the path is checked, so any namespace with path spell_scroll is treated as
                // a scroll.
                if (parts[1].equals("spell_scroll") && parts.length == 3) {
                    spellId = parts[2];
                } else if (parts.length == 3 && parts[2].startsWith("enchanted.")) {
                    randomEnchant = true;
                    try {
                        // "enchanted.2" yields 2. A non-numeric suffix leaves the level at 0,
                        // which getAvailableEnchantmentResults raises to each enchantment's
                        // minimum.
                        enchantmentLevel = Integer.parseInt(parts[2].split("\\.")[1]);
                    } catch (NumberFormatException e) {
                    }
                }

                // Stays empty when the item is unknown and the loom id is neither cryo nor pyro,
                // and that roll is then discarded.
                ItemStack stack = ItemStack.f_41583_;
                if (!spellId.isEmpty()) {
                    stack = ItemRegistry.SPELL_SCROLL.get().m_7968_();
                    CompoundTag nbt = stack.m_41784_();
                    nbt.m_128359_("spell_id", spellId);
                    nbt.m_128359_("etheria$element", SpellsUtils.getSpellElement(spellId));
                } else {
                    final Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemResource));

                    if (item != null) {
                        stack = new ItemStack(item, count);
                        if (randomEnchant) {
                            final EnchantmentInstance enchantment = getRandomEnchantment(enchantmentLevel, stack, false);
                            if (enchantment != null) {
                                if (stack.m_150930_(Items.f_42690_)) {
                                    EnchantedBookItem.m_41153_(stack, enchantment);
                                } else {
                                    stack.m_41663_(enchantment.f_44947_, enchantment.f_44948_);
                                }
                            }
                        }
                    } else if(id.equalsIgnoreCase("cryo")) {
                        stack = ItemRegistry.FROSTBOUND_WISH.get().m_7968_();
                    } else if(id.equalsIgnoreCase("pyro")) {
                        stack = ItemRegistry.BLAZING_WISH.get().m_7968_();
                    }
                }

                // Adding to both lists only here keeps rollItem aligned with the last entries of
                // rolls.
                if (!stack.m_41619_()) {
                    rolls.add(roll);
                    rollItem.add(stack);
                    if(roll.equals(LoomType.EPIC) && this.bestRoll.equals(LoomType.COMMON)) {
                        this.bestRoll = LoomType.EPIC;
                    } else if(roll.equals(LoomType.LEGENDARY) && (this.bestRoll.equals(LoomType.EPIC) || this.bestRoll.equals(LoomType.COMMON))) {
                        this.bestRoll = LoomType.LEGENDARY;
                    } else if(roll.equals(LoomType.MYTHIC) && (this.bestRoll.equals(LoomType.EPIC) || this.bestRoll.equals(LoomType.COMMON) || this.bestRoll.equals(LoomType.LEGENDARY))) {
                        this.bestRoll = LoomType.MYTHIC;
                    }
                }
            }
        }

        // Marks the tile changed and sends a block update with the same state so clients resync
        // it.
        BlockEntity entity = level.m_7702_(pos);
        if(entity instanceof EtherLoomTile tile) {
            BlockState oldState = level.m_8055_(pos);
            tile.m_187481_();
            tile.m_6596_();
            level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
        }
    }

    /**
     * Performs a server-side tick for the Ether Loom animation and roll results.
     * 
     * This method handles:
     * <ul>
     *   <li>Particle animations during the loom rotation</li>
     *   <li>Screen dimming effects for players</li>
     *   <li>Item rolling animation and display</li>
     *   <li>Roll completion and item distribution</li>
     * </ul>
     * 
     * The method is called every server tick and manages the entire roll sequence
     * from activation to completion.
     */
    public void tick() {
        // Nothing runs client side or before a level has been set.
        if (this.level == null || this.level.f_46443_) return;
        
        // Call finish tick if finished
        if(isFinished) finishTick();
        
        // On the tick where finishTick() clears isFinished, this still returns, because isActive
        // was already false.
        if (!isActive || isFinished) return;
        
        // Counts 1..61 in this phase, is reset to 0, and is then reused by finishTick().
        tickCount++;
        
        final Color color = getRollColor(bestRoll.name());

        final Vec3 posCenter = pos.m_252807_().m_82520_(0, 0.5, 0);
        final Vec3 posRes = pos.m_252807_().m_82520_(0, 1.8, 0);

        // The first 60 ticks are the charge-up animation.
        if (tickCount <= 60) {

            float progress = tickCount / 60F; // 0 to 1 over 60 ticks
            
            int chanceToSpawnParticle = 14 + (int)(progress * 16); // 14 to 30 (ramp up speed)
            float randomScale = 0.80f * (1F - progress * 0.5F); // 0.80 to 0.40 (smaller as it's faster)
            float randomSpeed = 0.05f + (progress * 0.08f); // 0.05 to 0.13 (faster over time)
            float offset = 0.01f;

            ParticleUtils.drawParticlesToCenter(new GlowingParticleData(color.getRGB(), Math.max(0.12F, level.f_46441_.m_188501_() / 4), (8 + level.f_46441_.m_216339_(3, 15)), 0.25F, 1F), this.level, posCenter, chanceToSpawnParticle, randomScale, randomSpeed, offset);
            ParticleUtils.createLines(this.level, color, posCenter, posRes, lines, null, 1.5F, 0.25F, 25, 25, true);

            Vec3 end = pos.m_252807_().m_82520_(0, -0.2, 0);
            ParticleUtils.createSpringSpiral(this.level, new GlowingParticleData(color.getRGB(), 0.20F, 15, 0.20F, 1F), end, posRes, tickCount, 60, 25d, 0.35F, 2d, 12345L, false);
        }


        // Reached on tick 61. It ends the animation and prepares the hand-out phase.
        if(tickCount > 60) {
            BlockEntity entity = level.m_7702_(pos);
            if(entity instanceof EtherLoomTile tile) {
                BlockState oldState = level.m_8055_(pos);
                tile.setStack(ItemStack.f_41583_);

                tile.m_6596_();
                level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
            }

            tickCount = 0;
            // The run's items move out of rollItem, so a later run hands out only its own.
            rollItemCap = new ArrayList<>(rollItem);
            rollItem.clear();
            List<Pair<ItemStack, LoomType>> sortedRolls = new ArrayList<>();
            final int rollOffset = rolls.size() - rollItemCap.size();
            for(int i = 0; i < rollItemCap.size(); i++) {
                sortedRolls.add(new Pair<>(rollItemCap.get(i), rolls.get(rollOffset + i)));
            }
            // Enum comparison follows declaration order. List.sort is stable, so equal rarities
            // keep their roll order.
            sortedRolls.sort(Comparator.comparing(Pair::getSecond));
            rollItemCap.clear();
            rolls.clear();
            for(Pair<ItemStack, LoomType> pair : sortedRolls) {
                rollItemCap.add(pair.getFirst());
                rolls.add(pair.getSecond());
            }

            isActive = false;
            isFinished = true;
        }

    }
    
    /**
     * Dims the player's screen during the loom rolling sequence.
     * Sends a network packet to the client to apply the screen effect.
     */
    private void dimScreen() {
        final CompoundTag tag = new CompoundTag();
        tag.m_128359_("text", "");
        tag.m_128405_("time", 6);
        tag.m_128405_("fade", 6);
        tag.m_128405_("color", 16777215);
        Networking.sendToClient(player, new S2CPacket(tag, 1));
    }

    /**
     * Matching ignores case. Unknown names give white.
     */
    public static Color getRollColor(String roll) {
        return switch (roll.toLowerCase()) {
            case "common" -> new Color(207, 221, 232);
            case "epic" -> new Color(100, 140, 250);
            case "legendary" -> new Color(158, 102, 200);
            case "mythic" -> new Color(255, 23, 154);
            default -> Color.WHITE;
        };
    }

    /**
     * Handles the final sequence after the roll completes.
     * 
     * This method dims the player's screen once, then shows each rolled item
     * on the loom HUD in turn and gives it to the player, dropping it at the
     * player's position if the inventory is full. The HUD is hidden when all
     * items have been handed out.
     */
    private void finishTick() {
        // Without a player the hand-out phase is dropped, and no items are given.
        if (player == null) {
            this.isFinished = false;
            return;
        }
        
        tickCount++;
        
        // Fires on the first call only: tickCount goes 0 to 1, then is set to -8, so the first
        // item appears 8 ticks later at 0. isScreenDimmed is cleared only by setup(). A rerun
        // without setup() therefore skips the dim, and its first item comes at tick 30.
        if(tickCount < 2 && !isScreenDimmed) {
            dimScreen();
            isScreenDimmed = true;
            tickCount = -8;
        }
        
        final int interval = 30;
        // For 3 items: items at ticks 0, 30 and 60, maxTicks = 85, and the HUD closes at 86. With
        // no items, maxTicks = -5, so the phase ends at once.
        final int maxTicks = rollItemCap.size() * interval - 5;
        
        if (!rollItemCap.isEmpty() && tickCount <= maxTicks) {
            if (tickCount >= 0 && tickCount % interval == 0) {
                // tickCount <= maxTicks already keeps the index below size. For 3 items, tick 60
                // gives index 2.
                int index = (tickCount / interval) % rollItemCap.size();
                ItemStack currentItem = rollItemCap.get(index);
                LoomType roll = rolls.get(index);
                
                // Mutates the stored stack before copying, so both the HUD copy and the given copy
                // carry the stats.
                modifyStack(currentItem, roll);
                ItemStack displayStack = currentItem.m_41777_();
                CapabilityRegistry.getCap(player).setLoomHud(true);
                CapabilityRegistry.getCap(player).setLoomItem(displayStack);
                CapabilityRegistry.getCap(player).setLoomRoll(roll);
                SyncCapabilityManager.sync(player);

                CompoundTag packetTag = new CompoundTag();
                packetTag.m_128365_("item", displayStack.m_41739_(new CompoundTag()));
                packetTag.m_128359_("roll", roll.name());
                // One-based for display.
                packetTag.m_128405_("index", index + 1);
                packetTag.m_128405_("total", rollItemCap.size());
                Networking.sendToClient(player, new S2CPacket(packetTag, 2));
                
                ItemStack toGive = currentItem.m_41777_();
                if (!player.m_36356_(toGive) && !toGive.m_41619_()) {
                    ItemEntity dropEntity = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), toGive);
                    dropEntity.m_20334_(0.0D, 0.0D, 0.0D);
                    dropEntity.m_32060_();
                    player.m_9236_().m_7967_(dropEntity);
                }
            }
        } else if (tickCount > maxTicks) {
            // Syncs only when the HUD flag actually changes.
            if (CapabilityRegistry.getCap(player).isLoomHud()) {
                CapabilityRegistry.getCap(player).setLoomHud(false);
                SyncCapabilityManager.sync(player);
            }
            this.isFinished = false;
        }
    }

    /**
     * Changes the given stack in place and returns the same instance. Only ArtifactItem stacks are
     * affected: EPIC inits with 0.7, LEGENDARY with 2.0, any other rarity skips init, and all are
     * blessed.
     */
    public ItemStack modifyStack(ItemStack itemStack, LoomType roll) {
        if(itemStack.m_41720_() instanceof ArtifactItem) {
            if(roll.equals(LoomType.EPIC)) {
                ArtifactStatsManager.init(itemStack, 0.7f);
            } else if(roll.equals(LoomType.LEGENDARY)) {
                ArtifactStatsManager.init(itemStack, 2.0f);
            }
            ArtifactStatsManager.setBlessed(itemStack);
        }
        return itemStack;
    }

    /**
     * Pity system. Legendary is guaranteed at 40 counted rolls and checked first, so when both
     * limits are reached legendary wins and the epic counter still grows. Epic is guaranteed at
     * 10. The common counter is never reset. Each call syncs once.
     */
    public LoomType roll(Player player) {
        EtheriaCapability cap = CapabilityRegistry.getCap(player);

        int mythicRolls = cap.getMythicRolls();
        int legendaryRolls = cap.getLegendaryRolls();
        int epicRolls = cap.getEpicRolls();
        int commonRolls = cap.getCommonRolls();


        if(legendaryRolls >= 40) {
            cap.setLegendaryRolls(0);
            cap.setEpicRolls(epicRolls + 1);
            cap.setCommonRolls(commonRolls + 1);
            SyncCapabilityManager.sync(player);
            return LoomType.LEGENDARY;
        } else if (epicRolls >= 10) {
            cap.setEpicRolls(0);
            cap.setLegendaryRolls(legendaryRolls + 1);
            cap.setCommonRolls(commonRolls + 1);
            SyncCapabilityManager.sync(player);
            return LoomType.EPIC;
        }


        // The epic threshold is cumulative. A draw in [legendary, 0.061) gives epic, so epic is
        // 5.1% at base.
        double baseLegendaryChance = 0.01;
        double baseEpicChance = 0.061;

        // Adds 1% per roll from 15 on. At 20 legendary is 6% and epic 0.1%. From 21 on the
        // legendary chance reaches 0.07, above 0.061, so epic comes only from the pity limit.
        if (legendaryRolls >= 15) {
            double bonusLegendaryChance = (legendaryRolls - 15) * 0.01;
            baseLegendaryChance += bonusLegendaryChance;
        }

        // A fresh Random per call, independent of the level's random source.
        Random random = new java.util.Random();
        double roll = random.nextDouble();
        if (roll < baseLegendaryChance) {
            cap.setLegendaryRolls(0);
            cap.setEpicRolls(epicRolls + 1);
            cap.setCommonRolls(commonRolls + 1);
            SyncCapabilityManager.sync(player);
            return LoomType.LEGENDARY;
        } else if (roll < baseEpicChance) {
            cap.setEpicRolls(0);
            cap.setLegendaryRolls(legendaryRolls + 1);
            cap.setCommonRolls(commonRolls + 1);
            SyncCapabilityManager.sync(player);
            return LoomType.EPIC;
        } else {
            cap.setCommonRolls(commonRolls + 1);
            cap.setEpicRolls(epicRolls + 1);
            cap.setLegendaryRolls(legendaryRolls + 1);
            SyncCapabilityManager.sync(player);
            return LoomType.COMMON;
        }
    }

    /**
     * Uniform pick with no weighting. Returns null when nothing applies.
     */
    public static EnchantmentInstance getRandomEnchantment(int enchantmentLevel, ItemStack itemStack, boolean allowTreasure) {
        final List<EnchantmentInstance> list = getAvailableEnchantmentResults(enchantmentLevel, itemStack, allowTreasure);
        if (list.isEmpty()) return null;

        final Random random = new Random();
        return list.get(random.nextInt(list.size()));
    }

    /**
     * Treasure enchantments are skipped unless allowTreasure. Other stacks must pass both item
     * checks, while stacks matching Items.f_42690_ bypass them and can take any non-excluded
     * enchantment.
     */
    public static List<EnchantmentInstance> getAvailableEnchantmentResults(int level, ItemStack itemStack, boolean allowTreasure) {
        final List<EnchantmentInstance> list = Lists.newArrayList();
        for(Enchantment enchantment : BuiltInRegistries.f_256876_) {
            if (enchantment.m_6591_() && !allowTreasure
                    || !enchantment.canApplyAtEnchantingTable(itemStack) && !itemStack.m_150930_(Items.f_42690_)
                    || !enchantment.m_6081_(itemStack) && !itemStack.m_150930_(Items.f_42690_)) {
                continue;
            }
            // Clamp the requested level into the enchantment's valid range
            int validLevel = Math.max(enchantment.m_44702_(), Math.min(level, enchantment.m_6586_()));
            // A request of 0 becomes the lower bound, and 5 on a range of 1..3 becomes 3.
            list.add(new EnchantmentInstance(enchantment, validLevel));
        }

        return list;
    }

    @Override
    public CompoundTag serializeNBT() {
        return NbtUtils.serialize(this);
    }

    @Override
    public void deserializeNBT(CompoundTag compoundTag) { NbtUtils.deserialize(this, compoundTag); }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isItemGived() {
        return isItemGived;
    }

    public boolean isScreenDimmed() {
        return isScreenDimmed;
    }

    public LoomType getBestRoll() {
        return bestRoll;
    }

    public List<LoomType> getRolls() {
        return rolls;
    }

    public List<ItemStack> getRollItem() {
        return rollItem;
    }

    public List<ItemStack> getRollItemCap() {
        return rollItemCap;
    }

    public int getRollCount() {
        return rollCount;
    }

    public LoomDataInfo getInfo() {
        return info;
    }

    public List<ParticleUtils.LineData> getLines() {
        return lines;
    }

    public void setType(LoomType type) {
        this.type = type;
    }

    public LoomType getType() {
        return type;
    }
}
