/*
 * Draws the Aerolith boss from a bone-based geometry model whose bones and cubes are posed by the
 * entity's animation controller. Each call applies the controller's changes to the model, adds a
 * procedural head look on top, and draws the model with its base texture. While getShield() is not
 * -1, it draws the model a second time with an additive glow texture. Callbacks placed on marker
 * bones emit particles and, during the black_hole animation, draw a full-screen quad through a
 * custom shader fed with camera rays, timing and the bone's inverse transform. During the energy3
 * death animation, a recursive walk over every bone turns random points on each cube's surface
 * into world positions and spawns rising glowing particles there.
 */
package it.callefen.etheria.client.renderer.bosses;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.components.GeometryBone;
import it.callefen.ethecore.systems.geometry.components.GeometryCube;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.bosses.golems.Aerolith;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.client.renderer.tiles.BeamEmitterRenderer;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;
import it.callefen.etheria.utils.RenderUtils;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import javax.annotation.Nonnull;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL13;

/**
 * Renderer for Aerolith entities; all per-frame state lives in locals and in the model and
 * controller objects it reads, and the class keeps no fields of its own.
 */
public class GaiaarRenderer extends EntityRenderer<Aerolith> {

    public GaiaarRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(Aerolith entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLightIn) {
        poseStack.m_85836_();
        
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria:geometry/aerolith"));
        AnimationController controller = entity.getController();
        AnimationSet animations = AnimationStorage.getAnimations("aerolith");

        // Copies the animation set loaded for "aerolith" onto the entity on every call, so the
        // entity always sees the set currently held by AnimationStorage.
        entity.animations = animations.getAnimations();
        
        // Animation changes are applied before headLook, so the head rotation is added on top of
        // the animated pose rather than replaced by it.
        GeometryChanges changes = controller.apply(partialTicks);

        model.applyAnimChanges(changes);

        // The head look is skipped while the action is "dash", leaving the head exactly as
        // animated.
        if (!entity.getAction().equals("dash")) headLook(entity, model, partialTicks);

        // Idle layer time at this partial tick; it opens the sound window checked on the next
        // line.
        float animTimeIdle = controller.getLayer("idle").getAnimTime(controller.getLayer("idle").getAnimation(), controller.getControllerTime(partialTicks));
        
        // The sound plays on every frame whose idle time falls inside the 0.33 to 0.38 window, and
        // only when the client level exists.
        if (controller.getLayer("idle").getAnimation().getAnimation().getKey().equals("animation.model.idle") && (animTimeIdle >= 0.33f && animTimeIdle <= 0.38) && Minecraft.m_91087_().f_91073_ != null) {
            Minecraft.m_91087_().f_91073_.m_5594_(Minecraft.m_91087_().f_91074_, entity.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 1f, 0.8f);
        }

        // Replacing the arm bones' children and cube lists with empty lists leaves the model with
        // no geometry under left_arm or right_arm for the passes that follow.
        model.getBone("left_arm").setChildren(new ArrayList<>());
        model.getBone("left_arm").setCubes(new ArrayList<>());

        model.getBone("right_arm").setChildren(new ArrayList<>());
        model.getBone("right_arm").setCubes(new ArrayList<>());

        // Callbacks are installed only while m_91104_() is false; otherwise the bones keep
        // whatever callback they already held.
        if (!Minecraft.m_91087_().m_91104_()) {
            // Each callback receives worldPos relative to the entity, so it adds the entity
            // position before spawning anything; the left wing emits two particles per call and
            // the right wing one.
            model.getBone("wing_placeholder_left").callback = (allBones, bone, stack, worldPos) -> {
                Vec3 entityPos = entity.m_20182_();

                worldPos.add((float) entityPos.f_82479_, (float) entityPos.f_82480_, (float) entityPos.f_82481_);

                Vec3 pos = new Vec3(worldPos.x, worldPos.y, worldPos.z);

                ParticleUtils.createParticle(Minecraft.m_91087_().f_91073_, ParticleTypes.f_123783_, pos, 2, 0.01, 0.01, 0.01, 0.001);      
            };

            model.getBone("wing_placeholder_right").callback = (allBones, bone, stack, worldPos) -> {
                Vec3 entityPos = entity.m_20182_();

                worldPos.add((float) entityPos.f_82479_, (float) entityPos.f_82480_, (float) entityPos.f_82481_);

                Vec3 pos = new Vec3(worldPos.x, worldPos.y, worldPos.z);

                ParticleUtils.createParticle(Minecraft.m_91087_().f_91073_, ParticleTypes.f_123783_, pos, 1, 0.01, 0.01, 0.01, 0.001);      
            };

            // One lambda serves both hand placeholders. It emits converging Aero-coloured
            // particles only while the action layer plays energy2 and its time is between 0.25 and
            // 2.5.
            model.getBone("right_placeholder").callback = model.getBone("left_placeholder").callback = (allBones, bone1, stack, worldPos) -> {

                PoseStack poseStack1 = poseStack;

                Vec3 entityPos = entity.m_20182_();

                worldPos.add((float) entityPos.f_82479_, (float) entityPos.f_82480_, (float) entityPos.f_82481_);

                Vec3 pos = new Vec3(worldPos.x, worldPos.y, worldPos.z);

                if (controller.getLayer("action").getAnimation().getAnimation().getKey().equals("animation.model.energy2")) {
                    // Controller time is read at partial tick 0 here, unlike the partialTicks
                    // value used for the idle and death layers.
                    float animTime = controller.getLayer("action").getAnimTime(controller.getLayer("action").getAnimation(), controller.getControllerTime(0));
                    if (animTime >= 0.25 && animTime <= 2.5) {
                        // Particle size is at least 0.1, and lifetime is 10 plus a random value
                        // from 3 up to but not including 30.
                        ParticleUtils.drawParticlesToCenter(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO).getRGB(), Math.max(0.1F, RandomUtils.random().nextFloat() / 6), 10 + RandomUtils.random().nextInt(3, 30), 0.025F, 1f), Minecraft.m_91087_().f_91073_, pos, 20, 0.3f, 0.01f, 0.01f);
                    }
                };
            };

