/*
 * Wires up the mod's client side. The outer class registers sky effects, extra models, entity and
 * block-entity renderers, particle providers, HUD overlays, shaders and item properties during mod
 * loading. ForgeEvents reacts to per-tick and per-frame game events: rain-driven player physics
 * and sounds in "ethera_lands", ambient particles, tooltip borders, a custom Aerolith boss bar,
 * boss fog, fog-zone puffs, a cached black-hole sky image, floating damage text and camera shake.
 * FogEvents layers anchor, fog-zone and dimension fog on top, reading the fogTick and blackHole
 * fields that ForgeEvents.onClientTick maintains. GargantuaDimensionEffects draws the dimension's
 * sky, stars, lightmap tint and rain.
 */
package it.callefen.etheria;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.util.AnimationsLoader;
import it.callefen.ethecore.systems.geometry.util.GeometryLoader;
import it.callefen.etheria.bosses.golems.Aerolith;
import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.client.gui.EnigmaHud;
import it.callefen.etheria.client.gui.SpellsHud;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.client.particles.BlockParticleProvider;
import it.callefen.etheria.client.particles.DamageTextParticle;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.client.particles.GlowingParticleProvider;
import it.callefen.etheria.client.particles.SmokeParticle;
import it.callefen.etheria.client.renderer.EtheraRainRenderer;
import it.callefen.etheria.client.renderer.bosses.GaiaarRenderer;
import it.callefen.etheria.client.renderer.entities.NullableRender;
import it.callefen.etheria.client.renderer.items.AltarOfAdaptationItemRenderer;
import it.callefen.etheria.client.renderer.items.ControlAltarItemRenderer;
import it.callefen.etheria.client.renderer.items.ElementalObeliskItemRenderer;
import it.callefen.etheria.client.renderer.items.EtherAltarItemRenderer;
import it.callefen.etheria.client.renderer.items.EtherCollectorItemRenderer;
import it.callefen.etheria.client.renderer.items.EtherDistributorItemRenderer;
import it.callefen.etheria.client.renderer.items.EtherSourceItemRenderer;
import it.callefen.etheria.client.renderer.items.EtherTranslatorItemRenderer;
import it.callefen.etheria.client.renderer.items.IceSourceItemRenderer;
import it.callefen.etheria.client.renderer.tiles.AeroPedestalRenderer;
import it.callefen.etheria.client.renderer.tiles.AltarOfAdaptationRenderer;
import it.callefen.etheria.client.renderer.tiles.BeamEmitterRenderer;
import it.callefen.etheria.client.renderer.tiles.BeamRefractorRenderer;
import it.callefen.etheria.client.renderer.tiles.BossTileRenderer;
import it.callefen.etheria.client.renderer.tiles.ControlAltarRenderer;
import it.callefen.etheria.client.renderer.tiles.CryoPedestalRenderer;
import it.callefen.etheria.client.renderer.tiles.CryoSealRenderer;
import it.callefen.etheria.client.renderer.tiles.ElementalObeliskRenderer;
import it.callefen.etheria.client.renderer.tiles.EnigmaGeyserRenderer;
import it.callefen.etheria.client.renderer.tiles.EtherAltarRenderer;
import it.callefen.etheria.client.renderer.tiles.EtherCollectorRenderer;
import it.callefen.etheria.client.renderer.tiles.EtherDistributorRenderer;
import it.callefen.etheria.client.renderer.tiles.EtherLoomRenderer;
import it.callefen.etheria.client.renderer.tiles.EtherPedestalRenderer;
import it.callefen.etheria.client.renderer.tiles.EtherPrismRenderer;
import it.callefen.etheria.client.renderer.tiles.EtherSourceRenderer;
import it.callefen.etheria.client.renderer.tiles.EtherTranslatorRenderer;
import it.callefen.etheria.client.renderer.tiles.HydroPedestalRenderer;
import it.callefen.etheria.client.renderer.tiles.IceSourceRenderer;
import it.callefen.etheria.client.renderer.tiles.PyroPedestalRenderer;
import it.callefen.etheria.client.renderer.tiles.RunicPedestalRenderer;
import it.callefen.etheria.client.renderer.tiles.TrialRenderer;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.entities.AbyssalSinkhole;
import it.callefen.etheria.entities.AnchorOfSource;
import it.callefen.etheria.entities.BlightNode;
import it.callefen.etheria.entities.EnigmaCrystal;
import it.callefen.etheria.entities.EnigmaWitherCrystal;
import it.callefen.etheria.entities.FlyingBlockEntity;
import it.callefen.etheria.entities.LandsPortal;
import it.callefen.etheria.entities.SourceJellyfish;
import it.callefen.etheria.entities.ThrownAmpouleOfSource;
import it.callefen.etheria.items.ElementEmblem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.spells.entities.BarrageSpearEntity;
import it.callefen.etheria.magic.spells.entities.Explosion;
import it.callefen.etheria.magic.spells.entities.FrostShackles;
import it.callefen.etheria.magic.spells.entities.IcySpearEntity;
import it.callefen.etheria.magic.spells.entities.IcySwordEntity;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.magic.tip.TipManager;
import it.callefen.etheria.magic.weapon.WeaponItem;
import it.callefen.etheria.magic.weapon.base.WeaponRarity;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.ItemRendererRegistry;
import it.callefen.etheria.registry.ParticleRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;
import it.callefen.etheria.world.lands.EtheraSky;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class EtheriaClient {
    /**
     * Stays null until the callback in shaderRegistry stores the loaded instance. GLOW_EFFECT
     * reaches it only through getGlowingShader, so the render type can be built before shaders
     * exist.
     */
    private static ShaderInstance glowingShader;
    /**
     * Set by the second callback in shaderRegistry and exposed through getGlowParticle. Like the
     * field above, it is null until the shader registration event has fired.
     */
    private static ShaderInstance glowParticle;
    /**
     * Not filled by shaderRegistry. BlackHoleRenderer.updateBlackHoleCache creates it on first
     * use, so it stays null until a black-hole cache update runs in the dimension.
     */
    public static ShaderInstance BLACK_HOLE_SHADER;

    /**
     * Colour uses ordinary alpha blending. Alpha uses ONE and ONE_MINUS_SRC_ALPHA, so destination
     * alpha builds up instead of being scaled by the source alpha. The teardown lambda disables
     * blending and restores the default function, so render types drawn later are not affected.
     */
    public static final RenderStateShard.TransparencyStateShard TRANSPARENCY = new RenderStateShard.TransparencyStateShard(
            "translucent_transparency", () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFuncSeparate(
                        GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                        GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            }, () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    /**
     * Render type for glowing quads. The write mask writes colour but not depth, so translucent
     * glows never hide geometry drawn after them. It also uses the lightmap shard and the
     * TRANSPARENCY blending above. The shader shard takes a method reference, so whatever instance
     * getGlowingShader returns at draw time is used; 256 is the buffer size passed to the factory.
     */
    public static final RenderType GLOW_EFFECT = RenderType.m_173215_("etheria:glow_effect",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, true, false,
            RenderType.CompositeState.m_110628_()
                    .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                    .m_110671_(new RenderStateShard.LightmapStateShard(true))
                    .m_110685_(TRANSPARENCY)
                    .m_173292_(new RenderStateShard.ShaderStateShard(EtheriaClient::getGlowingShader))
                    .m_110691_(false));

    public static void init() {
        GeometryLoader.init();
        AnimationsLoader.init();
    }

    @SubscribeEvent
    public static void registerCustomSkies(RegisterDimensionSpecialEffectsEvent event) {
        // The id "etheria:ethera_lands_sky" is what a dimension type must name to get these
        // effects. Creating GargantuaDimensionEffects here builds its star vertex buffer at
        // registration time.
        event.register(new ResourceLocation("etheria", "ethera_lands_sky"), new GargantuaDimensionEffects());
    }

    @SubscribeEvent
    public static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Registers five standalone "inventory" models so they are baked even though no code in
        // this class refers to them. Any later lookup must use exactly these ids, so renaming one
        // means changing the model file and every lookup together.
        event.register(new ModelResourceLocation(
                new ResourceLocation("etheria", "gale_dance_gui"), "inventory"));
        event.register(new ModelResourceLocation(
                new ResourceLocation("etheria", "ember_grimoire_gui"), "inventory"));
        event.register(new ModelResourceLocation(
                new ResourceLocation("etheria", "crystal_hymn_gui"), "inventory"));
        event.register(new ModelResourceLocation(
                new ResourceLocation("etheria", "whispering_codex_gui"), "inventory"));
        event.register(new ModelResourceLocation(
                new ResourceLocation("etheria", "tide_caller_gui"), "inventory"));
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers e) {
        // Only the types listed get a renderer. A new entity type therefore needs its own line
        // here, even if, like the many NullableRender entries further down, it draws nothing
        // through its renderer.
        e.registerEntityRenderer(EntityRegistry.AEROLITH.get(), GaiaarRenderer::new);
        e.registerEntityRenderer(EntityRegistry.FROST_SHACKLES.get(), FrostShackles.Render::new);
        e.registerEntityRenderer(EntityRegistry.ICY_SPEAR.get(), IcySpearEntity.Render::new);
        e.registerEntityRenderer(EntityRegistry.EXPLOSION.get(), Explosion.Render::new);
        e.registerEntityRenderer(EntityRegistry.ENIGMA_CRYSTAL.get(), EnigmaCrystal.Render::new);
        e.registerEntityRenderer(EntityRegistry.BREACH_HEART.get(), EnigmaWitherCrystal.Render::new);
        e.registerEntityRenderer(EntityRegistry.BLIGHT_NODE.get(), BlightNode.Render::new);
        e.registerEntityRenderer(EntityRegistry.ANCHOR_OF_SOURCE.get(), AnchorOfSource.Render::new);
        e.registerEntityRenderer(EntityRegistry.BARRAGE_SPEAR.get(), BarrageSpearEntity.Render::new);
        e.registerEntityRenderer(EntityRegistry.ICY_SWORD.get(), IcySwordEntity.Render::new);
        e.registerEntityRenderer(EntityRegistry.FLYING_BLOCK.get(), FlyingBlockEntity.Render::new);
        e.registerEntityRenderer(EntityRegistry.THROWN_AMPOULE.get(), ThrownAmpouleOfSource.Render::new);
        e.registerEntityRenderer(EntityRegistry.ABYSSAL_SINKHOLE.get(), AbyssalSinkhole.Render::new);
        e.registerEntityRenderer(EntityRegistry.SOURCE_JELLYFISH.get(), SourceJellyfish.Render::new);
        e.registerEntityRenderer(EntityRegistry.LANDS_PORTAL.get(), LandsPortal.Render::new);
        e.registerEntityRenderer(EntityRegistry.ENIGMA_RIFT.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.SHATTERED_ECHO.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.ECHO_PROJECTILE.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.ELEMENTAL_BARRAGE_SPEAR.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.SHOCKWAVE.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.METEORITE.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.SPELL_WHIRL.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.AIRFLOW.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.FROZEN_STORM.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.ELEMENT_RAIN.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.ELEMENT_RAIN_FALL.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.PHOENIX_RISE.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.SPELL.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.SCREEN_SHAKE.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.FROZEN_ORBIT.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.FIRE_WHIRL.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.BLAZING_RING.get(), NullableRender::new);
        e.registerEntityRenderer(EntityRegistry.CAMERA.get(), NullableRender::new);

        // Block-entity renderers are passed as constructor references; each tile type receives a
        // fresh renderer built from the event's context.
        e.registerBlockEntityRenderer(TileRegistry.ETHER_PEDESTAL.get(), EtherPedestalRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.CRYO_PEDESTAL.get(), CryoPedestalRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.PYRO_PEDESTAL.get(), PyroPedestalRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.AERO_PEDESTAL.get(), AeroPedestalRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.HYDRO_PEDESTAL.get(), HydroPedestalRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.TRIAL.get(), TrialRenderer::new);
        // Both seal pedestal types, cryo and pyro, are bound to CryoSealRenderer, so they share
        // one rendering path.
        e.registerBlockEntityRenderer(TileRegistry.CRYO_SEAL_PEDESTAL.get(), CryoSealRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.PYRO_SEAL_PEDESTAL.get(), CryoSealRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.TRANSLATOR.get(), EtherTranslatorRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.BEAM_EMITTER.get(), BeamEmitterRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.BEAM_REFRACTOR.get(), BeamRefractorRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.ICE_SOURCE.get(), IceSourceRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.ENIGMA_GEYSER.get(), EnigmaGeyserRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.ETHER_ALTAR.get(), EtherAltarRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.ETHER_SOURCE.get(), EtherSourceRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.ETHER_COLLECTOR.get(), EtherCollectorRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.ETHER_PRISM.get(), EtherPrismRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.RUNIC_PEDESTAL.get(), RunicPedestalRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.ETHER_DISTRIBUTOR.get(), EtherDistributorRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.ETHER_LOOM.get(), EtherLoomRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.ALTAR_OF_ADAPTATION.get(), AltarOfAdaptationRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.CONTROL_ALTAR.get(), ControlAltarRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.ELEMENTAL_OBELISK.get(), ElementalObeliskRenderer::new);
        e.registerBlockEntityRenderer(TileRegistry.BOSS_BLOCK.get(), BossTileRenderer::new);
    }

    @SubscribeEvent
    public static void particleRegistry(RegisterParticleProvidersEvent event) {
        // Each particle type gets a provider factory that receives its sprite set. A type
        // registered elsewhere but missing here has no client factory to create it.
        event.registerSpriteSet(ParticleRegistry.GLOW_PARTICLE.get(), GlowingParticleProvider::new);
        event.registerSpriteSet(ParticleRegistry.BLOCK_PARTICLE.get(), BlockParticleProvider::new);
        event.registerSpriteSet(ParticleRegistry.SMOKE_PARTICLE.get(), SmokeParticle.Provider::new);
    }

    @SubscribeEvent
    public static void onOverlayRegistry(RegisterGuiOverlaysEvent event) {
        // spells_hud goes below every other overlay. enigma_bar and tips are both added above all
        // others, with tips registered after the enigma bar. The lambdas drop the gui argument
        // and, for the spells HUD, the screen size.
        event.registerBelowAll("spells_hud", (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> SpellsHud.renderHud(guiGraphics, partialTick));
        event.registerAboveAll("enigma_bar", (gui, guiGraphics, partialTick, width, height) -> EnigmaHud.render(guiGraphics, partialTick, width, height));
        event.registerAboveAll("tips", TipManager::renderOverlay);
    }

    @SubscribeEvent
    public static void shaderRegistry(RegisterShadersEvent event) throws IOException {
        // Each ShaderInstance loads from the event's resource provider. The callback stores the
        // instance once the event accepts it. An IOException from a missing or broken shader file
        // leaves this handler, because the method declares it.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("etheria:glow_effect"),
                DefaultVertexFormat.f_85815_), shader -> glowingShader = shader);

        // Same pattern for the particle glow shader, with its own vertex format constant.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("etheria:glow_particle"),
                DefaultVertexFormat.f_85819_), shader -> glowParticle = shader);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Each block is paired with a method reference to its renderer's getINSTANCE, so the
        // registry can fetch the singleton when it needs it rather than here.
        ItemRendererRegistry.register(BlockRegistry.ETHER_DISTRIBUTOR, EtherDistributorItemRenderer::getINSTANCE);
        ItemRendererRegistry.register(BlockRegistry.ETHER_SOURCE, EtherSourceItemRenderer::getINSTANCE);
        ItemRendererRegistry.register(BlockRegistry.TRANSLATOR, EtherTranslatorItemRenderer::getINSTANCE);
        ItemRendererRegistry.register(BlockRegistry.ICE_SOURCE, IceSourceItemRenderer::getINSTANCE);
        ItemRendererRegistry.register(BlockRegistry.ETHER_ALTAR, EtherAltarItemRenderer::getINSTANCE);
        ItemRendererRegistry.register(BlockRegistry.ETHER_COLLECTOR, EtherCollectorItemRenderer::getINSTANCE);
        ItemRendererRegistry.register(BlockRegistry.ALTAR_OF_ADAPTATION, AltarOfAdaptationItemRenderer::getINSTANCE);
        ItemRendererRegistry.register(BlockRegistry.CONTROL_ALTAR, ControlAltarItemRenderer::getINSTANCE);
        ItemRendererRegistry.register(BlockRegistry.ELEMENTAL_OBELISK, ElementalObeliskItemRenderer::getINSTANCE);

        // The render layer change and the item properties are deferred through enqueueWork; the
        // item renderer registrations above run directly.
        event.enqueueWork(() ->
                ItemBlockRenderTypes.setRenderLayer(BlockRegistry.ENIGMA_SEAL.get(), RenderType.m_110466_()));

        event.enqueueWork(() -> {
        // Model overrides read "etheria:spell_id" as the numeric id from SpellsUtils times 0.1.
        // For example, an id that resolves to 3 yields 0.3, so each spell can pick its own texture
        // by threshold. When any of the three checks fails, the property is 0.0, the same value a
        // spell id of 0 would produce.
        ItemProperties.register(ItemRegistry.SPELL_SCROLL.get(), new ResourceLocation("etheria", "spell_id"),
                (stack, world, entity, seed) -> {
                    if (stack.m_41782_() && stack.m_41783_() != null && stack.m_41783_().m_128441_("spell_id")) {
                        return SpellsUtils.getIntIdSpell(stack.m_41783_().m_128461_("spell_id")) * 0.1F;
                    }
                    return 0.0F;
                });

        ItemProperties.register(ItemRegistry.ELEMENTAL_EMBLEM.get(), new ResourceLocation("etheria", "element"),
                (stack, world, entity, seed) -> {

                    // Only ElementEmblem stacks are mapped. Any other item that somehow carries
                    // this property gets 0.4.
                    Item item = stack.m_41720_();
                    if (item instanceof ElementEmblem emblem) {

                        // The switch below is on an enum, so a null from getElement would throw a
                        // NullPointerException inside the property function.
                        Element element = emblem.getElement(stack);

                        // ETHER, NONE and the default branch share 0.4 with the non-emblem
                        // fallback, so they all select the same model. HYDRO's 0 is the lowest
                        // value and sits below every override threshold.
                        return switch (element) {
                            case PYRO -> 0.2f;
                            case AERO -> 0.3f;
                            case CRYO -> 0.5f;
                            case HYDRO -> 0f;
                            case ENIGMA -> 0.6f;
                            case ETHER, NONE -> 0.4f;
                            default -> 0.4F;
                        };
                    }

                    return 0.4F;
                });
        });
    }

    /**
     * Used as the shader supplier inside GLOW_EFFECT, so the render type always asks for the
     * current instance. It returns null before shaderRegistry has run.
     */
    public static ShaderInstance getGlowingShader() {
        return glowingShader;
    }

    /**
     * Returns null until the second shader callback in shaderRegistry has fired.
     */
    public static ShaderInstance getGlowParticle() {
        return glowParticle;
    }

    /**
     * BlackHoleRenderer reads the shader through this getter when it sets uniforms. The value is
     * null before the first cache update creates it.
     */
    public static ShaderInstance getBLACK_HOLE_SHADER() {
        return BLACK_HOLE_SHADER;
    }

    /**
     * Game-bus handlers for the client. Its static fields persist for the whole session and are
     * shared with FogEvents and BlackHoleRenderer, so all access must stay on the client thread.
     */
    @Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ForgeEvents {
        /**
         * Set to true the first tick a level exists and never cleared. After the player has joined
         * any world, the title-screen tone below stays off for the rest of the session, even back
         * on the title screen.
         */
        private static boolean hasJoinedWorld = false;
        /**
         * Wall-clock milliseconds of the last title-screen tone. The spacing check compares it
         * against a 20,000 ms gap.
         */
        private static long lastSoundTime = 0;
        private static final long DELAY_MS = 30000;

        /**
         * Maps block positions to an enigma level. onEffectsTick iterates over it every client
         * tick: level 1 and up draw rotating streams, and level 3 and up also draw the portal
         * vortex. Positions map to one level each, so putting a position again replaces its level.
         */
        public static final Map<BlockPos, Integer> ENIGMA_BLOCKS = new HashMap<>();

        /* -------------------- WEATHER & FOG -------------------- */
        private static int ambientSoundTimer = 0;
        /**
         * Weight from 0 to 1 for the Aerolith boss fog. onClientTick moves it by 0.02 per update,
         * so a full fade in or out takes 50 updates. Both fog handlers here and FogEvents read it.
         */
        private static float fogTick = 0;
        /**
         * True when the first Aerolith found nearby reports the "BLACK_HOLE" action, compared
         * ignoring case. It selects the purple fog target instead of the grey one.
         */
        private static boolean blackHole = false;

        /* -------------------- GRAVITY & WEATHER -------------------- */

        @SubscribeEvent
        public static void onPlayerGravityTick(TickEvent.PlayerTickEvent event) {
            // Only the END phase runs, so the changes below are applied after the tick's own
            // processing has already moved the player.
            if (event.phase != TickEvent.Phase.END) return;
            Player player = event.player;
            Level level = player.m_9236_();
            // Compares only the dimension id's path, so a dimension with that path in any
            // namespace matches.
            if (!level.m_46472_().m_135782_().m_135815_().equals("ethera_lands")) return;

            // rainLevel
            // 0 = sereno, 1 = tempesta totale
            float rainLevel = level.m_46722_(1.0F);
            // Values of 0.02 or less leave motion untouched, so a fading storm stops affecting
            // movement just before it ends.
            if (rainLevel <= 0.02F) return;

            Vec3 motion = player.m_20184_();

            // in aria la pioggia spinge verso l'alto, più pioggia = spinta maggiore
            if (!player.m_20096_()) {
                // Example at rainLevel 1, falling at -0.5: adding 0.038 gives -0.462, min with
                // -0.04 keeps -0.462, and the clamp gives -0.38. Falling at -0.02: adding 0.038
                // gives 0.018, and min forces -0.04, so the player keeps sinking instead of
                // hovering. A vertical speed of exactly 0 takes the falling branch.
                double newY = motion.f_82480_;

                if (newY > 0) {
                    // Upward motion only gains a little extra, 0.018 per unit of rain, and has no
                    // cap here.
                    newY += 0.018 * rainLevel;
                } else {
                    // caduta rallentata
                    newY += 0.038 * rainLevel;

                    // velocità minima di caduta quando piove
                    newY = Math.min(-0.04, newY);

                    // clamp della velocità di caduta
                    if (newY < -0.38) newY = -0.38;
                }

                // Only the vertical component is replaced; both horizontal components are passed
                // through unchanged.
                player.m_20334_(motion.f_82479_, newY, motion.f_82481_);

                // riduce la distanza di caduta accumulata
                player.f_19789_ = Math.max(0, player.f_19789_ - 0.35F);
            }
        }

        /* -------------------- RAIN EFFECTS -------------------- */

        @SubscribeEvent
        public static void onWeatherSoundTick(TickEvent.ClientTickEvent event) {
            // Plays extra rain sounds in the dimension, replacing the vanilla rain sounds that
            // onPlaySound suppresses.
            if (event.phase != TickEvent.Phase.END) return;

            Minecraft mc = Minecraft.m_91087_();
            // Returns early when the first check on mc holds, or when the level or player field is
            // null.
            if (mc.m_91104_() || mc.f_91073_ == null || mc.f_91074_ == null) return;

            ClientLevel level = mc.f_91073_;
            if (!level.m_46472_().m_135782_().m_135815_().equals("ethera_lands")) return;

            float rainLevel = level.m_46722_(1.0F);
            // This threshold of 0.05 is higher than the 0.02 used for gravity, so very light rain
            // changes movement but plays no sound.
            if (rainLevel <= 0.05F) return;

            Player player = mc.f_91074_;

            // Suono casuale attorno al giocatore
            if (level.f_46441_.m_188501_() < 0.12F * rainLevel) {
                // The chance per tick is 0.12 times rainLevel, so full rain fires on about 12% of
                // ticks. With draws in [0,1), the sound lands within ±5 blocks horizontally and up
                // to 3 blocks above the player, with pitch between 1.2 and 1.9.
                double x = player.m_20185_() + (level.f_46441_.m_188500_() - 0.5D) * 10.0D;
                double y = player.m_20186_() + level.f_46441_.m_188500_() * 3.0D;
                double z = player.m_20189_() + (level.f_46441_.m_188500_() - 0.5D) * 10.0D;

                float pitch = 1.2F + level.f_46441_.m_188501_() * 0.7F;
                level.m_7785_(x, y, z,
                        SoundEvents.f_144243_, SoundSource.WEATHER,
                        0.75F * rainLevel, pitch, false);
            }

            // The counter advances only on ticks that get past the checks above and fires at 50,
            // so the low drone repeats every 50 raining ticks. The counter is not reset when rain
            // stops, so it resumes from where it was.
            if (++ambientSoundTimer >= 50) {
                ambientSoundTimer = 0;

                float dronePitch = 0.5F + level.f_46441_.m_188501_() * 0.15F;

                level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11737_, SoundSource.WEATHER,
                        0.6F * rainLevel, dronePitch, false);
            }
        }

        @SubscribeEvent
        public static void onPlaySound(PlaySoundEvent event) {
            // Events without a name are left alone.
            if (event.getName() == null) return;

            // Matching uses a name prefix, so every sound whose name starts with "weather.rain" is
            // silenced while a level with the dimension path is loaded.
            if (event.getName().startsWith("weather.rain")) {
                Minecraft mc = Minecraft.m_91087_();

                if (mc.f_91073_ != null &&
                        mc.f_91073_.m_46472_().m_135782_().m_135815_().equals("ethera_lands")) {

                    event.setSound(null); // sopprime la pioggia vanilla
                }
            }
        }

        @SubscribeEvent
        public static void onEffectsTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            // TipManager advances before any early return below, so it ticks even with no level
            // loaded and on ticks that return at the next check.
            TipManager.clientTick();

            // level may be null here; the particle helpers receive it as is.
            ClientLevel level = Minecraft.m_91087_().f_91073_;

            // Scales the Blaze3D clock value by 20. The streams and the 10-step vortex check use
            // this, so their phase follows that clock rather than a tick counter.
            int tick = (int) (Blaze3D.m_83640_() * 20);

            Color chainColor = EnigmaUtils.endColor;

            Color magicColor = EnigmaUtils.endColor;

            if (Minecraft.m_91087_().m_91104_()) return;

            // Skips any entry farther than 32 blocks from the player (squared distance 1024). The
            // player check sits inside the loop, so an empty map needs no player at all.
            for (Map.Entry<BlockPos, Integer> entry : ENIGMA_BLOCKS.entrySet()) {
                BlockPos pos = entry.getKey();
                int level_block = entry.getValue();

                if (Minecraft.m_91087_().f_91074_ == null) continue;
                if (Minecraft.m_91087_().f_91074_.m_20275_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()) > 32 * 32) continue;

                // center is the block's middle. bottomCenter keeps center's x and z but uses the
                // block's base y, for the vortex cylinder.
                Vec3 center = Vec3.m_82512_(pos);
                Vec3 bottomCenter = new Vec3(center.f_82479_, pos.m_123342_(), center.f_82481_);

                // modalità 1: STREAM (Cerchio rotante attorno)
                if (level_block >= 1) {
                    // Level 2 and up use 0.25 instead of 0.18 for particle size. The two streams
                    // mirror each other with a tilt of +35° and -35°, and their angle arguments
                    // differ by 90°.
                    float size = level_block >= 2 ? 0.25f : 0.18f;
                    double distance = 0.6;
                    double tilt = Math.toRadians(35.0);
                    ParticleUtils.drawFloatingMagicStream(level, center, distance, tilt, 0, Math.toRadians(0.0), tick, chainColor, size, 1000);
                    ParticleUtils.drawFloatingMagicStream(level, center, distance, -tilt, 0, Math.toRadians(-90.0), tick, chainColor, size, 2000);
                }

                // modalità 3: PORTAL VORTEX
                if (level_block >= 3) {
                    // Level 3 and up also keep the streams, since the branch above still runs. The
                    // cylinder is drawn half a block above the base, and the hollow box shell only
                    // on clock steps divisible by 10.
                    double radius = 0.9;
                    int segments = 10;
                    int layers = 6;

                    ParticleUtils.drawAnimatedCyl(level, bottomCenter.m_82520_(0, 0.5, 0), tick, radius, segments, layers, magicColor);

                    if (tick % 10 == 0) {
                        ParticleUtils.createHollowAABB(level,
                                new GlowingParticleData(magicColor, 0.1f , 15, 0f),
                                new AABB(pos).m_82400_(0.05), 1, 0.01
                        );
                    }
                }

            }

            // A player capability with enigma of 30 or more emits enigma-coloured glow particles
            // around its bounding box on about 30% of ticks.
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.getCapability(CapabilityRegistry.ENTITY).ifPresent(capability -> {
                    EntityCapability data = (EntityCapability) capability;
                    int enigmaLevel = data.getEnigma();

                    if (enigmaLevel >= 30) {
                        if (RandomUtils.random().nextFloat() < 0.3f) {
                            ParticleUtils.createAABB(
                                    Minecraft.m_91087_().f_91074_.m_9236_(),
                                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ENIGMA), 0.2f, 30, 0.025f),
                                    Minecraft.m_91087_().f_91074_.m_20191_(),
                                    3,
                                    0.002f
                            );
                        }
                    }
                });

            }


            // These tick only when the early return above is not taken, so streams and hydro
            // effects freeze along with the other effects.
            ParticleUtils.EtherStream.StreamManager.tickAll();
            ParticleUtils.SoftHydroRender.tick();

            // Everything below runs only when FMLEnvironment.production is false, so it never runs
            // in a normal game.
            if (FMLEnvironment.production) return;
            Minecraft mc = Minecraft.m_91087_();

            if (mc.f_91073_ != null) {
                hasJoinedWorld = true;
                return;
            }

            if (hasJoinedWorld) return;

            // Before any world has been joined, the title screen plays a three-tone beep at most
            // once per 20 seconds. The tones play on a new thread, so the blocking audio writes do
            // not stall the client thread.
            if (mc.f_91080_ instanceof TitleScreen) {
                long currentTime = System.currentTimeMillis();

                if (currentTime - lastSoundTime >= 20_000) {

                    new Thread(() -> {
                        try {
                            // Plays 900, 850 and 900 Hz in sequence, with 1 ms pauses between
                            // them; the last tone lasts 250 ms instead of 150. Any failure,
                            // including no audio line, is printed and the thread ends.
                            playTone(900, 150, 0.15);
                            Thread.sleep(1);
                            playTone(850, 150, 0.15);
                            Thread.sleep(1);
                            playTone(900, 250, 0.15);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();

                    lastSoundTime = currentTime;
                }
            }
        }

        /**
         * Writes a sine tone by hand as 8 kHz, 8-bit signed mono PCM. msecs times 8 samples give
         * exactly msecs milliseconds. The call blocks until playback finishes and throws
         * LineUnavailableException when no output line can be opened.
         */
        public static void playTone(int hz, int msecs, double vol)
                throws LineUnavailableException {
            // A single-byte buffer means one write per sample; a 150 ms tone makes 1200 writes.
            byte[] buf = new byte[1];
            AudioFormat af =
                    new AudioFormat(8000f, 8, 1, true, false);

            SourceDataLine sdl = AudioSystem.getSourceDataLine(af);
            sdl.open(af);
            sdl.start();

            for (int i = 0; i < msecs * 8; i++) {
                // 8000/hz is samples per period, 8.89 at 900 Hz, so the angle goes through 2π
                // every 8.89 samples. At vol 0.15 the peak is 127 × 0.15 = 19.05, cast to 19.
                double angle = i / (8000f / hz) * 2.0 * Math.PI;
                buf[0] = (byte) (Math.sin(angle) * 127.0 * vol);

                sdl.write(buf, 0, 1);
            }

            // Drain comes before stop and close, so queued samples finish instead of being cut
            // off.
            sdl.drain();
            sdl.stop();
            sdl.close();


        }

        @SubscribeEvent
        public static void onTooltipColorEvent(RenderTooltipEvent.Color event) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // With no local player, the tooltip keeps its default border colours.
            if (player == null) return;

            ItemStack stack = event.getItemStack();

            // Only WeaponItem stacks get custom borders; every other item is left alone.
            if (stack.m_41720_() instanceof WeaponItem weaponItem) {

                WeaponRarity rarity = weaponItem.getWeaponRarity();

                if (rarity.equals(WeaponRarity.STARRY)) {
                    // Uses a 40-step cycle, about two seconds at 20 steps a second. The two
                    // progress values are half a cycle apart, so the start and end borders swing
                    // opposite ways. At position 10 in the cycle, sin(π/2) gives progress1 = 1,
                    // while progress2 = 0.5·(1 + sin(3π/2)) = 0.
                    double gameTime = Blaze3D.m_83640_() * 20; // tempo in tick
                    double duration = 40; // durata ciclo in tick
                    float progress1 = (float)(0.5 * (1 + Math.sin(gameTime % duration / duration * Math.PI * 2)));
                    float progress2 = (float)(0.5 * (1 + Math.sin(gameTime % duration / duration * Math.PI * 2 + Math.PI)));
                    int startColor = rarity.getStartColor();
                    int endColor = rarity.getEndColor();

                    int animatedColor = lerpColor(startColor, endColor, progress1);
                    event.setBorderStart(animatedColor);
                    event.setBorderEnd(lerpColor(startColor, endColor, progress2));
                } else {
                    // Non-starry weapons get the rarity's fixed gradient. An element item then
                    // replaces only the start with its element colour and keeps the rarity's end
                    // colour.
                    event.setBorderStart(rarity.getStartColor());
                    event.setBorderEnd(rarity.getEndColor());

                    if (stack.m_41720_() instanceof IElementItem item) {

                        int startColor = ElementsUtils.getColorByElement(item.getElement(stack)).getRGB();
                        ElementsUtils.getEndColorByElement(item.getElement(stack)).getRGB();
                        event.setBorderStart(startColor);
                        event.setBorderEnd(rarity.getEndColor());
                    }
                }
            }
        }

        /**
         * Linear interpolation done separately for each ARGB channel, truncating toward zero.
         * Masking each channel with 0xFF after the shift keeps negative ints, those with alpha
         * above 127, correct. Example: 0xFF000000 to 0xFFFFFFFF at t = 0.5 gives 0 + 255 × 0.5 =
         * 127.5, truncated to 127, so 0xFF7F7F7F. With t outside 0..1 a channel could leave 0..255
         * and spill into its neighbour.
         */
        public static int lerpColor(int color1, int color2, float t) {
            int a1 = (color1 >> 24) & 0xFF;
            int r1 = (color1 >> 16) & 0xFF;
            int g1 = (color1 >> 8) & 0xFF;
            int b1 = color1 & 0xFF;

            int a2 = (color2 >> 24) & 0xFF;
            int r2 = (color2 >> 16) & 0xFF;
            int g2 = (color2 >> 8) & 0xFF;
            int b2 = color2 & 0xFF;

            int a = (int)(a1 + (a2 - a1) * t);
            int r = (int)(r1 + (r2 - r1) * t);
            int g = (int)(g1 + (g2 - g1) * t);
            int b = (int)(b1 + (b2 - b1) * t);

            return (a << 24) | (r << 16) | (g << 8) | b;
        }


        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Ends early on the START phase, on ticks where the pause-style check on Minecraft
            // holds, or with no level or player. Within the rest, it only continues on even values
            // of the player's counter, so the work below runs every other step of that counter.
            if (event.phase != TickEvent.Phase.END) return;
            if (Minecraft.m_91087_().m_91104_()) return;

            ClientLevel level = Minecraft.m_91087_().f_91073_;
            Player player = Minecraft.m_91087_().f_91074_;

            if (level == null || player == null) return;
            if (player.f_19797_ % 2 != 0) return;

            // Runs in every dimension; this handler does not check for the "ethera_lands" path.
            EtheraSky.tickAmbient(level, player);

            // Any Aerolith in the search box raises fogTick by 0.02 up to 1; otherwise it falls by
            // 0.02 down to 0. Only the first list entry decides blackHole. Example: from 0, ten
            // updates near a boss give fogTick 0.2.
            var list = isAerolithNearby(player);
            if (!isAerolithNearby(player).isEmpty()) {
                blackHole = list.get(0).getAction().equalsIgnoreCase("BLACK_HOLE");
                if (fogTick < 1F) {
                    fogTick = Math.min(1F, fogTick + 0.02F);
                }
            } else {
                blackHole = false;
                if (fogTick > 0F) {
                    fogTick = Math.max(0F, fogTick - 0.02F);
                }
            }

            // Only living entities within 40 blocks (squared distance 1600) that pass the alive
            // check are considered. Each element key in the entity's capability map draws its own
            // effect, so an entity with two elements emits both sets of particles.
            for (Entity entity : level.m_104735_()) {

                if (!(entity instanceof LivingEntity livingEntity)) continue;
                if (!livingEntity.m_6084_()) continue;
                if (livingEntity.m_20280_(player) > 40 * 40) continue;

                entity.getCapability(CapabilityRegistry.ENTITY).ifPresent(capability -> {
                    EntityCapability data = (EntityCapability) capability;

                    if (data.getElements().isEmpty()) return;

                    for (Element element : data.getElements().keySet()) {
                        drawElementEffects(livingEntity, element);
                    }
                });
            }
        }

        /**
         * Draws particles for one element around an entity's box. HYDRO and AERO draw only when
         * ClientTickHandler.clientTickCount is divisible by 3. ETHER, ENIGMA, NONE and any other
         * element have no case and draw nothing. A return inside a case leaves the whole method,
         * which here is the same as skipping that case.
         */
        public static void drawElementEffects(LivingEntity livingEntity, Element element) {
            switch (element) {
                case PYRO -> {
                    ParticleUtils.createAABB(
                            livingEntity.m_9236_(),
                            new GlowingParticleData(ElementsUtils.getRandomColorByElement(element), RandomUtils.random().nextFloat(0.1f, 0.4f), 30, 0.025f),
                            livingEntity.m_20191_(),
                            3,
                            0.002f
                    );
                }
                // Hydro draws both a glowing layer and a vanilla particle layer over the same box,
                // which is derived from the entity's bounding box with -0.2.
                case HYDRO -> {
                    if (ClientTickHandler.clientTickCount % 3 != 0) return;
                    ParticleUtils.createAABB(
                            livingEntity.m_9236_(),
                            new GlowingParticleData(ElementsUtils.getRandomColorByElement(element), RandomUtils.random().nextFloat(0.15f, 0.4f), 30, 0.025f),
                            livingEntity.m_20191_().m_82400_(-0.2f),
                            5,
                            0.002f
                    );

                    ParticleUtils.createAABB(
                            livingEntity.m_9236_(),
                            ParticleTypes.f_123803_,
                            livingEntity.m_20191_().m_82400_(-0.2f),
                            3,
                            0.002f
                    );
                }
                // Cryo adds a single sparse vanilla particle (count 1, 0.0005) on every call, on
                // top of the usual glow layer.
                case CRYO -> {
                    ParticleUtils.createAABB(
                            livingEntity.m_9236_(),
                            ParticleTypes.f_175821_,
                            livingEntity.m_20191_(),
                            1,
                            0.0005f
                    );
                    ParticleUtils.createAABB(
                            livingEntity.m_9236_(),
                            new GlowingParticleData(ElementsUtils.getRandomColorByElement(element), RandomUtils.random().nextFloat(0.1f, 0.4f), 30, 0.025f),
                            livingEntity.m_20191_(),
                            3,
                            0.002f
                    );
                }

                case AERO -> {
                    if (ClientTickHandler.clientTickCount % 3 != 0) return;
                    ParticleUtils.createAABB(
                            livingEntity.m_9236_(),
                            new GlowingParticleData(ElementsUtils.getRandomColorByElement(element), RandomUtils.random().nextFloat(0.1f, 0.4f), 30, 0.025f),
                            livingEntity.m_20191_(),
                            3,
                            0.002f
                    );
                }
            }
        }

        @SubscribeEvent
        public static void onRenderBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
            // Custom drawing applies only to boss bars whose displayed name parses as a whole
            // number. The number is taken as a client-side entity id.
            String name = event.getBossEvent().m_18861_().getString();

            try {
                // Integer.parseInt throws NumberFormatException for ordinary boss names. That is a
                // subclass of IllegalArgumentException, which the catch below swallows, so
                // ordinary bars draw unchanged.
                int entityId = Integer.parseInt(name);
                if (Minecraft.m_91087_().f_91073_ == null) return;
                Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);

                // Only Aerolith entities cancel the vanilla bar. Any other entity id leaves the
                // event alone.
                if (entity instanceof Aerolith gaiaarCore) {
                    event.setCanceled(true);

                    // Both textures are treated as 240×31 sheets. The fill strips are taken from
                    // inside the same atlas, at the u and v offsets passed to drawBar and
                    // drawBarShield.
                    final ResourceLocation BAR_FULL = new ResourceLocation("etheria", "textures/gui/aerolith_bossbar.png");
                    final ResourceLocation BAR_ENERGY = new ResourceLocation("etheria", "textures/gui/aerolith_bossbar_fill.png");

                    GuiGraphics guiGraphics = event.getGuiGraphics();
                    PoseStack poseStack = guiGraphics.m_280168_();

                    final int texWidth = 240, texHeight = 31;
                    event.getX();
                    event.getY();
                    int width = Minecraft.m_91087_().m_91268_().m_85445_();
                    int heigh = Minecraft.m_91087_().m_91268_().m_85446_();
                    BossEvent bossEvent = event.getBossEvent();

                    Component displayName = entity.m_5446_();
                    int textWidth = Minecraft.m_91087_().f_91062_.m_92852_(displayName);
                    // Centres the display name horizontally. Its y is 12% of the height given by
                    // the m_85446_ call, minus 25, so it sits above the bar.
                    int textX = (width / 2) - (textWidth / 2);

                    guiGraphics.m_280614_(Minecraft.m_91087_().f_91062_, displayName, textX, (int) (heigh * 0.12f) - 25, 0xFFFFFF, true);

                    poseStack.m_85836_();
                    // Moves the origin to the horizontal centre, at 12% of that height. The frame
                    // is then drawn from x = -120, half of the 240-pixel texture, so it is
                    // centred.
                    poseStack.m_252880_(width / 2f, heigh * 0.12f, 0);

                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();

                    int i = -120;

                    guiGraphics.m_280163_(BAR_FULL, i, -15, 0.0F, 0.0F, texWidth, texHeight, texWidth, texHeight);


                    // The health fill is drawn from u 28, v 8, five rows high, starting 28 pixels
                    // into the frame and 7 above the origin. The progress comes from bossEvent.
                    drawBar(guiGraphics, BAR_ENERGY, i + 28, -7,
                            28,
                            8,
                            5,
                            bossEvent.m_142717_());

                    // Black-hole progress takes priority when positive and is clamped to 0..1 over
                    // 600; for example, 300 gives 0.5. Otherwise the shield is getShield() over 30
                    // without clamping, so a shield of 15 also gives 0.5. A value above 30 would
                    // make drawBarShield draw wider than its track.
                    int bhProgress = gaiaarCore.getBlackHole();
                    float shield;
                    if (bhProgress > 0) {
                        shield = Math.max(0, Math.min(1, bhProgress / 600f));
                    } else {
                        shield = gaiaarCore.getShield() / 30F;
                    }

                    // A zero or negative shield draws no second bar.
                    if (shield > 0)
                        drawBarShield(guiGraphics, BAR_ENERGY, i + 26, -1, 26, 14, 2, shield);

                    RenderSystem.disableBlend();
                    // Pops the translation pushed above. Blending was disabled just before, so the
                    // GUI gets back the state it had.
                    poseStack.m_85849_();
                }
            } catch (IllegalArgumentException ignored) {
            }
        }

        /**
         * Draws a fill whose full length is 164 pixels, split into two 82-pixel halves. A 20-pixel
         * gap is skipped in both screen and texture between them, so a full bar spans 184 columns.
         * Example: progress 0.75 gives total 123; the left half draws 82 pixels, then 41 pixels
         * start 102 pixels in. Progress 0.4 gives 65, so only the left part draws.
         */
        public static void drawBar(GuiGraphics gui, ResourceLocation texture, int x, int y, int u, int v, int height, float progress) {

            final int totalWidth = 164;
            final int leftWidth = 82;
            final int texWidth = 240, texHeight = 31;

            // Negative progress gives a negative total, so neither part draws. Progress above 1
            // makes the right part longer than 82.
            int total = (int) (totalWidth * progress);

            // disegna LEFT
            int left = Math.min(total, leftWidth);
            if (left > 0) {
                gui.m_280163_(texture, x, y, u, v, left, height, texWidth, texHeight);
            }

            // disegna CENTER se serve
            if (total > leftWidth) {
                int center = total - leftWidth;
                gui.m_280163_(texture, x + leftWidth + 20, y, u + leftWidth + 20, v, center, height, texWidth, texHeight);
            }
        }

        /**
         * Same two-part fill for the shield, but 170 pixels long with 85-pixel halves and an
         * 18-pixel gap, so a full bar spans 188 columns. Example: 0.5 gives 85 pixels, exactly the
         * left half, and nothing on the right.
         */
        public static void drawBarShield(GuiGraphics gui, ResourceLocation texture, int x, int y, int u, int v, int height, float progress) {
            final int totalWidth = 170;
            final int leftWidth = 85;
            final int texWidth = 240, texHeight = 31;

            int total = (int) (totalWidth * progress);

            // disegna LEFT
            int left = Math.min(total, leftWidth);
            if (left > 0) {
                gui.m_280163_(texture, x, y, u, v, left, height, texWidth, texHeight);
            }

            // disegna CENTER se serve
            if (total > leftWidth) {
                int center = total - leftWidth;
                gui.m_280163_(texture, x + leftWidth + 18, y, u + leftWidth + 18, v, center, height, texWidth, texHeight);
            }
        }

        /**
         * A null player gives a new empty list. Otherwise it returns every Aerolith in a search
         * box built from the player's bounding box and 24, in the order the level returns them.
         */
        private static List<Aerolith> isAerolithNearby(Player player) {
            if (player == null) return new ArrayList<>();

            Level world = player.m_9236_();
            AABB searchArea = player.m_20191_().m_82400_(24);

            List<Aerolith> nearbyMobs = world.m_45976_(
                    Aerolith.class,
                    searchArea
            );

            return nearbyMobs;
        }

        // ---------------- FOG ----------------
        @SubscribeEvent
        public static void onRenderFog(ViewportEvent.RenderFog event) {

            // With fogTick as the weight, the near plane moves toward 6 and the far plane toward
            // 32. Example: fogTick 0.5 with far 192 gives 192 + (32 - 192) × 0.5 = 112. Cancelling
            // the event applies the new distances. FogEvents.onFogDensity handles the same event
            // and uses the same targets inside the dimension.
            if (fogTick > 0F) {
                float nearPlane = Mth.m_14179_(fogTick, event.getNearPlaneDistance(), 6F);
                float farPlane  = Mth.m_14179_(fogTick, event.getFarPlaneDistance(), 32F);

                event.setNearPlaneDistance(nearPlane);
                event.setFarPlaneDistance(farPlane);
                event.setCanceled(true);
            }
        }

        // ---------------- FOG COLOR ----------------
        @SubscribeEvent
        public static void onFogColor(ViewportEvent.ComputeFogColor event) {

            // Blends the fog colour toward the boss target by the same fogTick weight, so colour
            // and distance fade together. FogEvents.onFogColor also writes these channels for the
            // same event.
            if (fogTick > 0F) {

                float currentRed   = event.getRed();
                float currentGreen = event.getGreen();
                float currentBlue  = event.getBlue();

                if (blackHole) {
                    // BLACK HOLE → #31223C
                    event.setRed(Mth.m_14179_(fogTick, currentRed, 49f / 255.0f));
                    event.setGreen(Mth.m_14179_(fogTick, currentGreen, 34f / 255.0f));
                    event.setBlue(Mth.m_14179_(fogTick, currentBlue, 60f / 255.0f));
                } else {
                    // Vicino ad un Aerolith → fog biancastra
                    event.setRed(Mth.m_14179_(fogTick, currentRed, 0.7372549f));
                    event.setGreen(Mth.m_14179_(fogTick, currentGreen, 0.7372549f));
                    event.setBlue(Mth.m_14179_(fogTick, currentBlue, 0.7372549f));
                }
            }
        }

        @SubscribeEvent
        public static void onLevelRender(RenderLevelStageEvent event) {
            // Streams and hydro effects draw after entities with depth testing on, so terrain and
            // entities hide them correctly.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                RenderSystem.enableDepthTest();
                ParticleUtils.EtherStream.StreamManager.renderAll(event.getPoseStack(), event.getCamera());
                ParticleUtils.SoftHydroRender.render(event.getPoseStack(), event.getCamera());
            }

            if(event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
                // After the sky, the black hole draws. Then the same target-binding call that ends
                // updateBlackHoleCache runs here unconditionally, so that target is bound
                // whichever path BlackHoleRenderer took.
                BlackHoleRenderer.onLevelRender(event);

                Minecraft.m_91087_().m_91385_().m_83947_(true);
            }
            if(event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                // Damage numbers draw after particles, so they appear on top of the particle pass.
                renderDamageParticles(event.getPoseStack(), event.getCamera(), event.getPartialTick());
            }

            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {

                // The zones are copied into a list once per frame, so the loops below work on a
                // fixed snapshot.
                if (ParticleUtils.FogZoneManager.getActiveZones().isEmpty()) return;
                List<ParticleUtils.FogZoneManager.FogZone> activeZones = ParticleUtils.FogZoneManager.getActiveZones().stream().toList();
                if (activeZones.isEmpty()) return;

                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ == null) return;

                Camera camera = event.getCamera();
                Vec3 camPos = camera.m_90583_();
                double camX = camPos.f_82479_;
                double camY = camPos.f_82480_;
                double camZ = camPos.f_82481_;
                float partialTick = event.getPartialTick();

                // Puff animation time is level time plus partialTick, so it is smooth between
                // ticks.
                float time = mc.f_91073_.m_46467_() + partialTick;
                Vector3f up = camera.m_253028_();
                Vector3f left = camera.m_252775_();

                // Ottagono orientato verso la camera
                for (int i = 0; i < 8; i++) {
                    // Rebuilds eight unit directions, 45° apart, in the camera's left and up plane
                    // every frame. Every puff drawn from them is an octagon facing the camera.
                    float angle = i * (float)(Math.PI / 4f);
                    float c = (float) Math.cos(angle);
                    float s = (float) Math.sin(angle);

                    int idx = i * 3;
                    BASE_OFFSETS[idx]     = left.x() * c + up.x() * s;
                    BASE_OFFSETS[idx + 1] = left.y() * c + up.y() * s;
                    BASE_OFFSETS[idx + 2] = left.z() * c + up.z() * s;
                }

                Tesselator tesselator = Tesselator.m_85913_();
                BufferBuilder buffer = tesselator.m_85915_();
                // GL state and the buffer are set up lazily, on the first puff that passes every
                // check. When nothing passes, no begin or end happens and the GL state is left
                // untouched.
                boolean drawing = false;

                for (int zIdx = 0; zIdx < activeZones.size(); zIdx++) {
                    var zone = activeZones.get(zIdx);

                    // Skips zones more than 200 blocks from the camera and zones whose level
                    // differs from the current dimension.
                    if (camPos.m_82557_(zone.center) > 200 * 200) continue;
                    if (!mc.f_91073_.m_46472_().equals(zone.level)) continue;

                    float fadeAlpha = zone.getFadeAlpha();
                    if (fadeAlpha <= 0.01f) continue;

                    // Fading zones drift upward, up to 3.5 blocks as fadeAlpha reaches 0. At
                    // fadeAlpha 0.5 the lift is 1.75.
                    float liftOffset = (1.0f - fadeAlpha) * 3.5f;

                    for (var puff : zone.puffs) {
                        Vector3f localPos = puff.getCurrentLocalPos(time);

                        // Positions are kept relative to the camera, so float precision holds far
                        // from the world origin.
                        float rX = (float) (zone.center.f_82479_ + localPos.x() - camX);
                        float rY = (float) (zone.center.f_82480_ + localPos.y() + liftOffset - camY);
                        float rZ = (float) (zone.center.f_82481_ + localPos.z() - camZ);

                        float distSq = rX * rX + rY * rY + rZ * rZ;
                        if (distSq > 100 * 100) continue;

                        // Base opacity is 0.25 times fadeAlpha. Within 4 blocks (squared distance
                        // under 16) it is further scaled by distance/4, so a puff fades out as the
                        // camera enters it. At 2 blocks it is halved.
                        float puffAlpha = 0.25f * fadeAlpha;

                        if (distSq < 16) {
                            puffAlpha *= (float) Math.sqrt(distSq) * 0.25f;
                        }

                        int cr = (int) (puff.r * 255);
                        int cg = (int) (puff.g * 255);
                        int cb = (int) (puff.b * 255);
                        int caCenter = (int) (puffAlpha * 255);

                        // Puffs whose alpha rounds down to zero are skipped before any vertices
                        // are written.
                        if (caCenter <= 0) continue;

                        if (!drawing) {
                            RenderSystem.enableBlend();
                            RenderSystem.defaultBlendFunc();
                            RenderSystem.depthMask(false);
                            RenderSystem.disableCull();
                            // Sets blending with depth writes off and culling off, so overlapping
                            // puffs layer without hiding each other and show from both sides. All
                            // puffs share one triangle batch.
                            RenderSystem.setShader(GameRenderer::m_172811_);
                            buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
                            drawing = true;
                        }

                        // Puff size shrinks to 20% as the zone fades out; at full fade-in it is
                        // puff.size.
                        float currentSize = puff.size * (0.2f + 0.8f * fadeAlpha);

                        // Each octagon is a fan of eight triangles. The centre vertex carries the
                        // puff's alpha and the rim vertices carry 0, so every puff is a soft
                        // radial gradient. The modulo wraps the last triangle back to the first
                        // direction.
                        for (int i = 0; i < 8; i++) {
                            int next = (i + 1) % 8;
                            int iIdx = i * 3;
                            int nIdx = next * 3;

                            float v1x = rX + BASE_OFFSETS[iIdx] * currentSize;
                            float v1y = rY + BASE_OFFSETS[iIdx + 1] * currentSize;
                            float v1z = rZ + BASE_OFFSETS[iIdx + 2] * currentSize;

                            float v2x = rX + BASE_OFFSETS[nIdx] * currentSize;
                            float v2y = rY + BASE_OFFSETS[nIdx + 1] * currentSize;
                            float v2z = rZ + BASE_OFFSETS[nIdx + 2] * currentSize;

                            buffer.m_5483_(rX, rY, rZ).m_6122_(cr, cg, cb, caCenter).m_5752_();
                            buffer.m_5483_(v1x, v1y, v1z).m_6122_(cr, cg, cb, 0).m_5752_();
                            buffer.m_5483_(v2x, v2y, v2z).m_6122_(cr, cg, cb, 0).m_5752_();
                        }
                    }
                }

                if (drawing) {
                    // One draw call submits every visible puff across all zones. Depth writes,
                    // culling and blending are then restored.
                    tesselator.m_85914_();
                    RenderSystem.depthMask(true);
                    RenderSystem.enableCull();
                    RenderSystem.disableBlend();
                }
            }
        }


        /**
         * Scratch array of eight xyz directions used by the fog-puff pass. It is static and
         * overwritten each frame, so it must only be touched from the render thread.
         */
        private static final float[] BASE_OFFSETS = new float[24];

        /**
         * Draws the black-hole shader into a 1024×512 offscreen texture, refreshed about every 100
         * ms. Every frame that texture is drawn on a quad in front of the camera. The cache and
         * the shader are created lazily on the first update.
         */
        public static class BlackHoleRenderer {

            /**
             * Created once at 1024×512 and never resized or released here.
             */
            private static RenderTarget blackHoleCache;
            private static boolean needsUpdate = true;
            private static long lastUpdateMs = 0;

            private static boolean isEtheria() {
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                return level != null &&
                        level.m_46472_().m_135782_().m_135815_().equals("ethera_lands");
            }

            /**
             * Public hook: forces the next visible frame to rebuild the cached image.
             */
            public static void markForUpdate() {
                needsUpdate = true;
            }

            public static void onLevelRender(RenderLevelStageEvent event) {
                if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
                // Outside the dimension neither the update nor the draw happens.
                if (!isEtheria()) return;

                Camera camera = event.getCamera();
                Vec3 camPos = camera.m_90583_();

                // Frustum check
                AABB bhBounds = new AABB(
                        camPos.f_82479_ - 25, camPos.f_82480_ - 10, camPos.f_82481_ - 25,
                        camPos.f_82479_ - 15, camPos.f_82480_ + 20, camPos.f_82481_ + 25
                );

                // When the box around the camera is outside the frustum, both the update and the
                // draw are skipped. When it comes back into view, the old timestamp makes that
                // frame refresh the cache at once.
                if (!event.getFrustum().m_113029_(bhBounds)) return;

                Minecraft mc = Minecraft.m_91087_();
                long now = System.currentTimeMillis();

                // Update ogni 100ms
                if (now - lastUpdateMs > 100) {
                    lastUpdateMs = now;
                    markForUpdate();
                }

                // Aggiorna la cache se necessario
                if (needsUpdate || blackHoleCache == null) {
                    // If shader creation failed, the cache stays null. The null check here then
                    // retries creation on every visible frame.
                    updateBlackHoleCache(mc, event.getPartialTick());
                    needsUpdate = false;
                }

                // Rendering finale
                renderCachedBlackHole(event.getPoseStack());
            }

            private static void updateBlackHoleCache(Minecraft mc, float partialTick) {

                // --- 1. SHADER E RISOLUZIONE ---
                if (BLACK_HOLE_SHADER == null) {
                    try {
                        BLACK_HOLE_SHADER = new ShaderInstance(
                                mc.m_91098_(),
                                new ResourceLocation("etheria", "black_hole"),
                                DefaultVertexFormat.f_85814_
                        );
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                int width = 1024;
                int height = 512;

                // Creiamo la RenderTarget dedicata al buco nero
                if (blackHoleCache == null) {
                    // The target has no depth buffer, is cleared to transparent black and uses
                    // linear filtering, so the stretched quad samples smoothly.
                    blackHoleCache = new TextureTarget(width, height, false, Minecraft.f_91002_);
                    blackHoleCache.m_83931_(0.0f, 0.0f, 0.0f, 0.0f); // Sfondo trasparente
                    blackHoleCache.m_83936_(GL11.GL_LINEAR);
                }

                // Binds the cache as the render target before clearing, so the clear and the quad
                // below land in it.
                blackHoleCache.m_83947_(true);
                RenderSystem.clear(16640, Minecraft.f_91002_); // Pulisci con trasparenza

                // --- STATI NECESSARI AL RAYTRACING ---
                RenderSystem.disableDepthTest(); // Lo disegniamo sopra tutto (poi lo componiamo col cielo)
                RenderSystem.depthMask(false);

                // --- 2. BINDING TEXTURE ---
                // Slot 2: Rumore
                RenderSystem.activeTexture(GL13.GL_TEXTURE2);
                // The noise texture goes in unit 2 and a texture from the main render target in
                // unit 1. The sampler indices set below must match these units.
                RenderSystem.bindTexture(mc.m_91097_().m_118506_(new ResourceLocation("etheria", "textures/noise.png")).m_117963_());

                // Slot 1: La scena precedente
                RenderSystem.activeTexture(GL13.GL_TEXTURE1);
                RenderSystem.bindTexture(mc.m_91385_().m_83980_());

                // --- 3. PREPARAZIONE SHADER ---
                RenderSystem.activeTexture(GL13.GL_TEXTURE0);
                // Unit 0 is made active again before the shader is set, so the draw's own texture
                // setup uses unit 0.
                RenderSystem.setShader(() -> BLACK_HOLE_SHADER);

                // Sampler configs
                if (BLACK_HOLE_SHADER.m_173348_("NoiseSampler") != null)
                    BLACK_HOLE_SHADER.m_173348_("NoiseSampler").m_142617_(2);

                // Sampler uniforms are set only when the shader declares them, so a shader without
                // one of them still renders.
                if (BLACK_HOLE_SHADER.m_173348_("DepthSampler") != null)
                    BLACK_HOLE_SHADER.m_173348_("DepthSampler").m_142617_(1);

                // --- 4. MATEMATICA DELLA CAMERA ---

                float dist = 5500.0f;

                // Camera spostata di -dist sull'asse Z
                EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("CameraPosition").m_5889_(0.0f, 0.0f, -dist);

                // For a 35° field of view, tan(17.5°) ≈ 0.3153, so fy ≈ 0.01577 and fx ≈ 0.03153
                // at the 2:1 target. Together with a front vector of 0.05, the rays span 35°
                // vertically. The virtual camera sits 5500 units back on Z.
                float fov = 35.0f;

                // Calcolo vettori FOV
                double tanHalf = Math.tan(Math.toRadians(fov) / 2.0);
                double fy = tanHalf * 0.05;
                float fx = (float) (fy * width / height);

                EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("CameraFront").m_5889_(0.0f, 0.0f, 0.05f);
                EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("CameraLeft").m_5889_(fx, 0.0f, 0.0f);
                EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("CameraUp").m_5889_(0.0f, (float) fy, 0.0f);

                // Orientamento del buco nero
                Matrix3f W = new Matrix3f();
                // A small fixed tilt of 4°, 1° and 4°, applied about X, then Y, then Z; the order
                // matters for the final matrix.
                float theta_x = (float) Math.toRadians(4);
                float theta_y = (float) Math.toRadians(1);
                float theta_z = (float) Math.toRadians(4);
                W.rotateX(theta_x);
                W.rotateY(theta_y);
                W.rotateZ(theta_z);
                EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("BlackHoleRotation").m_200759_(W);

                // Parametri
                if (mc.f_91073_ != null) {
                    // Calcolo Time sincronizzato con i tick di Minecraft
                    EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("STime").m_5985_((mc.f_91073_.m_46467_() + partialTick) / 20.0f);

                    // Fog colour and range come from the current RenderSystem state at update
                    // time, so they can lag the live fog by up to one refresh. STime is level time
                    // plus partialTick, divided by 20.
                    float[] fogColor = RenderSystem.getShaderFogColor();
                    EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("FogColor").m_5805_(fogColor[0], fogColor[1], fogColor[2], fogColor[3]);

                    float fogStart = RenderSystem.getShaderFogStart();
                    float fogEnd = RenderSystem.getShaderFogEnd();

                    EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("FogStart").m_5985_(fogStart);
                    EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("FogEnd").m_5985_(fogEnd);
                }

                // Parametri Qualità
                EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("Quality").m_142617_(0);
                // Quality 0 and scale 1500 are fixed; nothing here changes them at runtime.
                EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("BlackHoleScale").m_5985_(1500f);

                // Matrice identità
                EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("InverseTransformMatrix").m_5679_(new Matrix4f().identity().invert());

                // Output size and viewport match the 1024×512 target. Changing the target size
                // means changing both the numbers above and these.
                EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("OutSize").m_7971_((float)width, (float)height);
                EtheriaClient.getBLACK_HOLE_SHADER().m_173356_("ViewPort").m_142492_(0, 0, width, height);

                // --- 5. RENDERING QUAD ---
                Matrix4f backupProjection = RenderSystem.getProjectionMatrix();
                VertexSorting backupSorting = RenderSystem.getVertexSorting();
                // Swaps in an orthographic projection in the target's pixel units. The previous
                // projection and sorting are saved first and restored afterward.
                RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, width, height, 0.0F, -1000.0F, 3000.0F), VertexSorting.f_276633_);

                Tesselator tessellator = Tesselator.m_85913_();
                BufferBuilder buffer = tessellator.m_85915_();
                buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);

                // Quad che copre tutta la RenderTarget
                buffer.m_5483_(0.0, (double)height, 0.0).m_5752_();
                buffer.m_5483_((double)width, (double)height, 0.0).m_5752_();
                buffer.m_5483_((double)width, 0.0, 0.0).m_5752_();
                buffer.m_5483_(0.0, 0.0, 0.0).m_5752_();

                // One quad covering the whole target; only positions are written. The shader
                // computes every pixel from the uniforms.
                BufferUploader.m_231202_(buffer.m_231175_());

                // --- 6. RIPRISTINA ---
                RenderSystem.setProjectionMatrix(backupProjection, backupSorting);
                // The same binding call used in onLevelRender rebinds that target. Depth state is
                // restored, and units 2 and 1 are cleared, so later draws do not sample the noise
                // or scene textures.
                mc.m_91385_().m_83947_(true);
                RenderSystem.enableDepthTest();
                RenderSystem.depthMask(true);
                RenderSystem.activeTexture(GL13.GL_TEXTURE2); RenderSystem.bindTexture(0);
                RenderSystem.activeTexture(GL13.GL_TEXTURE1); RenderSystem.bindTexture(0);
                RenderSystem.activeTexture(GL13.GL_TEXTURE0);
            }


            /**
             * Draws the cached texture as a 40×20 quad. Its alpha is reduced inside fog zones and
             * below y 32.
             */
            private static void renderCachedBlackHole(PoseStack poseStack) {
                if (blackHoleCache == null) return;

                float distance = 20.0f;
                float width    = 20f;
                float height   = 10f;

                float alpha = 1.0f;
                Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
                Vec3 camPos = camera.m_90583_();
                // Cerchiamo se siamo dentro una Fog Zone
                var activeZones = ParticleUtils.FogZoneManager.getActiveZones();

                // The first zone with positive immersion sets alpha to 1 minus immersion, so
                // deeper inside a zone the black hole shows less.
                for (var zone : activeZones) {
                    // Usiamo getImmersion per capire quanto siamo dentro
                    float immersion = zone.getImmersion(camPos);
                    if (immersion > 0) {
                        // Invertiamo: Immersione alta = Alpha bassa
                        alpha = 1.0f - immersion;
                        break;
                    }
                }

                // Fade out sotto y = 32
                if (camPos.f_82480_ < 32) {
                    // Below y 32, alpha becomes (y - 28)/4, replacing any fog-zone value. At y 30
                    // it is 0.5, and by about y 28.2 it falls to the 0.05 cutoff and nothing
                    // draws.
                    alpha = (float)((camPos.f_82480_ - 28) / 4.0);
                }


                if (alpha <= 0.05f) return;


                RenderSystem.enableBlend();
                // Blend standard: (1 - alpha)
                RenderSystem.blendFuncSeparate(
                        GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                        GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);

                RenderSystem.disableDepthTest(); // Renderizza sopra il cielo
                RenderSystem.depthMask(false);
                RenderSystem.disableCull();


                float oldFogStart = RenderSystem.getShaderFogStart();
                float oldFogEnd = RenderSystem.getShaderFogEnd();

                // Fog start and end are pushed to Float.MAX_VALUE, so the quad is not fogged. The
                // old values are saved and restored at the end.
                RenderSystem.setShaderFogStart(Float.MAX_VALUE); // Nebbia disattivata
                RenderSystem.setShaderFogEnd(Float.MAX_VALUE);

                // Alpha premoltiplicata
                RenderSystem.blendFuncSeparate(
                        GlStateManager.SourceFactor.ONE,
                        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                        GlStateManager.SourceFactor.ONE,
                        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
                );

                // The texture is treated as premultiplied. The shader colour scales all four
                // channels by alpha, so the image fades as a whole under the ONE,
                // ONE_MINUS_SRC_ALPHA function.
                RenderSystem.setShaderColor(alpha, alpha, alpha, alpha);

                RenderSystem.setShader(GameRenderer::m_172817_);
                RenderSystem.setShaderTexture(0, blackHoleCache.m_83975_());
                poseStack.m_85836_();
                // A. Sposta in alto
                poseStack.m_252880_(0.0F, 5F, 0.0F);

                // B. Ruota il piano di -90 gradi sull'asse Y
                float rotationY = -90;
                // The quad is lifted 5 blocks, turned -90° about Y, and placed 20 units along its
                // Z, using the event's poseStack. Its orientation is fixed in the world, not tied
                // to where the camera looks.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationY));

                Matrix4f matrix4f = poseStack.m_85850_().m_252922_();

                Tesselator tesselator = Tesselator.m_85913_();
                BufferBuilder builder = tesselator.m_85915_();
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
                float rain = 0.0f;


                if (Minecraft.m_91087_().f_91073_ != null) {
                    rain = Minecraft.m_91087_().f_91073_.m_46722_(1.0f);
                }

                float bhFlicker = 1.0f;


                if (rain > 0.01f) {

                    // Flicker di luce
                    bhFlicker = 1.0f + 0.15f * (float)Math.sin(Minecraft.m_91087_().f_91073_.m_46467_() * 0.25f) * rain;

                }


                // Only the colour channels get the flicker; alpha stays plain alpha, so the colour
                // can briefly exceed alpha.
                RenderSystem.setShaderColor(alpha * bhFlicker, alpha * bhFlicker, alpha * bhFlicker, alpha);

                builder.m_252986_(matrix4f, -width,  height, distance).m_7421_(0.0F, 0.0F).m_5752_();
                builder.m_252986_(matrix4f,  width,  height, distance).m_7421_(1.0F, 0.0F).m_5752_();
                builder.m_252986_(matrix4f,  width, -height, distance).m_7421_(1.0F, 1.0F).m_5752_();
                builder.m_252986_(matrix4f, -width, -height, distance).m_7421_(0.0F, 1.0F).m_5752_();

                tesselator.m_85914_();

                poseStack.m_85849_();

                // Shader colour, fog range, depth, culling and blending are all reset, so the sky
                // draws that follow are unaffected.
                RenderSystem.setShaderColor(1,1,1,1);
                RenderSystem.setShaderFogStart(oldFogStart);
                RenderSystem.setShaderFogEnd(oldFogEnd);

                RenderSystem.enableDepthTest();
                RenderSystem.depthMask(true);
                RenderSystem.enableCull();
                RenderSystem.defaultBlendFunc();
                RenderSystem.disableBlend();
            }
        }

        private static void renderDamageParticles(PoseStack poseStack, Camera camera, float partialTicks) {
            // Returns before any matrix work when there is nothing to draw or the config option is
            // off.
            if (DamageTextParticle.ACTIVE_TEXT_PARTICLES.isEmpty()) return;
            if (!EtheriaConfig.CLIENT.showElementalDamage.get()) return;

            Minecraft mc = Minecraft.m_91087_();
            Font font = mc.f_91062_;
            Vec3 camPos = camera.m_90583_();
            MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

            poseStack.m_85836_();

            // Iterates over a copy, so changes to the shared particle list during the loop do not
            // disturb it. Entries failing the check on p are skipped.
            for (var p : new ArrayList<>(DamageTextParticle.ACTIVE_TEXT_PARTICLES)) {
                if (!p.m_107276_()) continue;

                // Interpolazione posizione e culling (48 blocchi)
                float x = (float) (Mth.m_14139_(partialTicks, p.getXO(), p.getX()) - camPos.f_82479_);
                float y = (float) (Mth.m_14139_(partialTicks, p.getYO(), p.getY()) - camPos.f_82480_);
                float z = (float) (Mth.m_14139_(partialTicks, p.getZO(), p.getZ()) - camPos.f_82481_);

                // Culls text more than 48 blocks from the camera, using squared distance.
                if ((x * x + y * y + z * z) > (48 * 48)) continue;

                // --- DURATA: 25 TICK ---
                float totalLife = 25f;
                // Animation progress always uses a fixed 25-tick life plus partialTicks, clamped
                // to 0..1, regardless of the particle's own lifetime.
                float progress = Mth.m_14036_((p.getAge() + partialTicks) / totalLife, 0f, 1f);

                poseStack.m_85836_();

                // 1. Movimento (Floating fluido)
                float floatUp = (float) Math.sin(progress * Math.PI * 0.5) * 0.35f;
                poseStack.m_252880_(x, y + 0.35f + floatUp, z);
                // Applies the camera rotation, so the text always faces the viewer.
                poseStack.m_252781_(camera.m_253121_());

                // 2. SCALA BASE
                // La scala base è identica per tutte, poi moltiplichiamo per la grandezza del testo
                float baseScale = -0.028f;
                // A negative uniform scale flips the axes, the usual way world text is drawn the
                // right way up.
                poseStack.m_85841_(baseScale, baseScale, baseScale);

                // 3. ANIMAZIONE SCALA (Pop elastico)
                float scaleAnim = 1.0f;
                // Over the first 18% of life the text pops up to 1.35× size. At progress 0.09, t =
                // 0.5 gives 1 + sin(π/4) × 0.35 ≈ 1.25. After 75% it shrinks quadratically to
                // 0.75× at the end.
                if (progress < 0.18f) { // Pop veloce
                    float t = progress / 0.18f;
                    scaleAnim = 1.0f + (float) Math.sin(t * Math.PI * 0.5) * 0.35f;
                } else if (progress > 0.75f) {
                    float t = (progress - 0.75f) / 0.25f;
                    scaleAnim = 1.0f - (t * t * 0.25f);
                }

                // 4. MOLTIPLICATORE GRANDEZZA TESTO
                // I colpi crit sono "più grossi"
                float sizeMultiplier = p.isCrit ? 2.6f : 1.7f;
                // Critical hits draw at 2.6× and normal hits at 1.7×, on top of the pop scale.
                float finalScale = scaleAnim * sizeMultiplier;

                poseStack.m_85841_(finalScale, finalScale, finalScale);

                // 5. FADE OUT (Inizia al 65% della vita totale)
                float alphaVal = 1.0f;
                // From 65% of life the alpha follows a half cosine from 1 down to 0. At progress
                // 0.825, fade progress is 0.5 and alpha is 0.5.
                if (progress > 0.65f) {
                    float fadeProgress = (progress - 0.65f) / 0.35f;
                    alphaVal = 0.5f * (1.0f + (float) Math.cos(fadeProgress * Math.PI));
                }
                alphaVal = Mth.m_14036_(alphaVal, 0f, 1f);

                // Nearly invisible text is skipped, but the matrix pushed for this particle is
                // popped first, so the stack stays balanced.
                if (alphaVal <= 0.03f) {
                    poseStack.m_85849_();
                    continue;
                }

                // Alpha moves into the top byte. Critical hits use a pale yellow text colour, and
                // the shadow uses the particle's end colour. With custom colours off, both are
                // fully opaque and ignore the fade.
                int alphaInt = ((int) (alphaVal * 255)) << 24;
                int textC = (EtheriaConfig.CLIENT.customDamageColors.get()) ? ((p.isCrit ? 0xFFFFAA : 0xFFFFFF) | alphaInt) : 0xFFFFFFFF;
                int shadowC = (EtheriaConfig.CLIENT.customDamageColors.get()) ? ((p.endColor & 0x00FFFFFF) | alphaInt) : 0xFFA8A8A8;

                // Centratura del testo
                float width = font.m_92895_(p.text) / 2.0f;

                // --- DISEGNO ---
                poseStack.m_85836_();
                // The shadow copy is offset 0.75 in both text axes before drawing; the main text
                // then draws at the original spot with a small z offset.
                poseStack.m_252880_(0.75f, 0.75f, 0.0f);

                // Ombra
                font.m_271703_(p.text, -width, 0.0F, shadowC, false,
                        poseStack.m_85850_().m_252922_(), bufferSource, Font.DisplayMode.NORMAL, 0, 15728880);

                poseStack.m_85849_();

                // Testo Principale
                poseStack.m_85836_();
                poseStack.m_252880_(0, 0, 0.03f);

                font.m_271703_(p.text, -width, 0.0F, textC, false,
                        poseStack.m_85850_().m_252922_(), bufferSource, Font.DisplayMode.NORMAL, 0, 15728880);

                poseStack.m_85849_();
                poseStack.m_85849_();
            }

            // All texts are flushed in one batch after the loop. The outermost push made before
            // the loop is then popped.
            bufferSource.m_109911_();
            poseStack.m_85849_();
        }

        /**
         * The last applied shake offsets, left public for other code. They are zeroed only when
         * effects are off or the check on mc holds. An open screen or missing player returns
         * earlier and leaves them unchanged.
         */
        public static float lastShakePitch = 0;
        public static float lastShakeYaw = 0;
        public static float lastShakeRoll = 0;

        @SubscribeEvent
        public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ != null || mc.f_91074_ == null) return;
            if (mc.m_91104_() || !EtheriaConfig.CLIENT.screenEffects.get()) {
                lastShakePitch = 0;
                lastShakeYaw = 0;
                lastShakeRoll = 0;
                return;
            }

            float delta = mc.m_91296_();
            float rawShake = 0;
            // Adds up the shake from every ScreenShakeEntity in a 20-block box around the player,
            // but only from those whose radius the player is inside.
            for (var screenShake : mc.f_91074_.m_9236_().m_45976_(ScreenShakeEntity.class, mc.f_91074_.m_20191_().m_82377_(20.0, 20.0, 20.0))) {
                if (screenShake.m_20270_(mc.f_91074_) < screenShake.getRadius()) {
                    rawShake += screenShake.getShakeAmount(mc.f_91074_, delta);
                }
            }

            // tanh limits the total shake softly toward 1.2. A raw value of 0.6 gives 1.2 ×
            // tanh(0.5) ≈ 0.555, while 5 gives about 1.18, so stacked sources cannot grow without
            // bound.
            float shakeFactor = (float) (1.2f * Math.tanh(rawShake / 1.2f));

            float time = (mc.f_91074_.f_19797_ + delta) * 2.2F;

            // Each noise channel adds two sines weighted 0.7 and 0.3, so it stays within ±1.
            // Maximum offsets are therefore 26.4° pitch, 21.6° yaw and 18° roll at full shake.
            float pitchNoise = (float)(Math.sin(time * 3.7f) * 0.7f + Math.sin(time * 8.3f) * 0.3f);
            float yawNoise   = (float)(Math.cos(time * 3.1f) * 0.7f + Math.cos(time * 6.7f) * 0.3f);
            float rollNoise  = (float)(Math.sin(time * 2.3f) * 0.7f + Math.cos(time * 5.1f) * 0.3f);

            float pitchOffset = pitchNoise * shakeFactor * 22.0f;
            float yawOffset   = yawNoise   * shakeFactor * 18.0f;
            float rollOffset  = rollNoise  * shakeFactor * 15.0f;

            event.setPitch(event.getPitch() + pitchOffset);
            event.setYaw(event.getYaw() + yawOffset);
            event.setRoll(event.getRoll() + rollOffset);

            lastShakePitch = pitchOffset;
            lastShakeYaw = yawOffset;
            lastShakeRoll = rollOffset;
        }
    }

    /**
     * Fog handlers layered by priority. Underwater near an AnchorOfSource comes first, then fog
     * zones, then the dimension's own fog with the boss fog from ForgeEvents.
     */
    @Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class FogEvents {

        /**
         * True only when a level is loaded and its dimension path is "ethera_lands".
         */
        private static boolean isEtheria() {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            return level != null &&
                    level.m_46472_().m_135782_().m_135815_().equals("ethera_lands");
        }

        @SubscribeEvent
        public static void onFogColor(ViewportEvent.ComputeFogColor event) {
            Camera camera = event.getCamera();
            Vec3 camPos = camera.m_90583_();

            // Sott'acqua vicino ad un Anchor of Source: colore dell'acqua normale
            if (camera.m_167685_() == FogType.WATER) {
                float safeFactor = AnchorOfSource.getSafeZoneFactor(camPos);
                if (safeFactor > 0.0f) {
                    float normalR = 63f / 255f;
                    float normalG = 118f / 255f;
                    float normalB = 228f / 255f;
                    event.setRed(Mth.m_14179_(safeFactor, event.getRed(), normalR));
                    event.setGreen(Mth.m_14179_(safeFactor, event.getGreen(), normalG));
                    event.setBlue(Mth.m_14179_(safeFactor, event.getBlue(), normalB));
                    return;
                }
            }

            // Fog Zone: colore della zona in base all'immersione
            for (var zone : ParticleUtils.FogZoneManager.getActiveZones()) {
                float immersion = zone.getImmersion(camPos);
                if (immersion > 0) {
                    float r = zone.fogColor.getRed() / 255f;
                    float g = zone.fogColor.getGreen() / 255f;
                    float b = zone.fogColor.getBlue() / 255f;
                    float blend = immersion * immersion;
                    event.setRed(Mth.m_14179_(blend, event.getRed(), r));
                    event.setGreen(Mth.m_14179_(blend, event.getGreen(), g));
                    event.setBlue(Mth.m_14179_(blend, event.getBlue(), b));
                }
            }

            // In the dimension with fog type NONE, the colour set below is computed from the fixed
            // base. It replaces whatever the zone loop wrote for this event.
            if (isEtheria()) {
                if (event.getCamera().m_167685_() != FogType.NONE) return;

                float bgR = 19f / 255f;
                float bgG = 2f / 255f;
                float bgB = 41f / 255f;
                float[] base = {bgR, bgG, bgB};
                // The array is read back after tintFog, so the tint depends on the camera's
                // direction argument.
                EtheraSky.tintFog(base, event.getCamera().m_253058_());

                float targetR = base[0];
                float targetG = base[1];
                float targetB = base[2];

                // Boss fog blends toward the same purple or grey targets as
                // ForgeEvents.onFogColor, by the same fogTick weight.
                if (ForgeEvents.fogTick > 0F) {
                    if (ForgeEvents.blackHole) {
                        targetR = Mth.m_14179_(ForgeEvents.fogTick, targetR, 49f / 255f);
                        targetG = Mth.m_14179_(ForgeEvents.fogTick, targetG, 34f / 255f);
                        targetB = Mth.m_14179_(ForgeEvents.fogTick, targetB, 60f / 255f);
                    } else {
                        targetR = Mth.m_14179_(ForgeEvents.fogTick, targetR, 0.7372549f);
                        targetG = Mth.m_14179_(ForgeEvents.fogTick, targetG, 0.7372549f);
                        targetB = Mth.m_14179_(ForgeEvents.fogTick, targetB, 0.7372549f);
                    }
                }

                event.setRed(targetR);
                event.setGreen(targetG);
                event.setBlue(targetB);
            }
        }

        @SubscribeEvent
        public static void onFogDensity(ViewportEvent.RenderFog event) {
            Camera camera = event.getCamera();
            Vec3 camPos = camera.m_90583_();

            // Sott'acqua vicino ad un Anchor of Source: visibilità estesa
            if (camera.m_167685_() == FogType.WATER) {
                float safeFactor = AnchorOfSource.getSafeZoneFactor(camPos);
                if (safeFactor > 0.0f) {
                    // Underwater near an anchor, the near plane moves toward 0 and the far plane
                    // toward 96 by safeFactor. Sphere-shaped fog is forced, and the event is
                    // cancelled so the values apply.
                    float targetNear = Mth.m_14179_(safeFactor, event.getNearPlaneDistance(), 0.0f);
                    float targetFar = Mth.m_14179_(safeFactor, event.getFarPlaneDistance(), 96.0f);
                    event.setNearPlaneDistance(targetNear);
                    event.setFarPlaneDistance(targetFar);
                    event.setFogShape(FogShape.SPHERE);
                    event.setCanceled(true);
                    return;
                }
            }

            boolean isZone = false;
            for (var zone : ParticleUtils.FogZoneManager.getActiveZones()) {
                float immersion = zone.getImmersion(camPos);
                if (!(immersion > 0)) continue;

                // Eases immersion out: 0.5 becomes 0.75, so fog closes in early. Only the first
                // zone with positive immersion is applied, unlike the colour handler, which blends
                // all of them.
                float smoothImmersion = 1.0f - (1.0f - immersion) * (1.0f - immersion);
                float currentFarPlane = event.getFarPlaneDistance();
                float currentNearPlane = event.getNearPlaneDistance();
                // The near target of -16 puts the fog start behind the camera, so at full
                // immersion everything up to 64 blocks is fogged.
                float targetNear = Mth.m_14179_(smoothImmersion, currentNearPlane, -16.0f);
                float targetFar = Mth.m_14179_(smoothImmersion, currentFarPlane, 64.0f);
                event.setNearPlaneDistance(targetNear);
                event.setFarPlaneDistance(targetFar);
                event.setFogShape(FogShape.SPHERE);
                event.setCanceled(true);
                isZone = true;
                break;
            }

            // A zone match returns here, so the dimension's fog below never overrides it.
            if (isZone) return;

            if (isEtheria()) {
                if (event.getCamera().m_167685_() != FogType.NONE) return;

                // Takes the render-distance value times 16. At 12 that gives 192, so the default
                // dimension fog starts at 134.4 and ends at 192.
                float renderDist = Minecraft.m_91087_().f_91066_.m_193772_() * 16.0f;

                // Fog del boss
                if (ForgeEvents.fogTick > 0F) {
                    // Boss fog in the dimension uses the same 6 and 32 targets as
                    // ForgeEvents.onRenderFog, but also forces sphere-shaped fog.
                    float bossNear = Mth.m_14179_(ForgeEvents.fogTick, event.getNearPlaneDistance(), 6F);
                    float bossFar = Mth.m_14179_(ForgeEvents.fogTick, event.getFarPlaneDistance(), 32F);
                    event.setNearPlaneDistance(bossNear);
                    event.setFarPlaneDistance(bossFar);
                    event.setFogShape(FogShape.SPHERE);
                    event.setCanceled(true);
                    return;
                }

                for (var zone : ParticleUtils.FogZoneManager.getActiveZones()) {
                    float immersion = zone.getImmersion(camPos);
                    if (immersion > 0) {
                        float smoothImmersion = 1.0f - (1.0f - immersion) * (1.0f - immersion);
                        float targetNear = Mth.m_14179_(smoothImmersion, renderDist * 0.7f, -16.0f);
                        float targetFar = Mth.m_14179_(smoothImmersion, renderDist * 1.0f, 64.0f);
                        event.setNearPlaneDistance(targetNear);
                        event.setFarPlaneDistance(targetFar);
                        event.setFogShape(FogShape.SPHERE);
                        event.setCanceled(true);
                        return;
                    }
                }

                // With no boss fog or zone, the dimension always gets near and far planes at 70%
                // and 100% of renderDist, overriding vanilla distances.
                event.setNearPlaneDistance(renderDist * 0.7f);
                event.setFarPlaneDistance(renderDist * 1.0f);
                event.setCanceled(true);
            }
        }
    }

    /**
     * Sky and lighting for the "ethera_lands" effects id. The star mesh is built once in the
     * constructor, and the sky is drawn by hand in renderSky.
     */
    public static class GargantuaDimensionEffects extends DimensionSpecialEffects {

        private VertexBuffer starBuffer;

        public GargantuaDimensionEffects() {
            // SkyType.NONE with a custom renderSky means the sky is drawn only by the code below.
            super(Float.NaN, true, DimensionSpecialEffects.SkyType.NONE, false, false);
            createStars();
        }


        @Override
        public Vec3 m_5927_(Vec3 fogColor, float brightness) {
            // Ignores both inputs and always returns the dark base colour, 19/2/41 over 255, the
            // same base FogEvents tints.
            return new Vec3(19/255.0, 2/255.0, 41/255.0);
        }

        @Override
        public boolean m_5781_(int x, int y) {
            return false;
        }

        @Override
        public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker, float skyLight, int pixelX, int pixelY, Vector3f colors) {
            // Scales each lightmap colour by pixelX/15, with a floor of 0.25. pixelX 6 gives 0.4,
            // and 0 still keeps a quarter of the brightness.
            colors.mul(Math.max(0.25f, (float) pixelX / 15.0f));
        }

        @Override
        public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture, double camX, double camY, double camZ) {
            // EtheraRainRenderer decides what is drawn, and its boolean is returned unchanged as
            // this method's result.
            return EtheraRainRenderer.render(level, ticks, partialTick, lightTexture, camX, camY, camZ);
        }

        @Override
        public boolean renderSky(
                ClientLevel level,
                int ticks,
                float partialTick,
                PoseStack poseStack,
                Camera camera,
                Matrix4f projectionMatrix,
                boolean isFoggy,
                Runnable setupFog
        ) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();

            RenderSystem.depthMask(false);
            RenderSystem.disableCull();

            float time = ticks + partialTick;
            Matrix4f matrix4f = poseStack.m_85850_().m_252922_();

            // Stars are drawn from the prebuilt buffer at 40% brightness with the sky pose and
            // projection. The shader colour is reset right after, so EtheraSky starts from white.
            if (starBuffer != null) {
                RenderSystem.setShader(GameRenderer::m_172808_);
                RenderSystem.setShaderColor(0.4f, 0.4f, 0.4f, 1.0f);
                starBuffer.m_85921_();
                starBuffer.m_253207_(matrix4f, projectionMatrix, GameRenderer.m_172808_());
                VertexBuffer.m_85931_();
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            }

            float nebulaR = 24/255f;
            float nebulaG = 4/255f;
            float nebulaB = 51/255f;

            // Sky visibility fades from 0 at y 28 to 1 at y 32, the same band the black-hole quad
            // uses. At y 30, vis is 0.5.
            float vis = Mth.m_14036_((float)(camera.m_90583_().f_82480_ - 28.0) / 4f, 0f, 1f);

            EtheraSky.render(matrix4f, projectionMatrix, time, vis);

            // Restores culling, depth writes and default blending. Returning true tells the caller
            // the sky has been fully drawn.
            RenderSystem.setShader(GameRenderer::m_172811_);
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();

            return true;
        }

        /**
         * Builds a glowing band along part of a 150-radius cylinder, from 110° to 250° in 2°
         * steps, which gives 70 segments. Each segment is two quads fading from transparent at y
         * -60 to full at 0 and back to transparent at y 150.
         */
        private void renderHorizonPoint(Matrix4f matrix4f) {
            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder builder = tesselator.m_85915_();

            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

            float r = 217/255f;
            float g = 156/255f;
            float b = 67/255f;

            float radius = 150f;

            float bottomY = -60f;
            float centerY = 0f;
            float topY = 150f;

            for (int i = 110; i < 250; i += 2) { // Step 2
                float a1 = (float)i;
                float a2 = (float)(i + 2);

                float rad1 = (float)Math.toRadians(a1);
                float rad2 = (float)Math.toRadians(a2);

                float x1 = (float)Math.cos(rad1) * radius;
                float z1 = (float)Math.sin(rad1) * radius;
                float x2 = (float)Math.cos(rad2) * radius;
                float z2 = (float)Math.sin(rad2) * radius;

                float t1 = (a1 - 110.0f) / 140.0f;
                float t2 = (a2 - 110.0f) / 140.0f;

                // intensità sin^4
                float f1 = (float)Math.pow(Math.sin(t1 * Math.PI), 4);
                float f2 = (float)Math.pow(Math.sin(t2 * Math.PI), 4);

                builder.m_252986_(matrix4f, x1, bottomY, z1).m_85950_(0.0F, 0.0F, 0.0F, 0.0F).m_5752_();
                builder.m_252986_(matrix4f, x2, bottomY, z2).m_85950_(0.0F, 0.0F, 0.0F, 0.0F).m_5752_();
                builder.m_252986_(matrix4f, x2, centerY, z2).m_85950_(r * f2, g * f2, b * f2, f2).m_5752_();
                builder.m_252986_(matrix4f, x1, centerY, z1).m_85950_(r * f1, g * f1, b * f1, f1).m_5752_();

                builder.m_252986_(matrix4f, x1, centerY, z1).m_85950_(r * f1, g * f1, b * f1, f1).m_5752_();
                builder.m_252986_(matrix4f, x2, centerY, z2).m_85950_(r * f2, g * f2, b * f2, f2).m_5752_();
                builder.m_252986_(matrix4f, x2, topY, z2).m_85950_(0.0F, 0.0F, 0.0F, 0.0F).m_5752_();
                builder.m_252986_(matrix4f, x1, topY, z1).m_85950_(0.0F, 0.0F, 0.0F, 0.0F).m_5752_();
            }
            tesselator.m_85914_();
        }

        /**
         * Builds 4000 star quads on a sphere of radius 180 into a static vertex buffer. The fixed
         * seed makes the star field identical on every run.
         */
        private void createStars() {
            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder builder = tesselator.m_85915_();

            // Closes any previous buffer before creating a new one, so calling this again does not
            // leak the old GPU buffer.
            if (this.starBuffer != null) this.starBuffer.close();
            this.starBuffer = new VertexBuffer(VertexBuffer.Usage.STATIC);

            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);

            Random random = new Random(10842L);

            for (int i = 0; i < 4000; ++i) {
                float theta = random.nextFloat() * (float)Math.PI * 2.0F;
                // Using acos(2u - 1) for phi spreads stars evenly over the sphere instead of
                // bunching them at the poles.
                float phi = (float)Math.acos(2.0F * random.nextFloat() - 1.0F);

                float x = (float)(Math.sin(phi) * Math.cos(theta));
                float y = (float)(Math.sin(phi) * Math.sin(theta));
                float z = (float)Math.cos(phi);

                float dist = 180F;
                float px = x * dist;
                float py = y * dist;
                float pz = z * dist;

                // Star half-size ranges from 0.22 to 0.32.
                float size = 0.22f + random.nextFloat() * 0.1f;

                // v is perpendicular to the star's direction, since (y, -x, 0)·(x, y, z) = 0. Near
                // the z axis, where x² + y² < 0.01, v would be too short, so it switches to (0, z,
                // -y), which is also perpendicular.
                float vx = y, vy = -x, vz = 0;
                if (vx * vx + vy * vy < 0.01) { vx = 0; vy = z; vz = -y; }
                float vLen = (float)Math.sqrt(vx * vx + vy * vy + vz * vz);
                vx /= vLen; vy /= vLen; vz /= vLen;

                // u is the cross product of the direction and v. With a unit direction and
                // normalised v, u, v and the direction are mutually perpendicular, so each quad is
                // a square facing the origin.
                float ux = y * vz - z * vy;
                float uy = z * vx - x * vz;
                float uz = x * vy - y * vx;

                // The four corners go around the centre in order, v - u, v + u, -v + u, -v - u, as
                // quad mode expects.
                builder.m_5483_(px + (vx - ux) * size, py + (vy - uy) * size, pz + (vz - uz) * size).m_5752_();
                builder.m_5483_(px + (vx + ux) * size, py + (vy + uy) * size, pz + (vz + uz) * size).m_5752_();
                builder.m_5483_(px + (-vx + ux) * size, py + (-vy + uy) * size, pz + (-vz + uz) * size).m_5752_();
                builder.m_5483_(px + (-vx - ux) * size, py + (-vy - uy) * size, pz + (-vz - uz) * size).m_5752_();
            }

            // Uploads the finished mesh once, then unbinds so later vertex buffer use starts
            // clean.
            this.starBuffer.m_85921_();
            this.starBuffer.m_231221_(builder.m_231175_());
            VertexBuffer.m_85931_();
        }
    }
}
