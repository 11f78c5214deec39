/*
 * Backs a prism block that keeps a list of item stacks and shows their combined ritual stats in a
 * hover overlay. The server-side tick reads the block state's enigma flag and, once every five
 * level ticks, sends a spark effect when a player is within 48 blocks. The stacks, progress,
 * blocked, generated and enigma values are written into a compound tag and read back from it. That
 * same tag is reused as the client update payload. The enigma value is kept both in a field and in
 * the block state, and setEnigma updates the two together.
 */
package it.callefen.etheria.tiles;

import it.callefen.etheria.artifacts.ArtifactStatCalculator;
import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.blocks.base.IEnigmaBlock;
import it.callefen.etheria.client.gui.overlay.ActionHintComponent;
import it.callefen.etheria.client.gui.overlay.ItemInventoryComponent;
import it.callefen.etheria.client.gui.overlay.TextOverlayComponent;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.OverlayDrop;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.data.IEnigmaTile;
import it.callefen.etheria.utils.EtheriaParticles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class EtherPrismTile extends BlockEntity implements IEnigmaTile, IOverlayProvider {
    /**
     * Fixed order in which the overlay lists stat lines, one line per entry.
     */
    private static final List<StatType> RITUAL_STATS = List.of(
        StatType.RITUAL_SPEED,
        StatType.RITUAL_LUCK,
        StatType.RITUAL_STABILITY,
        StatType.RITUAL_CRASH
    );

    /**
     * Public and replaceable through setItemStacks, so the overlay and the stat calculator read
     * whatever list is current at call time.
     */
    public List<ItemStack> itemStacks = new ArrayList<>();
    private float progress = 0;
    private boolean isBlocked = false;
    private boolean isGenerated = false;
    private boolean isEnigma = false;

    /**
     * A random whole number from 1 to 59, drawn per instance at construction and stored as a
     * float; it is not written to the tag, so it changes after each reload.
     */
    public float randomId = ThreadLocalRandom.current().nextInt(
        1,
        60
    );

    public EtherPrismTile(BlockPos pos, BlockState state) {
        super(TileRegistry.ETHER_PRISM.get(), pos, state);
    }

    public List<ItemStack> getItemStacks() {
        return itemStacks;
    }

    @SuppressWarnings("unused")
    public void setItemStacks(List<ItemStack> itemStacks) {
        this.itemStacks = itemStacks;
    }

    @SuppressWarnings("unused")
    public float getProgress() {
        return progress;
    }

    @SuppressWarnings("unused")
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @SuppressWarnings("unused")
    public boolean isBlocked() {
        return isBlocked;
    }

    @SuppressWarnings("unused")
    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    @SuppressWarnings("unused")
    public boolean isGenerated() {
        return isGenerated;
    }

    /**
     * Sets only the field; persisted on the next save.
     */
    public void setGenerated(boolean generated) {
        isGenerated = generated;
    }

    @Override
    public boolean isEnigma() {
        return isEnigma;
    }

    /**
     * Static ticker shared by the block type, so it checks the entity type first and returns on
     * any other.
     */
    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState blockState, T t) {
        if (!(t instanceof EtherPrismTile)) {
            return;
        }

        // Returns early when the level's f_46443_ flag is set, so the particle send below runs
        // only on the other side.
        if (level.f_46443_) {
            return;
        }

        // The enigma state is read from the block state rather than the tile's field; setEnigma
        // keeps the two in step.
        boolean isEnigma = blockState.m_61143_(IEnigmaBlock.ENIGMA);

        //Spawn particles for nearby players if enigma
        if (isEnigma && level.m_46467_() % 5 == 0 && hasNearbyPlayer(level, pos, 48.0)) {
            // Vec3.m_82528_ takes the block position as is, so the effect is anchored at the
            // block's corner, not its centre.
            Vec3 cornerPos = Vec3.m_82528_(pos);
            EtheriaParticles.send(
                level,
                cornerPos,
                "drawEnigmaBlockSparks",
                cornerPos,
                (int) level.m_46467_()
            );
        }
    }

    /**
     * Compares squared distances to skip a square root; for radius 48 the limit is 2304. The point
     * is the block centre (+0.5 on each axis), and the loop stops at the first player in range.
     */
    private static boolean hasNearbyPlayer(Level level, BlockPos pos, double radius) {
        double maxDistSq = radius * radius;
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 0.5;
        double z = pos.m_123343_() + 0.5;

        for (Player player : level.m_6907_()) {
            if (player.m_20275_(x, y, z) <= maxDistSq) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void m_142466_(@NotNull CompoundTag compound) {
        super.m_142466_(compound);

        // Clearing first matters because this load also runs on every client data packet; without
        // it the stacks would be appended again on each update.
        this.itemStacks.clear();
        // Type 10 selects compound entries, so an entry of any other type is not returned in this
        // list.
        ListTag itemsList = compound.m_128437_(
            "itemStacks",
            10
        );
        for (int i = 0; i < itemsList.size(); i++) {
            itemStacks.add(ItemStack.m_41712_(itemsList.m_128728_(i)));
        }

        this.progress = compound.m_128457_("progress");
        this.isBlocked = compound.m_128471_("isBlocked");
        this.isGenerated = compound.m_128471_("isGenerated");
        // Goes through setEnigma so the loaded value is also pushed into the block state whenever
        // the tile already has a level.
        this.setEnigma(compound.m_128471_("isEnigma"));
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag compound) {
        super.m_183515_(compound);

        // Each stack becomes its own compound tag in list order, matching the index-by-index read
        // in the load method.
        ListTag itemsList = new ListTag();
        for (ItemStack itemStack : itemStacks) {
            CompoundTag stackTag = new CompoundTag();
            itemStack.m_41739_(stackTag);
            itemsList.add(stackTag);
        }
        compound.m_128365_(
            "itemStacks",
            itemsList
        );

        compound.m_128350_(
            "progress",
            progress
        );
        compound.m_128379_(
            "isBlocked",
            isBlocked
        );
        compound.m_128379_(
            "isGenerated",
            isGenerated
        );
        compound.m_128379_(
            "isEnigma",
            isEnigma
        );
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(
            net,
            pkt
        );
        // Re-runs the full load on the packet's tag; requireNonNull throws if the packet carries
        // no tag instead of silently skipping.
        this.m_142466_(Objects.requireNonNull(pkt.m_131708_()));
    }

    @Override
    @NotNull
    public CompoundTag m_5995_() {
        // Writes the whole saved state into a fresh tag, so clients receive the same keys the load
        // method expects.
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

    @Override
    public void setEnigma(boolean isEnigma) {
        // The field is set before the block state is changed.
        this.isEnigma = isEnigma;
        // With no level attached yet only the field changes, and the block state is brought in
        // line later by the next load or call.
        if (this.f_58857_ != null) {
            f_58857_.m_7731_(
                this.f_58858_,
                this.m_58900_().m_61124_(
                    IEnigmaBlock.ENIGMA,
                    isEnigma
                ),
                3
            );
        }
    }

    // IOverlayProvider implementation
    @Override
    public boolean shouldShowOverlay(Player player) {
        return true;
    }

    @Override
    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> components, boolean isExtendedMode) {
        //Title
        components.add(new TitleOverlayComponent(this.m_58900_().m_60734_().m_7705_()));

        List<ItemInventoryComponent.ItemEntry> entries = new ArrayList<>();
        for (ItemStack stack : itemStacks) {
            // Null and empty stacks are left out, so an empty prism shows no item row at all.
            if (stack != null && !stack.m_41619_()) {
                entries.add(new ItemInventoryComponent.ItemEntry(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString(), stack.m_41613_()));
            }
        }

        if (!entries.isEmpty()) {
            components.add(new ItemInventoryComponent(entries).padding(0, -2));
        }

        for (StatType stat : RITUAL_STATS) {
            // Each stat is computed from the full stack list, including empty entries.
            float val = ArtifactStatCalculator.getStatValue(itemStacks, stat);
            String formattedVal = formatStatValue(val);

            String color;
            // Uses the same 0.001 threshold as formatStatValue, so a value shown as "+0" is always
            // the neutral colour.
            if (Math.abs(val) < 0.001f) {
                color = "§8";
            } else {
                color = val > 0 ? "§a" : "§c";
            }

            Component statName = Component.m_237115_("etheria.stat." + stat.getName());
            components.add(new TextOverlayComponent(
                Component.m_237113_("§7").m_7220_(statName).m_7220_(Component.m_237113_(": " + color + formattedVal))
            ));
        }

        return components;
    }

    @Override
    public List<OverlayComponent> addNoteComponents(List<OverlayComponent> components, boolean isExtendedMode) {
        components.add(new ActionHintComponent("ПКМ", Component.m_237113_("§7Разместить артефакт")));
        components.add(new ActionHintComponent("Shift+ПКМ", Component.m_237113_("§7Забрать артефакт")));
        return components;
    }

    @Override
    public List<OverlayDrop> getDrops(Player player) {
        // Returns an empty list for any player.
        return List.of();
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    /**
     * Examples: 0.0004 gives "+0"; 14.995 is within 0.01 of 15 and gives "+15%"; 12.34 gives
     * "+12.3%"; -3.0 gives "-3%". The sign is always printed because of the + flag, and
     * Locale.ROOT fixes the decimal separator as a dot.
     */
    private static String formatStatValue(float value) {
        if (Math.abs(value) < 0.001f) {
            return "+0";
        }
        // If whole number, show without decimals (15%)
        if (Math.abs(value - Math.round(value)) < 0.01f) {
            return String.format(
                Locale.ROOT,
                "%+d%%",
                Math.round(value)
            );
        }
        return String.format(
            Locale.ROOT,
            "%+.1f%%",
            value
        );
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Uses the same packet builder as getUpdatePacket, so both entry points send an identical
        // payload.
        return getUpdatePacket();
    }
}
