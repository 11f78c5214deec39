/*
 * Draws the ether altar block entity each frame: the animated base model with a texture chosen by
 * the altar's element, then optional effects chosen from the tile's ritual state. When a ritual
 * leaves an element in endEffect, a timed cross-beam burst plays, and the renderer clears that
 * field on the tile itself once the burst ends. A blocked ritual draws only the ice seal, and only
 * on cryo altars, then ends the frame. Otherwise the renderer layers the unlock dragon effect, a
 * floating essence, the active-ritual beams and finally the held item, which rides one of the
 * model's bones. Each block that moves the pose is wrapped in its own push and pop.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.animations.controller.AnimationLayer;
import it.callefen.ethecore.systems.base.CustomTileRenderer;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.rituals.utils.RitualManager;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.tiles.EtherAltarTile;
import it.callefen.etheria.utils.RenderUtils;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class EtherAltarRenderer extends CustomTileRenderer<EtherAltarTile> {
    private static final ResourceLocation ICE_SEAL_GEO =
        new ResourceLocation("etheria", "geometry/ice_seal.geo.json");

    private static final ResourceLocation ICE_SEAL_TEX =
        new ResourceLocation("etheria", "textures/block/ice_seal.png");

    /**
     * Two render types over the same seal texture: the first is used for the small seal and the
     * second for the enlarged copy.
     */
    private static final RenderType ICE_SEAL_CULL = RenderType.m_110470_(ICE_SEAL_TEX);
    private static final RenderType ICE_SEAL_NO_CULL = RenderType.m_110473_(ICE_SEAL_TEX);

    private final ItemRenderer itemRenderer;

    /**
     * Static caches shared by every renderer instance and filled lazily by getCachedEssence.
     */
    private static ItemStack CACHED_ETHER;
    private static ItemStack CACHED_CRYO;
    private static ItemStack CACHED_PYRO;
    /**
     * Returns the stack held in the element's cache slot, creating it from the registry item's
     * default instance on first request. CRYO and PYRO each have their own slot, and every other
     * element shares the ether slot.
     */
    private static ItemStack getCachedEssence(Element element) {
        return switch (element) {
            case CRYO -> CACHED_CRYO == null
                ? (CACHED_CRYO = ItemRegistry.ESSENCE_ETHER.get().m_7968_())
                : CACHED_CRYO;

            case PYRO -> CACHED_PYRO == null
                ? (CACHED_PYRO = ItemRegistry.ESSENCE_ETHER.get().m_7968_())
                : CACHED_PYRO;

            default -> CACHED_ETHER == null
                ? (CACHED_ETHER = ItemRegistry.ESSENCE_ETHER.get().m_7968_())
                : CACHED_ETHER;
        };
    }



    public EtherAltarRenderer(BlockEntityRendererProvider.Context context) {
        super("etheria:ether_altar");
        // The item renderer is fetched once from the client singleton and reused for both item
        // draws below.
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    @Override
    public ResourceLocation getTextureLocation(EtherAltarTile block) {
        // The element name is lower-cased to build the path, so CRYO gives
        // textures/block/cryo_altar.png. Enigma altars are switched to the ether texture before
        // the path is built.
        String element = block.getRitualManager().getAltarElement().name().toLowerCase(Locale.ROOT);
        if(element.equalsIgnoreCase("enigma")) element = "ether";
        return new ResourceLocation("etheria", "textures/block/"+element+"_altar.png");
    }


    @Override
    public void m_6922_(@NotNull EtherAltarTile tileEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        // The idle animation is requested on every frame before the controller is sampled at
        // partialTicks, so the base model is always posed from the current animation state.
        tileEntity.getController().startAnimation("idle", getAnimationSet(tileEntity).get("idle"));

        poseStack.m_85836_();
        // Centres the model on the block's x and z. The pop that follows restores the block-corner
        // origin for the effects drawn afterwards.
        poseStack.m_85837_(0.5, 0, 0.5);
        GeometryData baseModel = GeometryStorage.getGeometry(getModelLocation(tileEntity));
        AnimationController baseController = tileEntity.getController();

        var baseChanges = baseController.apply(partialTicks);

        baseModel.applyAnimChanges(baseChanges);
        baseModel.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(getTextureLocation(tileEntity))), combinedLight, combinedOverlay);
        poseStack.m_85849_();




        ItemStack stack = tileEntity.getStack();
        RitualManager ritualManager = tileEntity.getRitualManager();

        //drawing the explosion
        if (tileEntity.endEffect != Element.NONE && tileEntity.endEffect != null) {
            // An animStart of -1 means no burst is timing yet. The first frame that sees an
            // endEffect stamps the clock, in seconds, and later frames measure from that stamp.
            if (tileEntity.animStart == -1) tileEntity.animStart = (float) Blaze3D.m_83640_();

            float elapsed = (float)(Blaze3D.m_83640_() - tileEntity.animStart);

            // The envelope ramps up linearly over the first 0.2 s and then falls as a square root.
            // For example, 0.1 s gives 0.5, 0.2 s gives 1, 0.7 s gives sqrt(0.5) ≈ 0.71, and 1.2 s
            // gives 0. The clamp keeps tick within 0..1 for the beam sizes and alphas.
            float p = elapsed < 0.2f ? elapsed / 0.2f : (float) Math.pow(Math.max(0.0f, 1.0f - (elapsed - 0.2f)), 0.5);
            float tick = Mth.m_14036_(p, 0.0f, 1.0f);

            Element element = tileEntity.endEffect;
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 15.0f * tick, 3.0f * tick, ElementsUtils.getEndColorByElement(element), tick, tick, true);
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 15.0f * tick, 2.5f * tick, ElementsUtils.getColorByElement(element), 0.8f * tick, 0.1f * tick, true);
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 15.0f * tick, 0.7f * tick, ElementsUtils.getColorByElement(element), 0.35f * tick, 0.2f * tick, false);

            // At 1.2 s the envelope has already reached zero. Clearing endEffect and restoring the
            // -1 sentinel lets the next ritual end start a fresh burst.
            if (elapsed >= 1.2f) {
                tileEntity.endEffect = Element.NONE;
                tileEntity.animStart = -1.0f; // reset per la prossima animazione
            }
        }


        // Lock Ritual
        if (ritualManager.isBlocked()) {
            if(ritualManager.getAltarElement().equals(Element.CRYO)) {
                poseStack.m_85836_();
                poseStack.m_85837_(0.5, 0, 0.5);
                int unlockTicks = ritualManager.getTickCountUnlock();

                // Past 160 unlock ticks the pyro-coloured dragon effect grows with
                // unlockTicks/300, and the seal sinks. At 200 ticks it is lowered by (200-160)/400
                // = 0.1 blocks. This translation sits inside the current push, so it moves the
                // seal drawn next.
                if (unlockTicks > 160) {
                    Color color = ElementsUtils.getColorByElement(Element.PYRO);
                    RenderUtils.renderDragonEffect(poseStack, buffer, (float)(Blaze3D.m_83640_() * 20.0), partialTicks, unlockTicks / 300f, (float) color.getRed() / 255f, (float) color.getGreen() / 255f, (float) color.getBlue() / 255f, 43f);
                    poseStack.m_252880_(0, -(unlockTicks - 160) / 400f, 0);
                }


                poseStack.m_85841_(1.3f, 1.3f, 1.3f);
                poseStack.m_252781_(Axis.f_252436_.m_252961_(20f));

                GeometryData model = GeometryStorage.getGeometry(ICE_SEAL_GEO);
                model.renderModel(poseStack, buffer.m_6299_(ICE_SEAL_CULL), combinedLight, OverlayTexture.f_118083_, 0.9f);
                poseStack.m_85849_();

                // The second seal starts from a fresh push at the tile origin. It is lowered half
                // a block and scaled five times, reusing the model loaded above.
                poseStack.m_85836_();

                poseStack.m_85837_(0, -0.5f, 0);
                poseStack.m_85841_(5, 5, 5);
                model.renderModel(poseStack, buffer.m_6299_(ICE_SEAL_NO_CULL), combinedLight, OverlayTexture.f_118083_, 0.7f);
                poseStack.m_85849_();
            }
            return;
        }


        // These translations are wrapped in a push/pop. They do not carry over to anything drawn
        // later in this frame, such as the essence, the beams and the item.
        if (ritualManager.getTickCountUnlock() > 160) {
            poseStack.m_85836_();
            poseStack.m_85837_(0.5, 0, 0.5);
            Color color = ElementsUtils.getColorByElement(Element.ETHER);
            RenderUtils.renderDragonEffect(poseStack, buffer, (float)(Blaze3D.m_83640_() * 20.0), partialTicks, ritualManager.getTickCountUnlock() / 300f, (float) color.getRed() / 255f, (float) color.getGreen() / 255f, (float) color.getBlue() / 255f, 43f);
            poseStack.m_252880_(0, -(ritualManager.getTickCountUnlock() - 160) / 400f, 0);
            poseStack.m_85849_();
        }


        int essenceTicks = ritualManager.getTickCountEssence();
        // The essence shows only for essence ticks 201 to 221. The angle cycles from 0 to 359.9
        // degrees every 3600 ms, and its sine times 0.09 bobs the item ±0.09 around a height of
        // 1.6.
        if (essenceTicks > 200 && essenceTicks < 222) {
            poseStack.m_85836_();
            long time = System.currentTimeMillis();
            float angle = (time % 3600) / 10f;
            float yOffset = Mth.m_14031_((float) Math.toRadians(angle)) * 0.09f;

            poseStack.m_85837_(0.5, 1.6 + yOffset, 0.5);
            poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Blaze3D.m_83640_()));


            // A new essence stack is built on every frame this window is drawn.
            ItemStack essence = ItemRegistry.ESSENCE_ETHER.get().m_7968_();
            itemRenderer.m_115143_(essence, ItemDisplayContext.GROUND, true, poseStack, buffer, 15728880, combinedOverlay, itemRenderer.m_174264_(essence, tileEntity.m_58904_(), null,0));


            poseStack.m_85849_();
        }

        // These beams show only while the ritual is active and has an element. Their colours come
        // from the client tick count, so they shift from frame to frame. Their length of 2 is much
        // shorter than the 15 used for the end burst.
        if(ritualManager.getElement() != null && tileEntity.getRitualManager().isActive()) {
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 2f, 0.6f, ElementsUtils.getStartColor(ritualManager.getElement(), ClientTickHandler.clientTickCount), 0.6f, 0f, true);
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 2f, 1.1f, ElementsUtils.getEndColor(ritualManager.getElement(), ClientTickHandler.clientTickCount), 0.1f, 0f, true);
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 2f, 1.5f, ElementsUtils.getEndColor(ritualManager.getElement(), ClientTickHandler.clientTickCount), 0.2f, 0f, true);
        }

        // A missing or empty stack ends the frame here, after every effect above has been drawn.
        if (stack == null || stack.m_41619_()) return;
        poseStack.m_85836_();
        AnimationLayer layer = tileEntity.getController().getLayer("idle");
        float animTime = 0;
        if (layer.getCurrentAnimation() != null) {
            animTime = layer.getAnimTime(layer.getCurrentAnimation(), tileEntity.getController().getControllerTime(partialTicks));
        }

        // The geometry path is built from getLocation's path under geometry/.
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/" + getLocation().m_135815_()));
        AnimationController controller = tileEntity.getController();
        var changes = controller.apply(partialTicks);

        model.applyAnimChanges(changes);
        // The item's height follows bone7's y after the animation changes are applied: 1.0 -
        // 0.2*y, so y = 0.5 places the item 0.9 above the block base. The item also spins about Y
        // as the clock advances.
        float s = model.getBone("bone7").getPos().y;
        poseStack.m_85837_(0.5, 1.0 - (s * 0.2f), 0.5 );
        poseStack.m_252781_(Axis.f_252436_.m_252961_(((float) Blaze3D.m_83640_() / 2f)));
        itemRenderer.m_115143_(stack, ItemDisplayContext.GROUND, true, poseStack, buffer, combinedLight, combinedOverlay, itemRenderer.m_174264_(stack, tileEntity.m_58904_(), null,0));
        poseStack.m_85849_();
    }
}
