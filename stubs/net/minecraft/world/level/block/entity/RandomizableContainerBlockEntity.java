// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity (a container that may hold a loot table id and seed, saved as LootTable/LootTableSeed; the table fills the slots on first access).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    /** lootTable */
    protected ResourceLocation f_59605_;
    /** lootTableSeed */
    protected long f_59606_;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** setLootTable */
    public void m_59626_(ResourceLocation lootTable, long seed) {
        this.f_59605_ = lootTable;
        this.f_59606_ = seed;
    }

    /**
     * unpackLootTable: fills the slots from the loot table (once; the id is then cleared), server side.
     */
    public void m_59640_(Player player) {
        if (f_59605_ == null || f_58857_ == null || !(f_58857_ instanceof ServerLevel level) || level.m_7654_() == null) return;
        LootTable table = level.m_7654_().m_278653_().m_278676_(f_59605_);
        f_59605_ = null;
        LootParams.Builder builder = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(f_58858_));
        // Vanilla also applies the player's luck here and fires the loot generation trigger for a
        // server player; this stub only sets the player as this-entity.
        if (player != null) builder.m_287289_(LootContextParams.f_81455_, player);
        table.fill(this, builder.m_287235_(LootContextParamSets.f_81411_), f_59606_);
        m_6596_();
    }

    /**
     * In this stub only slot reads and writes unpack the table; vanilla also unpacks before
     * removing items, testing for emptiness and clearing.
     */
    @Override
    public ItemStack m_8020_(int slot) {
        m_59640_(null);
        return super.m_8020_(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        m_59640_(null);
        super.m_6836_(slot, stack);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128425_("LootTable", 8)) {
            f_59605_ = new ResourceLocation(tag.m_128461_("LootTable"));
            f_59606_ = tag.m_128454_("LootTableSeed");
            super.m_142466_(new CompoundTag());
            if (tag.m_128425_("ForgeData", 10) || tag.m_128425_("ForgeCaps", 10)) {
                CompoundTag meta = new CompoundTag();
                if (tag.m_128425_("ForgeData", 10)) meta.m_128365_("ForgeData", tag.m_128469_("ForgeData"));
                if (tag.m_128425_("ForgeCaps", 10)) meta.m_128365_("ForgeCaps", tag.m_128469_("ForgeCaps"));
                super.m_142466_(meta);
            }
        } else {
            f_59605_ = null;
            super.m_142466_(tag);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        if (f_59605_ != null) {
            tag.m_128359_("LootTable", f_59605_.toString());
            if (f_59606_ != 0L) tag.m_128356_("LootTableSeed", f_59606_);
            CompoundTag meta = new CompoundTag();
            super.m_183515_(meta);
            if (meta.m_128425_("ForgeData", 10)) tag.m_128365_("ForgeData", meta.m_128469_("ForgeData"));
            if (meta.m_128425_("ForgeCaps", 10)) tag.m_128365_("ForgeCaps", meta.m_128469_("ForgeCaps"));
        } else {
            super.m_183515_(tag);
        }
    }
}
