/*
 * A scroll whose spell is named by the spell_id string in its stack tag; using it on the server
 * unlocks that spell for the player. The name, inventory tick and tooltip all key off spell_id:
 * with an empty id the stack acts as a blank scroll, and with an id that matches no entry in
 * SpellsUtils.getDataSpells the stack's count is set to zero. Using the scroll takes one from the
 * stack only while the spell is still locked, then grants xp, a star, an advancement and a toast.
 * The tooltip is built only on a client level from the spell level, modifier values, artifact stat
 * bonuses and the etheria$element tag.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.handlers.AchievementHandler;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.magic.spells.Spell;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.magic.spells.data.SpellModifier;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.AddToastPacket;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpellScrollItem extends Item implements IMageMiconEntryItem, IElementItem {

    public SpellScrollItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    @NotNull
    public Component m_7626_(ItemStack p_41458_) {
        // An empty id gives the generic scroll name; otherwise the key is per spell, e.g. id
        // fireball gives mage_micon.spell.fireball.
        if (p_41458_.m_41784_().m_128461_("spell_id").isEmpty())
            return Component.m_237115_("item.etheria.spell_scroll");

        return Component.m_237115_("mage_micon.spell." + p_41458_.m_41784_().m_128461_("spell_id"));
    }

    @Override
    public void m_6883_(ItemStack p_41404_, Level p_41405_, Entity p_41406_, int p_41407_, boolean p_41408_) {
        super.m_6883_(p_41404_, p_41405_, p_41406_, p_41407_, p_41408_);

        // Blank scrolls return here, so they are never removed by the check below.
        if (p_41404_.m_41784_().m_128461_("spell_id").isEmpty()) return;

        boolean isTrue = false;

        // A linear scan over every known spell on each call, so the cost grows with the number of
        // spells.
        for (SpellData data : SpellsUtils.getDataSpells()) {
            if (data.getId().equals(p_41404_.m_41784_().m_128461_("spell_id"))) {
                isTrue = true;
                break;
            }
        }

        // scrolls pointing to unknown spells are removed
        if (!isTrue) p_41404_.m_41764_(0);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);

        // Unlocking happens only on the server and only for server players; on the client the held
        // stack is returned untouched.
        if (!world.f_46443_ && player instanceof ServerPlayer serverPlayer) {

            if (itemStack.m_41782_() && itemStack.m_41783_() != null && itemStack.m_41783_().m_128441_("spell_id")) {
                String spellId = itemStack.m_41783_().m_128461_("spell_id");
                Spell spell = SpellsUtils.getSpell(player, spellId);

                // An already unlocked spell consumes nothing and grants no reward, so a duplicate
                // scroll can be kept.
                if (!spell.isUnlock()) {
                    // The stack is reduced before the rewards are granted, and it is the same
                    // stack object that is returned below.
                    itemStack.m_41774_(1);

                    SpellsUtils.unlockSpell(player, spellId);
                    // A fixed 10 xp in the MAGIC branch for each new spell.
                    SkillsUtils.addXp(player, Branches.MAGIC, 10);
                    StarUtils.unlockStarById(player, spell.getId(), true);
                    AchievementHandler.grantAdvancement(serverPlayer, "spell_scroll");
                    // The toast image path is built from the id, e.g.
                    // textures/item/spells/fireball.png, and the text puts the spell name on a
                    // second line in bold using the §l code.
                    Networking.sendToClient(serverPlayer, new AddToastPacket("textures/item/spells/" + spellId + ".png",
                            Component.m_237115_("mage_micon.new_spell").getString() + ": \n§l" + Component.m_237115_("mage_micon.spell." + spellId).getString()));
                }


            }
        }

        // The same result type is returned in every branch, whether or not anything was unlocked.
        return InteractionResultHolder.m_19098_(itemStack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
        // A null or server level adds nothing, which keeps the client-only Minecraft calls below
        // from running on a server.
        if (world == null || !world.f_46443_) return; // only client

        appendHoverTextClient(stack, world, tooltip, flag);
    }

    @OnlyIn(Dist.CLIENT)
    public void appendHoverTextClient(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
        String spellId = stack.m_41784_().m_128461_("spell_id");
        // A blank scroll gets no extra tooltip lines.
        if (spellId.isEmpty()) return;

        // Description
        tooltip.add(Component.m_237115_("mage_micon.spell." + spellId + ".description").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(" "));

        // Main/secondary stats
        Map<StatType, Float> mainStats = ArtifactStatsManager.getMainStats(stack);
        Map<StatType, Float> secondaryStats = ArtifactStatsManager.getSecondaryStats(stack);

        // Is spell upgraded
        boolean isUpgrade = stack.m_41783_() != null && stack.m_41783_().m_128441_("etheria$spell_upgrade");

        // Spell level
        if (Minecraft.m_91087_().f_91074_ != null) {
            // Example: a player at level 2 of a max of 5 holding an upgraded scroll sees [3/5];
            // the max is cast to int, so any fractional part is dropped.
            tooltip.add(Component.m_237113_(Component.m_237115_("etheria.lvl2").getString() +
                    ": [" + (SpellsUtils.getSpellLevel(Minecraft.m_91087_().f_91074_, spellId) + (isUpgrade ? 1 : 0)) + "/" + (int) SpellsUtils.getMaxLvl(spellId) + "]"));

            tooltip.add(Component.m_237113_(" "));
        }

        // Modifiers
        List<SpellModifier> modifiers = SpellsUtils.getModifiers(spellId);

        // ETHER is the fallback when the tag is missing; the chosen element colours the modifier
        // header and the max-level line.
        Element element = Element.ETHER;

        if (stack.m_41783_() != null
                && stack.m_41783_().m_128441_("etheria$element"))
            element = Element.ofString(stack.m_41783_().m_128461_("etheria$element").toUpperCase(Locale.ROOT));

        if (!modifiers.isEmpty()) {
            tooltip.add(Component.m_237113_(Component.m_237115_("etheria.curve").getString() + ":")
                    .m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(element).getRGB())));

            for (SpellModifier modifier : modifiers) {

                String modifierId = modifier.getId();
                String name = Component.m_237115_("mage_micon.modifier." + modifierId).getString();

                float baseValue;

                // For an upgraded scroll below max level the next level's value is shown;
                // otherwise the player's current value is shown.
                if (isUpgrade && !SpellsUtils.isMaxLevel(Minecraft.m_91087_().f_91074_, spellId)) {
                    baseValue = SpellsUtils.getUpgradeValue(spellId, modifierId, SpellsUtils.getSpellLevel(Minecraft.m_91087_().f_91074_, spellId) + 1);
                } else {
                    baseValue = SpellsUtils.getUpgradeValue(Minecraft.m_91087_().f_91074_, spellId, modifierId);
                }

                // The value is shown with one decimal, e.g. 2.46 becomes 2.5.
                MutableComponent modifierText = Component.m_237113_("· §r" + name + ": " + String.format("%.1f", baseValue));

                try {
                    // The uppercased modifier id must match a StatType name, or the exception
                    // skips the bonus. Main stats are checked first, so a stat found in both maps
                    // shows only the main value, formatted like (+12.5%).
                    StatType statType = StatType.valueOf(modifierId.toUpperCase());

                    if (mainStats.containsKey(statType)) {
                        float statValue = mainStats.get(statType);
                        String formattedValue = String.format("(%+,.1f%%)", statValue);
                        modifierText = modifierText.m_130946_(" §r" + formattedValue);
                    } else if (secondaryStats.containsKey(statType)) {
                        float statValue = secondaryStats.get(statType);
                        String formattedValue = String.format("(%+,.1f%%)", statValue);
                        modifierText = modifierText.m_130946_(" §r" + formattedValue);
                    }
                } catch (IllegalArgumentException e) {
                    // is not a stat
                }

                tooltip.add(modifierText);


            }
        }

        // Compares the displayed level, including the upgrade bonus, with the exact max, so the
        // max-level line appears only on an exact match.
        if (SpellsUtils.getSpellLevel(Minecraft.m_91087_().f_91074_, spellId) + (isUpgrade ? 1 : 0) == SpellsUtils.getMaxLvl(spellId)) {
            tooltip.add(Component.m_237113_(""));
            tooltip.add(ElementsUtils.getElementText(Component.m_237115_("etheria.max_level").getString(), element));
        }

    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "spells_fundamentals");
    }

    @Override
    public Element getElement(ItemStack stack) {
        // Returns the element named by the tag; a missing, empty or unknown name falls back to
        // NONE, and the exception from valueOf is swallowed.
        final CompoundTag nbt = stack.m_41783_();
        if (nbt != null && nbt.m_128441_("etheria$element")) {
            final String elementStr = nbt.m_128461_("etheria$element");

            if (!elementStr.isEmpty()) {
                try {
                    return Element.valueOf(elementStr.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        return Element.NONE;
    }

    @Override
    public Element getElement() {
        // Delegates to the stack version using the stack from m_7968_.
        return this.getElement(this.m_7968_());
    }
}
