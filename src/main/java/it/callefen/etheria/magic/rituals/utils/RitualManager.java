/*
 * Runs an altar's ritual one game tick at a time. Each tick it rescans the blocks around the
 * altar, selects the first registered ritual whose altar item and pedestal ingredients match, and
 * counts the ether held in crystals on the distributors. When startRitual finds enough of that
 * ether, the active ticks take over: they raise tickCount through the ritual stages, fire the
 * stage events registered in the constructor, and stream ether from the distributors into the
 * altar. The ritual then ends either by finishing on a random roll or by crashing. Blocked CRYO
 * and PYRO altars are also handled here: they unlock when the opposite seal is placed on a seal
 * pedestal. The persistent part of the state goes through serializeNBT and deserializeNBT.
 */
package it.callefen.etheria.magic.rituals.utils;

import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.ethecore.systems.vfx.VFXUtils;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.artifacts.ArtifactStatCalculator;
import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.blocks.BeamEmitter;
import it.callefen.etheria.blocks.CryoSealPedestal;
import it.callefen.etheria.blocks.EtherAltar;
import it.callefen.etheria.blocks.EtherDistributor;
import it.callefen.etheria.blocks.EtherPrism;
import it.callefen.etheria.blocks.PyroSealPedestal;
import it.callefen.etheria.blocks.RunicPedestal;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.EnigmaCrystal;
import it.callefen.etheria.events.EtheriaAnalytics;
import it.callefen.etheria.handlers.AchievementHandler;
import it.callefen.etheria.handlers.IceFreezeHandler;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.items.base.IEtherPedestal;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.rituals.Ritual;
import it.callefen.etheria.magic.rituals.RitualRegistry;
import it.callefen.etheria.magic.rituals.data.RitualStage;
import it.callefen.etheria.magic.rituals.events.CrashRitualEvent;
import it.callefen.etheria.magic.rituals.events.EssenceGenerationEvent;
import it.callefen.etheria.magic.rituals.events.SplashParticleEvent;
import it.callefen.etheria.magic.rituals.results.EmblemResult;
import it.callefen.etheria.magic.rituals.results.EnigmaResult;
import it.callefen.etheria.magic.rituals.results.LandPortalResult;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.tiles.EtherAltarTile;
import it.callefen.etheria.tiles.EtherDistributorTile;
import it.callefen.etheria.tiles.EtherPedestalTile;
import it.callefen.etheria.tiles.EtherPrismTile;
import it.callefen.etheria.tiles.SealPedestalTile;
import it.callefen.etheria.utils.BlockUtils;
import it.callefen.etheria.utils.ColorUtils;
import it.callefen.etheria.utils.EntityUtils;
import it.callefen.etheria.utils.EtherUtils;
import it.callefen.etheria.utils.EtheriaParticles;
import it.callefen.etheria.utils.NbtUtils;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import javax.annotation.Nullable;

import lombok.Getter;
import lombok.Setter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Manages the ritual execution process and state
 */
@Getter
@Setter
public class RitualManager implements INBTSerializable<CompoundTag> {
    /**
     * Registry ritual chosen by checkRituals, or null when nothing matches. tick resets it to null
     * whenever ritualId is empty, so the two fields must change together; crashRitual and
     * finishRitual clear both.
     */
    @Nullable
    @AutoSerialize
    private Ritual ritual;
    /**
     * Id of the selected ritual, empty when none. While a ritual is active, checkRituals matches
     * registry entries by this id instead of by the ingredients on the pedestals.
     */
    @AutoSerialize
    public String ritualId = "";

    /**
     * Assigned only from a ServerLevel, by tick or by init. Until that happens it stays null, and
     * tick skips the structure scan, pedestal updates, ritual matching and crystal counting.
     */
    private ServerLevel level;
    /**
     * Starts at the origin and is overwritten by init or by the first tick that receives a
     * ServerLevel. Every altar-relative effect and lookup reads this field, not the tick
     * parameter.
     */
    private BlockPos altarPos = new BlockPos(0,0,0);

    // Tick counters
    @AutoSerialize
    private int tickCount = 0;
    /**
     * Increases on every call to tick and is reset to 0 by stopRitual, crashRitual and
     * finishRitual. The seal, pedestal and idle mist effects fire on its multiples of 3, 4 and 12.
     */
    private int tickPartCount = 0;
    /**
     * Rises by 1 per tick while isUnlock is set and falls by 4 per tick otherwise, never below 0.
     * Once it passes 500 the unlock ends. Pedestals show it as their progress during a CRYO
     * unlock.
     */
    private int tickCountUnlock = 0;
    /**
     * Zeroed on every inactive tick and by clearPedestals. While it is above 0 during an active
     * ritual, pedestals holding items send essence particles every 6 ticks and a thin beam every
     * 12.
     */
    @AutoSerialize
    private int tickCountEssence = 0;
    /**
     * Checked at the end of each active tick. Once isCrash is set and this reaches 100 times
     * speed, the ritual crashes. It also drives the crash colour cycle in getEtherColor.
     */
    private int tickCountCrash = 0;
    /**
     * tickCount value at which the active ritual makes its final success roll. It is recomputed on
     * every active tick from maxTime, speed and the RITUAL_SPEED artifact stat.
     */
    @AutoSerialize
    public float finalTick = 100;

    // Results
    public ItemStack resultItem = ItemStack.f_41583_;
    /**
     * Element used for colours. On each server tick it is copied from the altar tile; while a
     * ritual is active it is replaced by the ritual's element, or by the emblem result's element
     * when the ritual's element is NONE.
     */
    @AutoSerialize
    private Element element = Element.ETHER;
    /**
     * Last altar element other than ENIGMA or NONE, captured only while the altar is not blocked.
     * It decides which seal unlocks a blocked altar and which end effects run when the unlock
     * finishes.
     */
    @AutoSerialize
    private Element altarElement = Element.ETHER;

    // Collections
    private Map<EtherPedestalTile, ItemStack> pedestalItems = new HashMap<>();
    /**
     * Seal pedestal positions read by the unlock checks. While the altar is blocked, this field is
     * pointed at sealPedestalCache each time that cache is rescanned, so both fields then hold the
     * same list.
     */
    private List<BlockPos> sealPedestal = new ArrayList<>();
    /**
     * IEtherPedestal positions. init fills it within 4 blocks, and refreshStructure later replaces
     * it with every one found by its radius-7 scan. validateIngredients, crashRitual and
     * clearPedestals all work from this list.
     */
    private List<BlockPos> pedestals = new ArrayList<>();
    /**
     * Distributors that ether is counted from and drawn from. It holds every entry of
     * allEtherDistributors when one of them holds LENS_OF_SOURCE, otherwise only the first entry.
     * Rebuilt every 14 tile ticks.
     */
    private List<BlockPos> etherPedestals = new ArrayList<>();
    /**
     * Runic pedestals within 4 blocks on each axis, rebuilt by refreshStructure. Their runes are
     * thrown out on a crash and cleared on a successful finish.
     */
    private List<BlockPos> runicPedestals = new ArrayList<>();
    private List<Element> actElements = new ArrayList<>();
    private List<BlockPos> sealPedestalCache = new ArrayList<>();
    /**
     * Ticks left before the seal pedestals are rescanned. It counts down only while the altar is
     * blocked and is set to 100 after each scan; at 0 the first blocked tick scans immediately.
     */
    private int cacheRefreshCooldown = 0;
    /**
     * One stream effect per distributor position. computeIfAbsent creates it on first use and
     * returns the same effect on later ticks, so each stream keeps its own running state.
     */
    private Map<BlockPos, ParticleUtils.EtherStreamEffect> streams = new HashMap<>();

    // Ritual state
    private int etherAmount;
    /**
     * Difficulty multiplier set on each active tick. It scales the ritual length, the per-call
     * ether transfer cap and the crash delay. Its value is 0 until the first active tick.
     */
    private float speed;
    /**
     * Success probability for the final roll, set by difficulty on each active tick and lowered by
     * 0.10 when an EnigmaCrystal is near the altar.
     */
    private float chance;
    /**
     * Ether delivered into the altar during the current ritual. The stream callbacks stop adding
     * once it reaches the ritual's ether amount, and it goes back to 0 on start, crash and finish.
     */
    @AutoSerialize
    private int ether;
    /**
     * Recomputed on every server tick while a ritual is selected: the ritual's own crash chance
     * plus the RITUAL_CRASH artifact stat.
     */
    @AutoSerialize
    public float crashChance = 0;
    /**
     * Rebuilt every 10 server ticks from the items of the first EtherPrismTile in etherPrisms. Its
     * elements colour the prism particles, and its stats feed crash chance, ritual speed and the
     * success roll.
     */
    private ArtifactStatCalculator artifacts = new ArtifactStatCalculator();

    // Boolean states
    @AutoSerialize
    private boolean isActive = false;
    /**
     * While set, every pedestal in the list is flagged blocked, seal pedestals are scanned, and
     * the opposite seal on one of them turns isUnlock on.
     */
    @AutoSerialize
    private boolean isBlocked = false;
    @AutoSerialize
    private boolean isUnlock = false;
    @AutoSerialize
    private boolean isOverload = false;
    /**
     * Cleared on every inactive tick. Together with tickCountCrash it triggers crashRitual, and it
     * switches getEtherColor from random pale colours to the crash hue cycle.
     */
    private boolean isCrash = false;
    /**
     * Recomputed on every tick: true when an EnigmaCrystal entity is found within 3 of the point 4
     * blocks above the altar. Enigma rituals need it in order to start, and it costs 0.10 success
     * chance.
     */
    private boolean hasEnigma = false;
    /**
     * Set to true on inactive ticks, except when the selected ritual fails hasStartRitual, in
     * which case tick returns before reaching it.
     */
    @AutoSerialize
    public boolean hasStart = false;
    /**
     * Reset to NONE by finishRitual after the ritual result has run.
     */
    @AutoSerialize
    public Element endEffect = Element.NONE;

    // Event management
    private RitualEventManager eventManager = new RitualEventManager();
    /**
     * Current phase from RitualUtils.getCurrentPhase. previousRitualStage keeps the last phase
     * seen, so the stage events run only on the tick the phase changes.
     */
    private RitualStage ritualStage = RitualStage.BEFORE_RITUAL;
    private RitualStage previousRitualStage = RitualStage.BEFORE_RITUAL;
    /**
     * Every EtherDistributor within 4 blocks on each axis, as found by the last refreshStructure.
     * etherPedestals is derived from it every 14 ticks.
     */
    private java.util.List<BlockPos> allEtherDistributors = new java.util.ArrayList<>();
    private java.util.List<BlockPos> etherPrisms = new java.util.ArrayList<>();
    /**
     * Starts true, so the first tick that has a level rescans the structure. After that, a rescan
     * happens every 100 tile ticks or on the next tick after markStructureDirty.
     */
    private boolean structureDirty = true;
    /**
     * These last* fields hold the values sent in the last altar sync. A difference from the
     * current flags or ritualId makes the next 10-tick pass mark the altar tile changed and send a
     * block update.
     */
    private boolean lastBlocked = false;
    private boolean lastUnlock = false;
    private boolean lastActive = false;
    private String lastRitualId = "";

