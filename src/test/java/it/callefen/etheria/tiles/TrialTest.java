/*
 * Checks trial blocks in the shared TileWorld level by placing them from items that carry their
 * tile data. It then advances server ticks and watches the tile's state, the monsters around it
 * and the reward items dropped. The wave test compares the mobs spawned per wave with the trial's
 * configured waves. The beam test turns the trial and then an emitter with plain right-clicks
 * until the chain pays out. One test reads the wave order from TrialStorage alone, and one checks
 * a mob's extra damage directly; the world tests each use their own area near x 1000, 1100 or
 * 1200.
 */
package it.callefen.etheria.tiles;

import static it.callefen.etheria.tiles.TileWorld.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.magic.trial.TrialInfo;
import it.callefen.etheria.magic.trial.TrialState;
import it.callefen.etheria.magic.trial.TrialStorage;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.ItemRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Trials: the mob waves and their reward, and the beam puzzle, run by the level's ticks. */
class TrialTest {
    /**
     * Shares the single server with the other tile tests; start does nothing after the first boot.
     */
    @BeforeAll
    static void boot() {
        start();
    }

    /** A trial block item as a structure or a creative player carries it: its tile data in BlockEntityTag. */
    private static ItemStack trialItem(String key, String value) {
        ItemStack stack = new ItemStack(BlockRegistry.TRIAL.get());
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(key, value);
        stack.m_41784_().m_128365_("BlockEntityTag", tag);
        return stack;
    }

