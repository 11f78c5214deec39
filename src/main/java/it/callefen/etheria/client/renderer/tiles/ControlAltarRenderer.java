/*
 * Draws the control altar in three layers. First, a vertical cross beam in the ether colour is
 * drawn, using the shared helper in EtherDistributorRenderer. Next, the animated altar model is
 * drawn twice, once with its texture under the world lighting and once through an additive glow
 * render type under a fixed light value. Last, each non-empty stored item is placed on an orbit
 * given by ControlAltarTile. Each item is scaled by its eased spawn progress, turned to face along
 * the orbit, tilted, rocked and spun, and then drawn by the game's item renderer. The tile's item
 * list and spawn-progress list must line up by index, because slot i in one reads progress i in
 * the other.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.tiles.ControlAltarTile;
import it.callefen.etheria.utils.RenderUtils;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ControlAltarRenderer implements BlockEntityRenderer<ControlAltarTile> {
    /**
     * Taken from the client singleton in the constructor, so the context argument is not used.
     */
    private final ItemRenderer itemRenderer;

    public ControlAltarRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    public static final RenderStateShard.ShaderStateShard SHADER_STATE = new RenderStateShard.ShaderStateShard(GameRenderer::m_234223_);
    public static final RenderStateShard.WriteMaskStateShard WRITE_MASK = new RenderStateShard.WriteMaskStateShard(true, true);

    /**
     * Unlike the other renderers, the second texture shard here always uses
     * altar_of_adaptation_ether.png, while the first uses the texture passed in.
     */
    public static Function<ResourceLocation, RenderType> RENDER_TYPE_FUNCTION = Util.m_143827_((texture) -> {
        RenderStateShard.TextureStateShard textureState = new RenderStateShard.TextureStateShard(texture, false, false);

        return RenderType.m_173215_(
                "glowing_layer",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                false,
                true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(SHADER_STATE)
                        .m_173290_(textureState)
                        .m_110685_(RenderUtils.ADDITIVE_TRANSPARENCY)
                        .m_173290_(new RenderStateShard.TextureStateShard(new ResourceLocation("etheria", "textures/block/altar_of_adaptation_ether.png"), false, false))
                        .m_110687_(WRITE_MASK)
                        .m_110691_(false)
        );
    });

    /**
     * The same texture is handed to both the base pass and the glow render type.
     */
    final ResourceLocation texture = new ResourceLocation("etheria", "textures/block/control_altar.png");

    /**
     * The beam is drawn before the model's pose push, so it uses the caller's pose. Items are
     * drawn after the model's pose is popped, and each item gets its own push and pop.
     */
    @Override
    public void m_6922_(ControlAltarTile tile, float partialTicks, PoseStack poseStack, MultiBufferSource buf, int lighting, int overlay) {
        // --- 1. RENDERING DELL'AURA COLONNA ---
        EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buf, 2.f, 0.45F, ElementsUtils.getColorByElement(Element.ETHER), 0.35f, 0.f, true);

        // --- 2. RENDERING DEL BLOCCO 3D DELL'ALTARE ---
        poseStack.m_85836_();

        poseStack.m_85837_(0.5, 0.0, 0.5);

        // The model is looked up on every frame from GeometryStorage under
        // "geometry/control_altar".
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/control_altar"));

        AnimationController controller = tile.getController();
        GeometryChanges changes = controller.apply(partialTicks);

        // Animations are looked up by the "control_altar" name, and "animation.model.idle" is
        // started in LOOP mode with the extra 3.f argument on every frame.
        AnimationSet animations = AnimationStorage.getAnimations("control_altar");

        controller.startAnimation("idle", animations.get("animation.model.idle"), LoopMode.LOOP, 3.f);

        model.applyAnimChanges(changes);

        model.renderModel(
                poseStack,
                buf.m_6299_(RenderType.m_110452_(texture)),
                lighting,
                overlay
        );

        RenderType glowRenderType = RENDER_TYPE_FUNCTION.apply(texture);
        // 15728880 equals 240 | (240 << 16), which is 240 in both 16-bit halves of the packed
        // light. The glow pass therefore ignores the world lighting value.
        model.renderModel(poseStack, buf.m_6299_(glowRenderType), 15728880, overlay);

        poseStack.m_85849_();

        NonNullList<ItemStack> items = tile.getItems();

        // The return comes after the model passes, so an altar with no items still shows its beam
        // and model.
        if(items.isEmpty()) return;

        // Adding partialTicks to the tick counter lets the orbit and spins move smoothly between
        // ticks.
        float time = tile.tickCount + partialTicks;
        // The count includes empty stacks, so empty slots still hold their place on the ring and
        // the spacing depends only on the list size.
        int count = items.size();

        for (int i = 0; i < count; i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41619_()) continue;

            // -----------------------------------------------------------
            // 1. POSIZIONE SULL'ANELLO (Combinata e durante il lancio)
            // -----------------------------------------------------------
            float spawnProgress = i < tile.itemSpawnProgress.size() ? tile.itemSpawnProgress.get(i) : 1.0f;
            float easedProg = ControlAltarTile.easeOutBack(spawnProgress);

            Vec3 local = ControlAltarTile.getItemLocalPos(i, count, time, spawnProgress);

            poseStack.m_85836_();
            poseStack.m_85837_(0.5 + local.f_82479_, local.f_82480_, 0.5 + local.f_82481_);

            // -----------------------------------------------------------
            // 2. GESTIONE DELLA SCALA
            // -----------------------------------------------------------
            float baseScale = 0.42f;
            // The scale multiplier is capped at 1. For example, an eased value of 1.1 gives the
            // full 0.42, and an eased value of 0.5 gives 0.21.
            float scaleMultiplier = Math.min(1.0f, easedProg);
            poseStack.m_85841_(baseScale * scaleMultiplier, baseScale * scaleMultiplier, baseScale * scaleMultiplier);

            double staticOrbitSpeed = 0.0483321946706122;
            // The speed works out to one full orbit in about 130 ticks. Items are spaced 2π /
            // count apart; with count 3 at time 0, slots sit at 0, 120 and 240 degrees.
            double currentAngleRad = (time * staticOrbitSpeed) + (i * (Math.PI * 2.0 / count));
            float angleDeg = (float)Math.toDegrees(currentAngleRad);

            // Orientamento tangente all'orbita
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-angleDeg-90));

            // 2. TILTED (Forzatura per non piantarsi al centro)
            poseStack.m_252781_(Axis.f_252403_.m_252977_(18.0f));

            // Each item rocks by up to 10 degrees either way. The phase is shifted by its slot
            // index, so neighbouring items do not rock in step.
            float pageFlipAngle = (float) Math.sin(time * 0.08f + i) * 10.0f;
            poseStack.m_252781_(Axis.f_252529_.m_252977_(pageFlipAngle)); // Pagina in oscillazione laterale

            // -----------------------------------------------------------
            // 3. ROTAZIONE SU SE STESSO (Autovolteggio spettacolare)
            // -----------------------------------------------------------
            poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 3.0f));

            // Rendering effettivo
            this.itemRenderer.m_269128_(
                    stack,
                    ItemDisplayContext.FIXED,
                    15728880,
                    overlay,
                    poseStack,
                    buf,
                    tile.m_58904_(),
                    0
            );

            poseStack.m_85849_();
        }
    }
}
