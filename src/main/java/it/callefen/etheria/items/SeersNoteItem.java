/*
 * Defines a single-use note that advances a player's progress on book stars that require seer's
 * notes. When used on the server, it keeps the stars from StarUtils that have a SEERS_NOTES
 * condition whose count in the player's capability is still below the required amount, and picks
 * one at random. It then increments that count and unlocks the condition through StarUtils once
 * the amount is reached. Next it consumes the note, awards exploration XP and syncs the capability
 * before telling the player the new count. Its element comes from stack NBT, defaulting to ETHER.
 */
package it.callefen.etheria.items;

import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.ILootData;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.data.ConditionInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magemicon.data.StarInfo;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.world.loot.data.LootData;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SeersNoteItem extends Item implements IElementItem, ILootData {

    public SeersNoteItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        ItemStack stack = pPlayer.m_21120_(pUsedHand);

        // Clients, and any player that is not a ServerPlayer, get no effect; the pattern binding
        // gives access to the server-player methods used below.
        if (pLevel.f_46443_ || !(pPlayer instanceof ServerPlayer player)) {
            return InteractionResultHolder.m_19098_(stack);
        }


        // The first filter keeps stars with any SEERS_NOTES condition; the second compares the
        // player's note count against only the first such condition.
        List<StarInfo> eligibleStars = StarUtils.getInfoStars().stream()
                .filter(starInfo -> starInfo.getConditions().stream()
                        .anyMatch(c -> c.getType().equals(ConditionType.SEERS_NOTES)))
                .filter(starInfo -> {

                    Optional<ConditionInfo> condition = starInfo.getConditions().stream()
                            .filter(c -> c.getType().equals(ConditionType.SEERS_NOTES))
                            .findFirst();

                    if (condition.isEmpty()) return false;

                    // A star with no stored count starts at 0.
                    int currentNotes = CapabilityRegistry.getCap(pPlayer).getSeersNote().getOrDefault(starInfo.getId(), 0);

                    // The comparison is strict: a star needing 3 notes is eligible at 0, 1 or 2
                    // and drops out once it holds 3.
                    return currentNotes < condition.get().getAmount();
                })
                .toList();

        if (eligibleStars.isEmpty()) {
            // Shown in red as a status message, and the note is not consumed.
            player.m_5661_(Component.m_237115_("etheria.not_need_notes").m_130940_(ChatFormatting.RED), true);

            return InteractionResultHolder.m_19098_(stack);
        }


        // Every eligible star is equally likely.
        StarInfo starInfo = eligibleStars.get(player.m_217043_().m_188503_(eligibleStars.size()));
        // The get cannot fail here, because the filters above kept only stars that have a
        // SEERS_NOTES condition.
        ConditionInfo condition = starInfo.getConditions().stream()
                .filter(c -> c.getType().equals(ConditionType.SEERS_NOTES))
                .findFirst().get();


        EtheriaCapability cap = CapabilityRegistry.getCap(pPlayer);

        // Eligibility required count < amount, so the new value is at most the required amount.
        int newAmount = cap.getSeersNote().getOrDefault(starInfo.getId(), 0) + 1;

        // Writes the count back through the map returned by getSeersNote, under the star's id.
        cap.getSeersNote().put(starInfo.getId(), newAmount);

        // With amount 3, a stored 2 becomes 3 and the condition is added; a stored 1 becomes 2 and
        // only the count changes.
        if (newAmount >= condition.getAmount()) {
            StarUtils.addCondition(pPlayer, starInfo.getId(), condition.getId());
        }


        // The stack is shrunk with no check of the player's abilities.
        stack.m_41774_(1);
        SkillsUtils.addXp(pPlayer, Branches.EXPLORATION, 15);
        // Sync runs after the count, condition and XP updates, so it sends the changed capability.
        SyncCapabilityManager.sync(pPlayer);

        // The translation arguments are the star's chapter name, the new count and the required
        // amount, for example 2 and 3.
        player.m_5661_(
                Component.m_237110_(
                        "etheria.note_added",
                        Component.m_237115_("mage_micon.chapter." + starInfo.getId()),
                        newAmount,
                        condition.getAmount()
                ),
                true
        );

        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {

        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), 340)) {

            pTooltipComponents.add(ElementsUtils.getElementTextByEndColor(Component.m_237115_("etheria.shift").getString(), getElement(pStack)));
        } else {
            pTooltipComponents.add(ElementsUtils.getElementTextByEndColor(Component.m_237115_("item.etheria.seers_note.description").getString(), getElement(pStack)));
        }
        super.m_7373_(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }

    @Override
    public Element getElement(ItemStack pStack) {
        // Reads an optional element name from the stack tag and upper-cases it before lookup, so
        // pyro maps to PYRO; a name that is not an Element constant makes valueOf throw.
        if (pStack.m_41783_() != null && pStack.m_41783_().m_128441_("etheria$element")) {
            return Element.valueOf(pStack.m_41783_().m_128461_("etheria$element").toUpperCase(Locale.ROOT));
        }
        return Element.ETHER;
    }

    @Override
    public Element getElement() {
        // Evaluates the item's default stack through the tag-based overload, which gives ETHER
        // when the tag has no element key.
        return getElement(m_7968_());
    }

    @Override
    public LootData getLootData() {

        // Base chance 0.05; basic tiers get nothing, and epic is twice the enchanted chance.
        float chance = 0.005f * 10;

        float cryoBasic = (chance * 0)   ;  // 0%

        float cryoEnch = (chance * 1.1f);       // 5.5%

        float cryoEpic = (chance * 2.2f);         // 11%

        float pyroBasic = (chance * 0);   // 0%

        float pyroEnch = (chance * 1.1f);       // 5.5%

        float pyroEpic = (chance * 2.2f);         // 11%

        float aeroBasic = (chance * 0);   // 0%

        float aeroEnch = (chance * 1.1f);       // 5.5%

        float aeroEpic = (chance * 2.2f);         // 11%

        // Every category gets the same three tiers, nine entries in all.
        return new LootData()
                .addData("cryo", "basic", cryoBasic)
                .addData("cryo", "enchanted", cryoEnch)
                .addData("cryo", "epic", cryoEpic)
                .addData("pyro", "basic", pyroBasic)
                .addData("pyro", "enchanted", pyroEnch)
                .addData("pyro", "epic", pyroEpic)
                .addData("aero", "basic", aeroBasic)
                .addData("aero", "enchanted", aeroEnch)
                .addData("aero", "epic", aeroEpic);
    }

}
