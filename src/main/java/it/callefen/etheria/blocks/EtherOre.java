/*
 * Defines an ore block that, in addition to the superclass break handling, drops a random number
 * of ETHER_SHARD items. The count comes from getFortuneDrops, with a base of 1 to 2 plus a bonus
 * that applies only when the enchantment level read from the tool is above zero. Each shard is
 * popped as its own one-item stack before the superclass call.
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

public class EtherOre extends DropExperienceBlock implements IMageMiconEntryItem {
    public EtherOre() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_280658_(NoteBlockInstrument.BASEDRUM)
                .m_60953_(s -> 0)
                .m_60999_()
                .m_60978_(3.0f)
                .m_60918_(SoundType.f_56742_)
        );
    }

    @Override
    public void m_213646_(@NotNull BlockState state, @NotNull ServerLevel world, @NotNull BlockPos pos, @NotNull ItemStack tool, boolean dropExperience) {
        RandomSource random = world.m_213780_();

        int fortuneLevel = EnchantmentHelper.m_44843_(Enchantments.f_44987_, tool);
        // With min 1 and max 2 and a level of zero, the count is the base amount alone.
        int numShards = getFortuneDrops(1, 2, fortuneLevel, random);
        Item shardItem = ItemRegistry.ETHER_SHARD.get();

        // Each shard is a separate single-item stack, so a count of 3 produces three separate
        // drops at the block position.
        for (int i = 0; i < numShards; i++) {
            m_49840_(world, pos, new ItemStack(shardItem));
        }

        // Runs after the shards are dropped and receives the dropExperience flag unchanged.
        super.m_213646_(state, world, pos, tool, dropExperience);
    }

    private int getFortuneDrops(int min, int max, int fortune, RandomSource random) {
        // The bound passed is max - min + 1, so with 1 and 2 it is 2, and min is added to the
        // result.
        int baseAmount = random.m_188503_(max - min + 1) + min;

        // A level of zero or below skips the bonus; a level of 3 calls the random source with
        // bound 4 and adds its result to the base.
        if (fortune > 0) {
            int bonusDrops = random.m_188503_(fortune + 1);
            return baseAmount + bonusDrops;
        }

        return baseAmount;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "ether");
    }
}
