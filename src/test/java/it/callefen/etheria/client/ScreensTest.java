package it.callefen.etheria.client;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.client.gui.EtherLoomScreen;
import it.callefen.etheria.client.gui.EtherSettingScreen;
import it.callefen.etheria.client.gui.FadeScreen;
import it.callefen.etheria.client.gui.MiconScreen;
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
        c = new JoinedClient();
    }

    @AfterEach
    void stop() {
        if (c != null) c.stop();
    }

    private GuiGraphics graphics() {
        return new GuiGraphics(c.mc, c.mc.m_91269_().m_110104_());
    }

    /** The open screen, after one frame drawn and one tick. */
    private Screen drawn() {
        Screen screen = c.mc.f_91080_;
        assertNotNull(screen, "no screen open");
        screen.m_88315_(graphics(), screen.f_96543_ / 2, screen.f_96544_ / 2, 0.5F);
        c.tick(1);
        return screen;
    }

    /** The client's player uses the block (right click on its top). */
    private void use(Block block) {
        BlockPos pos = new BlockPos(2, 64, 2);
        c.level.m_46597_(pos, block.m_49966_());
        block.m_49966_().m_60664_(c.level, c.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    private void useMageMicon() {
        ItemStack book = new ItemStack(BlockRegistry.MAGEMICON.get());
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
    void controlAltarOpensTheMiconScreen() {
        use(BlockRegistry.CONTROL_ALTAR.get());
        assertTrue(((MiconScreen) drawn()).isAltar);
    }

    @Test
    void altarOfAdaptationOpensTheMiconScreen() {
        use(BlockRegistry.ALTAR_OF_ADAPTATION.get());
        assertTrue(((MiconScreen) drawn()).isAltar);
    }

    @Test
    void lockedStarWithAnEtherSettingOpensTheEtherSettingScreen() {
        MiconScreen.constellation = "basics_path";
        useMageMicon();
        MiconScreen book = (MiconScreen) drawn();
        // The book shows every star of the path as unlocked until the server's copy comes back:
        // here it unlocks "ether", parent of "elemental_compass" (ether setting "fire_rain").
        StarUtils.unlockStarById(c.serverPlayer, "ether", true);

        StarWidget star = null;
        for (GuiEventListener child : book.m_6702_())
            if (child instanceof StarWidget w && w.info.getId().equals("elemental_compass")) star = w;
        assertNotNull(star, "elemental_compass not shown");
        float x = star.exactX + book.getStarMagnetX().getOrDefault("elemental_compass", 0f) + 11;
        float y = star.exactY + book.getStarMagnetY().getOrDefault("elemental_compass", 0f) + 11;
        book.m_6375_(x, y, 0);

        EtherSettingScreen setting = assertInstanceOf(EtherSettingScreen.class, drawn());
        assertEquals("elemental_compass", setting.unlockStar);
    }

    @Test
    void fadeAndLoomScreensOpenFromTheServersPackets() {
        CompoundTag fade = new CompoundTag();
        fade.m_128359_("text", "");
        fade.m_128405_("time", 6);
        fade.m_128405_("fade", 6);
        fade.m_128405_("color", 16777215);
        Networking.sendToClient(c.serverPlayer, new S2CPacket(fade, 1));
        assertInstanceOf(FadeScreen.class, drawn());
        c.tick(40);
        assertNull(c.mc.f_91080_, "the fade screen closes once it has faded out");

        CompoundTag roll = new CompoundTag();
        roll.m_128365_("item", new ItemStack(Items.f_42415_).m_41739_(new CompoundTag()));
        roll.m_128359_("roll", "EPIC");
        roll.m_128405_("index", 1);
        roll.m_128405_("total", 3);
        Networking.sendToClient(c.serverPlayer, new S2CPacket(roll, 2));
        Screen loom = assertInstanceOf(EtherLoomScreen.class, drawn());
        roll.m_128405_("index", 2);
        Networking.sendToClient(c.serverPlayer, new S2CPacket(roll, 2));
        assertSame(loom, drawn(), "the next roll reuses the open loom screen");
    }

    @Test
    void toastFromTheServerIsShownAndDrawn() {
        Networking.sendToClient(c.serverPlayer, new AddToastPacket(new ItemStack(Items.f_42415_), "A new chapter"));
        assertInstanceOf(MageMiconToast.class, c.mc.m_91300_().getToasts().get(c.mc.m_91300_().getToasts().size() - 1));
        c.mc.m_91300_().m_280446_(graphics());
    }

    @Test
    void overlaysDrawOneFrame() {
        // Something for each overlay to show: two chosen spells with the wand in hand and the
        // spell key held, enigma, and a tip.
        ElementsUtils.setElement(c.serverPlayer, "pyro");
        CompoundTag chosen = new CompoundTag();
        chosen.m_128405_("fireball", 0);
        chosen.m_128405_("infernal_lash", 1);
        Networking.sendToServer(new C2SPacket(chosen, 406));
        CapabilityRegistry.getEntityCap(c.serverPlayer).setEnigma(60);
        SyncCapabilityManager.syncEntity(c.serverPlayer, CapabilityRegistry.getEntityCap(c.serverPlayer).serializeNBT());
        TipManager.showTip("ether", new ImageInfo("etheria:ether_shard", ImageType.ITEM), Component.m_237113_("ether"), 5);
        c.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.MAGIC_STICK.get()));
        KeybindsRegistry.SPELLS.m_7249_(true);
        try {
            c.tick(2);
            assertEquals(2, CapabilityRegistry.getCap(c.player).getActiveSpells().size());
            new ForgeGui(c.mc).m_280421_(graphics(), 0.5F);
        } finally {
            KeybindsRegistry.SPELLS.m_7249_(false);
        }
    }
}
