/*
 * Draws a particle line from the holder toward the nearest structure registered under this
 * compass's element. It only runs server-side, for a ServerPlayer, when either of the items from
 * m_21205_ or m_21206_ is this stack's item. The element's name selects the structure key. The
 * distance to the found position sets the particle size.
 */
package it.callefen.etheria.items;

import com.mojang.datafixers.util.Pair;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.jetbrains.annotations.NotNull;

public class ElementCompass extends Item implements IElementItem {

    /**
     * Set once by the constructor; it picks both the structure key and the particle colour.
     */
    private Element element;

    public ElementCompass(Element element) {
        super(new Item.Properties().m_41487_(1));
        this.element = element;
    }

    @Override
    public Element getElement() {
        return element;
    }

    @Override
    public void m_6883_(ItemStack itemstack, Level level, @NotNull Entity player, int slot, boolean selected) {
        super.m_6883_(itemstack, level, player, slot, selected);
        // Both checks must pass, so client levels and non-player entities do nothing.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            if (player instanceof ServerPlayer serverPlayer) { // === SERVER-SIDE ==
                // This compares items rather than stacks, so any stack of the same item type
                // counts.
                if (serverPlayer.m_21205_().m_41720_() == itemstack.m_41720_() || serverPlayer.m_21206_().m_41720_() == itemstack.m_41720_()) {
                    //get the structure matching the element
                    var tagManager = serverLevel.m_9598_().m_175515_(Registries.f_256944_);
                    // Locale.ROOT keeps the lowercasing independent of the default locale, so an
                    // element named FIRE always maps to etheria:fire.
                    ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("etheria", getElement().name().toLowerCase(Locale.ROOT)));
                    var optional = tagManager.m_203636_(key).map(holder -> (HolderSet<Structure>)HolderSet.m_205809_(holder));
                    // With no structure registered under that key, the method returns without
                    // drawing anything.
                    if (optional.isEmpty()) return;
                    //get nearest structure
                    Pair<BlockPos, Holder<Structure>> nearestBiome = serverLevel.m_7726_().m_8481_().m_223037_(serverLevel, optional.get(), player.m_20183_(), 100, false);
                    // A null result or a null position means nothing was found, so nothing is
                    // drawn.
                    if (nearestBiome == null || nearestBiome.getFirst() == null) return;
                    BlockPos biomePos = nearestBiome.getFirst();
                    // The line's end keeps the found position's first and third coordinates but
                    // takes its second coordinate from the player's position.
                    BlockPos biomePosTop = new BlockPos(biomePos.m_123341_(), player.m_20183_().m_123342_(), biomePos.m_123343_());
                    double distance = Math.sqrt(player.m_20183_().m_123331_(biomePos));
                    double p = 0.2-(distance/10000);
                    double min = 0.2;
                    double max = 0.1;
                    // This clamps p into 0.1 to 0.2. For example, a distance of 500 gives 0.15,
                    // 2000 gives 0.0 and clamps to 0.1, and 0 gives 0.2.
                    double normalizedSize = Math.max(max, Math.min(min, p));
                    // The particle size is the clamped value plus 0.1, so it ranges from 0.2 to
                    // 0.3. The line starts one unit above the player.
                    ParticleUtils.drawParticleLine(new GlowingParticleData(ElementsUtils.getRandomColorByElement(getElement()), (float) normalizedSize+0.1F, 40, 0.025f), level, player.m_20318_(0).m_82520_(0,+1,0), biomePosTop.m_252807_(), 4, 0.8f, 1f, 2);
                }
            }
        }
    }
}
