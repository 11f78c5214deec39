/*
 * Renders an artifact's tooltip and name from the stats, experience and flags that
 * ArtifactStatsManager reads off the stack. The tooltip is built top to bottom: experience and
 * level, a blank line, the main and secondary stat lists, then a max-level note and one of the
 * blessed or paradoxical notes. The name gets a five-slot star bar from the stack's stars tag. The
 * element given at construction drives the colors and the reported element.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.items.base.IArtefactItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ArtifactItem extends Item implements IArtefactItem, IElementItem, IMageMiconEntryItem {
    private Element element;

    public ArtifactItem(Element element){
        super(new Item.Properties().m_41487_(1));
        this.element = element;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level pLevel, List<Component> tooltipComponents, TooltipFlag pIsAdvanced) {
        Map<StatType,Float> mainStats = ArtifactStatsManager.getMainStats(stack);
        Map<StatType,Float> stats = ArtifactStatsManager.getSecondaryStats(stack);
        boolean isReroll = ArtifactStatsManager.isReroll(stack);

        int xp = ArtifactStatsManager.getXp(stack);
        int reqXp = ArtifactStatsManager.getRequiredXp(stack);
        int level = ArtifactStatsManager.getLevel(stack);

        tooltipComponents.add(Component.m_237115_("etheria.tooltip.xp").m_130940_(ChatFormatting.GRAY)
            .m_7220_(Component.m_237113_("[" + xp + "/" + reqXp + "]").m_130940_(ChatFormatting.WHITE)));

        // The level cap of 50 is written into the text here, and the bracket is tinted with the
        // element's end color.
        tooltipComponents.add(Component.m_237115_("etheria.tooltip.level").m_130940_(ChatFormatting.GRAY)
            .m_7220_(Component.m_237113_("[" + level + "/50]")
            .m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(element).getRGB()))));

        tooltipComponents.add(Component.m_237119_());

        // Stat lines appear only when both maps have entries; if either map is empty, the header
        // and both lists are left out.
        if(!mainStats.isEmpty() && !stats.isEmpty()){
            tooltipComponents.add(Component.m_237113_(Component.m_237115_("etheria.curve").getString() + ":")
                .m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(element).getRGB())));

            for(var entry : mainStats.entrySet()){
                StatType stat = entry.getKey();

                // NONE entries are skipped so empty stat slots print nothing.
                if (stat.equals(StatType.NONE)) continue;

                float value = entry.getValue();
                // On a paradoxical artifact, a value counts as cursed when its sign is opposite to
                // the stat's range minimum: with a minimum of 1.0, a value of -3.0 is cursed and
                // +3.0 is not.
                boolean isCursed = ArtifactStatsManager.isParadoxical(stack) &&
                    ((value < 0 && stat.getMinMaxRange().getFirst() > 0) || (value > 0 && stat.getMinMaxRange().getFirst() < 0));

                // Inline section-sign codes set the color: cursed main stats use §c and the rest
                // reset with §r. The code is repeated before the value so it covers both parts of
                // the line.
                String colorCode = isCursed ? "§c" : "§r";
                String translateName = Component.m_237115_("etheria.stat." + stat.getName()).getString();

                // On a reroll, the stored value is not shown; fixed text with a style flag set
                // through m_178524_ takes its place.
                if (isReroll) {
                    Component formatted = Component.m_237113_("11.11%").m_6270_(Style.f_131099_.m_178524_(true));
                    tooltipComponents.add(Component.m_237113_("· " + colorCode + translateName + ": ").m_7220_(formatted));
                } else {
                    // Positive values get an explicit plus and one decimal: 12.34 becomes +12.3%,
                    // -4 becomes -4.0%, and 0 becomes 0.0% with no sign.
                    String formattedValue = String.format("%s%.1f%%", value > 0 ? "+" : "", value);
                    tooltipComponents.add(Component.m_237113_("· " + colorCode + translateName + ": " + colorCode + formattedValue));
                }
            }
            for(var entry : stats.entrySet()){
                StatType stat = entry.getKey();

                if (stat.equals(StatType.NONE)) continue;

                float value = entry.getValue();
                boolean isCursed = ArtifactStatsManager.isParadoxical(stack) &&
                    ((value < 0 && stat.getMinMaxRange().getFirst() > 0) || (value > 0 && stat.getMinMaxRange().getFirst() < 0));

                // Secondary stats use the same curse test but italic prefixes, §c§o when cursed
                // and §7§o otherwise, so they read differently from the main stats.
                String colorCode = isCursed ? "§c§o" : "§7§o";
                String translateName = Component.m_237115_("etheria.stat." + stat.getName()).getString();

                if (isReroll) {
                    Component formatted = Component.m_237113_("new_stat_art").m_6270_(Style.f_131099_.m_178524_(true));
                    Component formattedValue = Component.m_237113_("11.11%").m_6270_(Style.f_131099_.m_178524_(true));
                    // The reroll line for a secondary stat shows fixed text in place of both the
                    // name and the value.
                    tooltipComponents.add(Component.m_237113_(colorCode).m_7220_(formatted).m_130946_(" ").m_7220_(formattedValue));
                } else {
                    String formattedValue = String.format("%s%.1f%%", value > 0 ? "+" : "", value);
                    tooltipComponents.add(Component.m_237113_(colorCode + translateName + ": " + formattedValue));
                }
            }
        }
        
        if(ArtifactStatsManager.isMaxLevel(stack)){
            tooltipComponents.add(Component.m_237119_());
            tooltipComponents.add(Component.m_237113_(Component.m_237115_("etheria.max_level").getString())
                .m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getColorByElement(element).getRGB())));
        }

        // Blessed takes priority over paradoxical: a stack flagged as both shows only the blessed
        // note.
        if (ArtifactStatsManager.isBlessed(stack)) {
            tooltipComponents.add(Component.m_237119_());
            tooltipComponents.add(Component.m_237113_(Component.m_237115_("etheria.artifact.blessed").getString())
                .m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getColorByElement(element).getRGB())));
        } else if(ArtifactStatsManager.isParadoxical(stack)){
            tooltipComponents.add(Component.m_237119_());
            tooltipComponents.add(ElementsUtils.getElementText(Component.m_237115_("etheria.artifact.paradoxical").getString(), Element.PARADOXICAL));
        }
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        Component component = super.m_7626_(stack);
        
        int stars = 1;

        // Stars default to 1 when the tag is absent.
        if(stack.m_41784_().m_128441_("etheria$stars"))
            stars = stack.m_41783_().m_128451_("etheria$stars");

        // Filled stars come first, then empty ones up to five: 3 stars gives [★★★☆☆]. Counts above
        // five give only filled stars, and a negative count gives no filled stars and more than
        // five empty ones.
        String starsText = "[" 
            + "★".repeat(Math.max(0, stars)) 
            + "☆".repeat(Math.max(0, 5 - stars)) 
            + "]";

        Component starsComponent = Component.m_237113_(starsText)
            .m_130948_(component.m_7383_());

        // The name and the star bar are flattened to plain text and restyled with the base name's
        // top-level style, so styling on child components of the name is lost.
        return Component.m_237113_(component.getString() + " " + starsComponent.getString())
            .m_130948_(component.m_7383_());
    }

    @Override
    public Element getElement() {
        return element;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("items", "artifacts");
    }

}
