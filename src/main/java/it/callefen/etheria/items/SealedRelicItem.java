/*
 * Defines a sealed relic that, when used on the server, turns into a random artifact carrying the
 * relic's star count and paradoxical mark. ArtifactStatsManager supplies the pool of artifacts,
 * reads and writes those stats on stacks, and initialises the new artifact. The tooltip and the
 * display name read the same stats back from the relic stack.
 */
package it.callefen.etheria.items;

import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SealedRelicItem extends Item implements IEtherItem, IElementItem {

    public SealedRelicItem() {

        // Up to 16 relics per stack; star and paradoxical data are read from each stack's own
        // data.
        super(new Properties().m_41487_(16));
    }


    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {

        ItemStack stack = pPlayer.m_21120_(pUsedHand);

        // All the work happens on the server; the client only returns the sided result at the end.
        if (!pLevel.f_46443_) {

            // Copies the artifact keys into a list so one can be picked by index.
            List<ArtifactItem> pool = new ArrayList<>(ArtifactStatsManager.ARTIFACT_LOOT.keySet());

            if (pool.isEmpty()) {
                // With no artifacts registered, the relic is returned untouched and nothing is
                // consumed.
                return InteractionResultHolder.m_19098_(stack);
            }

            // Uniform pick: with 4 artifacts, a random int from 0 to 3 selects the index.
            ArtifactItem chosen = pool.get(pLevel.f_46441_.m_188503_(pool.size()));

            ItemStack artifact = new ItemStack(chosen);

            int stars = ArtifactStatsManager.getStars(stack);

            // Stars and the paradoxical mark are written before init runs, so init sees them on
            // the new stack.
            ArtifactStatsManager.setStars(artifact, stars);

            if (ArtifactStatsManager.isParadoxical(stack)) {
                ArtifactStatsManager.setParadoxical(artifact);
            }

            ArtifactStatsManager.init(artifact);

            // Players whose abilities have the instant-build flag set keep the relic.
            if (!pPlayer.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }

            // If the artifact does not fit in the inventory, it is dropped at the player instead.
            if (!pPlayer.m_36356_(artifact)) {
                pPlayer.m_36176_(artifact, false);
            }

            pLevel.m_5594_(null,
                    pPlayer.m_20183_(),
                    SoundEvents.f_144242_,
                    SoundSource.PLAYERS,
                    1.0f,
                    1.1f
            );
        }

        // The result is sided on the level's client flag, so both sides report success.
        return InteractionResultHolder.m_19092_(stack, pLevel.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {


        // Paradoxical relics get an extra line above the shift prompt.
        if (ArtifactStatsManager.isParadoxical(pStack)) {
            pTooltipComponents.add(
                    ElementsUtils.getElementText(
                            Component.m_237115_("item.etheria.sealed_relic.paradoxical").getString(),
                            Element.ETHER
                    )
            );
        }

        // While key 340 is up only the prompt is shown; holding it shows the description instead.
        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), 340)) {

            pTooltipComponents.add(ElementsUtils.getElementTextByEndColor(Component.m_237115_("etheria.shift").getString(), Element.ETHER));
        } else {
            pTooltipComponents.add(ElementsUtils.getElementTextByEndColor(Component.m_237115_("item.etheria.sealed_relic.description").getString(), Element.ETHER));
        }
        super.m_7373_(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        Component baseName = super.m_7626_(stack);

        // Clamped to at least 1, so a relic with no stars still shows one filled star.
        int stars = Math.max(1, ArtifactStatsManager.getStars(stack));

        // Filled stars are padded with empty ones up to five, so 3 gives [★★★☆☆]; above five the
        // empty count clamps to 0, so 7 gives seven filled stars and no empty ones.
        String starsText = "[" + "★".repeat(stars) + "☆".repeat(Math.max(0, 5 - stars)) + "]";
        Component starsComponent = Component.m_237113_(starsText).m_130948_(baseName.m_7383_());

        // Only the plain text of both parts is joined, and the combined literal takes the base
        // name's style, giving a name followed by a space and the star bracket.
        return Component.m_237113_(baseName.getString() + " " + starsComponent.getString()).m_130948_(baseName.m_7383_());
    }

    @Override
    public Element getElement() {
        // Always ETHER; it does not depend on the stack.
        return Element.ETHER;
    }
}
