/*
 * Defines an epic-rarity ETHER item that saves a point in the Level.f_46428_ dimension and later
 * sends the player back there for 100 ether. Using it while player.m_6144_() holds writes the
 * point into three integer tags on the stack. Using it otherwise checks the ether and the
 * cooldown, then starts a use of the length returned by m_8105_. While that use runs, m_5929_
 * spawns two counter-rotating particle rings on the server. When it finishes, m_5922_ reads the
 * tags, sets the cooldown, moves the player and takes the ether from the vessel EtherUtils finds.
 */
package it.callefen.etheria.items;

import com.google.common.collect.Lists;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherTabEntry;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.EtherUtils;

import java.awt.Color;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EtherMirrorItem extends Item implements IEtherTabEntry, IElementItem, IMageMiconEntryItem {
    public EtherMirrorItem() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public List<ItemStack> etherTab() {
        return Lists.newArrayList(this.m_7968_());
    }

    @Override
    public @NotNull UseAnim m_6164_(@NotNull ItemStack pStack) {
        return UseAnim.BOW;
    }

    @Override
    public int m_8105_(@NotNull ItemStack pStack) {
        // The particle code also reads this 40, adding the remaining count to it or subtracting
        // the count from it to get a particle value.
        return 40;
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6144_()) {
            // A point can only be saved in Level.f_46428_, the same dimension m_5922_ sends the
            // player to; elsewhere the player gets a message and the use fails.
            if (level.m_46472_().equals(Level.f_46428_)) {
                // The stored y is one above the position from m_20097_, so a y of 64 is saved as
                // 65; the message shows the same adjusted values.
                stack.m_41784_().m_128405_("etheria$tp_x", player.m_20097_().m_123341_());
                stack.m_41784_().m_128405_("etheria$tp_y", player.m_20097_().m_123342_() + 1);
                stack.m_41784_().m_128405_("etheria$tp_z", player.m_20097_().m_123343_());

                player.m_5661_(Component.m_237110_("etheria.message.ether_mirror_coordinates", player.m_20097_().m_123341_(), player.m_20097_().m_123342_() + 1, player.m_20097_().m_123343_()), true);

                return InteractionResultHolder.m_19098_(stack);
            } else {
                player.m_5661_(Component.m_237115_("etheria.message.ether_mirror_on_level"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
        }
        // Counts from 1 to 99 fall through both checks to the warning below, and so does an empty
        // vessel; only 100 or more can start the use.
        int reqEther = 100;
        ItemStack etherItem = EtherUtils.findEtherVessel(player, reqEther);
        int etherCount = EtherUtils.getEther(etherItem);
        if (etherCount > 0) {
            if (etherCount >= reqEther) {
                // With enough ether, the use starts only if the item is not on cooldown and
                // level.m_5776_() is false; otherwise it fails without any message.
                if (!player.m_36335_().m_41519_(this) && !level.m_5776_()) {
                    player.m_6672_(hand);
                    return InteractionResultHolder.m_19098_(stack);
                } else {
                    return InteractionResultHolder.m_19100_(stack);
                }
            }
        }
        player.m_5661_(Component.m_237113_(Component.m_237115_("etheria.rituals.warn.ether").getString() + ": " + reqEther + "."), true);
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public @NotNull ItemStack m_5922_(@NotNull ItemStack stack, Level world, @NotNull LivingEntity entity) {
        if (!world.m_5776_() && entity instanceof ServerPlayer player) {
            int x = stack.m_41784_().m_128451_("etheria$tp_x");
            int y =  stack.m_41784_().m_128451_("etheria$tp_y");
            int z =  stack.m_41784_().m_128451_("etheria$tp_z");
            // No saved point yet: short cooldown and a fizzle sound instead of teleporting
            if (x == 0 && y == 0 && z == 0) {
                player.m_36335_().m_41524_(stack.m_41720_(), 60);
                world.m_5594_(null, player.m_20183_(), SoundEvents.f_144242_, SoundSource.PLAYERS, 1, 1);
                return stack;
            }
            int reqEther = 100;
            // The vessel is looked up again before the teleport, and 100 is taken from it. For
            // example, 250 leaves 150. Without 100 ether nothing happens.
            ItemStack etherItem = EtherUtils.findEtherVessel(player, reqEther);
            int etherCount = EtherUtils.getEther(etherItem);
            if (etherCount < reqEther) return stack;

            // The 4000 cooldown is set before the move and is skipped whenever player.m_7500_() is
            // true; the 0.5 offsets place the player in the middle of the saved block.
            if (!player.m_7500_()) player.m_36335_().m_41524_(stack.m_41720_(), 4000);
            player.m_8999_(((ServerLevel) world).m_7654_().m_129880_(Level.f_46428_), x + 0.5, y, z + 0.5, player.m_146908_(), player.m_146909_());

            EtherUtils.setEther(etherItem, etherCount - reqEther);

            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1, 1);

            return stack;
        }
        return stack;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {
        // Particles are only sent on the server side, which is why the level can then be cast to
        // ServerLevel.
        if (level.m_5776_()) return;
        ServerLevel serverLevel = (ServerLevel) level;
        Color color = ElementsUtils.getColorByElement(this.getElement());
        // The rings shrink as count falls: at count 40 the radius is 3.2, at count 10 it is 0.8.
        float radius = count * 0.08f;
        float baseY = (float)(entity.m_20186_() + 1.5);
        int steps = 6;

        // First ring: six particles at angles of 0.02 × (2·count + 90·i) radians, placed
        // alternately 0.3 above and below a point 1.5 over the entity. The second particle
        // argument is (40 − count) × 0.015, never below 0.2, so count 30 gives 0.2 and count 0
        // gives 0.6.
        for (int i = 0; i < steps; i++) {
            float angle = 0.02F * (count * 2 + i * 90);
            float verticalOffset = (i % 2 == 0) ? 0.3F : -0.3F;

            double extraX = radius * Mth.m_14031_(angle) + entity.m_20185_();
            double extraZ = radius * Mth.m_14089_(angle) + entity.m_20189_();
            double extraY = baseY + verticalOffset;

            serverLevel.m_8767_(new GlowingParticleData(color, Math.max(0.2f, (this.m_8105_(stack) - count) * 0.015f), 40, 0.02f),
                    extraX, extraY, extraZ,
                    1, 0.0, 0.0, 0.0, 0.0);
        }

        // Second ring mirrors the first: the angle uses −count so it turns the other way, and the
        // vertical offsets are flipped. Its value uses 40 + count, so count 30 gives 1.05.
        for (int i = 0; i < steps; i++) {
            float angle = 0.02F * (-count * 2 + i * 90);
            float verticalOffset = (i % 2 == 0) ? -0.3F : 0.3F;

            double extraX = radius * Mth.m_14031_(angle) + entity.m_20185_();
            double extraZ = radius * Mth.m_14089_(angle) + entity.m_20189_();
            double extraY = baseY + verticalOffset;

            serverLevel.m_8767_(new GlowingParticleData(color, Math.max(0.2f, (this.m_8105_(stack) + count) * 0.015f), 40, 0.02f),
                    extraX, extraY, extraZ,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The extra line is added only when the stack's item is the registry's FIRE_SEAL entry.
        if (stack.m_41720_() == ItemRegistry.FIRE_SEAL.get()) {
            tooltip.add(Component.m_237113_(Component.m_237115_(m_5524_() + ".tooltip").getString()).m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(this.getElement()).getRGB())));
        }
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("items", "ether_mirror");
    }
}
