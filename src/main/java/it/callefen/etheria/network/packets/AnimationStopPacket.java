/*
 * Carries a request to stop the animation on one layer, aimed at an entity id or a block position,
 * and applies it on the client. toBytes writes the fields in the same order the FriendlyByteBuf
 * constructor reads them back, and handle defers handleClient to the network context's work queue.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.bbanimations.IAnimated;
import it.callefen.etheria.bbanimations.IAnimatedTile;
import it.callefen.etheria.bbanimations.animations.AnimationController;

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

public class AnimationStopPacket {
    private final int entityId;
    private final BlockPos pos;
    private final String layerName;

    public AnimationStopPacket(int entityId,String layerName) {
        this.entityId = entityId;
        this.layerName = layerName;
        // Uses the same Integer.MAX_VALUE marker as AnimationStartPacket, but handleClient passes
        // the position to m_7702_ whatever its value is.
        this.pos = new BlockPos(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public AnimationStopPacket(BlockPos pos, String layerName) {
        // Uses id 0 for block targets, and handleClient still tries that id as an entity.
        this.entityId = 0;
        this.layerName = layerName;
        this.pos = pos;
    }

    public AnimationStopPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.layerName = buf.m_130277_();
        // Order matches toBytes: the int id, layer, then position.
        this.pos = buf.m_130135_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.m_130070_(layerName);
        buf.m_130064_(pos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(this::handleClient);
        // Returns true right after queuing, so the stop takes effect later from the work queue.
        return true;
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        Level world = minecraft.f_91073_;
        if (world != null) {
            Entity entity = world.m_6815_(entityId);
            // Matches any IAnimated, not only IAnimatedEntity, and does not return afterwards, so
            // the block lookup below also runs and one packet can stop both targets.
            if (entity instanceof IAnimated animatableEntity) {
                AnimationController controller = animatableEntity.getAnimationController();
                controller.stopAnimation(layerName, true);
            }
            BlockEntity entity1 = world.m_7702_(pos);
            if (entity1 instanceof IAnimatedTile tile) {
                AnimationController controller = tile.getAnimationController();
                controller.stopAnimation(layerName, true);
            }
        }
    }
}