            model.getBone("black_hole").callback = (allBones, bone, stack, worldPos) -> {
                // Checked again inside the callback, so a callback installed earlier stops
                // emitting once m_91104_() becomes true.
                if (Minecraft.m_91087_().m_91104_()) return;

                Vec3 entityPos = entity.m_20182_();
                worldPos.add((float) entityPos.f_82479_, (float) entityPos.f_82480_, (float) entityPos.f_82481_);
                Vec3 pos = new Vec3(worldPos.x, worldPos.y, worldPos.z);


                float animTime = controller.getLayer("black_hole").getAnimTime(controller.getLayer("black_hole").getAnimation(), controller.getControllerTime(0));

                // The effect runs while the black_hole layer plays its animation past 0.25, or
                // whenever m_21525_() is true, even if that animation is not playing.
                if ((controller.getLayer("black_hole").getAnimation().getAnimation().getKey().equals("animation.model.black_hole") && animTime >= 0.25) || entity.m_21525_()) {
                    // Particle count, lifetime and speed grow with animTime. For example, at
                    // animTime 10 the count is (int)(2 + 4) = 6, the lifetime is (int)(20 + 2.5) =
                    // 22, and the last speed term is 0.11.
                    ParticleUtils.drawParticlesToCenterWithSpiral(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), RandomUtils.random().nextFloat(0.2F, 0.6F), (int)(20 + animTime * 0.25F), 0.025F + animTime * 0.005F), Minecraft.m_91087_().f_91073_, pos, entity.m_20182_().f_82480_, (int)(2 + animTime * 0.4f), 12f, 0.01f + animTime * 0.01f, 0.5f);
                    
                    
                    // From animTime 20 onward, a second Pyro-coloured spiral is layered on top of
                    // the Aero one.
                    if (animTime >= 20)  {
                        ParticleUtils.drawParticlesToCenterWithSpiral(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.PYRO), RandomUtils.random().nextFloat(0.2F, 0.6F), (int)(20 + animTime * 0.4F), 0.025F + animTime * 0.005F), Minecraft.m_91087_().f_91073_, pos, entity.m_20182_().f_82480_, (int)(1 + animTime * 0.4f), 12f, 0.01f + animTime * 0.01f, 0.5f);
                    }


                    ShaderInstance blackHoleShader = EtheriaClient.getBLACK_HOLE_SHADER();

                    // The shader is created lazily and cached in EtheriaClient.BLACK_HOLE_SHADER;
                    // if loading throws, the callback returns before any render state is changed,
                    // so no quad is drawn that frame.
                    if (blackHoleShader == null) {
                        try {
                            blackHoleShader = EtheriaClient.BLACK_HOLE_SHADER = new ShaderInstance(Minecraft.m_91087_().m_91098_(), new ResourceLocation("etheria", "black_hole"), DefaultVertexFormat.f_85814_);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    Minecraft mc = Minecraft.m_91087_();
                    Camera camera = mc.f_91063_.m_109153_();

                    // Setup OpenGL State
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.disableDepthTest(); // Disable depth test so black hole renders on top of everything relative to this specific quad draw
                    RenderSystem.depthMask(false);   // Disable depth mask so we don't write this full-screen quad to depth buffer (prevents culling later stuff)

                    // Bind Shader
                    ShaderInstance finalShader = blackHoleShader;
                    // The shader is passed through a supplier; finalShader is an effectively final
                    // copy because blackHoleShader is reassigned above and a lambda cannot capture
                    // it.
                    RenderSystem.setShader(() -> finalShader);

                    // Bind Textures
                    // Main framebuffer depth texture (unit 1)
                    RenderSystem.activeTexture(GL13.GL_TEXTURE1);
                    // Binds the texture returned by mc.m_91385_().m_83980_() to unit 1 and the
                    // noise texture to unit 2. Unit 0 is made active again afterwards, so later
                    // texture binds land on the default unit.
                    RenderSystem.bindTexture(mc.m_91385_().m_83980_());
                    // Noise Texture (unit 2)
                    RenderSystem.activeTexture(GL13.GL_TEXTURE2);
                    mc.m_91097_().m_174784_(new ResourceLocation("etheria", "textures/noise.png"));
                    // Reset to unit 0
                    RenderSystem.activeTexture(GL13.GL_TEXTURE0);

                    // The sampler uniforms take texture unit indices, 1 and 2, matching the units
                    // bound above; each is set only if the shader declares that sampler.
                    if (finalShader.m_173348_("DepthSampler") != null) finalShader.m_173348_("DepthSampler").m_142617_(1);
                    if (finalShader.m_173348_("NoiseSampler") != null) finalShader.m_173348_("NoiseSampler").m_142617_(2);

                    Vec3 cameraPos = camera.m_90583_();
                    Vec3 corePos = pos;

                    // Scale is 0 before animTime 0.5 and 0.6 until 1.25, then 0.7 + min(8,
                    // 0.07·animTime). For example, animTime 50 gives 0.7 + 3.5 = 4.2, and from
                    // about 114.3 onward it stays at 8.7.
                    float blackHoleScale = 0.0f;
                    if (animTime >= 0.5 && animTime < 1.25) {
                        blackHoleScale = 0.6f;
                    } else if (animTime >= 1.25) {
                        blackHoleScale = 0.7f + Math.min(8f, animTime * 0.07f);
                    }
                    
                    // Camera position relative to the black hole
                    finalShader.m_173356_("CameraPosition").m_5889_((float)(cameraPos.f_82479_ - corePos.f_82479_), (float)(cameraPos.f_82480_ - corePos.f_82480_), (float)(cameraPos.f_82481_ - corePos.f_82481_));
                    
                    // BlackHoleRotation (Identity)
                    Matrix3f rotationMatrix = new Matrix3f().identity();
                    finalShader.m_173356_("BlackHoleRotation").m_200759_(rotationMatrix);

                    // Animation Time
                    if (mc.f_91073_ != null) {
                        // STime is left unset when there is no client level, so the shader then
                        // keeps its previous value.
                        finalShader.m_173356_("STime").m_5985_((mc.f_91073_.m_46467_() + partialTicks) / 20.0f);
                    }

                    // BreakingProgress stays 0 until animTime 10, then rises linearly: 10 gives 0,
                    // 15 gives 0.5, 20 gives 1, and it keeps growing past 1.
                    float breakProgress = 0.0f;
                    if (animTime >= 10) {
                        breakProgress = (animTime) * 0.1f - 1f;
                    }

                    finalShader.m_173356_("Quality").m_142617_(0);

                    finalShader.m_173356_("BreakingProgress").m_5985_(breakProgress);
                    finalShader.m_173356_("BlackHoleScale").m_5985_(blackHoleScale);

                    // Inverts a copy of the callback stack's current pose matrix, so the stack
                    // itself is not modified.
                    Matrix4f inverseTransformMatrix = new Matrix4f(stack.m_85850_().m_252922_()).invert();
                    finalShader.m_173356_("InverseTransformMatrix").m_5679_(inverseTransformMatrix);

                    // Screen Size
                    int fbWidth = mc.m_91268_().m_85441_();
                    int fbHeight = mc.m_91268_().m_85442_();

                    finalShader.m_173356_("OutSize").m_7971_(fbWidth, fbHeight); // Out Size (Framebuffer size)
                    finalShader.m_173356_("ViewPort").m_142492_(0, 0, fbWidth, fbHeight);

                    // Camera ray calculations
                    double windowRatio = (double) fbWidth / (double) fbHeight;
                    // Half the vertical extent of a view plane at distance 0.05, taken from the
                    // angle in degrees read from mc.f_91066_. For example, 70° gives tan(35°)·0.05
                    // ≈ 0.035, and with a 16:9 window the horizontal extent is ≈ 0.062.
                    double fov = Math.tan(Math.toRadians(mc.f_91066_.m_231837_().m_231551_() / 2.0)) * 0.05;
                    double ratio = fov * windowRatio;
                    
                    // Front is scaled by the same 0.05 distance as fov, so front ± left ± up reach
                    // the corners of the view at that distance.
                    Vector3f front = camera.m_253058_().mul(0.05f, new Vector3f());
                    Vector3f left = camera.m_252775_().mul((float)ratio, new Vector3f());
                    Vector3f up = camera.m_253028_().mul((float)fov, new Vector3f());


                    // The last shake angles from EtheriaClient.ForgeEvents are applied as yaw,
                    // then pitch, then roll to all three vectors, so the shader's rays follow a
                    // shaken camera.
                    Quaternionf yawRotation = new Quaternionf().fromAxisAngleDeg(0F, 1F, 0F, EtheriaClient.ForgeEvents.lastShakeYaw); 
                    Quaternionf pitchRotation = new Quaternionf().fromAxisAngleDeg(1F, 0F, 0F, EtheriaClient.ForgeEvents.lastShakePitch); 
                    Quaternionf rollRotation = new Quaternionf().fromAxisAngleDeg(0F, 0F, 1F, EtheriaClient.ForgeEvents.lastShakeRoll); 

                    front.rotate(yawRotation).rotate(pitchRotation).rotate(rollRotation);
                    left.rotate(yawRotation).rotate(pitchRotation).rotate(rollRotation);
                    up.rotate(yawRotation).rotate(pitchRotation).rotate(rollRotation);

                    finalShader.m_173356_("CameraFront").m_5889_(front.x(), front.y(), front.z());
                    finalShader.m_173356_("CameraLeft").m_5889_(left.x(), left.y(), left.z());
                   finalShader.m_173356_("CameraUp").m_5889_(up.x(), up.y(), up.z());


                    
                    
                    // Draw Full Screen Quad
                    Matrix4f backupProjection = RenderSystem.getProjectionMatrix();
                    VertexSorting backupSorting = RenderSystem.getVertexSorting();
                    // Orthographic projection in framebuffer pixels with the origin at the top
                    // left, so the quad corners below are the window corners.
                    RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, fbWidth, fbHeight, 0, 1000, 3000), VertexSorting.f_276633_);
                    
                    Tesselator tessellator = Tesselator.m_85913_();
                    BufferBuilder buffer = tessellator.m_85915_();
                    buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
                    
                    buffer.m_5483_(0, fbHeight, 0).m_5752_();
                    buffer.m_5483_(fbWidth, fbHeight, 0).m_5752_(); 
                    buffer.m_5483_(fbWidth, 0, 0).m_5752_();
                    buffer.m_5483_(0, 0, 0).m_5752_(); 
                                      
                    // Draws the buffer immediately with the bound shader instead of through
                    // bufferSource, so it does not wait for batched entity rendering.
                    BufferUploader.m_231202_(buffer.m_231175_());
                    
                    // Restore States
                    RenderSystem.setProjectionMatrix(backupProjection, backupSorting);
                    
                    // Depth testing, depth writes and blending are reset to fixed values, not to
                    // whatever they were before the callback ran.
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthMask(true);
                    RenderSystem.disableBlend();

                    
                }
            };
        }

        poseStack.m_252781_(Axis.f_252392_.m_252977_(entity.f_20883_ - 180.0f));

        // Death layer time at this partial tick; it is only used when that layer plays energy3.
        float deathTime = controller.getLayer("death").getAnimTime(controller.getLayer("death").getAnimation(), controller.getControllerTime(partialTicks));

        if (controller.getLayer("death").getAnimation().getAnimation().getKey().equals("animation.model.energy3")) {
            if (deathTime >= 0.05 && deathTime <= 3.0) {
                PoseStack particleStack = new PoseStack();

                // Linear progress
                float rawProgress = (deathTime - 0.05f) / 1.95f;
                float progress = Mth.m_14036_(rawProgress, 0.0f, 1.0f);
                // Aggressive Quadratic easing (x^2)
                float resultProgress = progress * progress;

                // A fresh stack holding only the interpolated body yaw, so the transformed cube
                // points are offsets from the entity origin and are added to the interpolated
                // entity position later.
                particleStack.m_252781_(Axis.f_252392_.m_252977_(Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_) - 180.0f));

                spawnSurfaceParticles(entity, model, particleStack, partialTicks, resultProgress);
            }
        }

        // The main pass uses packedLightIn with the default overlay.
        model.renderModel(poseStack, bufferSource.m_6299_(RenderType.m_110452_(new ResourceLocation("etheria", "textures/entity/aerolith2.png"))), packedLightIn, OverlayTexture.f_118083_);

        if (entity.getShield() != -1) {
            // Builds a translucent render type per glow texture using the beam emitter's shader
            // state, additive transparency and write mask. The function is created again on every
            // call to this method.
            Function<ResourceLocation, RenderType> function = Util.m_143827_((textureGlow) -> {
                RenderStateShard.TextureStateShard TEXTURE_STATE_SHARD = new RenderStateShard.TextureStateShard(textureGlow, false, false);

                return RenderType.m_173215_("glowing_layer", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true, RenderType.CompositeState.m_110628_()
                    .m_173292_(BeamEmitterRenderer.SHADER_STATE).m_173290_(TEXTURE_STATE_SHARD).m_110685_(RenderUtils.ADDITIVE_TRANSPARENCY).m_173290_(new RenderStateShard.TextureStateShard(textureGlow, false, false)).m_110687_(BeamEmitterRenderer.WRITE_MASK).m_110691_(false));
            });

            RenderType glowRenderType = function.apply(new ResourceLocation("etheria", "textures/entity/aerolith2_e.png"));

            // The glow pass uses the fixed light value 15728640 instead of packedLightIn, so it
            // does not follow the entity's lighting.
            model.renderModel(poseStack, bufferSource.m_6299_(glowRenderType), 15728640, OverlayTexture.f_118083_);
        }

        poseStack.m_85849_();

        // Runs the single-argument renderModel on a fresh stack carrying only the body yaw,
        // outside the caller's stack, so positions derived in this pass are relative to the entity
        // origin.
        PoseStack poseStack2 = new PoseStack();
        poseStack2.m_252781_(Axis.f_252392_.m_252977_(entity.f_20883_ - 180.0f));

        model.renderModel(poseStack2);

            }

    /**
     * Starts the surface-particle walk at each top bone, skipping any bone named "hitbox" in any
     * case, so neither it nor its children emit particles.
     */
    private void spawnSurfaceParticles(Aerolith entity, GeometryData model, PoseStack poseStack, float partialTicks, float progress) {
        for (GeometryBone topBone : model.getTopBones().values()) {
            if (topBone.getName().equalsIgnoreCase("hitbox")) continue;
            processBoneRecursively(entity, topBone, model.getBones(), poseStack, partialTicks, progress);
        }
    }

    /**
     * Walks one bone and its children depth-first. Transforms come from the entry with the same
     * name in allBones, falling back to the bone itself, while pivot, cubes and children come from
     * the bone passed in. The push at the start and pop at the end make each child inherit its
     * parent's transform without leaking it to siblings.
     */
    private void processBoneRecursively(Aerolith entity, GeometryBone bone, Map<String, GeometryBone> allBones, PoseStack poseStack, float partialTicks, float progress) {
        GeometryBone animBone = allBones.getOrDefault(bone.getName(), bone);

        poseStack.m_85836_();

        Vector3f bonePos = animBone.getPos();
        if (!bonePos.equals(new Vector3f(0, 0, 0))) {
             // Position is in sixteenths of a block, with x and y negated and z kept; the zero
             // check skips the translation when there is no offset.
             poseStack.m_252880_(-bonePos.x() / 16F, -bonePos.y() / 16F, bonePos.z() / 16F);
        }

        Vector3f pivot = bone.getPivot();
        poseStack.m_252880_(pivot.x() / 16F, pivot.y() / 16F, pivot.z() / 16F);

        Vector3f rot = animBone.getRotation();
        // Applies z, then y negated, then x, matching the sign flip on y used for the position.
        Quaternionf rotationQuat = new Quaternionf().rotateZYX(rot.z(), -rot.y(), rot.x());

        poseStack.m_252781_(rotationQuat);

        Vector3f scale = animBone.getScale();
        // Scaling is applied only when at least one axis differs from 1.
        if (scale.x() != 1 || scale.y() != 1 || scale.z() != 1) {
             poseStack.m_85841_(scale.x(), scale.y(), scale.z());
        }

        poseStack.m_252880_(-pivot.x() / 16F, -pivot.y() / 16F, -pivot.z() / 16F);

        Matrix4f poseMatrix = poseStack.m_85850_().m_252922_();
        Random random = RandomUtils.random();

        // Each cube's size is converted from sixteenths to blocks before its face areas are
        // computed.
        for (GeometryCube cube : bone.getCubes()) {
            float sizeX = cube.getSize().x() / 16f;
            float sizeY = cube.getSize().y() / 16f;
            float sizeZ = cube.getSize().z() / 16f;

            float areaXY = sizeX * sizeY;
            float areaXZ = sizeX * sizeZ;
            float areaYZ = sizeY * sizeZ;
            float totalArea = 2 * (areaXY + areaXZ + areaYZ);

            // One particle per 0.6 square blocks of surface, capped at 25. For example, a 16×16×16
            // cube has area 6, giving ceil(10) = 10, and at progress 0.237 that becomes (int)2.37
            // = 2 particles.
            int baseCount = (int) Math.ceil(totalArea / 0.6f);
            // Cap max particles per cube
            if (baseCount > 25) baseCount = 25;
            
            int actualCount = (int) (baseCount * progress);
            // Lets small cubes emit: a 2×2×2 cube has area 0.094, so baseCount is 1 and progress
            // 0.5 truncates to 0. Because progress is above 0.05, it then gets one particle with
            // probability 0.5.
            if (actualCount == 0 && progress > 0.05f && random.nextFloat() < progress) actualCount = 1;

            for (int i = 0; i < actualCount; i++) {
                Vector3f localPoint = getPoint(cube.getOrigin(), sizeX, sizeY, sizeZ, areaXY, areaXZ, areaYZ, totalArea, random);
                Vector4f vector4f = new Vector4f(localPoint.x(), localPoint.y(), localPoint.z(), 1.0f);
                // The point goes through the bone's accumulated pose matrix with w = 1, so
                // translations as well as rotations apply.
                vector4f.mul(poseMatrix);

                // Interpolating the entity position between its previous and current values keeps
                // particles aligned with the drawn entity between ticks.
                double entityX = Mth.m_14139_(partialTicks, entity.f_19854_, entity.m_20185_());
                double entityY = Mth.m_14139_(partialTicks, entity.f_19855_, entity.m_20186_());
                double entityZ = Mth.m_14139_(partialTicks, entity.f_19856_, entity.m_20189_());

                double worldX = entityX + vector4f.x();
                double worldY = entityY + vector4f.y();
                double worldZ = entityZ + vector4f.z();

                // Mystical Color Palette
                int[] colors = {
                    new Color(213, 185, 237).getRGB(), // Light Purple
                    new Color(253, 249, 255).getRGB(), // Almost White
                    new Color(190, 153, 222).getRGB()  // Darker Purple
                };
                
                // Picks one of the three palette entries uniformly for each particle.
                int color = colors[random.nextInt(colors.length)];
                
                // The time term grows with the tick count, and the worldY term offsets the phase
                // with height, so particles at different heights sway differently. Each wave
                // component stays within ±0.02.
                float time = (entity.f_19797_ + partialTicks) * 0.1f;
                // Height-dependent wave so rising particles swirl
                float waveFrequency = 1.5f;
                float waveX = (float)Math.sin(time + worldY * waveFrequency) * 0.02f;
                float waveZ = (float)Math.cos(time + worldY * waveFrequency * 0.8f) * 0.02f;

                float driftX = 0.015f;
                float driftZ = 0.01f;
                // Upward speed is between 0.03 and 0.07, while the sideways drift is fixed toward
                // +x and +z plus ±0.02 of random jitter.
                float upSpeed = 0.03f + random.nextFloat() * 0.04f;

                // Add some randomness to spread it out but keep direction
                float motionX = driftX + waveX + (random.nextFloat() - 0.5f) * 0.04f;
                float motionY = upSpeed;
                float motionZ = driftZ + waveZ + (random.nextFloat() - 0.5f) * 0.04f;

                ParticleUtils.createParticle(
                    entity.m_9236_(),
                    new GlowingParticleData(color, 0.1f + random.nextFloat() * 0.1f, 50 + random.nextInt(40), 0.025F, 0.75F, 1.05f, true, false, false),
                    new Vec3(worldX, worldY, worldZ),
                    0,
                    motionX, motionY, motionZ, 0.2f
                );
            }
        }

        // Children are visited while this bone's transform is still on the stack, before the pop
        // below.
        for (GeometryBone child : bone.getChildren()) {
            processBoneRecursively(entity, child, allBones, poseStack, partialTicks, progress);
        }

        poseStack.m_85849_();
    }

    /**
     * Picks a point uniformly over the box surface. r falls in the sum of the three face areas,
     * which selects a face pair in proportion to its area, and isMaxFace then picks one of the two
     * opposite faces. For example, sizes 1, 1 and 0.5 give XY 50%, XZ 25% and YZ 25%.
     */
    private Vector3f getPoint(Vector3f origin, float sX, float sY, float sZ, float areaXY, float areaXZ, float areaYZ, float totalArea, Random random) {
        float r = random.nextFloat() * (totalArea / 2);
        float x, y, z;
        boolean isMaxFace = random.nextBoolean();

        // When every area is 0, r is 0 and neither strict comparison holds, so the last branch
        // returns the cube origin itself.
        if (r < areaXY) {
            x = random.nextFloat() * sX;
            y = random.nextFloat() * sY;
            z = isMaxFace ? sZ : 0;
        } else if (r < areaXY + areaXZ) {
            x = random.nextFloat() * sX;
            y = isMaxFace ? sY : 0;
            z = random.nextFloat() * sZ;
        } else {
            x = isMaxFace ? sX : 0;
            y = random.nextFloat() * sY;
            z = random.nextFloat() * sZ;
        }

        return new Vector3f(origin.x() + x, origin.y() + y, origin.z() + z);
    }

    /**
     * Adds look angles to the h_head bone's existing rotation, which at this point already holds
     * the animated pose. It does nothing if the model has no bone with that name.
     */
    public void headLook(Aerolith entity, GeometryData model, float partialTicks) {
        GeometryBone bone = model.getBone("h_head");
        if (bone == null) return;

        float initialPitch = bone.getRotation().x();
        float initialYaw = bone.getRotation().y();
        float initialRoll = bone.getRotation().z();

        // Falling (m_21256_() above 4) forces a 45° pitch. Otherwise, while swimming, pitch blends
        // toward 45° by swimAmount.
        boolean falling = entity.m_21256_() > 4;
        boolean swimming = entity.m_6067_();
        float swimAmount = entity.m_20998_(partialTicks);

        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        float headYaw = Mth.m_14189_(partialTicks, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = headYaw - bodyYaw;
        float headPitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());

        boolean shouldSit = entity.m_20159_() && entity.m_20202_() instanceof LivingEntity;
        
        // When the entity rides a LivingEntity, yaw is measured against the vehicle's body,
        // wrapped, and clamped to ±85°; otherwise it is left unclamped.
        if (shouldSit) {
            LivingEntity vehicle = (LivingEntity) entity.m_20202_();
            bodyYaw = Mth.m_14189_(partialTicks, vehicle.f_20884_, vehicle.f_20883_);
            netHeadYaw = headYaw - bodyYaw;
            netHeadYaw = Mth.m_14036_(Mth.m_14177_(netHeadYaw), -85.0f, 85.0f);
        }

        float finalPitch = headPitch;
        if (falling) {
            finalPitch = 45.0f;
        } else if (swimAmount > 0.0f && swimming) {
            finalPitch = Mth.m_14179_(swimAmount, headPitch, 45.0f);
        }

        float finalYaw = netHeadYaw;

        // 0.017453292 is π/180 and turns the degree values into the radians the bone stores; roll
        // keeps its animated value.
        bone.setRotationY(initialYaw + (0.017453292F * finalYaw));
        bone.setRotationX(initialPitch + (0.017453292F * finalPitch));
        bone.setRotationZ(initialRoll);
    }
    
    /**
     * Per-component linear blend from start to end; it returns a new zero vector if either end is
     * null or progress is NaN.
     */
    private Vector3f lerp(Vector3f start, Vector3f end, float progress) {
        if (start == null || end == null || Float.isNaN(progress)) return new Vector3f(0,0,0);
        return new Vector3f(
                Mth.m_14179_(progress, start.x(), end.x()),
                Mth.m_14179_(progress, start.y(), end.y()),
                Mth.m_14179_(progress, start.z(), end.z())
        );
    }

    /**
     * Wraps mul − maxAngle into [−π, π) and adds angle times that difference to maxAngle. For
     * example, mul 4 and maxAngle 0 give a delta of 4 − 2π ≈ −2.283, so the result is
     * angle·−2.283.
     */
    private float lerpRad(float angle, float maxAngle, float mul) {
        float delta = (mul - maxAngle) % 6.2831855F;
        if (delta < -3.1415927F) { delta += 6.2831855F; }
        if (delta >= 3.1415927F) { delta -= 6.2831855F; }
        return maxAngle + angle * delta;
    }

    @Override
    @Nonnull
    public ResourceLocation m_5478_(@Nonnull Aerolith entity) {
        // Returns a fixed location; the drawing passes in this class name their own aerolith
        // textures instead of calling this method.
        return new ResourceLocation("etheria", "textures/bosses/golems/gaiaar.png");
    }
}
