/*
 * Draws one node of a skill-tree screen as a swaying star with a coloured glow, sends buy, upgrade
 * and toggle requests to the server on clicks, and draws the node's tooltip. Purchase state is
 * read from SkillsUtils for the client player each time it is needed, apart from wasPurchased.
 * tick() eases a hover scale that is stored per skill id in the screen's widgetSize map, and it
 * starts a particle burst when the skill turns from locked to unlocked. render() sets the hovered
 * flag that the next tick() reads. The screen also supplies star magnet offsets, which shift where
 * the node is hit-tested and where particles spawn, plus animationId and animationProgress, which
 * drive a pulse after a purchase.
 */
package it.callefen.etheria.client.gui.widgets;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.leveling.data.ConditionInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.leveling.data.SkillData;
import it.callefen.etheria.leveling.data.SkillInfo;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.C2SSkillButtonPacket;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public class SkillWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {

    private           Minecraft        MC         = Minecraft.m_91087_();
    public final      SkillInfo        info;
    private final     MiconScreen      screen;
    /**
     * Set in render from the mouse position and read by tick and isHover, so tick always sees the
     * value from the last drawn frame.
     */
    private           boolean          hovered    = false;
    /**
     * Recomputed on every render from the screen zoom and the hover factor. The 1.5 holds only
     * until the first frame is drawn.
     */
    private           float            size       = 1.5f;
    /**
     * Hover growth factor, kept between 1.0 and 1.4 by tick and copied into screen.widgetSize so
     * the value lives on in the screen between ticks.
     */
    private           float            sizeOff    = 1f;
    /**
     * Picks the star texture variant, the speed and phase of the sway, and the extra 45 degree
     * tilt given to even indexes.
     */
    private           int              index;
    /**
     * Float position of the node. The magnet offsets are added to it for hit-testing and
     * particles, which is why it is kept apart from the integer widget position.
     */
    public            float            exactX;
    public            float            exactY;
    /**
     * Unlock state seen at the last tick. The constructor seeds it, so a skill that is already
     * owned when the screen opens does not burst.
     */
    private           boolean          wasPurchased = false;
    /**
     * Client tick on which the last ambient particle was spawned. It stops several frames drawn
     * within one tick from each adding a particle.
     */
    private           long             lastParticleTick = -1;

    public SkillWidget(int x, int y, int width, int height, SkillInfo info, MiconScreen screen, int index) {
        super(x, y, width, height);
        this.info   = info;
        this.screen = screen;
        this.index  = index;
        this.exactX = x;
        this.exactY = y;
        this.wasPurchased = SkillsUtils.isSkillUnlockd(MC.f_91074_, info.getId());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    public void tick() {
        float maxScale = 1.4f;
        float minScale = 1.0f;
        
        // The value in the screen's map wins over the local field unless it equals 1.0, so the map
        // is the shared record between ticks.
        if (screen.widgetSize.containsKey(info.getId())) {
            if (screen.widgetSize.get(info.getId()) != 1.0f) {
                sizeOff = screen.widgetSize.get(info.getId());
            }
        }

        // Hovered nodes grow by a quarter of the gap that remains, e.g. 1.0 -> 1.1 -> 1.175 ->
        // 1.231, so the growth slows as it nears 1.4. Unhovered nodes shrink by a fixed 0.05 per
        // tick, taking 8 ticks to go from 1.4 back to 1.0.
        if (hovered) {
            if (sizeOff < maxScale) {
                float diff = maxScale - sizeOff;
                sizeOff = Math.min(maxScale, sizeOff + (diff * 0.25f)); 
            }
        } else if (sizeOff != minScale) {
            sizeOff = Math.max(minScale, sizeOff - 0.05f);
        }
        screen.widgetSize.put(info.getId(), sizeOff);
        
        // Only the step from locked to unlocked counts, usually after the server answers a buy
        // request. Setting animationProgress to 0 starts the pulse that render plays for the skill
        // stored as animationId.
        boolean isCurrentlyPurchased = SkillsUtils.isSkillUnlockd(MC.f_91074_, info.getId());
        if (isCurrentlyPurchased && !wasPurchased) {
            screen.animationProgress = 0;
            
            createParticleBurst();
        }
        wasPurchased = isCurrentlyPurchased;
    }
    
    /**
     * Spawns 40 particles from the star's centre, each with a random direction and speed, so they
     * fly outward in a ring.
     */
    private void createParticleBurst() {
        float magnetX = screen.getStarMagnetX().getOrDefault(info.getId(), 0.0f);
        float magnetY = screen.getStarMagnetY().getOrDefault(info.getId(), 0.0f);

        float centerX = exactX + magnetX + f_93618_ / 2f;
        float centerY = exactY + magnetY + f_93619_ / 2f;

        Color particleColor = new Color(15516037);
        
        for (int i = 0; i < 40; i++) {
            // The angle is spread evenly over a full turn and the speed falls between 1.5 and 4.0,
            // so cos and sin scaled by the speed give a velocity of that length.
            float angle = RandomUtils.random().nextFloat() * 2f * (float)Math.PI;
            float speed = 1.5f + RandomUtils.random().nextFloat() * 2.5f;
            float velX = (float)Math.cos(angle) * speed;
            float velY = (float)Math.sin(angle) * speed;

            // The -9 and -11 shifts match the ambient particle in render, so both kinds start from
            // the same point. Size falls between 0.3 and 0.7, and lifetime between 20 and 49.
            ScreenGlowingParticle particle = new ScreenGlowingParticle(
                centerX - 9f,
                centerY - 11f,
                velX,
                velY, 
                0.3f + RandomUtils.random().nextFloat() * 0.4f,
                20 + RandomUtils.random().nextInt(30),
                -0.1f,
                particleColor
            );
            
            screen.getParticleContainer().addParticle(particle);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        float magnetX = screen.getStarMagnetX().getOrDefault(info.getId(), 0.0f);
        float magnetY = screen.getStarMagnetY().getOrDefault(info.getId(), 0.0f);

        // Hover uses the position shifted by the magnet offsets and truncated to int, while
        // m_93680_ below compares the float values.
        this.hovered = this.isHovered((int)(exactX + magnetX), (int)(exactY + magnetY), this.m_5711_(), this.m_93694_(), mouseX, mouseY);
        
        float offSize = 1f;
        if (screen.widgetSize.containsKey(info.getId()))
            if (screen.widgetSize.get(info.getId()) != 1.0f)
                offSize = screen.widgetSize.get(info.getId());

        // For example, zoom 1.0 with a full hover factor of 1.4 gives 1.5 + 1.4 - 1 = 1.9, and an
        // unhovered node gives 1.5.
        size = (screen.zoom * 1.5f) + offSize - 1f;

        // time counts 50 ms steps. Math.ceil(2) is 2.0, so the pulse is 0.85 + 0.3*sin(0.15*time),
        // which runs between 0.55 and 1.15 and repeats about every 42 steps (about 2.1 s).
        long time = System.currentTimeMillis() / 50;
        float colorPulse = (float)(0.85f +
            Math.sin(time * Math.ceil(2) * 0.075f) * 0.3f);
            
        
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.defaultBlendFunc();
        
        boolean isPurchased = SkillsUtils.isSkillUnlockd(MC.f_91074_, info.getId());
        boolean isConnectedSkillPurchased = SkillsUtils.isParentSkillUnlockd(MC.f_91074_, info.getId());
        boolean canPurchase = SkillsUtils.mayPlayerPurchase(MC.f_91074_, info.getId());
        
        // Echo skills replace the normal purchase check with their own, and both the tint and the
        // texture below follow it.
        if (info.isEcho())
            canPurchase = SkillsUtils.mayPlayerPurchaseEcho(MC.f_91074_, info.getId());
        
        // The two tint conditions never hold at once. A skill that can be bought next pulses, a
        // locked or unaffordable one is dimmed to 0.75, and an owned one keeps the white set
        // above.
        if (canPurchase && !isPurchased && isConnectedSkillPurchased)
            RenderSystem.setShaderColor(colorPulse, colorPulse, colorPulse, 1f);
        
        if (!isConnectedSkillPurchased || (!canPurchase && !isPurchased))
            RenderSystem.setShaderColor(0.75f, 0.75f, 0.75f, 1f);

        PoseStack poseStack = guiGraphics.m_280168_();

        int[] numbers = {1, 2, 3, 4};
        // Cycles through the four star textures, e.g. index 1 -> star1, 4 -> star4, 5 -> star1.
        int cyclicIndex = (index - 1) % numbers.length;
        int color = 0xDC96F7;

        ResourceLocation skillTemplate = new ResourceLocation("etheria", "textures/gui/widget/star" + numbers[cyclicIndex] + ".png");

        // Texture precedence: blocked first, then owned or buyable with an unlocked parent, then
        // gray. Only an owned skill at max level swaps to the active star (even index
        // "active_star", odd index "active_star2") and to the gold particle colour. The others
        // keep the cyclic star and the purple colour.
        if (info.isBlocked()) {
            skillTemplate = new ResourceLocation("etheria", "textures/gui/widget/star_enigma.png");
        } 
        else if (isConnectedSkillPurchased && (canPurchase || isPurchased)) {
            if (isPurchased) {
                // Relies on getSkillById finding the skill whenever isSkillUnlockd reports it
                // unlocked.
                if (SkillsUtils.getSkillById(MC.f_91074_, info.getId()).get().getLvl() >= info.getMaxLvl()) {
                    skillTemplate = new ResourceLocation("etheria", 
                        "textures/gui/widget/active_star" + (index % 2 == 0 ? "" : "2") + ".png");
                    color = 0xECC185;
                }
            }
        } else {
            skillTemplate = new ResourceLocation("etheria", "textures/gui/widget/star_gray.png");
            color = 0xB7B7B7;
        }

        // One ambient particle every 6th client tick, drifting upward. The horizontal jitter is
        // the difference of two draws from 0 to 5, so -5 to 5, times size. Lifetime runs from 10
        // to 69.
        if (ClientTickHandler.clientTickCount % 6 == 0 && ClientTickHandler.clientTickCount != lastParticleTick) {
            lastParticleTick = ClientTickHandler.clientTickCount;
            screen.getParticleContainer().addParticle(new ScreenGlowingParticle(exactX + magnetX + (f_93618_ / 2f) - 9 + ((new Random().nextInt(6) - new Random().nextInt(6)) * size),
                exactY + magnetY + (f_93619_ / 2f) - 11, 0, -0.15f, 0.2f * size, 10 + new Random().nextInt(60), 3.0f, new Color(color))
            );
        }

        poseStack.m_85836_();
        
        float finalScale = size;

        // The purchase pulse follows sin(progress*pi). At progress 0.5 it adds the full 1.05, e.g.
        // 1.5 becomes 2.55, and at 0 and 1 it adds nothing.
        if (screen.animationProgress >= 0 && screen.animationId.equals(info.getId())) {
            float pulse = (float)Math.sin(screen.animationProgress * Math.PI);
            
            float extraScale = 1.05f * pulse;
            
            finalScale += extraScale;
        }
        
        poseStack.m_85841_(finalScale, finalScale, 1.0F);
        // The widget centre is divided by finalScale so the translation cancels the scale applied
        // just before it. All later drawing therefore uses coordinates centred on 0,0, such as
        // -11..11 for the star.
        poseStack.m_252880_((exactX + f_93618_ / 2f) / finalScale, (exactY + f_93619_ / 2f) / finalScale, 0);

        float r, g, b, alpha;
        // The glow colour comes from substrings of the id, checked in order, so an id holding both
        // "enigma" and "ether" gets the enigma colour. Other ids get a faint gray.
        if (getInfo().getId().contains("enigma")) {
            r = 0.29f;
            g = 0.04f;
            b = 0.45f;
            alpha = 0.5f;
        } else if (getInfo().getId().contains("ether")) {
            r = 0.63f;
            g = 0.27f;
            b = 0.77f;
            alpha = 0.5f;
        } else if (getInfo().getId().contains("source")) {
            r = 0.86f;
            g = 0.7f;
            b = 0.35f;
            alpha = 0.5f;
        } else {
            r = 0.3f;
            g = 0.3f;
            b = 0.3f;
            alpha = 0.2f;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off while the glow triangles are drawn so their winding cannot hide any of
        // them. It is turned back on once the three puffs are done.
        RenderSystem.disableCull();

        RenderSystem.setShader(GameRenderer::m_172811_);
        
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        
        // The matrix is read after the scale and translation above, so the glow follows the star's
        // position and zoom.
        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();
        
        // Three overlapping puffs, each built and submitted as its own batch of triangles.
        int segments = 3;
        
        for (int i = 0; i < segments; i++) {
            
            buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);

            // time rises by 1 every 50 ms, so these sines move by about a radian per step and make
            // the puffs shimmer quickly. The i terms give each puff its own phase. Offsets stay
            // within 2 and the radius runs from 11 to 17.
            float offX = (float)Math.sin(time + i * 2) * 2f;
            float offY = (float)Math.cos(time * 0.5f + i) * 2f;
            float puffSize = 14f + (float)Math.sin(time * 0.3f + i) * 3f;
            
            // time / 100 is integer division, so this term changes only every 5 s. The centre
            // alpha stays between 0.10 and 0.20.
            float innerAlpha = 0.15f + (float)Math.sin(time / 100 + i) * 0.05f;
            float outerAlpha = 0.0f;
            
            // 8 wedges of 45 degrees each, since points / 2 = 4 gives angles of j*pi/4. Each wedge
            // runs from the solid centre to a rim with zero alpha, so the puff fades outward.
            int points = 8;
            
            for (int j = 0; j < points; j++) {
                float angle1 = ((float) j * (float)Math.PI / (points / 2));
                float angle2 = ((float) (j + 1) * (float)Math.PI / (points / 2));
                
                buffer.m_252986_(matrix, offX, offY, 0).m_85950_(r, g, b, innerAlpha).m_5752_();

                float x1 = offX + (float)Math.cos(angle1) * puffSize;
                float y1 = offY + (float)Math.sin(angle1) * puffSize;
                buffer.m_252986_(matrix, x1, y1, 0).m_85950_(r, g, b, outerAlpha).m_5752_();
                
                float x2 = offX + (float)Math.cos(angle2) * puffSize;
                float y2 = offY + (float)Math.sin(angle2) * puffSize;
                buffer.m_252986_(matrix, x2, y2, 0).m_85950_(r, g, b, outerAlpha).m_5752_();
            }
            
            tesselator.m_85914_();
        }

        RenderSystem.enableCull();
        
        // The flash follows the same sine as the scale pulse. It is drawn before the rotation
        // below, so it stays upright, as a 32x32 quad centred on the star.
        if (screen.animationProgress >= 0 && screen.animationId.equals(info.getId())) {
            float flashAlpha = (float)Math.sin(screen.animationProgress * Math.PI);
            
            if (flashAlpha > 0) {
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1.0f, 0.95f, 0.8f, flashAlpha);
                
                ResourceLocation flashTexture = new ResourceLocation("etheria", "textures/gui/widget/active_star.png");
                guiGraphics.m_280163_(flashTexture, -16, -16, 0, 0, 32, 32, 32, 32);
                
                RenderSystem.setShaderColor(1, 1, 1, 1);
            }
        }
        
        long currentTime = System.currentTimeMillis();
        long animationDuration = 10000;
        // The sway reaches up to 30 degrees either way. Its frequency is index*0.1 cycles per 10
        // s, e.g. index 5 makes one full swing every 20 s, and index 0 does not sway.
        float angle = (float) (Math.sin(2 * Math.PI * currentTime * (index * 0.1) / animationDuration) * 30);

        if (index % 2 == 0)
            angle -= 45f;
        
        // Apply rotation
        poseStack.m_252781_(Axis.f_252403_.m_252977_(angle));

        // The star is a 22x22 quad centred on the origin. The copy drawn after it is 1.35 times
        // larger at half brightness and half alpha, and works as a halo.
        guiGraphics.m_280163_(skillTemplate, -11, -11, 0, 0, 22, 22, 22, 22);
        
        RenderSystem.setShaderColor(0.5f, 0.5f, 0.5f, 0.5f);
        poseStack.m_85836_();
        poseStack.m_85841_(1.35f, 1.35f, 1.0F);
        guiGraphics.m_280163_(skillTemplate, -11, -11, 0, 0, 22, 22, 22, 22);
        poseStack.m_85849_();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();

        poseStack.m_85849_();

        // Blocked skills show the enigma star only, with no icon.
        if (info.isBlocked())
            return;

        poseStack.m_85836_();
        // Icons are drawn at half the star's scale. The centre is divided by that scale again, -8
        // centres a 16 px item, and the z of 150 lifts the icon above the star.
        poseStack.m_85841_(size / 2f, size / 2f, 1);
        poseStack.m_252880_((exactX + f_93618_ / 2f) / (size / 2f), (exactY + f_93619_ / 2f) / (size / 2f), 0);
        poseStack.m_252880_(-8f, -8f, 150);
        
        // The icon id is looked up in the Forge item registry, and requireNonNull throws if that
        // lookup gives null. The four copies shifted by one pixel, tinted lilac, make an outline
        // around the plain copy drawn in the second pass.
        if (info.getInfo().getType().equals(ImageType.ITEM)) {
            ItemStack stack = new ItemStack(Objects.requireNonNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation(info.getInfo().getId()))));
            // Utilizza la shader per dare colore all'icona
            RenderSystem.setShaderColor(227f / 255f, 201f / 255f, 250f / 255f, 1.0f);
            
            guiGraphics.m_280480_(stack, 1, 0);
            guiGraphics.m_280480_(stack, -1, 0);
            guiGraphics.m_280480_(stack, 0, 1);
            guiGraphics.m_280480_(stack, 0, -1);
        }

        // Moving back by +8 lets the texture quad at -8..8 sit centred, and the depth adds up to
        // 300.
        poseStack.m_252880_(8, 8, 150);
        if (info.getInfo().getType().equals(ImageType.TEXTURE)) {
            guiGraphics.m_280163_(new ResourceLocation(info.getInfo().getId()), -8, -8, 0, 0, 16, 16, 16, 16);
        }

        poseStack.m_85849_();

        poseStack.m_85836_();
        poseStack.m_85841_(size / 2f, size / 2f, 1);
        poseStack.m_252880_((exactX + f_93618_ / 2f) / (size / 2f), (exactY + f_93619_ / 2f) / (size / 2f), 0);
        // A separate pass at z 181 draws the untinted item on top of its lilac outline.
        poseStack.m_252880_(-8f, -8f, 181);
        
        if (info.getInfo().getType().equals(ImageType.ITEM)) {
            ItemStack stack = new ItemStack(Objects.requireNonNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation(info.getInfo().getId()))));
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            
            guiGraphics.m_280480_(stack, 0, 0);
        }
        
        poseStack.m_85849_();
    }

    @Override
    public boolean m_93680_(double mouseX, double mouseY) {
        float magnetX = screen.getStarMagnetX().getOrDefault(info.getId(), 0.0f);
        float magnetY = screen.getStarMagnetY().getOrDefault(info.getId(), 0.0f);
        
        // Left and top edges count as inside and right and bottom edges do not, all shifted by the
        // magnet offsets like the drawn star.
        return this.f_93623_ && this.f_93624_ &&
                mouseX >= exactX + magnetX && mouseY >= exactY + magnetY &&
                mouseX < exactX + this.f_93618_ + magnetX && mouseY < exactY + this.f_93619_ + magnetY;
    }

    /**
     * Blocked skills ignore clicks. Echo skills and normal skills share one pattern, with the
     * "_echo" actions and echo checks, and the return at the end of the echo branch keeps them
     * from also running the normal path.
     */
    @Override
    public void m_5691_() {
        if (info.isBlocked()) return;

        if (info.isEcho()) {
            boolean isPurchased = SkillsUtils.isSkillUnlockd(MC.f_91074_, info.getId());
            boolean isConnectedSkillPurchased = SkillsUtils.isParentSkillUnlockd(MC.f_91074_, info.getId());
            boolean canPurchase = SkillsUtils.mayPlayerPurchaseEcho(MC.f_91074_, info.getId());
            boolean mayPlayerUpgrade = SkillsUtils.mayPlayerUpgradeEcho(MC.f_91074_, info.getId());

            if (MC.f_91074_ != null) {
                // While KeyBindsScreen.m_96638_() is true, a click asks for an upgrade and sends
                // the upgrade cost. Otherwise it asks for a purchase and sends the unlock cost.
                // The tooltip uses the same check to show the value before and after an upgrade.
                if (KeyBindsScreen.m_96638_()) {
                    if (isPurchased && mayPlayerUpgrade && isConnectedSkillPurchased) {
                        if (SkillsUtils.getSkillById(MC.f_91074_, info.getId()).isPresent()) {
                            C2SSkillButtonPacket packet = new C2SSkillButtonPacket(info.getId(), "upgrade_echo", info.getReqUpPoints(), MC.f_91074_.m_20148_());
                            Networking.sendToServer(packet);
                        }
                    }
                } else {
                    if (canPurchase && !isPurchased && isConnectedSkillPurchased) {
                        // animationId is set before the request so the pulse can start once tick
                        // sees the unlock arrive.
                        screen.setAnimationId(info.getId());
                        C2SSkillButtonPacket packet = new C2SSkillButtonPacket(info.getId(), "buy_echo", info.getReqPoints(), MC.f_91074_.m_20148_());
                        Networking.sendToServer(packet);
                    }
                }
            }

            return;
        }

        boolean isPurchased = SkillsUtils.isSkillUnlockd(MC.f_91074_, info.getId());
        boolean isConnectedSkillPurchased = SkillsUtils.isParentSkillUnlockd(MC.f_91074_, info.getId());
        boolean canPurchase = SkillsUtils.mayPlayerPurchase(MC.f_91074_, info.getId());
        boolean mayPlayerUpgrade = SkillsUtils.mayPlayerUpgrade(MC.f_91074_, info.getId());

        if (MC.f_91074_ != null) {
            if (KeyBindsScreen.m_96638_()) {
                if (isPurchased && mayPlayerUpgrade && isConnectedSkillPurchased) {
                    if (SkillsUtils.getSkillById(MC.f_91074_, info.getId()).isPresent()) {
                        C2SSkillButtonPacket packet = new C2SSkillButtonPacket(info.getId(), "upgrade", info.getReqUpPoints(), MC.f_91074_.m_20148_());
                        Networking.sendToServer(packet);
                    }
                }
            } else {
                if (canPurchase && !isPurchased && isConnectedSkillPurchased) {
                    screen.setAnimationId(info.getId());
                    C2SSkillButtonPacket packet = new C2SSkillButtonPacket(info.getId(), "buy", info.getReqPoints(), MC.f_91074_.m_20148_());
                    Networking.sendToServer(packet);
                }
            }
        }
    }

    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
        // A right click (button 1) on an owned, hovered skill sends "active" with a cost of 0. The
        // event is then always passed on to the base class.
        if (pButton == 1) {
            boolean isPurchased = SkillsUtils.isSkillUnlockd(MC.f_91074_, info.getId());

            if (MC.f_91074_ != null && isPurchased && this.isHover()) {
                if (SkillsUtils.getSkillById(MC.f_91074_, info.getId()).isPresent()) {
                    C2SSkillButtonPacket packet = new C2SSkillButtonPacket(info.getId(), "active", 0, MC.f_91074_.m_20148_());
                    Networking.sendToServer(packet);
                }
            }
        }

        return super.m_6375_(pMouseX, pMouseY, pButton);
    }

    @Override
    public boolean isHover() {
        // Comes from the last render, not from the current mouse position.
        return this.hovered;
    }

    @Override
    public void hovered(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        int color = 0xE3C9FA;

        RenderSystem.setShaderColor(1, 1, 1, 1);
        Style style = Style.f_131099_.m_131148_(TextColor.m_131266_(color));

        // Capitalises the first character of the id and lowercases the rest, e.g. "fire_ward"
        // becomes "Fire_ward".
        String formattedId = info.getId().substring(0, 1).toUpperCase() + info.getId().substring(1).toLowerCase();
        List<MutableComponent> tooltip = Lists.newArrayList(Component.m_237113_(formattedId)
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)).m_131136_(true).m_131162_(true)));

        Optional<SkillData> skillOpt = SkillsUtils.getSkillById(MC.f_91074_, info.getId());
        SkillData skill = skillOpt.orElse(null);

        // Informazioni base sulla skill
        boolean skillPurchased = skill != null && skill.isPurchased();
        int skillLvl = skill != null ? skill.getLvl() : 0;
        // Skills without stat, mod, item or block conditions take their value from
        // getValueForLevel. The others scale linearly, as initial value times level, e.g. 2.5 at
        // level 3 gives 7.5, and an upgrade preview shows "(7.5->10)".
        boolean hasStatOrMod = info.getConditions().stream()
                .anyMatch(condition -> condition.getType() == ConditionType.STAT ||
                        condition.getType() == ConditionType.MOD);
        boolean hasItemOrBlock = info.getConditions().stream()
                .anyMatch(condition -> condition.getType() == ConditionType.ITEM ||
                        condition.getType() == ConditionType.BLOCK);

        boolean mayPlayerUpgrade = SkillsUtils.mayPlayerUpgrade(MC.f_91074_, info.getId());

        if (!hasStatOrMod && !hasItemOrBlock) {

            // Descrizione della skill
            tooltip.add(Component.m_237113_("»┅--┅-┅-✯◦✯-┅-┅--┅«").m_130948_(style));

            if (skill != null && !info.isBlocked()) {
                // The key replaces ':' with '.', e.g. "etheria:foo" gives
                // "etheria.skill.etheria.foo".
                String localizedKey = "etheria.skill." + skill.getId().replace(":", ".");
                String entry = Component.m_237115_(localizedKey).getString();

                String value = "";
                if (KeyBindsScreen.m_96638_() && mayPlayerUpgrade) {
                    // At level 0 both sides use the level 1 value, so the preview shows the same
                    // number twice.
                    float firstValue = info.getValueForLevel(skillLvl == 0 ? 1 : skillLvl);
                    float secondValue = info.getValueForLevel(skillLvl == 0 ? 1 : skillLvl + 1);
                    
                    // Whole values drop their decimals, e.g. 4.0 prints as "4" and 4.5 as "4.5".
                    String firstText = (firstValue == (int) firstValue) ? String.valueOf((int)firstValue) : String.valueOf(firstValue);
                    String secondText = (secondValue == (int) secondValue) ? String.valueOf((int)secondValue) : String.valueOf(secondValue);
                    
                    value = "(" + firstText + " -> " + secondText + ")";
                } else {
                    float amount = info.getValueForLevel(skillLvl == 0 ? 1 : skillLvl);
                    value = (amount == (int) amount) ? String.valueOf((int)amount) : String.valueOf(amount);
                }

                // None of the characters in "1%s%" are regex metacharacters, so every literal
                // "1%s%" in the translated text is replaced by the value.
                entry = entry.replaceAll("1%s%", value);
                tooltip.add(Component.m_237113_(entry).m_130948_(style));
            } else if (info.isBlocked()) {
                tooltip.add(Component.m_237113_("W.I.P"));
            }

            tooltip.add(Component.m_237113_("»┅--┅-┅-✯◦✯-┅-┅--┅«").m_130948_(style));
        } else {
            // Descrizione della skill
            tooltip.add(Component.m_237113_("»┅--┅-┅-✯◦✯-┅-┅--┅«").m_130948_(style));

            if (skill != null) {
                String localizedKey = "etheria.skill." + skill.getId().replace(":", ".");
                String entry = Component.m_237115_(localizedKey).getString();

                String value = "";
                if (KeyBindsScreen.m_96638_() && mayPlayerUpgrade) {
                    float firstValue = skillLvl == 0 ? info.getInitialValue() : info.getInitialValue() * skillLvl;
                    float secondValue = skillLvl == 0 ? info.getInitialValue() : info.getInitialValue() * (skillLvl + 1);
                    
                    String firstText = (firstValue == (int) firstValue) ? String.valueOf((int)firstValue) : String.valueOf(firstValue);
                    String secondText = (secondValue == (int) secondValue) ? String.valueOf((int)secondValue) : String.valueOf(secondValue);
                    
                    value = "(" + firstText + "->" + secondText + ")";
                } else {
                    float amount = skillLvl == 0 ? info.getInitialValue() : info.getInitialValue() * skillLvl;
                    value = (amount == (int) amount) ? String.valueOf((int)amount) : String.valueOf(amount);
                }

                entry = entry.replaceAll("1%s%", value);
                tooltip.add(Component.m_237113_(entry).m_130948_(style));
            }

            tooltip.add(Component.m_237113_("»┅--┅-┅-✯◦✯-┅-┅--┅«").m_130948_(style));
        }

        // Blocked skills skip the level and status lines and keep only the description frame.
        if (!info.isBlocked()) {
            // Informazioni sul livello
            if (info.getMaxLvl() > 0) {
                tooltip.add(Component.m_237113_(" ").m_130948_(style));
                tooltip.add(Component.m_237110_("etheria.skill.current_level",
                        skillLvl >= info.getMaxLvl() ? Component.m_237115_("etheria.skill.max_level") :
                                Component.m_237110_("etheria.skill.level_progress", skillLvl, info.getMaxLvl())).m_130948_(style));
                tooltip.add(Component.m_237113_(" ").m_130948_(style));
                tooltip.add(Component.m_237113_("»┅-✯◦✯-┅«").m_130948_(style));
            }

            // Informazioni sullo stato di acquisizione
            if (skill != null) {
                if (skillPurchased) {
                    tooltip.add(Component.m_237115_("etheria.skill.learned").m_130948_(style));

                    if (info.getMaxLvl() > 0 && skillLvl < info.getMaxLvl()) {
                        tooltip.add(Component.m_237110_("etheria.skill.upgrade_cost", info.getReqUpPoints()).m_130948_(style));
                        tooltip.add(Component.m_237115_("etheria.skill.upgrade_hint").m_130948_(style));
                    }

                    // Skills with a MOD condition do not show the active or inactive status line.
                    boolean isMod = false;
                    for (ConditionInfo cond : info.getConditions())
                        if (cond.getType().equals(ConditionType.MOD)) {
                            isMod = true;
                            break;
                        }

                    if (!isMod)
                        tooltip.add(Component.m_237110_("etheria.skill.status",
                                Component.m_237115_(skill.isActive() ? "etheria.skill.active" : "etheria.skill.inactive"))
                                .m_130948_(style));

                } else {
                    tooltip.add(Component.m_237115_("etheria.skill.not_learned"));
                    tooltip.add(Component.m_237110_("etheria.skill.unlock_cost", info.getReqPoints()).m_130948_(style));
                }
            }
        }

        // Tooltip finale
        tooltip.add(Component.m_237113_("»┅-✯◦✯-┅«").m_130948_(style));

        // Each line is wrapped at 270 px, so one entry can become several rows.
        List<FormattedCharSequence> result = new ArrayList<>();
        for (MutableComponent entry : tooltip)
            result.addAll(MC.f_91062_.m_92923_(entry, 270));

        // Calcolo dimensioni e posizione del tooltip
        int tooltipWidth = 270;
        int tooltipHeight = result.size() * (MC.f_91062_.f_92710_ + 2);
        // The tooltip is centred under the mouse horizontally and starts at the mouse's y.
        int tooltipX = mouseX - tooltipWidth / 2;
        int tooltipY = mouseY;

        // Definizione dello scaling
        float tooltipScale = 0.5f;
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(tooltipScale, tooltipScale, tooltipScale);

        // Adattamento delle coordinate al nuovo sistema
        int scaledX = (int) (tooltipX * (1 / tooltipScale));
        // Coordinates are doubled to undo the 0.5 scale. With x = mouseX - 135, the background
        // starts at 2*mouseX - 135 and is 270 wide, so in screen space it is centred on mouseX.
        // Its height, scaledHeight / 2, equals tooltipHeight, which matches the row step used for
        // the text.
        int scaledY = (int) (tooltipY * (1 / tooltipScale));
        int scaledWidth = (int) (tooltipWidth * (1 / tooltipScale));
        int scaledHeight = (int) (tooltipHeight * (1 / tooltipScale));
        // Blocked skills get border colours that change with the client tick from EnigmaUtils,
        // while the others use a fixed lilac gradient.
        int startColor = info.isBlocked() ? EnigmaUtils.getEnigmaStartColor(ClientTickHandler.clientTickCount).getRGB() : 0xFFF9F6FF;
        int endColor = info.isBlocked() ? EnigmaUtils.getEnigmaEndColor(ClientTickHandler.clientTickCount).getRGB() : 0xFFDC96F7;

        TooltipRenderUtil.renderTooltipBackground(guiGraphics, scaledX + 135, scaledY,
                scaledWidth / 2, scaledHeight / 2, 1300, 0xF0100010, 0xF0100010, startColor, endColor);

        // The text is moved to z 3500 so it is drawn above the background, which was drawn at
        // 1300.
        guiGraphics.m_280168_().m_252880_(0, 0, 3500f);

        for (FormattedCharSequence entry : result) {
            int textWidth = MC.f_91062_.m_92724_(entry);
            // Each row is centred at 2*mouseX in scaled space: scaledX + 270 - width/2 = 2*mouseX
            // - width/2.
            guiGraphics.m_280648_(MC.f_91062_, entry, scaledX + (270 - (textWidth / 2)), scaledY, color);
            scaledY += (MC.f_91062_.f_92710_ + 2);
        }

        guiGraphics.m_280168_().m_85849_();
    }

    @Override
    protected void m_168797_(@NotNull NarrationElementOutput narrationElementOutput) {

    }

    /**
     * Renders a baked item model at x, y. It flips Y and scales by 12, and it calls Lighting only
     * when model.m_7547_() is false, before and after the draw, so that lighting change does not
     * outlast this item.
     */
    private void drawItem(PoseStack matrix, ItemStack stack, int x, int y) {
        Minecraft mc = Minecraft.m_91087_();
        BakedModel model = mc.m_91291_().m_174264_(stack, null, null, 0);

        // Prepara tutto per il rendering dell'item
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
        mc.m_91097_().m_118506_(InventoryMenu.f_39692_).m_117960_(false, false);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.setShaderColor(1, 1, 1, 1);

        matrix.m_252880_(x, y, 0); // dove lo voglio renderizzare
        matrix.m_85841_(1f, -1f, 2f);
        matrix.m_85841_(12f, 12f, 12f); // Scale moltiplicatore globale
        MultiBufferSource.BufferSource renderTypeBuffer = Minecraft
                .m_91087_()
                .m_91269_()
                .m_110104_();
        boolean useItemLight = !model.m_7547_();
        if (useItemLight) {
            Lighting.m_84930_(); // prepara la luce per l'item
        }
        // Renderizza gli item
        mc.m_91291_().m_115143_(stack, ItemDisplayContext.GUI, false, matrix, renderTypeBuffer, 15728880,
                OverlayTexture.f_118083_, model);
        renderTypeBuffer.m_109911_(); // Avvia render
        matrix.m_85841_(1, 1, 1);
        RenderSystem.enableDepthTest(); // riattiva il tanto importante Z-buffer
        if (useItemLight) {
            Lighting.m_84931_(); // resetta la luce
        }
    }

    public Minecraft getMC() {
        return MC;
    }

    public SkillInfo getInfo() {
        return info;
    }

    public MiconScreen getScreen() {
        return screen;
    }

    /**
     * Returns the same flag as isHover.
     */
    public boolean m_274382_() {
        return hovered;
    }

    public float getSize() {
        return size;
    }

    public float getSizeOff() {
        return sizeOff;
    }

    public int getIndex() {
        return index;
    }

    public float getExactX() {
        return exactX;
    }

    public float getExactY() {
        return exactY;
    }

    /**
     * Reports the unlock state seen at the last tick, which can lag one tick behind SkillsUtils.
     */
    public boolean isWasPurchased() {
        return wasPurchased;
    }
}
