/*
 * A SOURCE-element item that is held in continuous use; while in use it draws particles on the
 * client and, on the server, slowly lowers the holder's enigma value. m_7203_ starts the use
 * unless the check on m_36335_ reports this item. m_5929_ then runs with a remaining count that
 * falls from m_8105_, and splits by side: the client branch draws a magic stream and
 * inward-drifting particles, and the server branch calls applyScrollEffect every 30 elapsed ticks.
 * applyScrollEffect takes one point of enigma from the player's entity capability, syncs it, plays
 * two sounds and broadcasts particle packets to every client.
 */
package it.callefen.etheria.items;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherTabEntry;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SourceScroll extends Item implements IEtherTabEntry, IElementItem, IMageMiconEntryItem {

    /**
     * A fixed element that colours the particles and is returned by getElement.
     */
    private final Element element = Element.SOURCE;

    public SourceScroll() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public List<ItemStack> etherTab() {
        // Builds a new list holding the single stack from m_7968_ each time it is called.
        return Lists.newArrayList(m_7968_());
    }

    @Override
    @NotNull
    public UseAnim m_6164_(@NotNull ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int m_8105_(@NotNull ItemStack stack) {
        // m_5929_ reads this as the total length of a use, and its count argument counts down from
        // it, so the elapsed ticks are 72000 minus count.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level worldIn, Player playerIn, InteractionHand handIn) {
        ItemStack stack = playerIn.m_21120_(handIn);

        // When this check is true, the use is never started, so no tick effects follow.
        if (playerIn.m_36335_().m_41519_(this))
            return InteractionResultHolder.m_19100_(stack);

        playerIn.m_6672_(handIn);

        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {

        int duration = this.m_8105_(stack);
        // Example: on a tick where count is 71970, elapsed is 30, which is the first server effect
        // tick.
        int elapsed = duration - count;

        if (level.m_5776_()) {
            // Runs from 0 toward 1 over the whole use; at elapsed 36000 it is 0.5.
            float progress = (float) elapsed / duration;
            float particleProgress = progress;

            Color color = ElementsUtils.getColorByElement(element);

            double height = 1.0;

            Vec3 pos = entity.m_20182_().m_82520_(0, height, 0);
            // The stream's phase comes from the entity's own tick counter, f_19797_, rather than
            // from use progress, so it keeps turning at the same rate however long the scroll is
            // held.
            ParticleUtils.drawFloatingMagicStream(level, pos,
                    0.7,
                    Math.toRadians(90),
                    0,
                    entity.f_19797_ * 0.05,
                    entity.f_19797_,
                    color,
                    0.3f,
                    777);

            // Spawns one particle every third entity tick; the ring radius goes from 1.5 at the
            // start of use to 0.75 when progress reaches 1.
            if (entity.f_19797_ % 3 == 0) {
                // radius shrinks as the scroll is held longer
                double r = 1.5 * (1.0 - particleProgress * 0.5);
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;

                Vec3 start = entity.m_20182_().m_82520_(
                        Math.cos(angle) * r,
                        level.f_46441_.m_188500_() * 2.0,
                        Math.sin(angle) * r
                );

                // The velocity points from the spawn point to one block above the entity and is 5%
                // of that gap, so a particle 1.5 blocks out horizontally starts at a horizontal
                // speed of 0.075.
                Vec3 motion = entity.m_20182_().m_82520_(0, height, 0).m_82546_(start).m_82490_(0.05);

                level.m_7106_(new GlowingParticleData(new Color(30, 0, 50), 0.15f, 40, 0f),
                        start.f_82479_, start.f_82480_, start.f_82481_,
                        motion.f_82479_, motion.f_82480_, motion.f_82481_);

            }

        } else {
            // Living entities that are not server players get only the client visuals and no
            // effect.
            if (!(entity instanceof ServerPlayer player)) return;

            // The elapsed > 0 test skips the first tick; effects land at elapsed 30, 60, 90 and so
            // on, each with the 0.6 call on the player.
            if (elapsed > 0 && elapsed % 30 == 0) {
                applyScrollEffect(level, player);
                player.m_36399_(0.6f);
            }

        }
    }

    private void applyScrollEffect(Level world, ServerPlayer player) {

        // If the capability is absent, the enigma is left alone, but the sounds, particles and the
        // call at the end still run.
        player.getCapability(CapabilityRegistry.ENTITY).ifPresent(capability -> {
            EntityCapability data = (EntityCapability) capability;

            int currentEnigma = data.getEnigma();
            // Floored at zero: an enigma of 3 becomes 2, while 0 stays 0.
            int nextEnigma = Math.max(0, currentEnigma - 1);

            // The sync is sent only when the value actually changed, so a player at zero causes no
            // network traffic.
            if (nextEnigma != currentEnigma) {
                data.setEnigma(nextEnigma);
                SyncCapabilityManager.syncEntity(player, data.serializeNBT());
            }
        });

        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215735_, SoundSource.PLAYERS, 0.5f, 0.9f);

        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11777_, SoundSource.PLAYERS, 0.3f, 1.2f);

        // Six packets per effect, each with a random horizontal offset in [-0.6, 0.6) and an
        // upward speed between 0.02 and 0.06.
        for (int i = 0; i < 6; i++) {
            double offsetX = (world.f_46441_.m_188500_() - 0.5) * 1.2;
            double offsetZ = (world.f_46441_.m_188500_() - 0.5) * 1.2;
            double speedY = 0.02 + world.f_46441_.m_188500_() * 0.04;
            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(50, 0, 80), 0.2f, 40, 0.005f),
                    player.m_20185_() + offsetX, player.m_20186_() + 0.5, player.m_20189_() + offsetZ,
                    0, speedY, 0
            ));
        }

        player.m_5634_(1.0f);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level world, LivingEntity entity) {
        // Returns the stack unchanged instead of altering it.
        return stack;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // On the client distribution the name is styled by element through getName; elsewhere it
        // falls back to the superclass.
        if (FMLEnvironment.dist == Dist.CLIENT) return getName(stack, 0);

        return super.m_7626_(stack);
    }

    @OnlyIn(Dist.CLIENT)
    public Component getName(ItemStack stack, float frame) {
        // Resolves the stack's translation key to plain text before applying the element styling,
        // so the styling wraps the translated name.
        String text = Component.m_237115_(stack.m_41778_()).getString();
        return ElementsUtils.getElementText(text, this.getElement());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level p_41422_, List<Component> p_41423_, TooltipFlag p_41424_) {

        // 340 = left shift key
        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), 340))
            p_41423_.add(ElementsUtils.getElementText(Component.m_237115_("etheria.shift").getString(), Element.SOURCE));

        else
            p_41423_.add(ElementsUtils.getElementText(Component.m_237115_("item.etheria.scroll_of_source.description").getString(), Element.SOURCE));

        // Runs after the scroll's own line, so that line comes before anything the superclass
        // adds.
        super.m_7373_(stack, p_41422_, p_41423_, p_41424_);
    }


    @Override
    public Element getElement() {
        return this.element;
    }

    @Override
    public Chapter getChapter() {
        // Links the item to the source_mechanics entry in the ether_constructs chapter.
        return MageMiconUtils.getChapter("ether_constructs", "source_mechanics");
    }
}
