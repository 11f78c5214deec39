/*
 * EnigmaLens is a lens item built on EtherEntryItem with the value 50 passed up, and it reports
 * enigma_lens as its altar id. Its tooltip shows a hint until key code 340 is held, and then shows
 * the lens description. On the client its name is rebuilt character by character, with a colour
 * wave between EnigmaUtils' start and end colours moving across the text.
 */
package it.callefen.etheria.items;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.items.base.IAltarControlItem;
import it.callefen.etheria.items.base.IEnigmaItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;

import java.awt.Color;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;

public class EnigmaLens extends EtherEntryItem implements IEnigmaItem, IMageMiconEntryItem, IAltarControlItem {
    public EnigmaLens() {
        super(new Properties().m_41487_(1), 50);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        // Same key 340 check as the anchor's tooltip; the hint shows until the key is held.
        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), 340))
            tooltip.add(ElementsUtils.getElementText(Component.m_237115_(("etheria.shift")).getString(), Element.ENIGMA));
        else
            tooltip.add(ElementsUtils.getElementText(Component.m_237115_(("item.etheria.enigma_lens.description")).getString(), Element.ENIGMA));

        tooltip.add(Component.m_237113_(" "));
        super.m_7373_(stack, level, tooltip, isAdvanced);
    }

    @Override
    public Component m_7626_(ItemStack itemstack) {
        // getName is @OnlyIn(CLIENT), so it is called only when the dist is CLIENT; other dists
        // fall back to the base name.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            return getName(itemstack, 0);
        }
        return super.m_7626_(itemstack);
    }

    @OnlyIn(Dist.CLIENT)
    public Component getName(ItemStack stack, float v) {
        String text = Component.m_237115_(stack.m_41778_()).getString();

        // tick is the m_83640_ value times 20; the wave centre moves one character for every 2
        // such units.
        float tick = (float) (Blaze3D.m_83640_() * 20);

        // The centre loops over text.length() + 10 positions and is shifted by -5, so the wave
        // enters and leaves with 5 characters of margin; e.g. an 11-character name cycles the
        // centre from -5 to 15.
        int waveCenter = (int) ((tick / 2f) % (text.length() + 10)) - 5;
        float waveWidth = 6f;

        Color startColor = EnigmaUtils.startColor;
        Color endColor = EnigmaUtils.endColor;

        MutableComponent mutableComponent = Component.m_237119_();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            float distance = Math.abs(i - waveCenter);

            // Weight is 1 - distance/6, held between the bounds 0 and 1 given to m_14036_:
            // distance 0 gives 1, distance 3 gives 0.5, and distance 6 or more gives 0.
            float t = Mth.m_14036_(1f - (distance / waveWidth), 0f, 1f);

            // Each channel is mixed by t between endColor and startColor through m_14179_, so t 0
            // yields endColor and t 1 yields startColor.
            int r = (int) Mth.m_14179_(t, endColor.getRed(), startColor.getRed());
            int g = (int) Mth.m_14179_(t, endColor.getGreen(), startColor.getGreen());
            int b = (int) Mth.m_14179_(t, endColor.getBlue(), startColor.getBlue());

            // Packs the channels as 0xRRGGBB, with red in bits 16 to 23 and blue in the low byte.
            int color = r << 16 | g << 8 | b;
            // Each character gets its own component so that it can carry its own colour.
            mutableComponent.m_7220_(Component.m_237113_(String.valueOf(c)).m_130948_(Style.f_131099_.m_178520_(color)));
        }
        return mutableComponent;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "enigma_rift");
    }

    @Override
    public String getAltarId() {
        // The id this lens reports through IAltarControlItem.
        return "enigma_lens";
    }
}