    /**
     * Sums matching stack sizes within 8 blocks, wider than TileWorld's 3-block countNear; used
     * around the trial and around the refractor.
     */
    private static int countAround(BlockPos pos, Item item) {
        return level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(8)).stream()
                .filter(e -> e.m_32055_().m_150930_(item)).mapToInt(e -> e.m_32055_().m_41613_()).sum();
    }

    /**
     * Monsters within 16 blocks of the trial, the area scanned on each tick of the wave test.
     */
    private static List<Monster> monsters(BlockPos pos) {
        return level.m_45976_(Monster.class, new AABB(pos).m_82400_(16));
    }

    @Test
    void zombieTrialSpawnsItsWavesAndRewardsWhenTheyAreKilled() {
        // Floor at y 63 from x 999 to 1008 and z -1 to 8.
        area(1000, 64, 0, 8);
        BlockPos pos = new BlockPos(1003, 64, 3);
        // The block under the trial decides the reward checked at the end; place then clicks this
        // block, putting the trial on top of it.
        level.m_46597_(pos.m_7495_(), Blocks.f_50122_.m_49966_());
        // The tag key id_trial selects the trial config the tile loads; the next lines check that
        // the tile picked it up.
        place(pos, trialItem("id_trial", "zombie"));
        TrialTile tile = assertInstanceOf(TrialTile.class, level.m_7702_(pos));
        assertEquals("zombie", tile.getId());
        // Expected result: each wave id mapped to the number of mobs configured for it.
        Map<String, Integer> waves = new TreeMap<>();
        TrialStorage.getTrialInfoById("zombie").getMobs().forEach((wave, mobs) -> waves.put(wave, mobs.size()));

        Set<UUID> seen = new HashSet<>();
        Map<String, Integer> spawnedByWave = new TreeMap<>();
        boolean oneEntryPerMob = true;
        // Runs at most 2000 ticks and stops as soon as the trial reaches COOLDOWN.
        for (int t = 0; t < 2000 && tile.getState() != TrialState.COOLDOWN; t++) {
            // The wave id is read before the tick, so mobs found after it are credited to the wave
            // that was current when the tick began.
            String wave = tile.currentWaveId;
            tick(1);
            for (Monster mob : monsters(pos)) {
                assertEquals("minecraft:zombie", mob.m_6095_().toString());
                // seen.add is true only for a new UUID, so a mob found again on a later tick is
                // not counted twice.
                if (seen.add(mob.m_20148_())) {
                    assertEquals(20f, mob.m_21233_(), "a trial of difficulty 0 keeps the zombie's max health");
                    spawnedByWave.merge(wave, 1, Integer::sum);
                    // With &= a single failure sticks for the rest of the run, so the loop never
                    // stops early and the check comes after it.
                    oneEntryPerMob &= tile.spawnedEntities.stream().filter(mob.m_20148_()::equals).count() == 1;
                }
                mob.m_6074_();
            }
        }
        assertTrue(oneEntryPerMob, "each spawned mob is tracked once");
        // A wave that spawned twice, or not at all, gives a different count and fails here.
        assertEquals(waves, spawnedByWave, "each wave spawns its mobs once, the last one included");
        assertEquals(TrialState.COOLDOWN, tile.getState());
        assertEquals(2, countAround(pos, ItemRegistry.SUNKEN_WISH.get()), "two wishes for the granite below");
    }

    @Test
    void aTrialMobsThirdHitAddsSixToItsOwn() {
        // Its own area, away from the trial tests' floors.
        area(1200, 64, 0, 4);
        player.m_21153_(20f);
        Monster zombie = (Monster) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft:zombie")).m_20615_(level);
        zombie.m_6034_(1201.5, 64, 0.5);
        zombie.m_21557_(true);
        level.m_7967_(zombie);
        // What a trial gives its mobs when 13 players or more are around it.
        zombie.getPersistentData().m_128379_("ignoreArmorChance", true);
        // lost[i] is the health lost on hit i, measured around one direct attack.
        float[] lost = new float[3];
        for (int i = 0; i < 3; i++) {
            // Twenty ticks pass before each hit.
            tick(20);
            float before = player.m_21223_();
            zombie.m_7327_(player);
            lost[i] = before - player.m_21223_();
        }
        zombie.m_146870_();
        player.m_21153_(20f);
        assertTrue(lost[0] > 0);
        assertEquals(lost[0], lost[1], 1e-4);
        // Worked case: if each plain hit costs 3, the third must cost 9; the 1e-4 tolerance
        // absorbs float rounding.
        assertEquals(lost[0] + 6f, lost[2], 1e-4, "the third hit keeps its own damage and adds 6");
    }

    @Test
    void trialWavesFollowTheConfigOrder() {
        // Reads only the loaded config, with no world or tile.
        TrialInfo info = TrialStorage.getTrialInfoById("hydro_1");
        // Waves in the order the mobs map iterates, which the test takes as the config order.
        List<String> keys = new ArrayList<>(info.getMobs().keySet());
        String last = keys.get(keys.size() - 1);
        assertEquals(last, info.getCurrentMobId(last), "the last wave is current while it runs");
        // With waves a, b, c, the next after c is a.
        assertEquals(keys.get(0), info.getNextMobId(last), "then the waves wrap around");
        // An empty current id maps to the first wave.
        assertEquals(keys.get(0), info.getCurrentMobId(""), "a new trial starts at the first wave");
    }

    @Test
    void beamPuzzleIsSolvedThroughTheEmitterChain() {
        area(1100, 64, 0, 12);
        BlockPos trial = new BlockPos(1101, 64, 3);
        // The block below the trial sets the beam trial's reward.
        level.m_46597_(trial.m_7495_(), Blocks.f_50354_.m_49966_());
        // The trialType beam selects the puzzle instead of a mob trial.
        place(trial, trialItem("trialType", "beam"));
        TrialTile tile = assertInstanceOf(TrialTile.class, level.m_7702_(trial));
        // Emitter 4 blocks east of the trial, refractor 4 further east, both inside the floor from
        // x 1099 to 1112.
        BlockPos emitter = trial.m_5484_(Direction.EAST, 4);
        BlockPos refractor = emitter.m_5484_(Direction.EAST, 4);
        place(emitter, BlockRegistry.BEAM_EMITTER.get());
        place(refractor, BlockRegistry.BEAM_REFRACTOR.get());
        BeamEmitterTile emitterTile = assertInstanceOf(BeamEmitterTile.class, level.m_7702_(emitter));
        assertNotNull(level.m_7702_(refractor));

        // Ten ticks with the trial still in its initial facing.
        tick(10);
        assertFalse(tile.isBeamHitTarget(), "the trial faces north, away from the emitter");
        // A plain empty-hand use rotates the trial, and the result asserted is EAST.
        use(trial, ItemStack.f_41583_);
        assertEquals(Direction.EAST, tile.getDirection(), "use turns the trial");
        tick(5);
        assertTrue(tile.isBeamHitTarget(), "the trial's beam reaches the emitter");
        assertEquals(emitter, tile.getBeamEndPos());
        // The ether the beam has put into the emitter; the next tick must lower it by exactly 1.
        int powered = emitterTile.getEther();
        assertTrue(powered > 0, "and powers it");
        tick(1);
        assertEquals(powered - 1, emitterTile.getEther(), "the beam drains ether each tick");
        assertEquals(0, countAround(refractor, ItemRegistry.FROSTBOUND_WISH.get()), "the emitter faces north, away from the refractor");

        // Turning the emitter east points it at the refractor, which closes the chain.
        use(emitter, ItemStack.f_41583_);
        assertEquals(Direction.EAST, emitterTile.getDirection());
        tick(5);
        assertEquals(2, countAround(refractor, ItemRegistry.FROSTBOUND_WISH.get()), "solved: two wishes for the packed ice below the trial");
        assertEquals(0, emitterTile.getEther(), "the emitters are switched off");
        assertFalse(tile.isCooldownFinished(level), "and the trial cools down");
        // Ten more ticks while the trial cools down; the count staying at 2 shows no second
        // payout.
        tick(10);
        assertEquals(2, countAround(refractor, ItemRegistry.FROSTBOUND_WISH.get()), "no second reward while cooling down");
    }
}
