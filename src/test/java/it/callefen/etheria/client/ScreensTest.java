/*
 * Checks that the mod's client screens, toast and HUD overlays come up and draw on a JoinedClient,
 * which holds the client, its level and player, and the matching server player. Each test brings
 * up a screen by using an item or block, by clicking a widget, or by having the server send a
 * packet. drawn() then draws whatever screen is open and ticks once, so both the drawing code and
 * the tick code run before the assertions. A new client is built before each test and stopped
 * after it, but static state such as MiconScreen.constellation and the SPELLS key mapping outlives
 * it. Several tests change server state through serverPlayer and read the result through c.player
 * after a tick.
 */
package it.callefen.etheria.client;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.client.gui.EtherLoomScreen;
import it.callefen.etheria.client.gui.EtherSettingScreen;
import it.callefen.etheria.client.gui.FadeScreen;
import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.magemicon.widgets.SlotOutWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.SlotWidget;
import it.callefen.etheria.client.gui.toast.MageMiconToast;
import it.callefen.etheria.client.gui.widgets.StarWidget;
import it.callefen.etheria.leveling.data.ImageInfo;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.magic.tip.TipManager;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.AddToastPacket;
import it.callefen.etheria.network.packets.C2SPacket;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.KeybindsRegistry;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Client dist: the mod's screens open from their start and draw one frame; the HUD overlays draw one frame. */
class ScreensTest {
    private JoinedClient c;

    @BeforeEach
    void join() {
        // A new client per test, so screens, inventories and capabilities from one test never
        // reach the next.
        c = new JoinedClient();
    }

    @AfterEach
    void stop() {
        if (c != null) c.stop();
    }

    private GuiGraphics graphics() {
        // Built anew on each call, so every draw in drawn(), the toast test and the overlay test
        // gets its own GuiGraphics.
        return new GuiGraphics(c.mc, c.mc.m_91269_().m_110104_());
    }

    /** The open screen, after one frame drawn and one tick. */
    private Screen drawn() {
        Screen screen = c.mc.f_91080_;
        assertNotNull(screen, "no screen open");
        // The cursor passed is half of each of the screen's two size fields, with 0.5F as the last
        // argument; the tick that follows runs the screen's per-tick code.
        screen.m_88315_(graphics(), screen.f_96543_ / 2, screen.f_96544_ / 2, 0.5F);
        c.tick(1);
        // Returns the screen captured before the tick, so a screen that the tick closes or
        // replaces is still the one the caller checks.
        return screen;
    }

