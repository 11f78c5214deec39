/*
 * Defines an ETHER item that, when used, opens the MiconScreen on the client. Before opening it
 * rebuilds MageMiconStorage and gives the screen its own copy of the constellation map.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magemicon.MageMiconStorage;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.MageMicon;

import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class MageMiconItem extends Item implements IElementItem {
    public MageMiconItem() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The screen is opened only when level.f_46443_ is true; the inherited result is returned
        // either way.
        if (level.f_46443_) openMageMicon();
        return super.m_7203_(level, player, hand);
    }

    @OnlyIn(Dist.CLIENT)
    private void openMageMicon() {
        // Nothing is reopened while the current screen is already a MageMicon. Otherwise
        // IS_BUILDING is cleared before build() runs, and the constellations are copied into a new
        // HashMap, so the screen holds a map separate from MageMiconStorage.DATA.
        if (!(Minecraft.m_91087_().f_91080_ instanceof MageMicon)) {
            MageMiconStorage.IS_BUILDING = false;
            MageMiconStorage.build();
            Minecraft.m_91087_().m_91152_(new MiconScreen(new HashMap<>(MageMiconStorage.DATA.getConstellations())));
        }
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }
}
