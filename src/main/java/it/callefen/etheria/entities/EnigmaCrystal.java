/*
 * Creates a stationary, non-colliding ENIGMA entity whose appearance comes almost entirely from
 * particles and an animated model. Each m_8119_ call advances the animation controller, then on
 * the side where m_5776_ is true recomputes a wall-clock bob offset and draws a cylinder, four
 * wavy lines and a spiral around a shared origin. The nested Render class reads the same
 * controller's state to pose a geometry model and applies the same bob formula, so the model and
 * the particles move together. The entity also supplies an overlay title, its element and a book
 * chapter through the interfaces it implements.
 */
package it.callefen.etheria.entities;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RenderUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class EnigmaCrystal extends Projectile implements IAnimatedEntity, IOverlayProvider, IMageMiconEntryItem {

	/**
	 * The same packed RGB value feeds both the java.awt.Color used by the cylinder and the
	 * int-based particle constructors, so all effects share one shade.
	 */
	private static final int ENIGMA_RGB = 0xA650C0;
    private static final java.awt.Color ENIGMA_COLOR = new java.awt.Color(ENIGMA_RGB);

	private final AnimationController controller = new AnimationController(this);
    private final Random rng = new Random();
	private List<ParticleUtils.LineData> lines = new ArrayList<>(6);

	public float portalYaw;
	public float prevPortalYaw;
	public float portalPitch;
	public float prevPortalPitch;

	public EnigmaCrystal(EntityType<? extends Projectile> type, Level world) {
		super(type, world);
		this.m_20242_(true);
	}
	
	public EnigmaCrystal(Level world, float damageMod, String element) {
		super(EntityRegistry.ENIGMA_CRYSTAL.get(), world);
        this.m_20242_(true);
	}

    @Override
    public void m_8119_() {
        super.m_8119_(); 
        // The controller is advanced on both sides before the side check, so its state is current
        // when Render calls apply.
        this.controller.tick();
		
		if (lines == null) {
			lines = new ArrayList<>(6);

			lines.add(new ParticleUtils.LineData(0));
			lines.add(new ParticleUtils.LineData(4));
			lines.add(new ParticleUtils.LineData(16));
			lines.add(new ParticleUtils.LineData(8));
		}

        Level world = this.m_9236_(); 
        // Everything below is visual only and runs only when m_5776_ is true.
        if (!world.m_5776_()) return;

        // The time is taken from System.currentTimeMillis and not from game ticks, so the bob
        // keeps its own 3.6 second cycle: millis mod 3600 divided by 10 gives 0 to 359.9 degrees,
        // and a value of 900 gives 90.0 degrees and an offset of up to 0.1.
        long worldTime = System.currentTimeMillis();
        float timeScaled = (float)(worldTime % 3600L) / 10.0F;
        float bobFactor = Mth.m_14031_((float) Math.toRadians(timeScaled)) * 0.1F;

        ParticleUtils.createParticle(
            world,
            new GlowingParticleData(ENIGMA_COLOR, 0.2F + this.rng.nextFloat() * 0.25F, 10, 0.03f),
            this.m_20185_(),
            this.m_20186_() + bobFactor + this.m_20206_() / 2.0D,
            this.m_20189_(),
            4,
            0.03D, 0.1D, 0.03D, 0.04D
        );

		// The shared origin for all shapes below sits 0.5 above the position plus the bob offset.
		Vec3 cylinderOrigin = this.m_20318_(0).m_82520_(0, 0.5 + bobFactor, 0);
		ParticleUtils.drawAnimatedCyl(world, cylinderOrigin, this.f_19797_, 0.8, ENIGMA_COLOR);

        GlowingParticleData smallParticle = new GlowingParticleData(
            ENIGMA_RGB,
            0.2F,
            2,
            0.025F,
            0.6F,
            true,
            true,
            false
        );

		GlowingParticleData largerParticle = new GlowingParticleData(
			ENIGMA_RGB,
			0.2F,
			5,
			0.025F,
			0.6F,
			true,
			true,
			false
		);

		// Each line starts at a corner offset by one block in x and z and 8.0 - bobFactor above
		// the origin; because the origin already includes +bobFactor, the start stays at a fixed
		// 8.5 while the lower end moves. The four calls differ only in corner, particle data, one
		// float and the int 42, 84, 126 or 168.
		ParticleUtils.createWavyLine(
			world,
			smallParticle,
			cylinderOrigin.m_82520_(-1, 8.0f - bobFactor, -1),
			cylinderOrigin,
			this.f_19797_,
			0,
			3.5,
			0.3f,
			42,
			false
		);
		ParticleUtils.createWavyLine(
			world,
			smallParticle,
			cylinderOrigin.m_82520_(1, 8.0f - bobFactor, 1),
			cylinderOrigin,
			this.f_19797_,
			0,
			3.5,
			-0.5,
			84,
			false
		);
		ParticleUtils.createWavyLine(
			world,
			largerParticle,
			cylinderOrigin.m_82520_(-1, 8.0f - bobFactor, 1),
			cylinderOrigin,
			this.f_19797_,
			0,
			3.5,
			0.4f,
			126,
			false
		);
		ParticleUtils.createWavyLine(
			world,
			largerParticle,
			cylinderOrigin.m_82520_(1, 8.0f - bobFactor, -1),
			cylinderOrigin,
			this.f_19797_,
			0,
			3.5,
			0.2f,
			168,
			false
		);

		GlowingParticleData spiralParticle = new GlowingParticleData(
			ENIGMA_RGB,
			0.3f,
			5,
			0.025f,
			0.6f,
			true,
			true,
			false
		);

		// The spiral top uses 6.5 - bobFactor for the same reason, so it stays fixed at 7.0 above
		// the position while its lower end bobs.
		ParticleUtils.createSpringSpiral(
			world,
			spiralParticle,
			cylinderOrigin.m_82520_(0, 6.5 - bobFactor, 0),
			cylinderOrigin,
			this.f_19797_,
			0,
			5.0,
			0.2f,
			2.0,
			12345,
			false
		);
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag p_37262_) {
        super.m_7378_(p_37262_);
    }

    @Override
    protected void m_7380_(CompoundTag p_37265_) {
        super.m_7380_(p_37265_);
    }

	@Override
	public boolean shouldShowOverlay(Player player) {
		return true; 
	}

	@Override
	public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> info, boolean advanced) {
		List<OverlayComponent> components = new ArrayList<OverlayComponent>();
		components.add(new TitleOverlayComponent(this.m_7755_().getString()));
		return components;
	}

	@Override
	public Element getElement() {
		return Element.ENIGMA;
	}
    
    @Nonnull
	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
    public AnimationController getController() {
        return this.controller;
    }

    public Entity getAnimatedEntity() {
        return this;
    }

    public boolean m_6087_() {
        return true;
    }
    
    @Override
    public Chapter getChapter() { 
        // Links this entity to the "enigma_rift" chapter in the "basics" section of the book.
        return MageMiconUtils.getChapter("basics", "enigma_rift");
    }

	/**
	 * Draws the crystal model from the entity's controller state; all the particle effects come
	 * from the entity's own m_8119_.
	 */
	public static class Render extends EntityRenderer<EnigmaCrystal> {

		public Render(EntityRendererProvider.Context renderManager) { 
			super(renderManager);
		}

		@Override
		public void m_7392_(@NotNull EnigmaCrystal entityIn, float entityYaw, float partialTicks, 
					PoseStack poseStack, MultiBufferSource buffer, int packedLightIn) {
			
			// The geometry is looked up by resource location on every render call, and the
			// controller's changes are applied to that shared model before each draw.
			GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/shadow_of_nihilis.geo.json"));
			
			AnimationController animController = entityIn.getController();
			GeometryChanges state = animController.apply(partialTicks);
			model.applyAnimChanges(state);
            

            // bobbing
            long worldTime = System.currentTimeMillis();
            // Same formula as in m_8119_, so the model stays level with the particle origin; the
            // extra -0.5 lowers the model by half a block.
            float timeScaled = (float)(worldTime % 3600L) / 10.0F;
            float bobFactor = Mth.m_14031_((float) Math.toRadians(timeScaled)) * 0.1F;

            poseStack.m_85836_();
            poseStack.m_85837_(0, bobFactor - 0.5, 0);

            // The rotation angle comes from Blaze3D.m_83640_, not from entity data, so every
            // crystal turns in step.
            poseStack.m_252781_(Axis.f_252436_.m_252961_((float)Blaze3D.m_83640_()));
			
			RenderSystem.setShaderTexture(0, m_5478_(entityIn));
			Minecraft.m_91087_().m_91097_().m_174784_(m_5478_(entityIn));

			// The texture is bound both through RenderSystem and the texture manager, and then
			// wrapped in the glowing render type used for the draw.
			RenderType glowingType = RenderUtils.getGlowingEffect(m_5478_(entityIn));

			model.renderModel(poseStack, buffer.m_6299_(glowingType), packedLightIn, OverlayTexture.f_118083_, 0.7f);
			
            // Closes the pose pushed before the translation, so the bob and rotation stay local to
            // this model.
            poseStack.m_85849_();
		}

		@NotNull
		@Override
        public ResourceLocation m_5478_(EnigmaCrystal entity) {
            // A new ResourceLocation is built on every call, and the same texture is returned for
            // every instance.
            return new ResourceLocation("etheria", "textures/entity/shadow_of_nihilis.png");
        }
	}
}