    /**
     * Player who started the ritual. On success it receives the finish packets, the analytics
     * event and magic XP, and it is handed to the ritual result. It may be null, and each of those
     * uses checks for that.
     */
    @Nullable
    private ServerPlayer player;

    // Effects and animations
    private Map<Integer, Integer> randomSeeds = new HashMap<>();
    /**
     * Base ritual length in ticks, before the difficulty multiplier. For example, 500 × 4 = 2000
     * ticks for ELEMENTARY.
     */
    private int maxTime = 500;
    /**
     * Phase counters for the two enigma lines, each wrapping back to 0 at 20. Starting them 10
     * apart keeps the lines half a cycle out of step.
     */
    private int tickAnimCount1 = 10, tickAnimCount2 = 0;

    /**
     * Constructor initializes the RitualManager
     */
    public RitualManager(){
        // Register default events
        // Essence generation: only during phases 3-6
        eventManager.registerEvent(new EssenceGenerationEvent(
            List.of(RitualStage.RITUAL_PHASE_3, RitualStage.RITUAL_PHASE_4, 
                   RitualStage.RITUAL_PHASE_5, RitualStage.RITUAL_PHASE_6),
            RitualStage.AFTER_RITUAL, 0
        ));
        
        // Splash particles: during phases 2, 4, 6 and 8
        eventManager.registerEvent(new SplashParticleEvent(
            List.of(RitualStage.RITUAL_PHASE_2, RitualStage.RITUAL_PHASE_4, 
                   RitualStage.RITUAL_PHASE_6, RitualStage.RITUAL_PHASE_8),
            RitualStage.AFTER_RITUAL, 0
        ));
        
        // Crash mechanics: only during phases 3 and 5
        eventManager.registerEvent(new CrashRitualEvent(
            List.of(RitualStage.RITUAL_PHASE_3, RitualStage.RITUAL_PHASE_5),
            RitualStage.AFTER_RITUAL, 0
        ));
    }

    /**
     * Requests a rescan. refreshStructure runs on the next tick that has a level, and it clears
     * the flag.
     */
    public void markStructureDirty(){ this.structureDirty = true; }

    /**
     * Starts a ritual from the altar
     * @param player The player starting the ritual
     * @return A message describing the result or error
     */
    public String startRitual(ServerPlayer player){
        // Starting needs a selected ritual, enough crystal ether counted by checkCrystals, and no
        // ritual already active at this altar.
        if (this.ritual != null && this.etherAmount >= this.ritual.getEtherAmount() && !this.isActive) {
            // A ritual refused by hasStartRitual also returns an empty string, the same as a
            // successful start, so the return value alone does not tell the two cases apart.
            if(!hasStartRitual()) return "";

            // Both the shared Ritual object and this manager are flagged active. crashRitual and
            // finishRitual clear both flags.
            this.ritual.setActive(true);
            this.isActive = true;
            this.player = player;
            // Delivered ether restarts at 0. The distributor streams fill it up to the ritual's
            // ether amount during the active ticks.
            this.ether = 0;

            // nextInt(1, 20) excludes 20, so each seed is between 1 and 19. A new Random is
            // created for each draw.
            for (int i = 0; i < 16; i++) randomSeeds.put(i, new Random().nextInt(1, 20));

            // Ignition: rising beam + mist ring
            Color ritualColor = ElementsUtils.getColorByElement(this.ritual.getElement());
            // Ignition effect: a beam rising from just above the altar to about 3 blocks up,
            // fading from white to the ritual element's colour, then a 16-particle mist ring of
            // radius 3.2.
            VFXUtils.play(this.level, new BeamData(
                altarPos.m_252807_().m_82520_(0,0.4,0),
                altarPos.m_252807_().m_82520_(0,3,0),
                Color.WHITE, ritualColor,
                0.3f, 20,
                BeamData.BeamStyle.CROSS_LATERAL,
                0.9f, 0.05f
            ));
            spawnFloorMistRing(level, altarPos.m_252807_(), ritualColor, 3.2, 16);

            return "";
        } else {
            // Reached when no ritual is selected, when ether is short, or when a ritual is already
            // active. Only the first two cases return a translated warning; an already active
            // altar gets an empty string.
            if (this.ritual == null) {
                return Component.m_237115_("etheria.rituals.warn.recognized").getString();
            } else if (this.etherAmount < this.ritual.getEtherAmount()) {
                return Component.m_237115_("etheria.rituals.warn.ether").getString();
            }
        }
        return "";
    }

