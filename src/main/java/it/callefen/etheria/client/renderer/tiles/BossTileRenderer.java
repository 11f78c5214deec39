/*
 * Draws the boss block as a floating, slowly turning model whose texture steps through a 12-frame
 * strip. The world's game time drives three things: small sine and cosine offsets around a fixed
 * base height, a spin angle, and the frame picked from a sequence of frame indices with uneven
 * durations. A looping "idle" clip from the renderer's animation set poses the model through the
 * tile's controller. A UV-animating vertex consumer wraps the real buffer so the chosen frame is
 * sampled. The renderer also answers a per-tile check that depends on whether any AEROLITH
 * entities are near the block.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.components.AnimationFrame;
import it.callefen.ethecore.systems.animations.components.AnimationSequence;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.base.CustomTileRenderer;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.tiles.BossTile;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class BossTileRenderer extends CustomTileRenderer<BossTile> {
    /**
     * Matches the twelve frame indices, 0 to 11, added to the sequence below, and is passed as a
     * float divisor to AnimatedUVVertexConsumer.
     */
    private static final int TOTAL_FRAMES = 12;
    private static final int FRAME_TIME = 1;

    public BossTileRenderer(BlockEntityRendererProvider.Context ignored) {
        super("etheria:boss_block");
    }

    @Override
    public void m_6922_(BossTile tile, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // With no level, game time is taken as 0, so the offsets and spin stay fixed at their
        // values for tick 0.
        long gameTime = tile.m_58904_() != null ? tile.m_58904_().m_46467_() : 0;

        // --- Logica di Animazione Periodica ---
        double frequency = 0.05; // Velocità
        double amplitude = 0.02;  // Altezza della levitazione

        // With frequency 0.05, sin(t * 0.05) repeats about every 125.7 ticks, and the Z term at
        // double frequency about every 62.8. At tick 0 the X and Z offsets are 0 and the Y offset
        // is cos(0) * 0.01 = 0.01.
        double offsetX = Math.sin(gameTime * frequency) * amplitude;
        double offsetZ = Math.sin(gameTime * frequency * 2.0) * (amplitude / 2.0);
        double offsetY = Math.cos(gameTime * frequency) * (amplitude / 2.0);

        // Altezza di base
        double baseHeight = 0.1;

        // 1. Applica l'offset periodico
        poseStack.m_85836_();

        poseStack.m_85837_(0.5, 0.0, 0.5);
        // The periodic offsets are added after the half-block offset, so the bobbing happens
        // around the block centre, 0.1 above its floor.
        poseStack.m_85837_(offsetX, baseHeight + offsetY, offsetZ);

        // 0.05 * 20 is 1, so the angle equals game time modulo 360. For example, tick 400 gives
        // 40, and tick 760 also gives 40.
        float rotationAngle = (float) ((gameTime * frequency * 20.0) % 360.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationAngle));

        // When the geometry is missing, nothing is drawn, but the pose calls still stay paired
        // because the closing call sits outside this block.
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/boss_block.geo.json"));

        if (model != null) {
            AnimationController controller = tile.getController();

            // The clip comes from getAnimationSet(tile) under the key "idle" and is started in
            // LOOP mode on every frame.
            controller.startAnimation("idle", getAnimationSet(tile).get("idle"), LoopMode.LOOP);

            GeometryChanges changes = controller.apply(partialTick);

            model.applyAnimChanges(changes);

            // --- Rotazione con 12 Frame a Tempo Variabile ---
            final AnimationSequence ANIM_SEQ = AnimationSequence.builder()
                    .addFrame(0, 1) // Effetto accelerazione
                    .addFrame(1, 1)
                    .addFrame(2, 1)
                    .addFrame(3, 2) // Velocità costante (più a lungo)
                    .addFrame(4, 1) // Effetto decelerazione
                    .addFrame(5, 1)
                    .addFrame(6, 2) // Velocità costante (più a lungo)
                    .addFrame(7, 1) // Effetto accelerazione
                    .addFrame(8, 1)
                    .addFrame(9, 2) // Velocità costante (più a lungo)
                    .addFrame(10, 1) // Effetto decelerazione
                    .addFrame(11, 1)
                    .build();

            // The sequence is rebuilt on every call. Its durations add up to 15 time units across
            // 12 frames, and frames 3, 6 and 9 last 2 units each while the rest last 1. The frame
            // is looked up directly from the raw game time.
            AnimationFrame currentFrame = ANIM_SEQ.getFrameForTime(gameTime);

            // A null frame from the sequence falls back to index 0, the first cell of the strip.
            int baseFrame = currentFrame != null ? currentFrame.getFrameIndex() : 0;

            VertexConsumer rawBuf = bufferSource.m_6299_(RenderType.m_110452_(
                    new ResourceLocation("etheria", "textures/block/boss_block.png")));

            // Only the buffer handed to renderModel is wrapped. The underlying solid-type buffer
            // for boss_block.png is still the one that receives the vertices.
            VertexConsumer animBuf = new AnimatedUVVertexConsumer(rawBuf, baseFrame, (float) TOTAL_FRAMES);

            model.renderModel(
                    poseStack,
                    animBuf,
                    packedLight,
                    packedOverlay
            );
        }

        poseStack.m_85849_();
    }

    @Override
    public boolean m_142756_(BossTile tile, @NotNull Vec3 cameraPos) {
        if (tile.m_58904_() == null) return false;

        List<? extends Entity> entityList = tile.m_58904_().m_142425_(
                EntityRegistry.AEROLITH.get(),
                new AABB(tile.m_58899_()).m_82400_(5),
                entity -> true
        );

        return entityList.isEmpty();
    }
}
