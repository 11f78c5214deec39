/*
 * EnigmaAnchor stores a rift and releases it. The RiftData compound written by fillAnchor marks
 * the stack as filled. Using a filled anchor on a block spawns an EnigmaRift from the stored
 * ether, max_ether and size, then removes RiftData so the anchor is empty again. isFilled drives
 * the use check, the m_5812_ override and which tooltip text shows.
 */
package it.callefen.etheria.items;

import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.entities.EnigmaRift;
import it.callefen.etheria.items.base.IEnigmaItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class EnigmaAnchor extends Item implements IEnigmaItem, IMageMiconEntryItem {
    public EnigmaAnchor() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();

        // An empty anchor does nothing and returns PASS.
        if (isFilled(stack)) {
            // Only the side where f_46443_ is false builds the rift; the other side skips straight
            // to the return.
            if (!level.f_46443_) {
                // The rift is centred on pos and raised 3 blocks; e.g. pos (10,65,-5) places it at
                // (10.5,68,-4.5).
                BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
                CompoundTag t = stack.m_41784_().m_128469_("RiftData");

                int ether = t.m_128451_("ether");
                int maxEther = t.m_128451_("max_ether");
                int size = t.m_128451_("size");

                EnigmaRift rift = new EnigmaRift(level, ether, maxEther, size);
                rift.m_6034_((double)pos.m_123341_() + 0.5, (double)pos.m_123342_() + 3, (double)pos.m_123343_() + 0.5);
                level.m_7967_(rift);

                // Removing RiftData after spawning makes isFilled false, so the next use on a
                // block returns PASS.
                stack.m_41784_().m_128473_("RiftData");
                level.m_5594_(null, pos, SoundEvents.f_12377_.get(), SoundSource.BLOCKS, 1.0F, 0.8F);
            }

            return InteractionResult.m_19078_(level.f_46443_);
        }

        return InteractionResult.PASS;
    }

    /**
     * Overwrites any RiftData already on the stack; the compound should hold the ether, max_ether
     * and size entries that m_6225_ reads back.
     */
    public void fillAnchor(ItemStack stack, CompoundTag data) {
        stack.m_41784_().m_128365_("RiftData", data);
    }

    public boolean isFilled(ItemStack stack) {
        // Checks that the stack has a tag before reading it, so a stack without a tag counts as
        // empty.
        return stack.m_41782_() && stack.m_41783_().m_128441_("RiftData");
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return isFilled(stack) || super.m_5812_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Key code 340 is polled on the game window. Until it is held only the etheria.shift hint
        // shows; while it is held, description2 or description1 shows depending on the fill state.
        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), 340))
            tooltip.add(ElementsUtils.getElementText(Component.m_237115_(("etheria.shift")).getString(), Element.ENIGMA));
        else {
            if (isFilled(stack)) {
                CompoundTag t = stack.m_41783_().m_128469_("RiftData");

                int ether = t.m_128451_("ether");
                int maxEther = t.m_128451_("max_ether");
                int size = t.m_128451_("size");

                tooltip.add(ElementsUtils.getElementText(Component.m_237115_(("item.etheria.enigma_anchor.description2")).getString(), Element.ENIGMA));
            } else
                tooltip.add(ElementsUtils.getElementText(Component.m_237115_(("item.etheria.enigma_anchor.description1")).getString(), Element.ENIGMA));
        }

        // A blank line always follows the element text and comes before the base tooltip lines.
        tooltip.add(Component.m_237113_(" "));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "enigma_rift");
    }
}
