/*
 * Adds tooltip lines to items on the client: an enigma charge line, an unbreakable line for
 * paradoxical items, and a block of stat lines with an optional max-level note. The hook runs at
 * the head of Item.appendHoverText and does not cancel, so these lines go into the list before any
 * that the method adds itself. The client-only helper does the work and is reached only when
 * FMLEnvironment.dist is CLIENT.
 */
package it.callefen.etheria.mixin;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.SpellScrollItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Item.class)
public class ItemMixin {
    @Inject(method = "appendHoverText", at = @At("HEAD"))
    public void appendHoverText(ItemStack itemStack, @Nullable Level worldIn, List<Component> lines, TooltipFlag isAdvanced, CallbackInfo ci) {
        // A null level or a false m_5776_() skips all lines.
        if(worldIn == null || !worldIn.m_5776_()) return;

        // The dist check keeps the call to the @OnlyIn client helper from running on a dedicated
        // server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            this.etheria$processTooltip(itemStack, worldIn, lines);
        }
    }

    @Unique
    @OnlyIn(Dist.CLIENT)
    private void etheria$processTooltip(ItemStack itemStack, @Nullable Level worldIn, List<Component> lines) {
        if(worldIn == null || !worldIn.m_5776_()) return;

        // Enigma line
        if(EnigmaUtils.isEnigma(itemStack) && Minecraft.m_91087_().f_91075_ != null) {
            String text = Component.m_237115_("item.enigma_charged").getString();
            lines.add(ElementsUtils.getElementText(text, Element.ENIGMA));
        }

        // Unbreakable line
        if(itemStack.m_41783_() != null && itemStack.m_41783_().m_128441_("Unbreakable") && itemStack.m_41783_().m_128461_("etheria$element").equalsIgnoreCase("PARADOXICAL") && Minecraft.m_91087_().f_91075_ != null) {
            // Shown only when the tag has Unbreakable and its etheria$element string equals
            // PARADOXICAL in any letter case.
            String text = Component.m_237115_("item.unbreakable").getString();
            lines.add(ElementsUtils.getElementText(text, Element.PARADOXICAL, 15));
        }

        // Stats lines (9 = list tag)
        if(itemStack.m_41783_() != null && itemStack.m_41783_().m_128425_("etheria$stats", 9)
                && !(itemStack.m_41720_() instanceof ArtifactItem || itemStack.m_41720_() instanceof  SpellScrollItem)){

            // A blank line separates the enigma line above from the stats.
            if(EnigmaUtils.isEnigma(itemStack) && Minecraft.m_91087_().f_91075_ != null) {
                lines.add(Component.m_237113_(""));
            }

            Map<StatType, Float> mainStats = ArtifactStatsManager.getMainStats(itemStack);
            Map<StatType, Float> stats = ArtifactStatsManager.getSecondaryStats(itemStack);

            // Element defaults to ETHER. Locale.ROOT keeps the uppercasing independent of the
            // user's locale, and a stored value that names no Element constant makes valueOf throw
            // IllegalArgumentException.
            Element element = Element.ETHER;
            if(itemStack.m_41783_() != null && itemStack.m_41783_().m_128441_("etheria$element")) {
                element = Element.valueOf(itemStack.m_41783_().m_128461_("etheria$element").toUpperCase(Locale.ROOT));
            }

            // The header and both stat lists appear only when the main and secondary maps are both
            // non-empty; NONE entries are skipped.
            if(!mainStats.isEmpty() && !stats.isEmpty()) {

                lines.add(Component.m_237113_(Component.m_237115_("etheria.curve").getString() + ":")
                        .m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(element).getRGB())));

                for(Map.Entry<StatType, Float> entry : mainStats.entrySet()){
                    StatType stat = entry.getKey();
                    if(stat.equals(StatType.NONE)) continue;

                    float value = entry.getValue();

                    String translateName = Component.m_237115_("etheria.stat." + stat.getName()).getString();
                    // A plus sign is added only for non-negative values, since %f already prints a
                    // minus: 12.34 gives +12.3%, -4 gives -4.0%, 0 gives +0.0%. String.format uses
                    // the default locale, so the decimal separator follows it.
                    String formattedValue = String.format("%s%.1f%%", value >= 0 ? "+" : "", value);

                    // §r resets formatting before the name and before the value.
                    lines.add(Component.m_237113_("· §r" + translateName + ": §r" + formattedValue));
                }

                for(Map.Entry<StatType, Float> entry : stats.entrySet()) {
                    StatType stat = entry.getKey();
                    if(stat.equals(StatType.NONE)) continue;

                    float value = entry.getValue();

                    String translateName = Component.m_237115_("etheria.stat." + stat.getName()).getString();
                    String formattedValue = String.format("%s%.1f%%", value >= 0 ? "+" : "", value);

                    // Secondary stats use §7§o, gray italic, to set them apart from the main ones.
                    lines.add(Component.m_237113_("§7§o" + translateName + ": " + formattedValue));
                }
            }
            // This check sits outside the non-empty test, so the max-level note can show even when
            // no stat lines were added.
            if(ArtifactStatsManager.isMaxLevel(itemStack)) {
                lines.add(Component.m_237113_("")); // Space between stats and max level

                lines.add(Component.m_237113_(Component.m_237115_("etheria.max_level").getString())
                        .m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getColorByElement(element).getRGB())));
            }
        }
    }
}
