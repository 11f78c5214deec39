package it.callefen.etheria.items;

import it.callefen.etheria.entities.ThrownAmpouleOfSource;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Source ampoule that is thrown like a snowball. The ThrownAmpouleOfSource it launches clears the
 * stage-1 enigma blocks around its impact point. One ampoule is used per throw, except in creative.
 */
public class AmpouleOfSource extends Item implements IElementItem, IMageMiconEntryItem {

    public AmpouleOfSource() {
        super(new Properties().m_41487_(16));
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // The projectile exists only on the server; clients see it through its spawn packet.
        if (!level.f_46443_) {
            ThrownAmpouleOfSource ampoule = new ThrownAmpouleOfSource(level, player);
            ampoule.m_37446_(stack);
            // Thrown along the player's view, like a snowball: speed 1.5, spread 1.
            ampoule.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.5F, 1.0F);
            level.m_7967_(ampoule);
        }

        if (!player.m_7500_()) stack.m_41774_(1);

        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public Element getElement() {
        return Element.SOURCE;
    }

    @Override
    public Chapter getChapter() {
        // The ampoule's guide entry is the "fighting_infection" star of the basics category.
        return MageMiconUtils.getChapter("basics", "fighting_infection");
    }
}
