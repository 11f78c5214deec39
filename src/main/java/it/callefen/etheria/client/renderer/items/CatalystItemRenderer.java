/*
 * Renders the catalyst item differently per display context. GUI and ground views draw a flat
 * baked model picked from the item's id and return early. Every other view draws the catalyst
 * geometry, animated by one shared controller that loops "idle" and plays a one-shot page turn
 * when the spell index in SpellsHud changes. First-person views place, tilt and scale the model
 * from the player's charge progress and tick time, adding shake and pulse at full charge.
 * Third-person and the remaining views use fixed transforms.
 */
package it.callefen.etheria.client.renderer.items;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.client.gui.SpellsHud;
import it.callefen.etheria.client.renderer.items.data.AnimatedInventoryItem;
import it.callefen.etheria.items.CatalystItem;
import it.callefen.etheria.utils.RenderUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class CatalystItemRenderer extends BlockEntityWithoutLevelRenderer {
    public static final CatalystItemRenderer INSTANCE = new CatalystItemRenderer();

    public CatalystItemRenderer(){
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    /**
     * Both fields are static and shared by every catalyst stack: one controller, and spellId holds
     * the last spell index seen so a change can pick the page-turn direction.
     */
    public static AnimatedInventoryItem item = new AnimatedInventoryItem();
    public static int spellId = 0;

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Minecraft mc = Minecraft.m_91087_();

        // Strips the "item.etheria." prefix from the m_41778_ string, e.g. "item.etheria.abc"
        // becomes "abc", which then names the "_gui" model and the "_3d" textures.
        String resultId = stack.m_41778_().replace("item.etheria.", "");

        // inventory and dropped items use the flat baked model
        if(displayContext == ItemDisplayContext.GUI || displayContext == ItemDisplayContext.GROUND) {
            poseStack.m_85836_();
            poseStack.m_252880_(0.5F, 0.5F, 0.5F);

            // Looks up "<id>_gui" with the "inventory" variant and passes it explicitly to
            // m_115143_.
            BakedModel model = mc.m_91304_().m_119422_(new ModelResourceLocation(new ResourceLocation("etheria", resultId + "_gui"), "inventory"));
            mc.m_91291_().m_115143_(stack, displayContext, false, poseStack, buffer, packedLight, packedOverlay, model);
            poseStack.m_85849_();

            // Because of this return, these views never advance the controller or update spellId.
            return;
        }

        ResourceLocation texture = new ResourceLocation("etheria", "textures/item/" + resultId + "_3d.png");
        ResourceLocation texture_layer = new ResourceLocation("etheria", "textures/item/" + resultId + "_3d_layer.png");
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/catalyst"));

        AnimationController controller = item.getController();
        float deltaTime = mc.getPartialTick();
        GeometryChanges changes = controller.apply(deltaTime);
        AnimationSet animationSet = AnimationStorage.getAnimations("etheria", "catalyst");

        // When the animation set or its "idle" entry is missing, the page-turn check is skipped
        // too and spellId keeps its old value.
        if(animationSet != null && animationSet.get("idle") != null) {
            controller.startAnimation("idle", animationSet.get("idle"), LoopMode.LOOP);
            // turn the page when the selected spell changes
            int id = SpellsHud.currentId;
            if(spellId != id){
                // A higher new index plays "right" and a lower one plays "left". For example, with
                // spellId 2 and currentId 3, "right" runs once, and on the next frame spellId is
                // 3, so nothing restarts.
                if(spellId < id){
                    controller.startAnimation("page", animationSet.get("right"), LoopMode.ONCE);
                }
                if(spellId > id){
                    controller.startAnimation("page", animationSet.get("left"), LoopMode.ONCE);
                }
                spellId = SpellsHud.currentId;
            }
        }

        // Every later use of model checks for null, so a missing geometry simply draws nothing in
        // these views.
        if(model != null) model.applyAnimChanges(changes);

        boolean isFirstPersonRight = displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        boolean isFirstPersonLeft  = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        LocalPlayer player = mc.f_91074_;

        // Outer transform, closed by the m_85849_ call at the very end after whichever branch
        // runs.
        poseStack.m_85836_();
        poseStack.m_252880_(0.5F, 0.5F, 0.5F);

        if (isFirstPersonRight || isFirstPersonLeft) {
            float side = isFirstPersonRight ? 1.0F : -1.0F;

            float rawCharge = 0.0F;
            if (player != null && stack.m_41720_() instanceof CatalystItem) {
                rawCharge = ((CatalystItem) stack.m_41720_()).getChargeProgress(stack, player, deltaTime);
            }
            // The eased value drives every charge-dependent offset and angle, while rawCharge is
            // still used for the full-charge checks at 1.0.
            float chargeEased = Mth.m_14031_(rawCharge * (float) Math.PI / 2.0F);

            // Adding the partial tick to the player's tick count gives smooth time, which is
            // slowed by 0.06 before feeding the bob and tilt waves; with no player it stays 0.
            float time = player != null
                    ? ((AbstractClientPlayer) player).f_19797_ + deltaTime
                    : 0.0F;
            time *= 0.06f;

            float idleBobY = Mth.m_14031_(time) * 0.012f;
            float idleTiltZ = Mth.m_14089_(time * 0.5f) * 1.5f;

            poseStack.m_85836_();

            float posX = side * (0.05f);
            float posY = 0.10f + idleBobY;
            float posZ = -0.15f;

            // With chargeEased at 1, this gives posX = side * -0.09, posY = 0.18 + idleBobY and
            // posZ = -0.09.
            posX -= side * (0.14f) * chargeEased;
            posY += 0.08f * chargeEased;
            posZ += 0.06f * chargeEased;

            // The shake applies only once rawCharge reaches 1.0, adding a 0.003-scaled wobble on X
            // and Y.
            if (rawCharge >= 1.0F) {
                float shakeX = Mth.m_14031_(time * 18.0f) * 0.003f;
                float shakeY = Mth.m_14089_(time * 15.0f) * 0.003f;
                posX += shakeX;
                posY += shakeY;
            }

            poseStack.m_252880_(posX, posY, posZ);

            // The pulse also exists only at full charge; otherwise the scale is exactly 0.55.
            float pulse = (rawCharge >= 1.0F) ? Mth.m_14031_(time * 8.0f) * 0.015f : 0.0f;
            float baseScale = 0.55f + pulse;

            poseStack.m_85841_(baseScale, baseScale, baseScale);

            float rotX = 20.0f;
            float rotY = -30.0f;
            float rotZ = 15.0f + idleTiltZ;

            // rotY and rotZ are multiplied by side when applied, which mirrors the pose. With e as
            // chargeEased, the right hand turns on Y by -30 + 18e, and the left by -(-30 - 18e) =
            // 30 + 18e.
            rotX += 10.0f * chargeEased;
            rotY += side * (18.0f * chargeEased);
            rotZ -= side * (12.0f * chargeEased);

            poseStack.m_252781_(Axis.f_252529_.m_252977_(rotX));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(side * rotY));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(side * rotZ));

            if (model != null) {
                model.renderModel(
                        poseStack,
                        buffer.m_6299_(RenderType.m_110452_(texture)),
                        packedLight,
                        packedOverlay
                );
                // The overlay pass uses 15728880, the same value the obelisk renderer computes as
                // 240 | (240 << 16).
                model.renderModel(
                        poseStack,
                        buffer.m_6299_(RenderUtils.getGlowingEffectOld(texture_layer)),
                        15728880,
                        packedOverlay
                );
            }

            poseStack.m_85849_();

        } else if (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {

            poseStack.m_85836_();
            // Third person uses a fixed lift and a 0.4 scale, with no charge or idle motion.
            poseStack.m_252880_(0F, 0.2F, 0F);
            poseStack.m_85841_(0.4F, 0.4F, 0.4F);

            if (model != null) {
                model.renderModel(
                        poseStack,
                        buffer.m_6299_(RenderType.m_110452_(texture)),
                        packedLight,
                        packedOverlay
                );
                model.renderModel(
                        poseStack,
                        buffer.m_6299_(RenderUtils.getGlowingEffectOld(texture_layer)),
                        15728880,
                        packedOverlay
                );
            }
            poseStack.m_85849_();

        } else {
            // All other contexts get only a 0.5 scale and the base texture, with no glowing layer.
            poseStack.m_85836_();
            poseStack.m_85841_(0.5F, 0.5F, 0.5F);

            if (model != null) {
                model.renderModel(
                        poseStack,
                        buffer.m_6299_(RenderType.m_110452_(texture)),
                        packedLight,
                        packedOverlay
                );
            }
            poseStack.m_85849_();
        }

        poseStack.m_85849_();
    }
}
