/*
 * Produces a pulsing purple colour animation and reads or writes an enigma flag on item stacks,
 * block states and block entities. The three tick-based colour methods share one 40-tick sine
 * cycle over the static startColor/endColor pair. The end variant runs half a cycle out of phase,
 * and the red variant also blends toward pure red as healthProgress falls. isEnigma and setEnigma
 * dispatch on the runtime type of the object they receive.
 */
package it.callefen.etheria.magic.enigma;

import com.mojang.blaze3d.Blaze3D;

import it.callefen.etheria.blocks.base.IEnigmaBlock;
import it.callefen.etheria.items.base.IEnigmaItem;
import it.callefen.etheria.tiles.data.IEnigmaTile;
import it.callefen.etheria.utils.ColorUtils;

import java.awt.Color;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EnigmaUtils {

    /**
     * These are public and mutable, so reassigning them changes every colour method and
     * getRandomColor at once.
     */
    public static Color startColor = new Color(0xBC5BE8);
    public static Color endColor = new Color(0x652682);

    public static Color getEnigmaStartColor() {
        // Scales the time value by 20 and truncates it to an int, which is then used as the tick
        // count for the cycle.
        return getEnigmaStartColor((int) (Blaze3D.m_83640_() * 20));
    }

    public static Color getRandomColor() {
        return ColorUtils.getRandomColor(startColor, endColor, new Color(0x9e38ae), new Color(0xd491ed));
    }

    public static Color getEnigmaStartColor(int tickCount) {
        int animationDuration = 40; // Durata in tick
        // progress stays in [0,1]: tick 0 gives 0.5, tick 10 gives 1.0, tick 30 gives 0.0, and the
        // pattern repeats every 40 ticks. A negative tickCount gives a negative remainder, but the
        // sine keeps the result in range.
        float progress = (float) (0.5 * (1 + Math.sin(((float) (tickCount % animationDuration) / animationDuration) * Math.PI * 2)));

        float red = Mth.m_14179_(progress, startColor.getRed() / 255.0f, endColor.getRed() / 255.0f);
        float green = Mth.m_14179_(progress, startColor.getGreen() / 255.0f, endColor.getGreen() / 255.0f);
        float blue = Mth.m_14179_(progress, startColor.getBlue() / 255.0f, endColor.getBlue() / 255.0f);

        // The float Color constructor needs components in [0,1], which holds because every
        // component is interpolated between two valid colours.
        return new Color(red, green, blue);
    }

    public static Color getEnigmaEndColor(int tickCount) {
        int animationDuration = 40; // Durata in tick
        // The added PI flips the phase: at tick 10 this returns startColor while
        // getEnigmaStartColor returns endColor.
        float progress = (float) (0.5 * (1 + Math.sin(((float) (tickCount % animationDuration) / animationDuration) * Math.PI * 2 + Math.PI)));

        float red = Mth.m_14179_(progress, startColor.getRed() / 255.0f, endColor.getRed() / 255.0f);
        float green = Mth.m_14179_(progress, startColor.getGreen() / 255.0f, endColor.getGreen() / 255.0f);
        float blue = Mth.m_14179_(progress, startColor.getBlue() / 255.0f, endColor.getBlue() / 255.0f);

        return new Color(red, green, blue);
    }

    public static Color getEnigmaRedColor(int tickCount, float healthProgress) {
        int animationDuration = 40;
        float progress = (float) (0.5 * (1 + Math.sin(((float) (tickCount % animationDuration) / animationDuration) * Math.PI * 2 + Math.PI)));

        // Interpolazione base tra i due colori viola
        float red = Mth.m_14179_(progress, startColor.getRed() / 255.0f, endColor.getRed() / 255.0f);
        float green = Mth.m_14179_(progress, startColor.getGreen() / 255.0f, endColor.getGreen() / 255.0f);
        float blue = Mth.m_14179_(progress, startColor.getBlue() / 255.0f, endColor.getBlue() / 255.0f);

        // Calcola l'effetto rosso in base alla salute (0.0 -> valore completo rosso, 1.0 -> nessun rosso)
        float t = Mth.m_14036_(healthProgress, 0.0f, 1.0f); // Clamping tra 0 e 1
        // Example: healthProgress 0.5 puts red halfway between pure red and the purple value. An
        // input of 1.5 is clamped to 1 and leaves the purple unchanged.
        red = Mth.m_14179_(t, 1.0f, red);
        green = Mth.m_14179_(t, 0.0f, green);
        blue = Mth.m_14179_(t, 0.0f, blue);

        return new Color(red, green, blue);
    }


    public static boolean isEnigma(Object o) {
        // A stack whose item implements IEnigmaItem is always enigma, whatever its NBT holds;
        // other stacks fall through to the NBT check below.
        if (o instanceof ItemStack stack && stack.m_41720_() instanceof IEnigmaItem) return true;
        if (o instanceof BlockState block) {
            if (block.m_60734_() instanceof IEnigmaBlock iEnigmaBlock) {
                return iEnigmaBlock.hasEnigma(block);
            }
        } else if (o instanceof BlockEntity entity) {
            if (entity instanceof IEnigmaTile tile) return tile.isEnigma();
        } else if (o instanceof ItemStack itemStack) {
            CompoundTag tag = itemStack.m_41783_();
            // An isEnigma flag inside BlockEntityTag takes precedence over a top-level one. A
            // stack with neither flag returns false.
            if (tag != null && tag.m_128441_("BlockEntityTag")) {
                CompoundTag blockTag = tag.m_128469_("BlockEntityTag");
                if (blockTag.m_128441_("isEnigma")) return blockTag.m_128471_("isEnigma");
            }
            if (tag != null && tag.m_128441_("isEnigma")) return tag.m_128471_("isEnigma");
        }
        return false;
    }

    public static void setEnigma(Object o, boolean is) {
        if (o instanceof BlockState block) {
            if (block.m_60734_() instanceof IEnigmaBlock) {
                block.m_61124_(IEnigmaBlock.ENIGMA, is);
            }
        } else if (o instanceof BlockEntity entity) {
            if (entity instanceof IEnigmaTile tile) tile.setEnigma(is);
        } else if (o instanceof ItemStack itemStack) {
            // BlockItem stacks keep the flag inside BlockEntityTag and other stacks keep it at the
            // top level, matching the order isEnigma reads them.
            CompoundTag tag = itemStack.m_41784_();
            if (itemStack.m_41720_() instanceof BlockItem) {
                CompoundTag blockTag = tag.m_128469_("BlockEntityTag");
                blockTag.m_128379_("isEnigma", is);
                // Writes the sub-tag back under BlockEntityTag after setting the flag, so the
                // stored tag holds it whichever compound the read returned.
                tag.m_128365_("BlockEntityTag", blockTag);
            } else {
                tag.m_128379_("isEnigma", is);
            }
        }
    }
}