    /**
     * Main tick method for the ritual manager
     * @param level The current level
     * @param posAltar The altar position
     * @param tickCountTile The tile entity's tick count
     */
    public void tick(Level level, BlockPos posAltar, int tickCountTile){
        // Only a ServerLevel updates the stored level and altar position. A manager that only ever
        // receives other levels keeps this.level null and skips the structure-dependent work
        // below.
        if(level instanceof ServerLevel serverLevel){
            this.level = serverLevel;
            this.altarPos = posAltar;
        }

        // On the side where f_46443_ is set, every 10 tile ticks and only while blocked or
        // unlocking, each pedestal tile within 4 blocks copies the blocked flag and the unlock
        // progress.
        if(level.f_46443_){
            if(tickCountTile % 10 == 0){
                if (isBlocked || isUnlock) {
                    List<BlockPos> pos = BlockUtils.findBlocksWithTile(level, posAltar, 4, IEtherPedestal.class);
                    for (BlockPos pos1 : pos) {
                        if(level.m_7702_(pos1) instanceof EtherPedestalTile blockEntity){
                            blockEntity.setBlocked(isBlocked);
                            blockEntity.setProgress(tickCountUnlock);
                        }
                    }
                }
            }
        }

        // Every 10 tile ticks on the other side, the artifact stats are rebuilt and the altar's
        // visual state is synced when needed.
        if(!level.f_46443_){
            if(tickCountTile % 10 == 0){
                // Update etherPrisms particles
                artifacts = new ArtifactStatCalculator();
                for (BlockPos pos : etherPrisms) {
                    if(!(level.m_7702_(pos) instanceof EtherPrismTile blockEntity)) continue;
                    artifacts.updateElements(blockEntity.getItemStacks());
                    artifacts.updateStats(blockEntity.getItemStacks());

                    for(Element elem : artifacts.getElements().values()){
                        ParticleUtils.createParticle(level,
                            new GlowingParticleData(ElementsUtils.getColorByElement(elem), 0.3f, 20 + level.f_46441_.m_216339_(10, 14), 0.002f),
                            pos.m_123341_() + 0.5, pos.m_123342_() + 0.65, pos.m_123343_() + 0.5,
                            1,0.2,0.2,0.2,0.005f
                        );
                    }
                    // The break after the first EtherPrismTile means only that prism's items count
                    // as artifacts, even when etherPrisms holds several positions.
                    break;
                }

                // Sync altar visual state to client when visual state changes
                boolean stateChanged = (isActive != lastActive) || (isBlocked != lastBlocked) || (isUnlock != lastUnlock) || (!Objects.equals(ritualId, lastRitualId));
                // The altar is synced on every 10-tick pass while it is active, blocked or
                // unlocking, and once more on the pass after those flags or the ritual id change.
                // That extra pass lets clients also see the return to idle.
                if(isActive || isBlocked || isUnlock || stateChanged){
                    if(level.m_7702_(posAltar) instanceof EtherAltarTile blockEntity){
                        blockEntity.m_6596_();
                        level.m_7260_(altarPos, blockEntity.m_58900_(), blockEntity.m_58900_(), 3);
                    }
                    lastActive = isActive;
                    lastBlocked = isBlocked;
                    lastUnlock = isUnlock;
                    lastRitualId = ritualId == null ? "" : ritualId;
                }
            }
        }

        tickPartCount++;

        if(randomSeeds.isEmpty()) for(int i = 0; i < 16; i++) randomSeeds.put(i, new Random().nextInt(1, 20));

        if(!level.f_46443_){
            // element follows the altar tile on every server tick, even while blocked. The
            // condition that follows keeps altarElement frozen during a lock, so the required seal
            // cannot change mid-lock.
            if(level.m_7702_(posAltar) instanceof EtherAltarTile tile) {
                element = tile.getElement();
                if(!tile.getElement().equals(Element.ENIGMA) && !tile.getElement().equals(Element.NONE) && !isBlocked) altarElement = tile.getElement();
            }
        }

        hasEnigma = !EntityUtils.findEntitiesByClass(level, EnigmaCrystal.class, altarPos.m_252807_().m_82520_(0,4,0), 3).isEmpty();

        // While blocked, seal pedestals are rescanned every 100 ticks: CryoSealPedestal within 10
        // for a CRYO altar, PyroSealPedestal within 15 for a PYRO altar, and none for any other
        // element.
        if(isBlocked){
            if(cacheRefreshCooldown > 0) cacheRefreshCooldown--;
            if(cacheRefreshCooldown <= 0){
                cacheRefreshCooldown = 100;
                if(altarElement.equals(Element.CRYO)) sealPedestalCache = BlockUtils.findBlocksWithTile(level, posAltar, 10, CryoSealPedestal.class);
                else if(altarElement.equals(Element.PYRO)) sealPedestalCache = BlockUtils.findBlocksWithTile(level, posAltar, 15, PyroSealPedestal.class);
                else sealPedestalCache.clear();
                // Pointing sealPedestal at the cache keeps both fields on the same list, so the
                // clear in the other branch also empties the list the unlock checks read.
                sealPedestal = sealPedestalCache;
            }

            // A CRYO altar is unlocked by FIRE_SEAL on any scanned seal pedestal, and a PYRO altar
            // by FROST_HEART. The seal's drift effect runs in the opposite element's colour every
            // 4 ticks.
            if(altarElement.equals(Element.CRYO)){
                // Looking for Fire Seal in the seal pedestals
                boolean hasFireSeal = false;
                for(BlockPos pos : sealPedestal) {
                    if(!(level.m_7702_(pos) instanceof SealPedestalTile sealPedestalTile)) continue;

                    ItemStack itemStack = sealPedestalTile.getItemStack();
                    if(!itemStack.m_41619_() && itemStack.m_41720_() == ItemRegistry.FIRE_SEAL.get()){
                        hasFireSeal = true;
                        if(tickPartCount % 4 == 0){
                            spawnFloorMistDrift(level, pos.m_252807_(), altarPos.m_252807_(), ElementsUtils.getColorByElement(Element.PYRO), 0.05);
                        }
                    }
                }

                // The !isUnlock guard stops setUnlock from being called again on each later tick
                // while the seal stays in place.
                if(hasFireSeal && isBlocked && !isUnlock) setUnlock(true);
            } else if(altarElement.equals(Element.PYRO)){
                boolean hasFrostHeart = false;
                for(BlockPos pos : sealPedestal) {
                    if(!(level.m_7702_(pos) instanceof SealPedestalTile sealPedestalTile)) continue;

                    ItemStack itemStack = sealPedestalTile.getItemStack();
                    if(!itemStack.m_41619_() && itemStack.m_41720_() == ItemRegistry.FROST_HEART.get()){
                        hasFrostHeart = true;
                        if(tickPartCount % 4 == 0){
                            spawnFloorMistDrift(level, pos.m_252807_(), altarPos.m_252807_(), ElementsUtils.getColorByElement(Element.CRYO), 0.06);
                        }
                    }
                }

                if(hasFrostHeart && isBlocked && !isUnlock) setUnlock(true);
            }
        }

        if(this.level != null) {
            // refresh cache periodically
            if(this.structureDirty || (tickCountTile % 100 == 0)) refreshStructure(level, altarPos);

            // Filtro su etherDistributor in base al Lens presente
            if(tickCountTile % 14 == 0) {
                // Example: three distributors with no lens among them leave only the first in
                // etherPedestals, so checkCrystals counts and the streams draw only its crystal.
                // List.of makes that single-entry list unmodifiable.
                boolean hasLens = false;
                for (BlockPos p : allEtherDistributors) {
                    if(level.m_7702_(p) instanceof EtherDistributorTile t) {
                        if(t.getItemStack().m_41720_() == ItemRegistry.LENS_OF_SOURCE.get()) { hasLens = true; break; }
                    }
                }
                if(!hasLens && !allEtherDistributors.isEmpty()) this.etherPedestals = List.of(allEtherDistributors.get(0));
                else this.etherPedestals = allEtherDistributors;
            }

            // Iterate over pedestal positions safely (no removal during iteration)
            for(BlockPos pos : pedestals.stream().toList()){
                if(level.m_7702_(pos) instanceof EtherPedestalTile blockEntity){
                    blockEntity.setBlocked(isBlocked);

                    if (isBlocked) {
                        if (altarElement.equals(Element.PYRO)) {
                            if(tickPartCount % 4 == 0) spawnFloorMistPuff(level, pos.m_252807_(), ElementsUtils.getColorByElement(Element.PYRO), 0.28f, 0.02);
                        }
                    }

                    // During an unlock, pedestals of a CRYO altar show the unlock progress.
                    // Outside an unlock, each pedestal's current item is recorded in
                    // pedestalItems, and an empty stack removes the entry.
                    if(isUnlock){
						if(altarElement.equals(Element.CRYO)){
                            blockEntity.setProgress(tickCountUnlock);
                            if(tickCountUnlock % 3 == 0) spawnFloorMistPuff(level, pos.m_252807_(), ElementsUtils.getColorByElement(Element.PYRO), 0.35f, 0.03);
                        }
                    } else {
                        // track the current pedestal item
                        reloadPedestalItems(blockEntity, blockEntity.getItemStack());
					}
                }
            }

            // Runs every tick. While no ritual is active, the selected ritual follows whatever
            // currently matches.
            checkRituals();
            
            // Altar ambient mist
            if(isBlocked && tickPartCount % 3 == 0){
                spawnFloorMistPuff(level, altarPos.m_252807_(), ElementsUtils.getColorByElement(altarElement), 0.38f, 0.03);
            }
            if(isUnlock && (tickCountUnlock % 3 == 0)){
                spawnFloorMistRing(level, altarPos.m_252807_(), ElementsUtils.getColorByElement(altarElement), 1.8, 6);
            }

            // etherAmount is refreshed after checkRituals because checkCrystals counts crystal
            // ether only while a ritual is selected. startRitual reads the result.
            checkCrystals();
        }

        // The counter rises by 1 per unlocked tick, so the lock lifts on the 501st. After an
        // unlock it falls by 4 per tick; for example, 250 reaches 0 after 63 ticks.
        if(isUnlock){
            tickCountUnlock++;

			if(altarElement.equals(Element.PYRO)) {
                if(tickCountUnlock % 3 == 0) {
                    spawnFloorMistRing(level, altarPos.m_252807_(), ElementsUtils.getColorByElement(Element.CRYO), 2.2, 8); // glacial
                    // and puff on pedestals
                    for(BlockPos pos : pedestals.stream().toList()) spawnFloorMistPuff(level, pos.m_252807_(), ElementsUtils.getColorByElement(Element.CRYO), 0.32f, 0.03);
                }
            }

            // Ending the unlock clears both flags first, then plays the element's end effect. PYRO
            // freezes around the altar and each seal pedestal and empties the seals; CRYO only
            // empties the seals; AERO starts IceFreezeHandler with Blocks.f_50069_ and gray under
            // the altar and under each BeamEmitter within 20.
            if(tickCountUnlock > 500) {
                setUnlock(false);
                setBlocked(false);

                Color elementColor = ElementsUtils.getColorByElement(altarElement);
                spawnFloorMistRing(level, altarPos.m_252807_(), elementColor, 4.0, 32);

                if (altarElement.equals(Element.PYRO)){
                    IceFreezeHandler.start(level, altarPos.m_7495_(),
                            (blockState) -> blockState.m_60734_() instanceof EtherAltar || blockState.m_60734_() instanceof IEtherPedestal || blockState.m_60734_() instanceof RunicPedestal || blockState.m_60734_() instanceof EtherDistributor, 5);

                    for (BlockPos pos : sealPedestal){
                        IceFreezeHandler.start(level, pos.m_7495_(),
                                (blockState) -> blockState.m_60734_() instanceof EtherAltar || blockState.m_60734_() instanceof IEtherPedestal || blockState.m_60734_() instanceof RunicPedestal || blockState.m_60734_() instanceof EtherDistributor, 4);
                    }

                    for(BlockPos pos : sealPedestal) {
                        if(!(level.m_7702_(pos) instanceof SealPedestalTile sealPedestalTile)) continue;
                        sealPedestalTile.setItemStack(ItemStack.f_41583_); // clear seal after unlock
                    }
                }
				else if(altarElement.equals(Element.CRYO)){
                    for(BlockPos pos : sealPedestal) {
                        if(!(level.m_7702_(pos) instanceof SealPedestalTile sealPedestalTile)) continue;
                        sealPedestalTile.setItemStack(ItemStack.f_41583_); // clear seal after unlock
                    }
                }
                else if(altarElement.equals(Element.AERO)){
                    IceFreezeHandler.start(level, altarPos.m_7495_(),
                            (blockState) -> false, 40, Blocks.f_50069_.m_49966_(), Color.GRAY);

                    List<BlockPos> poses = BlockUtils.findBlocks(level, altarPos, 20, BeamEmitter.class);
                    for(BlockPos pos : poses){
                        IceFreezeHandler.start(level, pos.m_7495_(), (blockState) -> false,40, Blocks.f_50069_.m_49966_(), Color.GRAY);
                    }
                }
            }
        }
        else if(tickCountUnlock > 0) tickCountUnlock = Math.max(0, tickCountUnlock - 4);

        // Crash chance and the displayed result item are refreshed on every server tick whenever a
        // ritual is selected, active or not, so they follow registry data and artifact changes.
        if(ritual != null && !level.f_46443_){
            float artChance = artifacts.getStatValue(StatType.RITUAL_CRASH);
            crashChance = ritual.getCrashChance() + artChance;

            if(ritual.getRitualResult() != null) resultItem = ritual.getRitualResult().getResultItem();
        }

        // An empty or null id drops the selected ritual. This is also how a deserialized manager
        // without a ritual id ends up with no ritual.
        if(ritualId == null || ritualId.isEmpty()) ritual = null;

        // The idle path resets the essence counter and the crash flag each tick, shows idle mist
        // while a ritual is ready, and always returns before the active work below.
        if(!isActive){
            tickCountEssence = 0;
            isCrash = false;

            if(ritual != null){
                // A selected ritual that fails hasStartRitual ends the tick here, before hasStart
                // is set and before any idle effect.
                if(!hasStartRitual()) return;
                hasStart = true;

                // Altar idle mist
                if(tickPartCount % 4 == 0){
                    spawnFloorMistPuff(level, altarPos.m_252807_(), new Color(getEtherColor()), 0.28f, 0.015);
                }
                if(tickPartCount % 12 == 0){
                    // Radial smoke burst from the altar center
                    for(int i=0;i<8;i++) {
						Color color = ElementsUtils.getRandomColorByElement(getElement());
                        // Eight smoke particles spread in 45° steps, each nudged by up to ±0.125
                        // radians. For example, i = 2 aims near π/2.
                        double angle = (2 * Math.PI * i) / 8 + (level.f_46441_.m_188500_() - 0.5) * 0.25;
                        // Spawn from one point for better spawn control
                        double px = altarPos.m_252807_().f_82479_;
                        double pz = altarPos.m_252807_().f_82481_;
                        // Outward speed is between 0.0001 and 0.0051 per tick, with a small
                        // downward drift of 0.002.
                        double speed = 0.0001 + level.f_46441_.m_188500_() * 0.005;
                        double vx = Math.cos(angle) * speed;
                        double vz = Math.sin(angle) * speed;
                        double vy = -0.002;
                        int lifetime = 80 + level.f_46441_.m_188503_(20);
                        
                        GlowSmokeParticleData particleData = new GlowSmokeParticleData(color.getRGB(), 0.28f, lifetime, 0.0f, 4.0f, 0.99f, false,true, false);
                        ParticleUtils.createParticle(level, particleData, px, altarPos.m_252807_().f_82480_ - 0.5, pz, 1, vx, vy, vz, 0.02f);
                    }
                }

            } else hasStart = true;
            return;
        }

        // Active path. Each tick it sets the colour element, difficulty factors and stage, streams
        // ether, plays the effects, validates the inputs and finally rolls for success.
        if(ritual != null && !level.f_46443_){
            element = ritual.getElement();
            if(ritual.getElement().equals(Element.NONE)){
                if(ritual.getRitualResult() instanceof EmblemResult result) element =  result.getElement();
            }

            // The switch has no default, so the difficulty type has exactly these four constants.
            // Speed 1, 2, 4 or 7 multiplies the 500-tick base length.
            this.speed = switch (ritual.getRitualDifficulty()){
                case EASY -> 1f;
                case BASIC -> 2f;
                case ELEMENTARY -> 4f;
                case ADVANCED -> 7f;
            };

            this.chance = switch (ritual.getRitualDifficulty()){
                case EASY -> 0.93f;
                case BASIC -> 0.84f;
                case ELEMENTARY -> 0.78f;
                case ADVANCED -> 0.70f;
            };

            // A nearby EnigmaCrystal costs 0.10 chance; for example, EASY drops from 0.93 to 0.83.
            if(isHasEnigma()) this.chance -= 0.10f;

            tickCount++;

            // Compute unified phase
            ritualStage = RitualUtils.getCurrentPhase(tickCount, (int)(getMaxTime() * this.speed));
            // Stage events run only on the tick the phase changes. tickEvents then runs on every
            // active tick for the events that animate frame by frame.
            if(previousRitualStage != ritualStage){
                eventManager.executeStage(ritualStage, this);

                previousRitualStage = ritualStage;
            }
            // Tick events that require frame-by-frame updates
            eventManager.tickEvents(this);

            Color ritualColor = ElementsUtils.getColorByElement(getElement());
            Color etherCol = new Color(getEtherColor());

            // Ambient altar mist
            if(tickCount % 2 == 0){
                // A more dynamic ground mist pattern
                spawnFloorMistRing(level, altarPos.m_252807_().m_82520_(0,0.5,0), ritualColor, 2.5 + Math.sin(tickCount * 0.05) * 0.8, 4);
                // The two rings' radius follows 2.5 + 0.8·sin(0.05·tickCount), so it swings
                // between 1.7 and 3.3 roughly every 126 ticks.
                spawnFloorMistRing(level, altarPos.m_252807_(), ritualColor, 2.5 + Math.sin(tickCount * 0.05) * 0.8, 6);
            }

            if(tickCount % 4 == 0) {
            }

            // Stronger rising column every 5 ticks
            if(tickCount % 5 == 0){
                // Every 5 ticks a short beam rises about 1.5 blocks from the altar, going from the
                // ether colour to the ritual colour.
                VFXUtils.play(this.level, new BeamData(
                    altarPos.m_252807_(), altarPos.m_252807_().m_82520_(0,1.5,0),
                    etherCol, ritualColor, 0.6f, 18, BeamData.BeamStyle.CROSS_LATERAL, 0.5f, 0.0f
                ));
            }

            // Progress sent to the pedestals is tickCount over a fixed 500, independent of speed;
            // for example, tick 250 gives 0.5.
            float progress = (float)tickCount / 500f;

            // Only iterate pedestals known to have items
            List<BlockPos> pedestalList = new ArrayList<>(RitualUtils.filterPedestalsWithItems(level, pedestals).keySet());
            for(BlockPos pos : pedestalList){
                // Drifting mist from pedestal toward altar for reagent feel
                if(tickCount % 3 == 0){
                    spawnFloorMistDrift(level, pos.m_252807_(), altarPos.m_252807_(), ritualColor, 0.07);
                }
                if(tickCount % 4 == 0){
                }

                if(tickCountEssence > 0){
                    if(tickCount % 6 == 0){
                        spawnEssenceConvergence(level, pos.m_252807_().m_82520_(0,0.8,0), altarPos.m_252807_().m_82520_(0,1.1,0), etherCol);
                    }
                    if(tickCount % 12 == 0){
                        VFXUtils.play(this.level, new BeamData(
                            pos.m_252807_().m_82520_(0,0.4,0),
                            altarPos.m_252807_().m_82520_(0,1.1,0),
                            ritualColor, etherCol,
                            0.08f, 8,
                            BeamData.BeamStyle.CROSS_LATERAL,
                            0.6f, 0.05f
                        ));
                    }
                }
            }

            // Animate reagent convergence beams from etherPedestals to lens or pedestal with crystals
            Map<BlockPos, ItemStack> crystalPedestals = RitualUtils.filterCrystalPedestalsWithItems(level, etherPedestals);
            BlockPos lensPos = null;
            EtherDistributorTile lensTile = null;
            if(ritual.getElement().equals(Element.SOURCE)){
                for(Map.Entry<BlockPos, ItemStack> entry : crystalPedestals.entrySet()){
                    if(entry.getValue().m_41720_() == ItemRegistry.LENS_OF_SOURCE.get()){
                        lensPos = entry.getKey();
                        lensTile = (EtherDistributorTile) level.m_7702_(lensPos);
                        break;
                    }
                }
            }

            // Visual portal atmosphere for land portal rituals
            if (ritual.getRitualResult() instanceof LandPortalResult) {
                Direction forward = LandPortalResult.getForwardDirection(level, altarPos);
                Vec3 portalCenter = altarPos.m_252807_().m_82520_(forward.m_122429_() * 11.0, 4.5, forward.m_122431_() * 11.0);
                if (lensPos != null && tickCount % 15 == 0) {
                    BeamData beam = new BeamData(
                            lensPos.m_252807_().m_82520_(0, 0.55, 0),
                            portalCenter,
                            ElementsUtils.getColorByElement(Element.SOURCE),
                            ElementsUtils.getEndColorByElement(Element.SOURCE),
                            0.10f, 17, BeamData.BeamStyle.LATERAL, 1.0f, 0.0f
                    );
                    VFXUtils.play(level, beam);
                }
                if(tickCount % 2 == 0){
                    // The orbit radius swings between 1.0 and 2.0, and the angle advances 0.1
                    // radians per tick, so a full loop takes about 63 ticks.
                    double radius = 1.5 + Math.sin(tickCount*0.05)*0.5;
                    double angle = tickCount * 0.1;
                    double x = portalCenter.f_82479_ + Math.cos(angle) * radius;
                    double z = portalCenter.f_82481_ + Math.sin(angle) * radius;
                    ParticleUtils.createParticle(level,
                            new GlowingParticleData(ElementsUtils.getColorByElement(Element.SOURCE), 0.4f, 50, 0.03f),
                            x, portalCenter.f_82480_ + Math.cos(tickCount*0.1)*2.0, z,
                            1, 0,0.02f,0, 0);
                }
            }
            // A distributor gets a stream only while the altar still needs ether. With a lens on a
            // SOURCE ritual, non-lens distributors feed the lens and only the lens feeds the
            // altar; otherwise each distributor feeds the altar directly.
            for(BlockPos pos : crystalPedestals.keySet()){
                if(level.m_7702_(pos) instanceof EtherDistributorTile sourceTile){
                    ParticleUtils.EtherStreamEffect currentStream = this.streams.computeIfAbsent(pos, k -> new ParticleUtils.EtherStreamEffect(Element.ETHER));
                    // needed is captured by the callbacks. Each altar-bound callback recomputes
                    // needed - this.ether, so ether added through them never goes past needed,
                    // even when several streams run in the same tick.
                    int needed = ritual.getEtherAmount();
                    if(this.ether < needed) {
                        if(ritual.getElement().equals(Element.SOURCE) && lensPos != null && lensTile != null){
                            // Stream from any non-lens to lens; stream from lens to altar
                            if(!pos.equals(lensPos)){
                                EtherDistributorTile finalLensTile = lensTile;
                                BlockPos finalLensPos = lensPos;
                                currentStream.tick(level, pos, lensPos, () -> {
                                    ItemStack actualSourceStack = sourceTile.getItemStack();
                                    ItemStack actualLensStack = finalLensTile.getItemStack();
                                    if(actualSourceStack.m_41720_() instanceof IEtherEntryItem){
                                        Item lensStackItem = actualLensStack.m_41720_();
                                        if(lensStackItem instanceof IEtherEntryItem lensItem){
                                            // Each call moves at most (int)speed * 2 ether, for
                                            // example 14 for ADVANCED, limited by what the source
                                            // holds and by the lens's free room. A lens with max
                                            // 100 holding 95 takes 5.
                                            int maxTransfer = Math.min((int)this.speed * 2, EtherUtils.getEther(actualSourceStack));
                                            int lensCanAccept = lensItem.getMaxEther() - EtherUtils.getEther(actualLensStack);
                                            int transferAmount = Math.min(maxTransfer, lensCanAccept);
                                            if(transferAmount > 0){
                                                EtherUtils.setEther(actualSourceStack, EtherUtils.getEther(actualSourceStack) - transferAmount);
                                                EtherUtils.setEther(actualLensStack, EtherUtils.getEther(actualLensStack) + transferAmount);
                                                sourceTile.m_6596_();
                                                finalLensTile.m_6596_();
                                                if (level != null && !level.f_46443_) {
                                                    level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
                                                    level.m_7260_(finalLensPos, level.m_8055_(finalLensPos), level.m_8055_(finalLensPos), 3);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                // From lens to altar
                                currentStream.tick(level, pos, altarPos, () -> {
                                    ItemStack actualLensStack = sourceTile.getItemStack();
                                    int maxTransfer = Math.min((int)this.speed * 2, EtherUtils.getEther(actualLensStack));
                                    // Example: needed 100, ether 95, speed 4 gives a cap of 8, so
                                    // only 5 moves; a later call finds 0 left and moves nothing.
                                    int transferAmount = Math.min(maxTransfer, needed - this.ether);
                                    if(transferAmount > 0){
                                        EtherUtils.setEther(actualLensStack, EtherUtils.getEther(actualLensStack) - transferAmount);
                                        this.ether += transferAmount;
                                        sourceTile.m_6596_();
                                        if (level != null && !level.f_46443_) {
                                            level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
                                        }
                                    }
                                });
                            }
                        } else {
                            currentStream.tick(level, pos, altarPos, () -> {
                                ItemStack actualSourceStack = sourceTile.getItemStack();
                                int maxTransfer = Math.min((int)this.speed * 2, EtherUtils.getEther(actualSourceStack));
                                int transferAmount = Math.min(maxTransfer, needed - this.ether);
                                if(transferAmount > 0){
                                    EtherUtils.setEther(actualSourceStack, EtherUtils.getEther(actualSourceStack) - transferAmount);
                                    this.ether += transferAmount;
                                    sourceTile.m_6596_();
                                    if (level != null && !level.f_46443_) {
                                        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            // Enigma
            if(hasEnigma){
                // The enigma effect draws two coloured lines from 5 blocks above the altar down to
                // it, with a particle burst at the top whenever either counter wraps.
                Vec3 posCenter = altarPos.m_252807_().m_82520_(0,5,0);
                tickAnimCount1++;
                if(tickAnimCount1 >= 20) {
                    tickAnimCount1 = 0;

                    ParticleUtils.createParticle(level, new GlowingParticleData(EnigmaUtils.getEnigmaStartColor(tickCount), 0.3f, 10 + level.f_46441_.m_216339_(5, 10), 0.002f),
                            posCenter.f_82479_, posCenter.f_82480_, posCenter.f_82481_,
                            10, 0.02,0.02,0.02, 0.005f);
                }

                tickAnimCount2++;
                if(tickAnimCount2 >= 20) {
                    tickAnimCount2 = 0;

                    ParticleUtils.createParticle(level, new GlowingParticleData(EnigmaUtils.getEnigmaEndColor(tickCount), 0.3f, 10 + level.f_46441_.m_216339_(5, 10), 0.002f),
                            posCenter.f_82479_, posCenter.f_82480_, posCenter.f_82481_,
                            10, 0.02,0.02,0.02, 0.005f);
                }

                // If the counters ever meet, counter 1 jumps 10 ahead so the two lines stay out of
                // phase.
                if(tickAnimCount1 == tickAnimCount2) tickAnimCount1 += 10;

                // Seeds 0 and 1 set the bends as 0.6 − seed × 0.03 and its mirror; for example,
                // seed 5 gives 0.45 and −0.45. getOrDefault falls back to 1 for a missing entry.
                ParticleUtils.createBentLine(level, new GlowingParticleData(EnigmaUtils.getEnigmaStartColor(tickCount), 0.1f, 3, 0.002f),
                        posCenter, altarPos.m_252807_().m_82520_(0,0.5,0), tickAnimCount1, 15, 50.0, 0.6f - randomSeeds.getOrDefault(0, 1) * 0.03, 10, randomSeeds.getOrDefault(0, 1), false);
                ParticleUtils.createBentLine(level, new GlowingParticleData(EnigmaUtils.getEnigmaEndColor(tickCount), 0.1f, 3, 0.002f),
                        posCenter, altarPos.m_252807_().m_82520_(0,0.5,0), tickAnimCount2, 15, 50.0, -0.6f + randomSeeds.getOrDefault(1, 1) * 0.03, 10,  randomSeeds.getOrDefault(1, 1), false);
            }

            // Prism
            List<BlockPos> poses = BlockUtils.findBlocks(level, posAltar, 4, EtherPrism.class).stream().toList();
            for(BlockPos pos : poses){
                if(!(level.m_7702_(pos) instanceof EtherPrismTile blockEntity)) continue;

                for(Element elem : artifacts.getElements().values()){
                    ParticleUtils.createParticle(level,
                            new GlowingParticleData(ElementsUtils.getColorByElement(elem), 0.3f, 20 + level.f_46441_.m_216339_(10, 14), 0.002f),
                            pos.m_123341_() + 0.5, pos.m_123342_() + 0.65, pos.m_123343_() + 0.5,
                            1,0.2,0.2,0.2,0.005f
                    );
                }
                break;
            }

            // Every pedestal tile, not only those holding items, gets the progress value, a
            // changed mark and a block update on each active tick.
            for(BlockPos pos : pedestals.stream().toList()){
                if(level.m_7702_(pos) instanceof EtherPedestalTile blockEntity){
                    BlockState state = blockEntity.m_58900_();

                    blockEntity.setProgress(progress);

                    blockEntity.m_6596_();
                    level.m_7260_(pos, state, level.m_8055_(pos), 3);
                }
            }

            // Removing the altar item or changing the pedestal ingredients mid-ritual ends it
            // through stopRitual, which crashes it and resets tickCount.
            if(!validateAltarItem(ritual)) stopRitual(ritual);
            else if(!validateIngredients(ritual)) stopRitual(ritual);

            // Example: BASIC gives 500 × 2 = 1000, and a RITUAL_SPEED stat of 25 makes finalTick
            // 1000 / 1.25 = 800.
            float baseTick = this.getMaxTime() * this.speed;
            // Apply acceleration artifacts: reduce total time
            finalTick = baseTick / (1.0f + (artifacts.getStatValue(StatType.RITUAL_SPEED)/100f));

            // The crash delay is 100 × speed ticks; for example, 400 for ELEMENTARY.
            if(isCrash && tickCountCrash >= (100f * this.speed)) crashRitual(ritual);

            // A draw below chance plus RITUAL_LUCK finishes the ritual; any other draw stops it,
            // which crashes it. For example, 0.84 + 0.05 succeeds 89% of the time. A stop earlier
            // in this tick resets tickCount to 0, so the roll is skipped then.
            if(tickCount >= finalTick){
                boolean crashed = new Random().nextFloat() < chance + artifacts.getStatValue(StatType.RITUAL_LUCK);
                if(crashed) {
                    finishRitual(ritual);
                } else {
                    stopRitual(ritual);
                }
            }
        }
    }

    private void spawnFloorMistPuff(Level lvl, Vec3 center, Color color, float size, double spreadSpeed){
        double rx = (lvl.f_46441_.m_188500_()-0.5) * spreadSpeed;
        double rz = (lvl.f_46441_.m_188500_()-0.5) * spreadSpeed;
    }

    /**
     * Puts count particles at the centre, each pushed outward along angle 2πi/count; 8 particles
     * give 45° steps. A colour equal to the current element colour is replaced, particle by
     * particle, with a random shade of that element.
     */
    private void spawnFloorMistRing(Level level, Vec3 center, Color color, double radius, int count){
        for(int i=0;i<count;i++){
			Color particleColor = color.equals(ElementsUtils.getColorByElement(this.getElement())) ? ElementsUtils.getRandomColorByElement(this.getElement()) : color;

            double angle = (2 * Math.PI * i) / count;
            double currentRadius = radius + (level.f_46441_.m_188500_()-0.5) * 0.2;
            double px = center.f_82479_;
            double pz = center.f_82481_;
            // Outward speed is between 0.0001 and 0.0151 per tick, with a slight downward drift.
            double speed = 0.0001 + level.f_46441_.m_188500_() * 0.015;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            double vy = -0.002;
            int lifetime = 80 + level.f_46441_.m_188503_(20);
            
            // Particle size grows with count as 0.35 × count × 0.15: 16 particles give 0.84 and 6
            // give 0.315.
            GlowSmokeParticleData particleData = new GlowSmokeParticleData(particleColor.getRGB(), 0.35f * count * 0.15f, lifetime, 0.0f, 4.0f, 0.99f, false, true, true);
            ParticleUtils.createParticle(level, particleData, px, center.f_82480_ - 0.5, pz, 1, vx, vy, vz, 0.05f);
        }
    }

    private void spawnFloorMistDrift(Level lvl, Vec3 from, Vec3 to, Color color, double speed){
        Vec3 dir = to.m_82546_(from).m_82541_();
        double px = from.f_82479_ + (lvl.f_46441_.m_188500_()-0.5)*0.3;
        double pz = from.f_82481_ + (lvl.f_46441_.m_188500_()-0.5)*0.3;
    }

    private void spawnEssenceConvergence(Level lvl, Vec3 from, Vec3 to, Color color){
        double t = lvl.f_46441_.m_188500_();
        Vec3 mid = from.m_165921_(to, t).m_82520_((lvl.f_46441_.m_188500_()-0.5)*0.25, (lvl.f_46441_.m_188500_()-0.5)*0.2, (lvl.f_46441_.m_188500_()-0.5)*0.25);
        Vec3 pull = to.m_82546_(mid).m_82541_().m_82490_(0.06);
        
        // Ether transfer animation rising above the altar
        EtheriaParticles.send(level, altarPos.m_252807_(), "animateEtherTransfer", altarPos.m_252807_(), altarPos.m_252807_().m_82520_(0,1.25,0), ElementsUtils.getRandomColorByElement(getElement()));
        
        ParticleUtils.createParticle(lvl, new GlowingParticleData(color, 0.08f, 12, 0.01f), mid.f_82479_, mid.f_82480_, mid.f_82481_,
                1, pull.f_82479_*1.5, pull.f_82480_*1.5, pull.f_82481_*1.5, 0.01f);
    }

    /**
     * Gets a random color for the ether effect
     * @return The RGB color value
     */
    private int getRandomEtherColor() {
        // ColorUtils picks among four fixed colours. getEtherColor falls back to this whenever no
        // crash is running.
        return ColorUtils.getRandomColorRGB(
            new Color(213, 185, 237),
            new Color(253, 249, 255),
            new Color(190, 153, 222),
            new Color(226, 215, 249)
        );
    }

    /**
     * Gets the current ether color based on ritual state
     * @return The RGB color value
     */
    public int getEtherColor() {
        // During a crash the hue moves from 300° toward 359° over 200 × speed ticks. Example:
        // BASIC gives 400; at tickCountCrash 100, progress is 0.25, hue 314.75°/360 and saturation
        // min(0.1 + 0.35, 1) = 0.45.
        float baseHue = 300f;
        float hueRange = 59f;

        float[] startHSV = { baseHue / 360.0f, 0.1f, 0.9f };

        if (isCrash) {
            float progress = (float) (tickCountCrash % (int)(200f * speed)) / (float) (200f * speed);
            float interpolatedHue = (baseHue + progress * hueRange) % 360 / 360.0f;
            float interpolatedSaturation = Math.min(startHSV[1] + 1.4f * progress, 1.0f);

            Color interpolatedColor = hsvToRGB(interpolatedHue, interpolatedSaturation, startHSV[2]);
            return interpolatedColor.getRGB();
        }

        return getRandomEtherColor();
    }

    /**
     * Checks if a ritual can be started
     * @return True if the ritual can be started
     */
    public boolean hasStartRitual() {

        // Needs a non-null ritual. An enigma ritual is refused while no EnigmaCrystal is near the
        // altar.
        if(RitualRegistry.getDataRitual(ritual.getId()).isEnigma() && !hasEnigma) return false;
        // An EnigmaResult ritual is refused when the altar item already passes
        // EnigmaUtils.isEnigma.
        if(ritual.getRitualResult() instanceof EnigmaResult && EnigmaUtils.isEnigma(RitualUtils.getItemFromAltar(level, altarPos))) return false;

        return true;
    }

    /**
     * Converts HSV color values to RGB
     * @param h Hue (0-1)
     * @param s Saturation (0-1)
     * @param v Value (0-1)
     * @return The RGB Color object
     */
    private Color hsvToRGB(float h, float s, float v) {
        // Color.HSBtoRGB takes the hue as a fraction of a full turn, which is why getEtherColor
        // divides degrees by 360.
        int rgb = Color.HSBtoRGB(h, s, v);
        return new Color(rgb);
    }

    /**
     * Updates the pedestal items map with the current item
     * @param pedestal The pedestal tile entity
     * @param stack The current item stack
     */
    public void reloadPedestalItems(EtherPedestalTile pedestal, ItemStack stack) {
        // Empty stacks remove the entry, so pedestalItems only holds pedestals that currently have
        // an item.
        if (stack.m_41619_()) {
            pedestalItems.remove(pedestal);
        } else{
            pedestalItems.put(pedestal, stack);
        }
    }

    /**
     * Stops the current ritual
     * @param ritual The ritual to stop
     */
    public void stopRitual(Ritual ritual) {
        // Stopping is a crash. tickPartCount is reset here and again inside crashRitual.
        this.tickPartCount = 0;

        crashRitual(ritual);
    }

    /**
     * Force a Ritual crash
     * @param ritual The ritual which call that method
     */
    public void crashRitual(Ritual ritual){
        // impact/burst
        for(BlockPos pos : pedestals.stream().toList()) {
            Color pyroColor = ElementsUtils.getColorByElement(Element.PYRO);

            // Each pedestal's items are thrown out, its progress is reset and a pyro mist ring is
            // shown. Any ether gathered so far is lost when ether is zeroed below.
            RitualUtils.throwingItems(this.level, pos);
            if(level.m_7702_(pos) instanceof EtherPedestalTile blockEntity){
                blockEntity.setProgress(0); // reset progress
                blockEntity.m_6596_();
            }
            spawnFloorMistRing(level, pos.m_252807_(), pyroColor, 1.4, 10);
        }
        this.ether = 0;

        for(BlockPos pos : runicPedestals.stream().toList()){
            RitualUtils.throwingRunes(this.level, pos);
        }

        this.tickPartCount = 0;
        // Crash visuals
        Color pyroColor = ElementsUtils.getColorByElement(Element.PYRO);
        VFXUtils.play(this.level, new BeamData(
                altarPos.m_252807_().m_82520_(0,0.4,0),
                altarPos.m_252807_().m_82520_(0,4.5,0),
                pyroColor, new Color(40,0,0), 0.5f, 24,
                BeamData.BeamStyle.CROSS_LATERAL, 0.95f, 0.05f
        ));
        spawnFloorMistRing(level, altarPos.m_252807_(), pyroColor, 4.5, 36);

        ParticleUtils.createParticle(level,
            new GlowSmokeParticleData(pyroColor.getRGB(), 0.6f, 35, 0.05f, 2.7f, 3.5f, false, true, false),
            altarPos.m_123341_() + 0.5, altarPos.m_123342_() + 0.85, altarPos.m_123343_() + 0.5,
            20, 0.4, 0.15, 0.4, 0.08f);

        // Leaves the same idle state as finishRitual: the ritual is inactive, the selection is
        // cleared and tickCount is back to 0. The ritual argument must be non-null.
        ritual.setActive(false);
        this.isActive = false;
        this.ritual = null;
        this.ritualId = "";
        this.tickCount = 0;
    }

    /**
     * Finishes the current ritual successfully
     * @param ritual The ritual to finish
     */
    public void finishRitual(Ritual ritual) {
        // Add vfx
        CompoundTag tag = new CompoundTag();
        // The tag carries the element name in lower case and the altar coordinates. It goes out as
        // packet 1437 only when a player started the ritual.
        tag.m_128359_("element", getElement().name().toLowerCase(Locale.ROOT));
        tag.m_128405_("x", altarPos.m_123341_());
        tag.m_128405_("y", altarPos.m_123342_());
        tag.m_128405_("z", altarPos.m_123343_());
        if(player != null) Networking.sendToClient(player, new S2CPacket(tag, 1437));
        
        // Analytics: ritual completed
        if(player != null) {
            EtheriaAnalytics.onRitualCompleted(player);
        }
        
        // Advancement: ritual event in radius
        AchievementHandler.grantAdvancementInRadius(level, altarPos.m_252807_(), 7.0, "rituals");

        this.ether = 0;

        // Branch XP awards based on difficulty (ADVANCED > EASY)
        int xp = switch (ritual.getRitualDifficulty()) {
            case EASY -> 2;
            case BASIC -> 6;
            case ELEMENTARY -> 14;
            case ADVANCED -> 20;
        };
        if (this.player != null) {
            SkillsUtils.addXp(this.player, Branches.MAGIC, xp);
        }

        // Ingredients and runes are emptied before the result runs, and pedestal progress goes
        // back to 0.
        clearPedestals();
        this.tickPartCount = 0;

        // Finish animation: eruption beam + bursts + ambient deploy
        Color elementColor = ElementsUtils.getColorByElement(getElement());
        VFXUtils.play(this.level, new BeamData(
            altarPos.m_252807_().m_82520_(0,0.4,0),
            altarPos.m_252807_().m_82520_(0,12,0),
            Color.WHITE, elementColor,
            0.6f, 40,
            BeamData.BeamStyle.CROSS_LATERAL,
            1.0f, 0.1f
        ));

        // Forty smoke particles leave the altar in 9° steps at speeds from 0.002 to 0.017.
        for(int i=0;i<40;i++) {
			Color color = ElementsUtils.getRandomColorByElement(getElement());

            double angle = (2 * Math.PI * i) / 40.0;
            // Spawn from one point for better spawn control
            double px = altarPos.m_252807_().m_7096_();
            double pz = altarPos.m_252807_().m_7094_();
            double speed = 0.002 + level.f_46441_.m_188500_() * 0.015;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            double vy = -0.002;
            int lifetime = 80 + level.f_46441_.m_188503_(20);
            
            GlowSmokeParticleData particleData = new GlowSmokeParticleData(color.getRGB(), 0.35f, lifetime, 0.0f, 4.0f, 0.99f, false,true, false);
            ParticleUtils.createParticle(level, particleData, px, altarPos.m_252807_().f_82480_, pz, 1, vx, vy, vz, 0.05f);
        }

        // Small local bursts around pedestals
        for(BlockPos pos : pedestals.stream().toList()){
            spawnFloorMistRing(level, pos.m_252807_(), elementColor, 1.2, 8);
            ParticleUtils.createParticle(level,
                new GlowingParticleData(elementColor, 0.15f, 45 + level.f_46441_.m_188503_(15), 0.002f),
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.85, pos.m_123343_() + 0.5,
                20, 0.2, 0.2, 0.2, 0.005);

            // The same tag is reused: the element entry stays, and x, y and z are overwritten with
            // each pedestal's position before sending.
            tag.m_128405_("x", pos.m_123341_());
            tag.m_128405_("y", pos.m_123342_());
            tag.m_128405_("z", pos.m_123343_());
            if(player != null) Networking.sendToClient(player, new S2CPacket(tag, 1437));
        }
        // The ritual is flagged inactive before its result runs. this.ritual, ritualId and
        // tickCount are cleared only afterwards, so executeResult still receives the ritual id and
        // player.
        ritual.setActive(false);
        this.isActive = false;

        // Execute ritual result
        ritual.getRitualResult().executeResult(this.level, altarPos, ritual.getId(), player);
        this.tickCount = 0;
        this.ritual = null;
        this.ritualId = "";
        setEndEffect(Element.NONE);
    }

    /**
     * Checks if any rituals can be started
     */
    public void checkRituals() {
        // While a ritual is active its selection stays the ritual of its id, so the active tick
        // stops it once the altar item or the pedestal ingredients no longer match.
        String activeId = this.ritualId;
        // Registry order decides, and the first ritual that passes is kept. Each failing entry
        // clears the selection, so a full pass without a match leaves nothing selected; an empty
        // registry leaves the old selection untouched.
        for (Ritual ritual : RitualRegistry.getRituals()) {
            // While active, matching is by id alone. If the active id is no longer registered, the
            // selection ends up null and the next ticks skip the active block.
            if (this.isActive ? Objects.equals(ritual.getId(), activeId) : canStartRitual(ritual)) {
                this.ritual = ritual;
                this.ritualId = ritual.getId();
                break;
            }

            this.ritual = null;
            this.ritualId = "";
        }
    }

    /**
     * Checks for crystal items on etherPedestals
     */
    public void checkCrystals() {
        // Sums the ether of each IEtherEntryItem crystal on the etherPedestals distributors, and
        // counts nothing while no ritual is selected. For example, crystals holding 40 and 70 give
        // 110, enough for a ritual needing 100.
        int crystalEther = 0;

        // Only iterate pedestals known to have items
        List<BlockPos> pedestalList = new ArrayList<>(RitualUtils.filterCrystalPedestalsWithItems(level, etherPedestals).keySet());

        for (BlockPos pos : pedestalList) {
            ItemStack itemStack = RitualUtils.getCrystalFromPedestal(level, pos);
            if (itemStack.m_41720_() instanceof IEtherEntryItem && this.ritual != null) {
                crystalEther += EtherUtils.getEther(itemStack);
            }
        }
        this.etherAmount = crystalEther;
    }

    /**
     * Checks if a ritual can be started
     * @param ritual The ritual to check
     * @return True if the ritual can be started
     */
    public boolean canStartRitual(Ritual ritual) {
        // Both checks always run, and the result is true only when the altar item and the pedestal
        // ingredients both match.
        boolean altarOk = validateAltarItem(ritual);
        boolean ingredientsOk = validateIngredients(ritual);

        return altarOk && ingredientsOk;
    }

    /**
     * Clears all items from pedestals and runic pedestals
     */
    private void clearPedestals() {
        // Runs only on success. Each pedestal and runic pedestal is set to an empty stack, and
        // pedestal progress is reset.
        this.tickCountEssence = 0;

        for (BlockPos pos : pedestals.stream().toList()) {
            RitualUtils.setItemOnPedestal(level, pos, ItemStack.f_41583_);
            if(level.m_7702_(pos) instanceof EtherPedestalTile blockEntity){
                blockEntity.setProgress(0); // reset progress

                blockEntity.m_6596_();
            }
        }
        for(BlockPos pos : runicPedestals.stream().toList()){
            RitualUtils.setRuneOnPedestal(level, pos, ItemStack.f_41583_);
        }
    }

    /**
     * Initializes the manager and scans the pedestals and ether distributors around the altar
     * @param level The server level
     * @param posAltar The altar position
     */
    public void init(ServerLevel level, BlockPos posAltar) {
        this.level = level;
        this.altarPos = posAltar;
        // init collects pedestals within 4. The first refreshStructure replaces this with the
        // radius-7 list, and the 14-tick lens filter later replaces etherPedestals.
        this.pedestals = BlockUtils.findBlocks(level, posAltar, 4, IEtherPedestal.class);
        this.etherPedestals = BlockUtils.findBlocks(level, posAltar, 4, BlockRegistry.ETHER_DISTRIBUTOR);
    }

    /**
     * Validates the runes of the ritual; currently always passes
     * @param ritual The ritual to validate
     * @return Always true
     */
    public boolean validateRunes(Ritual ritual){
        return true;
    }

    /**
     * Validates if the ritual can be started
     * @param ritual The ritual to validate
     * @return True if the ritual is valid
     */
    public boolean validateAltarItem(Ritual ritual){
        // The altar item must pass the ritual's main Ingredient test.
        return ritual.getMainIngredient().test(RitualUtils.getItemFromAltar(level, altarPos));
    }

    /**
     * Validates if the ritual can be started
     * @param ritual The ritual to validate
     * @return True if the ritual is valid
     */
    public boolean validateIngredients(Ritual ritual) {
        // Build quick list of pedestal items efficiently
        List<ItemStack> availableItems = new ArrayList<>();
        // Empty pedestals are left out, so only real items take part in the count and the
        // matching.
        for (BlockPos pos : pedestals) {
            ItemStack stack = RitualUtils.getItemFromPedestal(level, pos);
            if (!stack.m_41619_()) availableItems.add(stack);
        }

        List<Ingredient> requiredIngredients = ritual.getIngredientList();

        // The item count must equal the ingredient count exactly. For example, one extra item on
        // any pedestal fails the ritual.
        if (availableItems.size() != requiredIngredients.size()) {
            return false;
        }

        // Matching is greedy in ingredient order: each ingredient takes the first remaining item
        // it accepts. With ingredients [X or Y, X] and items [X, Y], the first consumes X and the
        // check returns false.
        for (Ingredient ingredient : requiredIngredients) {
            boolean flag = false;

            for (ItemStack item : availableItems) {
                if (ingredient.test(item)) {
                    // The break right after the removal means the for-each never continues over
                    // the changed list.
                    availableItems.remove(item);
                    flag = true;
                    break;
                }
            }

            if (!flag) {
                return false;
            }
        }

        return true;
    }

    /**
     * Breaks the ritual at the specified position
     * @param level The current level
     * @param pos The position of the ritual
     */
    public static void breakRitual(Level level, BlockPos pos) {
        // Only scan blocks known to have EtherAltar
        for(BlockPos altarPos : BlockUtils.findBlocks(level, pos, 4, EtherAltar.class).stream().toList()){
            // Only scan blocks known to have IEtherPedestal
            for(BlockPos pedestalPos : BlockUtils.findBlocks(level, altarPos, 4, IEtherPedestal.class).stream().toList()){
                // For each altar within 4 of pos, any generated pedestal within 4 of that altar
                // causes both the altar and that pedestal to be set to Blocks.f_50016_'s default
                // state with flag 3.
                if(level.m_7702_(pedestalPos) instanceof EtherPedestalTile tile) {
                    if(tile.isGenerated()){
                        level.m_7731_(altarPos, Blocks.f_50016_.m_49966_(), 3);
                        level.m_7731_(pedestalPos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }
    // Rebuild cached lists of block positions around the altar periodically or on structure change
    private void refreshStructure(Level level, BlockPos posAltar) {
        // The new lists are filled first and assigned together at the end, so the fields never
        // hold a half-built scan.
        java.util.List<BlockPos> newRunic = new java.util.ArrayList<>();
        java.util.List<BlockPos> newDistributors = new java.util.ArrayList<>();
        java.util.List<BlockPos> newPedestals = new java.util.ArrayList<>();
        java.util.List<BlockPos> newPrisms = new java.util.ArrayList<>();

        // Pedestals are collected within radius 7, the other blocks only within radius 4
        BlockUtils.forEachBlockEntityInRadius(level, posAltar, 7, be -> {
            var p = be.m_58899_();
            var block = be.m_58900_().m_60734_();
            // inRadius4 is a cube test with each axis within 4: (4, 4, −4) passes and (5, 0, 0)
            // does not. Pedestals skip this test and are kept anywhere the radius-7 scan reaches.
            boolean inRadius4 = Math.abs(p.m_123341_() - posAltar.m_123341_()) <= 4
                    && Math.abs(p.m_123342_() - posAltar.m_123342_()) <= 4
                    && Math.abs(p.m_123343_() - posAltar.m_123343_()) <= 4;
            if (block instanceof IEtherPedestal) newPedestals.add(p.m_7949_());
            if (inRadius4) {
                if (block instanceof RunicPedestal) newRunic.add(p.m_7949_());
                if (block instanceof EtherDistributor) newDistributors.add(p.m_7949_());
                if (block instanceof EtherPrism) newPrisms.add(p.m_7949_());
            }
        });

        this.runicPedestals = newRunic;
        this.allEtherDistributors = newDistributors;
        this.pedestals = newPedestals;
        this.etherPrisms = newPrisms;
        this.structureDirty = false;
    }

    // NBT serialization with manual extras (annotation-driven core + result item)
    @Override
    public CompoundTag serializeNBT() {
        // NbtUtils writes the @AutoSerialize fields. The result item is added by hand under the
        // "resultItem" key, which deserializeNBT reads back.
        CompoundTag tag = NbtUtils.serialize(this);
        if (this.resultItem != null) {
            CompoundTag itemStack = new CompoundTag();
            this.resultItem.m_41739_(itemStack);
            tag.m_128365_("resultItem", itemStack);
        }
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        NbtUtils.deserialize(this, nbt);
        // Both steps must use the same key as serializeNBT. The other fields come back through
        // NbtUtils.deserialize.
        this.resultItem = ItemStack.m_41712_((CompoundTag) nbt.m_128423_("resultItem"));
    }

    // ======================== LOMBOK METHODS ========================

    @Override
    public boolean equals(final Object o) {
        // Compares every field, including runtime state such as tick counters, level, player and
        // cached positions. Two managers are therefore equal only at the same moment of the same
        // state.
        if (o == this) return true;
        if (!(o instanceof RitualManager)) return false;
        final RitualManager other = (RitualManager) o;
        // canEqual lets a subclass refuse equality, so the comparison stays symmetric across
        // subclasses.
        if (!other.canEqual(this)) return false;
        if (this.getTickCount() != other.getTickCount()) return false;
        if (this.getTickPartCount() != other.getTickPartCount()) return false;
        if (this.getTickCountUnlock() != other.getTickCountUnlock()) return false;
        if (this.getTickCountEssence() != other.getTickCountEssence()) return false;
        if (this.getTickCountCrash() != other.getTickCountCrash()) return false;
        if (Float.compare(this.getFinalTick(), other.getFinalTick()) != 0) return false;
        if (this.getCacheRefreshCooldown() != other.getCacheRefreshCooldown()) return false;
        if (this.getEtherAmount() != other.getEtherAmount()) return false;
        if (Float.compare(this.getSpeed(), other.getSpeed()) != 0) return false;
        if (Float.compare(this.getChance(), other.getChance()) != 0) return false;
        if (this.getEther() != other.getEther()) return false;
        if (Float.compare(this.getCrashChance(), other.getCrashChance()) != 0) return false;
        if (this.isActive() != other.isActive()) return false;
        if (this.isBlocked() != other.isBlocked()) return false;
        if (this.isUnlock() != other.isUnlock()) return false;
        if (this.isOverload() != other.isOverload()) return false;
        if (this.isCrash() != other.isCrash()) return false;
        if (this.isHasEnigma() != other.isHasEnigma()) return false;
        if (this.isHasStart() != other.isHasStart()) return false;
        if (this.isStructureDirty() != other.isStructureDirty()) return false;
        if (this.isLastBlocked() != other.isLastBlocked()) return false;
        if (this.isLastUnlock() != other.isLastUnlock()) return false;
        if (this.isLastActive() != other.isLastActive()) return false;
        if (this.getMaxTime() != other.getMaxTime()) return false;
        if (this.getTickAnimCount1() != other.getTickAnimCount1()) return false;
        if (this.getTickAnimCount2() != other.getTickAnimCount2()) return false;
        final Object this$ritual = this.getRitual();
        final Object other$ritual = other.getRitual();
        if (this$ritual == null ? other$ritual != null : !this$ritual.equals(other$ritual)) return false;
        final Object this$ritualId = this.getRitualId();
        final Object other$ritualId = other.getRitualId();
        if (this$ritualId == null ? other$ritualId != null : !this$ritualId.equals(other$ritualId)) return false;
        final Object this$level = this.getLevel();
        final Object other$level = other.getLevel();
        if (this$level == null ? other$level != null : !this$level.equals(other$level)) return false;
        final Object this$altarPos = this.getAltarPos();
        final Object other$altarPos = other.getAltarPos();
        if (this$altarPos == null ? other$altarPos != null : !this$altarPos.equals(other$altarPos)) return false;
        final Object this$resultItem = this.getResultItem();
        final Object other$resultItem = other.getResultItem();
        if (this$resultItem == null ? other$resultItem != null : !this$resultItem.equals(other$resultItem))
            return false;
        final Object this$element = this.getElement();
        final Object other$element = other.getElement();
        if (this$element == null ? other$element != null : !this$element.equals(other$element)) return false;
        final Object this$altarElement = this.getAltarElement();
        final Object other$altarElement = other.getAltarElement();
        if (this$altarElement == null ? other$altarElement != null : !this$altarElement.equals(other$altarElement))
            return false;
        final Object this$pedestalItems = this.getPedestalItems();
        final Object other$pedestalItems = other.getPedestalItems();
        if (this$pedestalItems == null ? other$pedestalItems != null : !this$pedestalItems.equals(other$pedestalItems))
            return false;
        final Object this$sealPedestal = this.getSealPedestal();
        final Object other$sealPedestal = other.getSealPedestal();
        if (this$sealPedestal == null ? other$sealPedestal != null : !this$sealPedestal.equals(other$sealPedestal))
            return false;
        final Object this$pedestals = this.getPedestals();
        final Object other$pedestals = other.getPedestals();
        if (this$pedestals == null ? other$pedestals != null : !this$pedestals.equals(other$pedestals)) return false;
        final Object this$etherPedestals = this.getEtherPedestals();
        final Object other$etherPedestals = other.getEtherPedestals();
        if (this$etherPedestals == null ? other$etherPedestals != null : !this$etherPedestals.equals(other$etherPedestals))
            return false;
        final Object this$runicPedestals = this.getRunicPedestals();
        final Object other$runicPedestals = other.getRunicPedestals();
        if (this$runicPedestals == null ? other$runicPedestals != null : !this$runicPedestals.equals(other$runicPedestals))
            return false;
        final Object this$actElements = this.getActElements();
        final Object other$actElements = other.getActElements();
        if (this$actElements == null ? other$actElements != null : !this$actElements.equals(other$actElements))
            return false;
        final Object this$sealPedestalCache = this.getSealPedestalCache();
        final Object other$sealPedestalCache = other.getSealPedestalCache();
        if (this$sealPedestalCache == null ? other$sealPedestalCache != null : !this$sealPedestalCache.equals(other$sealPedestalCache))
            return false;
        final Object this$streams = this.getStreams();
        final Object other$streams = other.getStreams();
        if (this$streams == null ? other$streams != null : !this$streams.equals(other$streams)) return false;
        final Object this$artifacts = this.getArtifacts();
        final Object other$artifacts = other.getArtifacts();
        if (this$artifacts == null ? other$artifacts != null : !this$artifacts.equals(other$artifacts)) return false;
        final Object this$endEffect = this.getEndEffect();
        final Object other$endEffect = other.getEndEffect();
        if (this$endEffect == null ? other$endEffect != null : !this$endEffect.equals(other$endEffect)) return false;
        final Object this$eventManager = this.getEventManager();
        final Object other$eventManager = other.getEventManager();
        if (this$eventManager == null ? other$eventManager != null : !this$eventManager.equals(other$eventManager))
            return false;
        final Object this$ritualStage = this.getRitualStage();
        final Object other$ritualStage = other.getRitualStage();
        if (this$ritualStage == null ? other$ritualStage != null : !this$ritualStage.equals(other$ritualStage))
            return false;
        final Object this$previousRitualStage = this.getPreviousRitualStage();
        final Object other$previousRitualStage = other.getPreviousRitualStage();
        if (this$previousRitualStage == null ? other$previousRitualStage != null : !this$previousRitualStage.equals(other$previousRitualStage))
            return false;
        final Object this$allEtherDistributors = this.getAllEtherDistributors();
        final Object other$allEtherDistributors = other.getAllEtherDistributors();
        if (this$allEtherDistributors == null ? other$allEtherDistributors != null : !this$allEtherDistributors.equals(other$allEtherDistributors))
            return false;
        final Object this$etherPrisms = this.getEtherPrisms();
        final Object other$etherPrisms = other.getEtherPrisms();
        if (this$etherPrisms == null ? other$etherPrisms != null : !this$etherPrisms.equals(other$etherPrisms))
            return false;
        final Object this$lastRitualId = this.getLastRitualId();
        final Object other$lastRitualId = other.getLastRitualId();
        if (this$lastRitualId == null ? other$lastRitualId != null : !this$lastRitualId.equals(other$lastRitualId))
            return false;
        final Object this$player = this.getPlayer();
        final Object other$player = other.getPlayer();
        if (this$player == null ? other$player != null : !this$player.equals(other$player)) return false;
        final Object this$randomSeeds = this.getRandomSeeds();
        final Object other$randomSeeds = other.getRandomSeeds();
        if (this$randomSeeds == null ? other$randomSeeds != null : !this$randomSeeds.equals(other$randomSeeds))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RitualManager;
    }

    @Override
    public int hashCode() {
        // Mixes each field in with prime 59, using 79 for true, 97 for false and 43 for null.
        // Because it reads mutable fields, the hash changes as tick runs, so a manager stored as a
        // hash key is lost after a tick.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getTickCount();
        result = result * PRIME + this.getTickPartCount();
        result = result * PRIME + this.getTickCountUnlock();
        result = result * PRIME + this.getTickCountEssence();
        result = result * PRIME + this.getTickCountCrash();
        result = result * PRIME + Float.floatToIntBits(this.getFinalTick());
        result = result * PRIME + this.getCacheRefreshCooldown();
        result = result * PRIME + this.getEtherAmount();
        result = result * PRIME + Float.floatToIntBits(this.getSpeed());
        result = result * PRIME + Float.floatToIntBits(this.getChance());
        result = result * PRIME + this.getEther();
        result = result * PRIME + Float.floatToIntBits(this.getCrashChance());
        result = result * PRIME + (this.isActive() ? 79 : 97);
        result = result * PRIME + (this.isBlocked() ? 79 : 97);
        result = result * PRIME + (this.isUnlock() ? 79 : 97);
        result = result * PRIME + (this.isOverload() ? 79 : 97);
        result = result * PRIME + (this.isCrash() ? 79 : 97);
        result = result * PRIME + (this.isHasEnigma() ? 79 : 97);
        result = result * PRIME + (this.isHasStart() ? 79 : 97);
        result = result * PRIME + (this.isStructureDirty() ? 79 : 97);
        result = result * PRIME + (this.isLastBlocked() ? 79 : 97);
        result = result * PRIME + (this.isLastUnlock() ? 79 : 97);
        result = result * PRIME + (this.isLastActive() ? 79 : 97);
        result = result * PRIME + this.getMaxTime();
        result = result * PRIME + this.getTickAnimCount1();
        result = result * PRIME + this.getTickAnimCount2();
        final Object $ritual = this.getRitual();
        result = result * PRIME + ($ritual == null ? 43 : $ritual.hashCode());
        final Object $ritualId = this.getRitualId();
        result = result * PRIME + ($ritualId == null ? 43 : $ritualId.hashCode());
        final Object $level = this.getLevel();
        result = result * PRIME + ($level == null ? 43 : $level.hashCode());
        final Object $altarPos = this.getAltarPos();
        result = result * PRIME + ($altarPos == null ? 43 : $altarPos.hashCode());
        final Object $resultItem = this.getResultItem();
        result = result * PRIME + ($resultItem == null ? 43 : $resultItem.hashCode());
        final Object $element = this.getElement();
        result = result * PRIME + ($element == null ? 43 : $element.hashCode());
        final Object $altarElement = this.getAltarElement();
        result = result * PRIME + ($altarElement == null ? 43 : $altarElement.hashCode());
        final Object $pedestalItems = this.getPedestalItems();
        result = result * PRIME + ($pedestalItems == null ? 43 : $pedestalItems.hashCode());
        final Object $sealPedestal = this.getSealPedestal();
        result = result * PRIME + ($sealPedestal == null ? 43 : $sealPedestal.hashCode());
        final Object $pedestals = this.getPedestals();
        result = result * PRIME + ($pedestals == null ? 43 : $pedestals.hashCode());
        final Object $etherPedestals = this.getEtherPedestals();
        result = result * PRIME + ($etherPedestals == null ? 43 : $etherPedestals.hashCode());
        final Object $runicPedestals = this.getRunicPedestals();
        result = result * PRIME + ($runicPedestals == null ? 43 : $runicPedestals.hashCode());
        final Object $actElements = this.getActElements();
        result = result * PRIME + ($actElements == null ? 43 : $actElements.hashCode());
        final Object $sealPedestalCache = this.getSealPedestalCache();
        result = result * PRIME + ($sealPedestalCache == null ? 43 : $sealPedestalCache.hashCode());
        final Object $streams = this.getStreams();
        result = result * PRIME + ($streams == null ? 43 : $streams.hashCode());
        final Object $artifacts = this.getArtifacts();
        result = result * PRIME + ($artifacts == null ? 43 : $artifacts.hashCode());
        final Object $endEffect = this.getEndEffect();
        result = result * PRIME + ($endEffect == null ? 43 : $endEffect.hashCode());
        final Object $eventManager = this.getEventManager();
        result = result * PRIME + ($eventManager == null ? 43 : $eventManager.hashCode());
        final Object $ritualStage = this.getRitualStage();
        result = result * PRIME + ($ritualStage == null ? 43 : $ritualStage.hashCode());
        final Object $previousRitualStage = this.getPreviousRitualStage();
        result = result * PRIME + ($previousRitualStage == null ? 43 : $previousRitualStage.hashCode());
        final Object $allEtherDistributors = this.getAllEtherDistributors();
        result = result * PRIME + ($allEtherDistributors == null ? 43 : $allEtherDistributors.hashCode());
        final Object $etherPrisms = this.getEtherPrisms();
        result = result * PRIME + ($etherPrisms == null ? 43 : $etherPrisms.hashCode());
        final Object $lastRitualId = this.getLastRitualId();
        result = result * PRIME + ($lastRitualId == null ? 43 : $lastRitualId.hashCode());
        final Object $player = this.getPlayer();
        result = result * PRIME + ($player == null ? 43 : $player.hashCode());
        final Object $randomSeeds = this.getRandomSeeds();
        result = result * PRIME + ($randomSeeds == null ? 43 : $randomSeeds.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, including the level, player and all
        // collections, so the output can be long.
        return "RitualManager(ritual=" + this.getRitual() + ", ritualId=" + this.getRitualId() + ", level=" + this.getLevel() + ", altarPos=" + this.getAltarPos() + ", tickCount=" + this.getTickCount() + ", tickPartCount=" + this.getTickPartCount() + ", tickCountUnlock=" + this.getTickCountUnlock() + ", tickCountEssence=" + this.getTickCountEssence() + ", tickCountCrash=" + this.getTickCountCrash() + ", finalTick=" + this.getFinalTick() + ", resultItem=" + this.getResultItem() + ", element=" + this.getElement() + ", altarElement=" + this.getAltarElement() + ", pedestalItems=" + this.getPedestalItems() + ", sealPedestal=" + this.getSealPedestal() + ", pedestals=" + this.getPedestals() + ", etherPedestals=" + this.getEtherPedestals() + ", runicPedestals=" + this.getRunicPedestals() + ", actElements=" + this.getActElements() + ", sealPedestalCache=" + this.getSealPedestalCache() + ", cacheRefreshCooldown=" + this.getCacheRefreshCooldown() + ", streams=" + this.getStreams() + ", etherAmount=" + this.getEtherAmount() + ", speed=" + this.getSpeed() + ", chance=" + this.getChance() + ", ether=" + this.getEther() + ", crashChance=" + this.getCrashChance() + ", artifacts=" + this.getArtifacts() + ", isActive=" + this.isActive() + ", isBlocked=" + this.isBlocked() + ", isUnlock=" + this.isUnlock() + ", isOverload=" + this.isOverload() + ", isCrash=" + this.isCrash() + ", hasEnigma=" + this.isHasEnigma() + ", hasStart=" + this.isHasStart() + ", endEffect=" + this.getEndEffect() + ", eventManager=" + this.getEventManager() + ", ritualStage=" + this.getRitualStage() + ", previousRitualStage=" + this.getPreviousRitualStage() + ", allEtherDistributors=" + this.getAllEtherDistributors() + ", etherPrisms=" + this.getEtherPrisms() + ", structureDirty=" + this.isStructureDirty() + ", lastBlocked=" + this.isLastBlocked() + ", lastUnlock=" + this.isLastUnlock() + ", lastActive=" + this.isLastActive() + ", lastRitualId=" + this.getLastRitualId() + ", player=" + this.getPlayer() + ", randomSeeds=" + this.getRandomSeeds() + ", maxTime=" + this.getMaxTime() + ", tickAnimCount1=" + this.getTickAnimCount1() + ", tickAnimCount2=" + this.getTickAnimCount2() + ")";
    }
}
