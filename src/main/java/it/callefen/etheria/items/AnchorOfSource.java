/*
 * Places an anchor entity when the item is used on a block or in the air, shrinking the stack by
 * one per placement only when m_7500_ is false for the player. Both use paths pick a position and
 * pass it to spawnAnchorEntity, which spawns only on the server side. On a block, the spot above
 * the click is tried first, and the point in front of the player's eyes is used when that spot is
 * not clear. The item also supplies a shift-gated tooltip and a name colored by the source
 * element.
 */
package it.callefen.etheria.items;

import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.EntityRegistry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;

public class AnchorOfSource extends Item implements IElementItem, IMageMiconEntryItem {
    public AnchorOfSource() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;

        BlockPos clickedPos = context.m_8083_();
        // Centers on the clicked block and lifts the point half a block above its top face: a
        // click on (10, 64, -3) gives (10.5, 65.5, -2.5).
        Vec3 spawnPos = new Vec3(clickedPos.m_123341_() + 0.5, clickedPos.m_123342_() + 1.5, clickedPos.m_123343_() + 0.5);

        // A half-block cube around the spawn point; for the example above it spans (10.25, 65.25,
        // -2.75) to (10.75, 65.75, -2.25). If this box is not clear, the anchor goes to the point
        // in front of the eyes instead.
        AABB anchorBox = new AABB(
                spawnPos.f_82479_ - 0.25, spawnPos.f_82480_ - 0.25, spawnPos.f_82481_ - 0.25,
                spawnPos.f_82479_ + 0.25, spawnPos.f_82480_ + 0.25, spawnPos.f_82481_ + 0.25
        );

        if (!level.m_45772_(anchorBox)) {
            spawnPos = getFallbackPos(player);
        }

        spawnAnchorEntity(level, player, spawnPos, context.m_43722_());
        // The outcome is picked from the level's client-side flag, which matches the side split
        // inside spawnAnchorEntity.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        Vec3 spawnPos = getFallbackPos(player);
        spawnAnchorEntity(level, player, spawnPos, stack);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private Vec3 getFallbackPos(Player player) {
        Vec3 eyePos = player.m_146892_();
        Vec3 lookDir = player.m_20154_();
        // Scaled by 1.0, so the point sits one look-vector length in front of the eyes.
        return eyePos.m_82549_(lookDir.m_82490_(1.0));
    }

    private void spawnAnchorEntity(Level level, Player player, Vec3 pos, ItemStack stack) {
        // The client skips spawning, the sound and the stack change, so the entity and the item
        // count change only once, on the server.
        if (!level.m_5776_()) {
            var anchor = new it.callefen.etheria.entities.AnchorOfSource((EntityType) EntityRegistry.ANCHOR_OF_SOURCE.get(), level);

            anchor.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // Copies the player's yaw so the anchor is turned the way the player was facing.
            anchor.m_146922_(player.m_146908_());

            level.m_7967_(anchor);
            level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.0f, 1.2f);

            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }
        }
    }

    /**
     * Reads the client keyboard state directly through Minecraft's window handle. Without left
     * shift held, only a hint line is added; holding shift swaps the hint for two description
     * lines, all colored by the source element.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // 340 is the GLFW key code for left shift
        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(),
                340)) {
            tooltip.add(ElementsUtils.getElementText(Component.m_237115_(
                    "etheria.shift").getString(), Element.SOURCE));
        } else {
            tooltip.add(ElementsUtils.getElementText(
                    Component.m_237115_(
                            "item.etheria.anchor_of_source.description1").getString(),
                    Element.SOURCE));
            tooltip.add(ElementsUtils.getElementText(
                    Component.m_237115_(
                            "item.etheria.anchor_of_source.description2").getString(),
                    Element.SOURCE));
        }

        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "source_mechanics");
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // getName is client-only, so the physical side is checked before calling it; a dedicated
        // server gets the default name.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            return getName(stack, 0.0f);
        } else {
            return super.m_7626_(stack);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public Component getName(ItemStack pStack, float pPartialTick) {
        // Translates the description id, then restyles the resulting plain text with the element's
        // colors.
        String text = Component.m_237115_(pStack.m_41778_()).getString();

        return ElementsUtils.getElementText(text, getElement());
    }

    @Override
    public Element getElement() {
        return Element.SOURCE;
    }

}
