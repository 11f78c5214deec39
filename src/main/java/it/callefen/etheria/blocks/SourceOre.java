/*
 * An ore block that, when its drops are spawned, adds a fortune-scaled number of GRAIN_OF_SOURCE
 * items on top of the experience handling of DropExperienceBlock. m_213646_ reads an enchantment
 * level from the tool, getFortuneDrops turns it into a count, each grain is spawned as its own
 * one-item stack, and the superclass call runs last. It also links to the "source_ore" entry of
 * the "basics" chapter group.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.ItemRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.NotNull;

public class SourceOre extends DropExperienceBlock implements IMageMiconEntryItem {

    public SourceOre() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283875_)
                .m_280658_(NoteBlockInstrument.BASEDRUM)
                .m_60953_(s -> 0)
                .m_60999_()
                .m_60978_(3.0F)
                .m_60918_(SoundType.f_154677_));
    }

    @SuppressWarnings({"deprecation"})
    @Override
    public void m_213646_(@NotNull BlockState state, @NotNull ServerLevel world, @NotNull BlockPos pos, @NotNull ItemStack tool, boolean dropExperience) {
        RandomSource random = world.m_213780_();
        // An empty tool or one without the enchantment gives level 0 and so one grain.
        int fortuneLevel = EnchantmentHelper.m_44843_(Enchantments.f_44987_, tool);
        int numShards = getFortuneDrops(fortuneLevel, random);

        Item shardItem = ItemRegistry.GRAIN_OF_SOURCE.get();
        // Each grain is a separate one-item stack, so a count of 3 spawns three stacks.
        for(int i = 0; i < numShards; i++){
            m_49840_(world, pos, new ItemStack(shardItem));
        }

        // The super call still runs after the grains, keeping the experience behaviour of
        // DropExperienceBlock.
        super.m_213646_(state, world, pos, tool, dropExperience);
    }

    // One shard, plus up to the fortune level extra
    private int getFortuneDrops(int fortune, RandomSource random) {
        // With level 2 the bound is 3, giving 1 plus 0 to 2, so 1 to 3 grains; level 0 or a
        // negative level takes the fixed path below.
        if(fortune > 0) {
            return 1 + random.m_188503_(fortune + 1);
        }
        return 1;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "source_ore");
    }
}
