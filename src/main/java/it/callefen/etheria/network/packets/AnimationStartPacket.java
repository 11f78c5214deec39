/*
 * Carries a request to start a named animation on one layer, aimed either at an entity by int id
 * or at a block entity by position, and starts it on the client. The sender uses one of the first
 * two constructors, and toBytes writes the fields in the same order the FriendlyByteBuf
 * constructor reads them back. handle queues handleClient on the network context's work queue.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.bbanimations.IAnimatedEntity;
import it.callefen.etheria.bbanimations.IAnimatedTile;
import it.callefen.etheria.bbanimations.animations.AnimationController;
import it.callefen.etheria.bbanimations.animations.components.LoopMode;
import it.callefen.etheria.bbanimations.animations.data.Animation;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class AnimationStartPacket {
    private final int entityId;
    private final BlockPos pos;
    private final String layerName;
    private final String animation;
    private final String loopMode;

    public AnimationStartPacket(int entityId,String layerName, String animation, LoopMode loopMode) {
        this.entityId = entityId;
        this.layerName = layerName;
        this.animation = animation;
        // Stored as the upper-cased enum name so that LoopMode.valueOf can rebuild it in
        // handleClient.
        this.loopMode = loopMode.name().toUpperCase();
        // A position with Integer.MAX_VALUE on every axis marks a packet aimed at an entity;
        // handleClient compares against it before trying a block entity.
        this.pos = new BlockPos(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public AnimationStartPacket(BlockPos pos, String layerName, String animation, LoopMode loopMode) {
        // Uses id 0 for block targets; handleClient still tries the entity lookup first, so the
        // block branch runs only if id 0 does not resolve to an IAnimatedEntity.
        this.entityId = 0;
        this.layerName = layerName;
        this.animation = animation;
        this.loopMode = loopMode.name().toUpperCase();
        this.pos = pos;
    }

    /**
     * Must read in exactly the order toBytes writes: the int id, layer, animation, loop mode, then
     * position.
     */
    public AnimationStartPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.layerName = buf.m_130277_();
        this.animation = buf.m_130277_();
        this.loopMode = buf.m_130277_();
        this.pos = buf.m_130135_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.m_130070_(layerName);
        buf.m_130070_(animation);
        buf.m_130070_(loopMode);
        buf.m_130064_(pos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(this::handleClient);
        // Returns true right after queuing, so handleClient runs later from the work queue, not
        // during this call.
        return true;
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Drops the packet silently when there is no local player.
        if (player == null)
            return;
        Level world = Minecraft.m_91087_().f_91073_;
        if (world != null) {
            Entity entity = world.m_6815_(entityId);
            if (entity instanceof IAnimatedEntity iAnimatedEntity) {
                AnimationController controller = iAnimatedEntity.getAnimationController();
                // Looks the animation up by name in the target's getAnimations() result, using the
                // same string for an entity or a block target.
                Animation anim = iAnimatedEntity.getAnimations().get(animation);
                controller.startAnimation(layerName, anim, LoopMode.valueOf(loopMode.toUpperCase()), true);
            } else if (!pos.equals(new BlockPos(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE))) {
                BlockEntity entity1 = world.m_7702_(pos);
                if (entity1 instanceof IAnimatedTile tile) {
                    AnimationController controller = tile.getAnimationController();
                    Animation anim = tile.getAnimations().get(animation);
                    controller.startAnimation(layerName, anim, LoopMode.valueOf(loopMode.toUpperCase()), true);
                }
            }
        }
    }
}