    /** The client's player uses the block (right click on its top). */
    private void use(Block block) {
        // A fixed spot, so each call overwrites whatever block an earlier call placed there.
        BlockPos pos = new BlockPos(2, 64, 2);
        c.level.m_46597_(pos, block.m_49966_());
        // Uses the block's default state on the client level with the client player, hitting the
        // top face at the position given by Vec3.m_82512_(pos).
        block.m_49966_().m_60664_(c.level, c.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    private void useMageMicon() {
        ItemStack book = new ItemStack(BlockRegistry.MAGEMICON.get());
        // The stack is put in the main hand before the use call, so the stack being used is the
        // one the player holds.
        c.player.m_21008_(InteractionHand.MAIN_HAND, book);
        book.m_41682_(c.level, c.player, InteractionHand.MAIN_HAND);
    }

    @Test
    void mageMiconItemOpensTheMiconScreen() {
        useMageMicon();
        assertInstanceOf(MiconScreen.class, drawn());
    }

    @Test
    void etherAnvilOpensTheMageMicon() {
        use(BlockRegistry.ETHER_ANVIL.get());
        assertInstanceOf(MageMicon.class, drawn());
    }

    @Test
    void anvilSalvagesTheMultiSelectionWhenItsFirstArtifactIsGone() {
        // Two separate cloaks, so the slot list offers two artifacts that can both be picked.
        ItemStack first = ArtifactStatsManager.init(new ItemStack(ItemRegistry.ZEPHYR_CLOAK.get()));
        ItemStack second = ArtifactStatsManager.init(new ItemStack(ItemRegistry.ZEPHYR_CLOAK.get()));
        // The server inventory gets a stack built from each artifact and the client gets the
        // artifacts themselves, so slots 0 and 1 hold the same items on both sides.
        c.serverPlayer.m_150109_().m_6836_(0, first.m_41777_());
        c.serverPlayer.m_150109_().m_6836_(1, second.m_41777_());
        c.player.m_150109_().m_6836_(0, first);
        c.player.m_150109_().m_6836_(1, second);
        use(BlockRegistry.ETHER_ANVIL.get());
        ((MageMicon) drawn()).openLinkedChapter("anvil_salvage_essence");
        Screen anvil = drawn();
        SlotWidget slot = null;
        SlotOutWidget out = null;
        // Picks the slot widget whose id is 1 and the output widget from the anvil chapter's
        // children. If several output widgets are present, the last one wins.
        for (GuiEventListener child : anvil.m_6702_()) {
            if (child instanceof SlotWidget w && w.id == 1) slot = w;
            if (child instanceof SlotOutWidget w) out = w;
        }
        assertNotNull(slot, "salvage slot not shown");
        assertNotNull(out, "salvage output not shown");

        // Open the slot's list and pick both artifacts: two 16 px cells, 1 px apart, centred
        // 4 px below the slot.
        slot.m_6375_(slot.m_252754_() + 1, slot.m_252907_() + 1, 0);
        // 33 is the width of the two cells: 16 + 1 + 16, and 33 / 2 is 16 in integer division. For
        // a slot at x 100 that is 18 wide, cellX = 100 + 9 − 16 + 1 = 94. The clicks land on the
        // cell centres at 94 + 8 and 94 + 17 + 8.
        int cellX = slot.m_252754_() + slot.m_5711_() / 2 - 33 / 2 + 1;
        int cellY = slot.m_252907_() + slot.m_93694_() + 4 + 1;
        slot.m_6375_(cellX + 8, cellY + 8, 0);
        slot.m_6375_(cellX + 17 + 8, cellY + 8, 0);
        assertEquals(List.of(0, 1), slot.multiSelectedSlots);

        // The first picked artifact leaves the inventory; the second is still salvaged.
        c.serverPlayer.m_150109_().m_6836_(0, ItemStack.f_41583_);
        c.player.m_150109_().m_6836_(0, ItemStack.f_41583_);
        drawn();
        out.m_6375_(out.m_252754_() + 1, out.m_252907_() + 1, 0);
        c.tick(1);

        assertTrue(c.serverPlayer.m_150109_().m_8020_(1).m_41619_(), "the server salvages the second artifact");
        assertTrue(c.serverPlayer.m_150109_().f_35974_.stream().anyMatch(stack -> stack.m_41720_() == ItemRegistry.ESSENCE_ETHER.get()), "the server gives its essence");
        // Guards the shared empty stack, which both inventories now hold in slot 0, against
        // getting a tag during salvage.
        assertFalse(ItemStack.f_41583_.m_41782_(), "the shared empty stack stays untagged");
    }

    @Test
    void controlAltarOpensTheMiconScreen() {
        use(BlockRegistry.CONTROL_ALTAR.get());
        // Both altar blocks open the same MiconScreen with its isAltar flag set.
        assertTrue(((MiconScreen) drawn()).isAltar);
    }

    @Test
    void altarOfAdaptationOpensTheMiconScreen() {
        use(BlockRegistry.ALTAR_OF_ADAPTATION.get());
        assertTrue(((MiconScreen) drawn()).isAltar);
    }

    @Test
    void lockedStarWithAnEtherSettingOpensTheEtherSettingScreen() {
        // Static, so it must be set before the book opens, and the value stays set for any later
        // test in the same run.
        MiconScreen.constellation = "basics_path";
        useMageMicon();
        MiconScreen book = (MiconScreen) drawn();
        assertFalse(StarUtils.isStarUnlocked(c.player, "elemental_compass"), "showing the path unlocks none of its stars");
        // The server unlocks "ether", parent of "elemental_compass" (ether setting "fire_rain").
        StarUtils.unlockStarById(c.serverPlayer, "ether", true);

        StarWidget star = null;
        for (GuiEventListener child : book.m_6702_())
            if (child instanceof StarWidget w && w.info.getId().equals("elemental_compass")) star = w;
        assertNotNull(star, "elemental_compass not shown");
        // The click point is the star's exact position plus its magnet offset (0 when it has none)
        // plus 11. For example, exactX 40 with offset 2 gives x = 53.
        float x = star.exactX + book.getStarMagnetX().getOrDefault("elemental_compass", 0f) + 11;
        float y = star.exactY + book.getStarMagnetY().getOrDefault("elemental_compass", 0f) + 11;
        book.m_6375_(x, y, 0);

        // The click must replace the book with the setting screen for the star that is still
        // locked.
        EtherSettingScreen setting = assertInstanceOf(EtherSettingScreen.class, drawn());
        assertEquals("elemental_compass", setting.unlockStar);
    }

    @Test
    void fadeAndLoomScreensOpenFromTheServersPackets() {
        CompoundTag fade = new CompoundTag();
        // Action 1 carries this tag, and the test expects it to open FadeScreen and the screen to
        // be gone 40 ticks later.
        fade.m_128359_("text", "");
        fade.m_128405_("time", 6);
        fade.m_128405_("fade", 6);
        fade.m_128405_("color", 16777215);
        Networking.sendToClient(c.serverPlayer, new S2CPacket(fade, 1));
        assertInstanceOf(FadeScreen.class, drawn());
        c.tick(40);
        assertNull(c.mc.f_91080_, "the fade screen closes once it has faded out");

        CompoundTag roll = new CompoundTag();
        // The item goes in as a nested tag under "item"; action 2 carries the loom roll.
        roll.m_128365_("item", new ItemStack(Items.f_42415_).m_41739_(new CompoundTag()));
        roll.m_128359_("roll", "EPIC");
        roll.m_128405_("index", 1);
        roll.m_128405_("total", 3);
        Networking.sendToClient(c.serverPlayer, new S2CPacket(roll, 2));
        Screen loom = assertInstanceOf(EtherLoomScreen.class, drawn());
        // The same tag is sent again with only "index" changed, so the second packet must update
        // the loom screen already open rather than open a new one.
        roll.m_128405_("index", 2);
        Networking.sendToClient(c.serverPlayer, new S2CPacket(roll, 2));
        assertSame(loom, drawn(), "the next roll reuses the open loom screen");
    }

    @Test
    void toastFromTheServerIsShownAndDrawn() {
        Networking.sendToClient(c.serverPlayer, new AddToastPacket(new ItemStack(Items.f_42415_), "A new chapter"));
        // The newest toast is last in the list, so the packet's toast must be the last entry.
        assertInstanceOf(MageMiconToast.class, c.mc.m_91300_().getToasts().get(c.mc.m_91300_().getToasts().size() - 1));
        // Draws the toast layer once; the test passes if drawing does not throw.
        c.mc.m_91300_().m_280446_(graphics());
    }

    @Test
    void overlaysDrawOneFrame() {
        // Something for each overlay to show: two chosen spells with the wand in hand and the
        // spell key held, enigma, and a tip.
        ElementsUtils.setElement(c.serverPlayer, "pyro");
        // Maps two spell ids to the values 0 and 1 and sends them to the server as C2S action 406.
        CompoundTag chosen = new CompoundTag();
        chosen.m_128405_("fireball", 0);
        chosen.m_128405_("infernal_lash", 1);
        Networking.sendToServer(new C2SPacket(chosen, 406));
        CapabilityRegistry.getEntityCap(c.serverPlayer).setEnigma(60);
        // The enigma value is set on the server cap and then pushed to the client with an explicit
        // sync.
        SyncCapabilityManager.syncEntity(c.serverPlayer, CapabilityRegistry.getEntityCap(c.serverPlayer).serializeNBT());
        TipManager.showTip("ether", new ImageInfo("etheria:ether_shard", ImageType.ITEM), Component.m_237113_("ether"), 5);
        c.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.MAGIC_STICK.get()));
        // The key mapping is static, so it is released in finally; otherwise the key would stay
        // held for every later test.
        KeybindsRegistry.SPELLS.m_7249_(true);
        try {
            // Two ticks let the packets reach the client before the assertion and the overlay
            // draw.
            c.tick(2);
            assertEquals(2, CapabilityRegistry.getCap(c.player).getActiveSpells().size());
            // Draws every overlay registered with ForgeGui once, using the state set up above.
            new ForgeGui(c.mc).m_280421_(graphics(), 0.5F);
        } finally {
            KeybindsRegistry.SPELLS.m_7249_(false);
        }
    }
}
