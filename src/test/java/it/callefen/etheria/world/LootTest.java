/*
 * Checks, on a running server shared by the whole class, that the mod's loot modifiers are
 * registered in a fixed order and what they add to chest loot. The helper open puts chests one by
 * one on a 10 by 10 grid, fills each from a named loot table with the player as argument, copies
 * every stack that is not empty and then clears the spot again. The first test checks artifacts
 * from an aero chest table, and the second checks enigma chests, spell scrolls, a non-chest table
 * and a vanilla table.
 */
package it.callefen.etheria.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.items.AeroItem;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.SpellScrollItem;
import it.callefen.etheria.magic.elements.Element;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.loot.LootModifierManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The global loot modifiers (etheria:artifacts, etheria:items) from the mod's data, applied to chests the player opens. */
class LootTest {
    /**
     * One host serves both tests: it is made once before all of them and stopped after all, so
     * blocks left behind by one test would still be there in the next.
     */
    static WorldHost host;

    @BeforeAll
    static void start() {
        host = new WorldHost();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** What the player finds in `chests` chests of the given loot table. */
    static List<ItemStack> open(String table, int chests) {
        List<ItemStack> found = new ArrayList<>();
        for (int i = 0; i < chests; i++) {
            // Worked example: i = 0..9 gives x 0..9 at z 0, i = 10 goes back to x 0 at z 1, i = 99
            // is (9, 70, 9), and i = 100 starts a new layer at (0, 71, 0), so 100 chests fit on
            // each layer.
            BlockPos pos = new BlockPos(i % 10, 70 + i / 100, (i / 10) % 10);
            host.level.m_46597_(pos, Blocks.f_50087_.m_49966_());
            ChestBlockEntity chest = (ChestBlockEntity) host.level.m_7702_(pos);
            // The loop index is passed with the table, so each chest gets a different second
            // argument.
            chest.m_59626_(new ResourceLocation(table), i);
            chest.m_59640_(host.player);
            // Stacks that pass the m_41619_ check are skipped, so the returned list holds only the
            // copies made through m_41777_.
            for (int slot = 0; slot < chest.m_6643_(); slot++)
                if (!chest.m_8020_(slot).m_41619_()) found.add(chest.m_8020_(slot).m_41777_());
            // The chest is reset and the spot set back before the next chest, because later calls
            // reuse the same grid positions on the shared host.
            chest.m_6211_();
            host.level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
        return found;
    }

    @Test
    void modifiersAddArtifactsAndItemsToAMatchingChest() {
        // Comparing lists checks the key order as well as the keys, so a third registered modifier
        // or a swapped pair fails the test.
        assertEquals(List.of(new ResourceLocation("etheria", "artifacts"), new ResourceLocation("etheria", "items")),
                new ArrayList<>(LootModifierManager.getModifiers().keySet()));

        // Thirty chests are opened, but the test asserts only that at least one artifact turns up
        // among them.
        List<ItemStack> loot = open("etheria:chests/aero/ruin_epic", 30);
        List<ItemStack> artifacts = loot.stream().filter(s -> s.m_41720_() instanceof ArtifactItem).toList();
        assertTrue(!artifacts.isEmpty(), "artifacts in aero epic chests");
        for (ItemStack artifact : artifacts) {
            assertEquals(Element.AERO, ((ArtifactItem) artifact.m_41720_()).getElement());
            assertTrue(artifact.m_41783_().m_128441_("etheria$main_stats"), "rolled stats");
            assertTrue(!ArtifactStatsManager.isParadoxical(artifact));
        }
        assertTrue(loot.stream().anyMatch(s -> s.m_41720_() instanceof AeroItem), "aero loot items");
    }

    @Test
    void tablesPickWhatTheRulesName() {
        // super_enigma chests give paradoxical artifacts of every element.
        List<ItemStack> enigma = open("etheria:chests/ruins/super_enigma", 20).stream()
                .filter(s -> s.m_41720_() instanceof ArtifactItem).toList();
        assertTrue(!enigma.isEmpty());
        assertTrue(enigma.stream().allMatch(ArtifactStatsManager::isParadoxical));

        // Spell scrolls only come from epic chests of a spell's element, with the spell written on them.
        List<ItemStack> scrolls = open("etheria:chests/pyro/tower_epic", 60).stream()
                .filter(s -> s.m_41720_() instanceof SpellScrollItem).toList();
        assertTrue(!scrolls.isEmpty());
        // An empty spell_id string counts as a failure, and every scroll found has to carry one.
        assertTrue(scrolls.stream().allMatch(s -> s.m_41783_().m_128461_("spell_id").length() > 0));

        // A table that is no chest gets nothing; other mods' chests only the small global roll.
        assertEquals(List.of(), open("etheria:blocks/aero/epic", 10));
        List<ItemStack> village = open("minecraft:chests/village/village_weaponsmith", 40);
        // Only artifacts are ruled out here, so any other item from the global roll passes.
        assertTrue(village.stream().noneMatch(s -> s.m_41720_() instanceof ArtifactItem));
    }
}
