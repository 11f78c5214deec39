/*
 * Draws and drives one clickable star in the constellation screen. tick() eases a per-star scale
 * value and emits ambient glow particles. render() uses that scale to draw the star sprite, the
 * sparkle, the bookmark pin and the icon. hovered() builds, wraps and places the animated tooltip,
 * and m_5691_ turns a click into an unlock request or a book or setting screen. State is shared
 * with the owning MiconScreen through its widgetSize map, per-star magnet offsets, zoom, group dim
 * and boost values and animation fields, all keyed by the star id. render() is the only place the
 * hovered flag is set, so tick(), isHover() and the tooltip react to the last rendered frame.
 */
package it.callefen.etheria.client.gui.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.client.gui.EtherSettingScreen;
import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.MiconScreenUtils;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.gui.data.MiconMemory;
import it.callefen.etheria.client.gui.magemicon.widgets.ChapterWidget;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.leveling.data.ConditionInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magemicon.data.StarData;
import it.callefen.etheria.magemicon.data.StarInfo;
import it.callefen.etheria.magemicon.ethersetting.EtherSettingStorage;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.magemicon.Category;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.magic.magemicon.Page;
import it.callefen.etheria.magic.rituals.RitualRegistry;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.C2SPacket;
import it.callefen.etheria.network.packets.C2SSkillButtonPacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.ItemUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * Clickable star node widget in the Mage Micon constellation view –
 * renders layered sprites, overlays and interactive tooltips.
 */
@OnlyIn(Dist.CLIENT)
public class StarWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {
    private Minecraft MC = Minecraft.m_91087_();
    public final StarInfo info;
    private final MiconScreen screen;
    /**
     * Written only in render() from the mouse position tested against the magnet-shifted bounds;
     * tick(), isHover() and m_274382_ read the value from the last frame.
     */
    private boolean hovered = false;
    /**
     * Last draw scale computed in render(): zoom * 1.5 plus sizeOff minus one, so at zoom 1 with
     * no hover it is 1.5.
     */
    private float size = 1.5f;
    /**
     * Hover scale factor kept between 1 and 1.35 by tick() and mirrored into screen.widgetSize
     * under this star's id.
     */
    private float sizeOff = 1f;
    /**
     * Even values use the active_star sprite and a -45 degree rotation offset, odd values use
     * active_star2; the value also sets the speed of the idle rotation in render().
     */
    private int index;
    /**
     * Float top-left position; the screen's magnet offsets are added to it for hit testing, hover
     * and particle spawning.
     */
    public float exactX, exactY;
    /**
     * Tooltip entry progress from 0 to 1, advanced in hovered() and reset to 0 by tick() whenever
     * the star is not hovered.
     */
    private float tooltipAnim = 0f;
    private long lastTooltipTime = System.currentTimeMillis();
    /**
     * Starts at -1 so the first matching tick can emit; it stops a second emission if tick() runs
     * again during the same clientTickCount.
     */
    private long lastParticleTick = -1;
    /**
     * Chooses the click behaviour and tooltip title: RITUAL and SPELL open their own book pages,
     * any other type opens the star's chapter.
     */
    private StarType type = StarType.BASIC;

    /**
     * Leaves type at BASIC; exactX and exactY start at the integer position.
     */
    public StarWidget(int x, int y, int width, int height, StarInfo info, MiconScreen screen, int index) {
        super(x, y, width, height);
        this.info = info;
        this.screen = screen;
        this.index = index;
        this.exactX = x;
        this.exactY = y;
    }

    /**
     * Same as the other constructor but sets the star type used by clicks and tooltip titles.
     */
    public StarWidget(int x, int y, int width, int height, StarInfo info, MiconScreen screen, int index, StarType type) {
        super(x, y, width, height);
        this.info = info;
        this.screen = screen;
        this.index = index;
        this.type = type;
        this.exactX = x;
        this.exactY = y;
    }


    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {

    }

    /** Advances hover-scale interpolation and ambient glow particle emission each client tick. */
    @Override
    public void tick() {
        float maxScale = 1.35f;
        float minScale = 1f;
        // A stored value of exactly 1 counts as no entry and the local sizeOff is kept; any other
        // value in the shared map replaces it.
        if (screen.widgetSize.containsKey(this.info.getId()) && screen.widgetSize.get(this.info.getId()) != 1f) {
            sizeOff = screen.widgetSize.get(this.info.getId());
        }
        if (hovered) {
            if (sizeOff < maxScale) {
                // Eases a quarter of the remaining gap each tick: from 1, the first step gives 1 +
                // 0.35 * 0.25 = 1.0875 and the next about 1.153, so it approaches 1.35 without
                // overshooting.
                sizeOff = Math.min(maxScale, sizeOff + ((maxScale - sizeOff) * 0.25f));
            }
        } else {
            if (sizeOff != minScale) {
                // Shrinks linearly by 0.05 per tick, so the full 1.35 to 1 return takes seven
                // ticks; the max clamps any float drift below 1.
                sizeOff = Math.max(minScale, sizeOff - 0.05f);
            }
            // Resetting here makes the next hover grow the tooltip from its smallest size instead
            // of popping in at full size.
            tooltipAnim = 0f;
            // Keeps the timestamp fresh while not hovered so the first delta in hovered() is one
            // frame long rather than the whole idle time.
            lastTooltipTime = System.currentTimeMillis();
        }
        // Written back every tick so render() can read the same hover scale for this id.
        screen.widgetSize.put(this.info.getId(), sizeOff);
        boolean low = MiconMemory.isLowEffects();
        // Emits only with a player present and the star unlocked, once every 6 client ticks, or
        // every 18 when low effects are on.
        if (MC.f_91074_ != null && StarUtils.isStarUnlocked(MC.f_91074_, info.getId()) && ClientTickHandler.clientTickCount % (low ? 18 : 6) == 0 && ClientTickHandler.clientTickCount != lastParticleTick) {
            lastParticleTick = ClientTickHandler.clientTickCount;
            float magnetX = screen.getStarMagnetX().getOrDefault(info.getId(), 0f);
            float magnetY = screen.getStarMagnetY().getOrDefault(info.getId(), 0f);
            // Same formula as size in render(): at zoom 1 and sizeOff 1.2 the particle scale is
            // 1.5 + 0.2 = 1.7.
            float currentSize = (screen.zoom * 1.5f) + sizeOff - 1f;
            // The x jitter nextInt(6) - nextInt(6) spans -5 to 5 and is multiplied by the current
            // scale; the -9 and -11 offsets match the burst, the velocity (0, -0.15) moves the
            // particle upward and the lifetime is 10 to 69.
            screen.getParticleContainer().addParticle(new ScreenGlowingParticle(
                    exactX + magnetX + this.f_93618_ / 2f - 9f + (RandomUtils.random().nextInt(6) - RandomUtils.random().nextInt(6)) * currentSize,
                    exactY + magnetY + this.f_93619_ / 2f - 11f, 0f, -0.15f, 0.2f * currentSize, 10 + RandomUtils.random().nextInt(60), 3f, new Color(15516037)
            ));
        }
    }

    /** Spawns a burst of gold particles from the star centre. */
    public void createParticleBurst() {
        // Uses the same centre and magnet offsets as the ambient particles so the burst starts
        // where the star is drawn.
        float magnetX = screen.getStarMagnetX().getOrDefault(info.getId(), 0f);
        float magnetY = screen.getStarMagnetY().getOrDefault(info.getId(), 0f);
        float centerX = exactX + magnetX + this.f_93618_ / 2f;
        float centerY = exactY + magnetY + this.f_93619_ / 2f;

        java.awt.Color particleColor = new java.awt.Color(15516037);

        // Forty particles at random angles with speed 1.5 to 4.0, size 0.3 to 0.7 and lifetime 20
        // to 49, so they spread outward in a ring.
        for (int i = 0; i < 40; i++) {
            float angle = RandomUtils.random().nextFloat() * 2f * (float) Math.PI;
            float speed = 1.5f + RandomUtils.random().nextFloat() * 2.5f;
            float velX = (float) Math.cos(angle) * speed;
            float velY = (float) Math.sin(angle) * speed;
            float size = 0.3f + RandomUtils.random().nextFloat() * 0.4f;
            int lifetime = 20 + RandomUtils.random().nextInt(30);
            screen.getParticleContainer().addParticle(new ScreenGlowingParticle(
                    centerX - 9f, centerY - 11f, velX, velY, size, lifetime, -0.1f, particleColor
            ));
        }
    }

    /** Renders the star sprite, its icon, the new-star sparkle and the bookmark marker. */
    @Override
    public void render(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        float magnetX = screen.getStarMagnetX().getOrDefault(info.getId(), 0f);
        float magnetY = screen.getStarMagnetY().getOrDefault(info.getId(), 0f);
        // The hit box is shifted by the magnet offset and truncated to ints, so fractional
        // positions round toward zero when testing the mouse.
        this.hovered = this.isHovered((int) (this.exactX + magnetX), (int) (this.exactY + magnetY), this.m_5711_(), this.m_93694_(), mouseX, mouseY);
        float offSize = 1f;
        // Reads the shared hover scale with the same rule as tick(): a stored 1 is ignored.
        if (screen.widgetSize.containsKey(this.info.getId()) && screen.widgetSize.get(this.info.getId()) != 1f) {
            offSize = screen.widgetSize.get(this.info.getId());
        }
        // Zoom sets the base scale and the hover offset adds on top, e.g. zoom 2 with offset 1.35
        // gives 3 + 0.35 = 3.35.
        size = (screen.zoom * 1.5f) + offSize - 1f;

        // Dim darkens colour and alpha of the sprite and icons; boost enlarges the sprite and the
        // rotation wobble for the star's group.
        float dim = screen.getGroupDim(info.getId());
        float boost = screen.getGroupBoost(info.getId());

        long time = System.currentTimeMillis() / 50;
        // time counts 50 ms steps, so the sine argument grows by 0.15 per step and the pulse
        // swings between 0.55 and 1.15 about every 2.1 seconds.
        float colorPulse = (float) (0.85f + Math.sin(time * Math.ceil(2) * 0.075f) * 0.3f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        if (!StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId()) && StarUtils.isParentStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId()) && StarUtils.isConditionsCompleted(Minecraft.m_91087_().f_91074_, info.getId())) {
            RenderSystem.setShaderColor(colorPulse * dim, colorPulse * dim, colorPulse * dim, 1.0F);
        } else if (!StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId())) {
            RenderSystem.setShaderColor(0.75f * dim, 0.75f * dim, 0.75f * dim, 1.0F);
        } else RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        ResourceLocation skillTemplate;

        // Unlocked stars alternate between two sprites by index parity; every locked star uses the
        // enigma sprite.
        if (StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId())) {
            skillTemplate = new ResourceLocation("etheria", "textures/gui/widget/active_star" + (index % 2 == 0 ? "" : "2") + ".png");
        } else {
            skillTemplate = new ResourceLocation("etheria", "textures/gui/widget/star_enigma.png");
        }

        // Star sprite, scaled by zoom, hover and group boost
        guiGraphics.m_280168_().m_85836_();
        // Boost adds 12 percent per unit, e.g. size 1.5 with boost 1 gives 1.5 * 1.12 = 1.68.
        float finalScale = size * (1f + 0.12f * boost);
        
        // While the screen animates this star, sin(progress * pi) adds up to 1.05 extra scale,
        // peaking at progress 0.5 and falling back to nothing at 0 and 1.
        if (screen.animationProgress >= 0 && screen.animationId.equals(info.getId())) {
            float pulse = (float) Math.sin(screen.animationProgress * Math.PI);
            float extraScale = 1.05f * pulse;
            
            finalScale += extraScale;
        }
        
        // The transform is centred on the widget, which is why the sprites below are drawn at
        // negative offsets of half their size.
        guiGraphics.m_280168_().m_252880_(this.exactX + this.f_93618_ / 2f, this.exactY + this.f_93619_ / 2f, 0f);
        guiGraphics.m_280168_().m_85841_(finalScale, finalScale, 1f);
        
        // The same sine drives a warm flash of the active sprite drawn under the star while its
        // unlock animation runs.
        if (screen.animationProgress >= 0 && screen.animationId.equals(info.getId())) {
            float flashAlpha = (float) Math.sin(screen.animationProgress * Math.PI);
            if (flashAlpha > 0) {
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1f, 0.95f, 0.8f, flashAlpha);
                ResourceLocation flashTexture = new ResourceLocation("etheria", "textures/gui/widget/active_star.png");
                guiGraphics.m_280163_(flashTexture, -16, -16, 0f, 0f, 32, 32, 32, 32);
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            }
        }

        long currentTimeMillis = System.currentTimeMillis();
        long period = 10000;
        // Each index oscillates ±30 degrees at its own speed: index 1 completes one cycle in 100
        // seconds, index 5 in 20; index 0 has no oscillation and sits at -45.
        float rotation = (float) (Math.sin(2 * Math.PI * currentTimeMillis * (this.index * 0.1) / period) * 30);
        if (index % 2 == 0) rotation = rotation - 45;
        // A second, faster wobble of about 2.2 seconds per cycle adds up to ±4 degrees per unit of
        // group boost.
        rotation += (float) Math.sin((double) currentTimeMillis / 350 + index) * 4 * boost;
        guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotation));

        // True only when the star has parents and StarUtils reports them not unlocked.
        boolean parents = !info.getParents().isEmpty() && !StarUtils.isParentStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId());
        // Because the enigma sprite is chosen exactly when the star is locked, this flag means the
        // star is not unlocked.
        boolean enigma = skillTemplate.equals(new ResourceLocation("etheria", "textures/gui/widget/star_enigma.png"));

        // Locked stars whose parents are also locked are drawn far fainter (0.25 alpha) than other
        // stars (0.75), both scaled by dim.
        if (enigma && parents) {
            RenderSystem.setShaderColor(dim, dim, dim, 0.25f * dim);
        } else {
            RenderSystem.setShaderColor(dim, dim, dim, 0.75f * dim);
        }

        // A 22 by 22 texture drawn from -11, -11 sits centred on the transformed origin.
        guiGraphics.m_280163_(skillTemplate, -11, -11, 0f, 0f, 22, 22, 22, 22);
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        guiGraphics.m_280168_().m_85849_();
        
        // Sparkles for new stars
        if (MiconScreenUtils.isStarNew(info.getId())) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(this.exactX + this.f_93618_ / 2f, this.exactY + this.f_93619_ / 2f, 250F);
            guiGraphics.m_280168_().m_85841_(finalScale, finalScale, 1F);
            guiGraphics.m_280168_().m_252880_(7f, -7f, 0F);
            
            MiconScreenUtils.renderSparkle(guiGraphics, 0F, 0F, 0.85f);
            
            guiGraphics.m_280168_().m_85849_();
        }

        // The pin is offset to the lower right, (7, 7) in scaled units; the two gold rectangles
        // form head and stem and the white pixel is a highlight.
        if (MiconMemory.isBookmarked(info.getId())) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(this.exactX + this.f_93618_ / 2f, this.exactY + this.f_93619_ / 2f, 250F);
            guiGraphics.m_280168_().m_85841_(finalScale, finalScale, 1F);
            guiGraphics.m_280168_().m_252880_(7f, 7f, 0F);
            int pinColor = 0xFFFCD050; // Gold pin
            guiGraphics.m_280509_(-2, -3 + 2, 2, -1 + 2, pinColor);
            guiGraphics.m_280509_(-1, -4 + 2, 1, 2, pinColor);
            guiGraphics.m_280509_(0, 0, 1, 1, 0xFFFFFFFF);
            guiGraphics.m_280168_().m_85849_();
        }

        // Locked stars behind locked parents hide their icon unless every condition is a
        // seer's-notes condition.
        if (enigma && parents && info.getConditions().stream().anyMatch(conditionInfo -> !conditionInfo.getType().equals(ConditionType.SEERS_NOTES))) {
            return;
        }

        // Stars with a seer's-notes condition stay iconless until the player holds at least one
        // note for them.
        if (info.getConditions().stream().anyMatch(conditionInfo -> conditionInfo.getType().equals(ConditionType.SEERS_NOTES)) && CapabilityRegistry.getCap(screen.getMinecraft().f_91074_).getSeersNote().getOrDefault(info.getId(), 0) == 0) {
            return;
        }

        // Spell scrolls draw the spell texture named after the star id instead of the image info;
        // this path returns early so the regular icon layers are skipped.
        if (info.getInfo().getId().equals("etheria:spell_scroll")) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(this.exactX + this.f_93618_ / 2f, this.exactY + this.f_93619_ / 2f, 0F);
            guiGraphics.m_280168_().m_85841_(size / 2f, size / 2f, 1F);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Half alpha when locked, full when unlocked, both scaled by dim, for the tinted
            // outline copies.
            RenderSystem.setShaderColor(227f / 255f, 201f / 255f, 250f / 255f, (StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId()) ? 1.0f : 0.5f) * dim);
            // Four copies shifted one pixel left, right, up and down make a lavender outline
            // around the central copy drawn next.
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/item/spells/" + info.getId() + ".png"), -16 / 2 + 1, -16 / 2, 0f, 0f, 16, 16, 16, 16);
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/item/spells/" + info.getId() + ".png"), -16 / 2 - 1, -16 / 2, 0f, 0f, 16, 16, 16, 16);
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/item/spells/" + info.getId() + ".png"), -16 / 2, -16 / 2 + 1, 0f, 0f, 16, 16, 16, 16);
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/item/spells/" + info.getId() + ".png"), -16 / 2, -16 / 2 - 1, 0f, 0f, 16, 16, 16, 16);
            if (!StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId())) {
                RenderSystem.setShaderColor(0.75f * dim, 0.75f * dim, 0.75f * dim, 1.0f);
            } else {
                RenderSystem.setShaderColor(dim, dim, dim, 1.0f);
            }
            // The central copy uses 0.75 * dim brightness when locked and dim when unlocked, on
            // top of the outline.
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/item/spells/" + info.getId() + ".png"), -16 / 2, -16 / 2, 0f, 0f, 16, 16, 16, 16);
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            guiGraphics.m_280168_().m_85849_();
            return;
        }

        // Outline layer at z 150; its scale uses finalScale so the icon follows zoom, hover, boost
        // and the unlock animation together with the sprite.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(this.exactX + this.f_93618_ / 2f, this.exactY + this.f_93619_ / 2f, 0F);
        guiGraphics.m_280168_().m_85841_(finalScale / 2f, finalScale / 2f, 1F);
        guiGraphics.m_280168_().m_252880_(-8f, -8f, 150F);
        if (info.getInfo().getType().equals(ImageType.ITEM)) {
            ItemStack stack = new ItemStack(Objects.requireNonNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation(info.getInfo().getId()))));
            // Same lavender outline tint and lock-based alpha as the spell scroll, applied to four
            // one-pixel-shifted item renders.
            RenderSystem.setShaderColor(227f / 255f, 201f / 255f, 250f / 255f, (StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId()) ? 1.0f : 0.5f) * dim);
            guiGraphics.m_280480_(stack, 1, 0);
            guiGraphics.m_280480_(stack, -1, 0);
            guiGraphics.m_280480_(stack, 0, 1);
            guiGraphics.m_280480_(stack, 0, -1);
        }
        // Moves the origin back to the centre so the 16 by 16 texture drawn at -8, -8 is centred
        // like the item.
        guiGraphics.m_280168_().m_252880_(8f, 8f, 150F);
        if (info.getInfo().getType().equals(ImageType.TEXTURE)) {
            guiGraphics.m_280163_(new ResourceLocation(info.getInfo().getId()), -8, -8, 0f, 0f, 16, 16, 16, 16);
        }
        guiGraphics.m_280168_().m_85849_();

        //renderMiddleItem
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(this.exactX + this.f_93618_ / 2f, this.exactY + this.f_93619_ / 2f, 0F);
        guiGraphics.m_280168_().m_85841_(finalScale / 2f, finalScale / 2f, 1F);
        guiGraphics.m_280168_().m_252880_(-8f, -8f, 181F);
        if (info.getInfo().getType().equals(ImageType.ITEM)) {
            ItemStack stack = new ItemStack(Objects.requireNonNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation(info.getInfo().getId()))));
            if (!StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId())) {
                RenderSystem.setShaderColor(0.75f * dim, 0.75f * dim, 0.75f * dim, 1.0f);
            } else {
                RenderSystem.setShaderColor(dim, dim, dim, 1.0f);
            }
            guiGraphics.m_280480_(stack, 0, 0);
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        }
        // The optional star icon goes on the same middle layer: an item when it is not a texture,
        // skipped if its current stack is empty, otherwise a centred 16 by 16 texture.
        if (info.getStarIcon() != null && !info.getStarIcon().isTexture()) {
            ItemStack stack = info.getStarIcon().getCurrentStack();
            if (!stack.m_41619_()) {
                guiGraphics.m_280480_(stack, 0, 0);
            }
        } else if (info.getStarIcon() != null && info.getStarIcon().isTexture()) {
            guiGraphics.m_280163_(info.getStarIcon().getTexture(), -8, -8, 0f, 0f, 16, 16, 16, 16);
        }
        guiGraphics.m_280168_().m_85849_();
        // Leaves blending on with a white shader colour for whatever widget renders next.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Hit test on the magnet-shifted float bounds; the two f_ flags must both be true and the
     * right and bottom edges are exclusive, so a 16-pixel widget at x 100 accepts 100 up to but
     * not including 116.
     */
    public boolean m_93680_(double mouseX, double mouseY) {
        float magnetX = screen.getStarMagnetX().getOrDefault(info.getId(), 0f);
        float magnetY = screen.getStarMagnetY().getOrDefault(info.getId(), 0f);
        return this.f_93623_ && this.f_93624_ && mouseX >= (double) (this.exactX + magnetX) && mouseY >= (double) (this.exactY + magnetY) && mouseX < (double) (this.exactX + this.f_93618_ + magnetX) && mouseY < (double) (this.exactY + this.f_93619_ + magnetY);
    }

    /** Handles left-click: unlock a ready star, navigate to chapter, ritual or spell page, or open ether setting. */
    @Override
    public void m_5691_() {
        // A star counts as ready when it is still locked, its parents are unlocked and its
        // conditions are completed; only then is an unlock requested.
        if (!StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId()) && StarUtils.isParentStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId()) && StarUtils.isConditionsCompleted(Minecraft.m_91087_().f_91074_, info.getId())) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("id", this.info.getId());
            // The packet carries just the star id under "id"; code 1104 selects the handling on
            // the server side.
            Networking.sendToServer(new C2SPacket(tag, 1104));
            // Zero starts the screen's unlock animation; render() pulses scale and flash for this
            // star only while the screen's animationId matches its id.
            screen.animationProgress = 0;
            this.createParticleBurst();
            // Spell stars send a second packet with the same tag and code 759 after the unlock
            // request.
            if (this.type.equals(StarType.SPELL)) {
                Networking.sendToServer(new C2SPacket(tag, 759));
            }
        } else if (StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId())) {
            // Opening an unlocked star marks it read and records it as recently viewed before the
            // book screen is built.
            MiconMemory.markRead(this.info.getId());
            MiconMemory.addRecent(this.info.getId());
            MageMicon micon = new MageMicon((s -> s.isEmpty()), false);
            micon.setReturnScreen(this.screen);
            // Ritual stars open a single ritual page keyed by the result item's description id,
            // with the ritual category's index saved into beforeCategory and then cleared.
            if (this.type.equals(StarType.RITUAL)) {
                micon.setStarInfo(this.info);
                micon.category = MageMiconUtils.getCategory("rituals");
                micon.beforeCategory = micon.category.index;
                micon.category.index = "";
                micon.id = this.info.getId();
                micon.resetScreen();
                RitualData data = RitualRegistry.getRitual(this.info.getId());
                // Falls back to the ether altar item when no ritual is registered for this id, its
                // id is empty or it has no result item.
                ItemStack stack = BlockRegistry.ETHER_ALTAR.get().m_5456_().m_7968_();
                if (data != null && !data.getId().isEmpty() && data.getResult().getResultItem() != null) {
                    stack = data.getResult().getResultItem();
                }
                // The description id names both the empty chapter and the ritual page, so ritual
                // and page lookups share one key.
                String descriptionId = stack.m_41778_();
                micon.chapter = MageMiconUtils.getEmptyChapter(descriptionId);
                micon.page1 = new Page(descriptionId, Page.Type.RITUAL);
                micon.item = stack;
                micon.pagesIndex = 0;
                micon.indexPage1 = 0;
                micon.indexPage2 = 1;
                Minecraft.m_91087_().m_91152_(micon);
                return;
            }
            // Spell stars get a spell page followed by a text page whose translation key is
            // mage_micon.spell.<id>.description.
            if (this.type.equals(StarType.SPELL)) {
                micon.category = MageMiconUtils.getCategory("spells");
                micon.page1 = new Page(this.info.getId(), Page.Type.SPELL);
                micon.page2 = new Page(this.info.getId(), Page.Type.TEXT, "mage_micon.spell." + info.getId() + ".description");
                micon.beforeCategory = micon.category.index;
                micon.category.index = "";
                micon.chapter = MageMiconUtils.getEmptyChapter(this.info.getId());
                micon.pagesIndex = 0;
                micon.indexPage1 = 0;
                micon.indexPage2 = 1;
                Minecraft.m_91087_().m_91152_(micon);
                return;
            }
            // Any other type opens the star's chapter; a star without a chapter opens nothing even
            // though it is unlocked.
            Chapter chapter = this.info.getChapter();
            if (chapter != null) {
                // Keeps the book's default category when no category owns the chapter id.
                Category category = MageMiconUtils.getCategoryByChapterId(chapter.index);
                if (category != null) {
                    micon.category = category;
                }
                // Pages are rebuilt from the chapter text on each open; chapters with empty text
                // keep their existing pages.
                if (!chapter.text.isEmpty()) {
                    chapter.setPages(ChapterWidget.constructPages(micon, chapter));
                }
                micon.setStarInfo(this.info);
                micon.chapter = chapter;
                micon.pagesIndex = 0;
                micon.indexPage1 = 0;
                micon.indexPage2 = 1;
                Minecraft.m_91087_().m_91152_(micon);
            }
        } else if (StarUtils.isParentStarUnlocked(Minecraft.m_91087_().f_91074_, info.getId())) {
            for (ConditionInfo conditionInfo : info.getConditions()) {
                if (conditionInfo.getType().equals(ConditionType.ETHER_SETTING)) {
                    // build() runs before DATA is read so the lookup by condition id has data to
                    // search.
                    EtherSettingStorage.build();
                    EtherSettingScreen settingScreen = new EtherSettingScreen(EtherSettingStorage.DATA.get(conditionInfo.getId()));
                    settingScreen.setReturnScreen(this.screen);
                    settingScreen.unlockStar = this.info.getId();
                    Minecraft.m_91087_().m_91152_(settingScreen);
                }
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int type) {
        // A right click on this star toggles its bookmark and consumes the event.
        if (type == 1 && this.isHover()) { // Right click
            screen.toggleBookmark(this.info.getId());
            return true;
        }
        if (type == 1) {
            boolean isPurchased = SkillsUtils.isSkillUnlockd(MC.f_91074_, info.getId());
            if (MC.f_91074_ != null && isPurchased && this.isHover() && SkillsUtils.getSkillById(MC.f_91074_, this.info.getId()).isPresent()) {
                // Marks the right-clicked unlocked skill as active
                Networking.sendToServer(new C2SSkillButtonPacket(this.info.getId(), "active", 0, MC.f_91074_.m_20148_()));
            }
        }
        // Clicks this method does not handle fall through to the base widget.
        return super.m_6375_(mouseX, mouseY, type);
    }

    @Override
    public boolean isHover() {
        return this.hovered;
    }

    /** Renders the animated tooltip of the hovered star. */
    @Override
    public void hovered(GuiGraphics guiGraphics, int mouseX, int mouseY, float partTicks) {
        // Delta is capped at 0.08 s, so after a pause the tooltip advances at most 0.6 in one
        // frame; at 60 frames per second each frame adds about 0.125, reaching 1 in roughly 0.13
        // seconds.
        long curTime = System.currentTimeMillis();
        float delta = Math.min((curTime - lastTooltipTime) / 1000f, 0.08f);
        lastTooltipTime = curTime;
        tooltipAnim = Math.min(1f, tooltipAnim + delta * 7.5f);

        // Cubic ease-out: progress 0.5 gives 1 - 0.125 = 0.875, so most of the motion happens
        // early.
        float ease = 1f - (float) Math.pow(1f - tooltipAnim, 3.0);
        // Scale grows from 0.475 to 0.5 while the tooltip rises 4 pixels to its final spot; alpha
        // reaches 1 once progress passes about 0.77.
        float currentScale = 0.5f * (0.95f + 0.05f * ease);
        float yOffset = (1f - ease) * 4f;
        float alpha = Math.min(1f, tooltipAnim * 1.3f);

        // Stars with locked parents take the animated enigma start colour for their title and hint
        // text instead of the default lavender.
        int color = 0xE3C9FA;
        boolean isParentUnlocked = StarUtils.isParentStarUnlocked(MC.f_91074_, info.getId());

        if (!isParentUnlocked) {
            color = EnigmaUtils.getEnigmaStartColor(ClientTickHandler.clientTickCount).getRGB();
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Without a StarData entry for this id no tooltip is drawn.
        java.util.Optional<StarData> starOptional = StarUtils.getStarById(Minecraft.m_91087_().f_91074_, info.getId());
        StarData star = starOptional.orElse(null);
        if (star != null) {
            boolean isActive = star.isActive();

            Player player = MC.f_91074_;

            java.util.List<MutableComponent> tooltip = new ArrayList<>();

            boolean isShiftDown = KeyBindsScreen.m_96638_();

            // Stars with any seer's-notes condition use the lore layout; all others use the
            // regular one.
            boolean isLoreStar = info.getConditions() != null && info.getConditions().stream().anyMatch(c -> c.getType().equals(ConditionType.SEERS_NOTES));
            // Same readiness test as the click handler, so the "ready to unlock" hint and the
            // left-click unlock agree.
            boolean canBeUnlocked = !StarUtils.isStarUnlocked(player, info.getId()) && StarUtils.isParentStarUnlocked(player, info.getId()) && StarUtils.isConditionsCompleted(player, info.getId());

            if (isLoreStar) {
                int currentNotes = CapabilityRegistry.getCap(player).getSeersNote().getOrDefault(info.getId(), 0);
                Style loreStyle = Style.f_131099_.m_131148_(TextColor.m_131266_(0xF5E9FF)).m_131136_(true);
                
                // The real title is shown once the star is active, ready or has at least one note;
                // otherwise a generic ancient-notes title hides it.
                if (isActive || canBeUnlocked || currentNotes > 0) {
                    tooltip.add(Component.m_237115_("mage_micon.chapter." + info.getId()).m_130948_(loreStyle));
                } else {
                    tooltip.add(Component.m_237115_("mage_micon.tooltip.ancient_notes_title").m_130948_(loreStyle));
                }

                Style baseStyle = Style.f_131099_.m_131148_(TextColor.m_131266_(0xCEB4E8));

                if (!isActive) {
                    if (canBeUnlocked) {
                        tooltip.add(Component.m_237115_("mage_micon.tooltip.ready_to_unlock").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFE08A))));
                        MutableComponent lmbKey = Component.m_237115_("mage_micon.key.lmb").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD);
                        tooltip.add(Component.m_237110_("mage_micon.tooltip.hint.activate", lmbKey).m_130948_(baseStyle));
                    } else {
                        // Uses the amount of the first seer's-notes condition as the target shown
                        // in the progress line.
                        int totalRequired = info.getConditions().stream().filter(c -> c.getType().equals(ConditionType.SEERS_NOTES)).findFirst().get().getAmount();
                        
                        if (currentNotes > 0) {
                            tooltip.add(Component.m_237113_("---"));
                            // Progress line reads as the translated label followed by current /
                            // required, e.g. "2 / 5".
                            tooltip.add(Component.m_237113_("◆ " + Component.m_237115_("mage_micon.tooltip.seers_notes_progress").getString() + currentNotes + " / " + totalRequired));
                        } else {
                            tooltip.add(Component.m_237115_("mage_micon.tooltip.locked").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xA88BC2))));
                            tooltip.add(Component.m_237115_("mage_micon.tooltip.unlock_conditions").m_130948_(baseStyle.m_178520_(ElementsUtils.getEndColorByElement(Element.ETHER).getRGB())));
                            tooltip.add(Component.m_237113_("◆ ").m_7220_(Component.m_237115_("mage_micon.hint.seers_notes").m_130940_(ChatFormatting.WHITE)));

                            // Holding shift swaps the shift prompt for the full seer's-notes
                            // description; both follow a separator.
                            if (isShiftDown) {
                                tooltip.add(Component.m_237113_("---"));
                                tooltip.add(Component.m_237115_("mage_micon.hint.seers_notes.description").m_130948_(baseStyle.m_131155_(true)));
                            } else {
                                tooltip.add(Component.m_237113_("---"));
                                MutableComponent shiftKey = Component.m_237115_("mage_micon.key.shift").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD);
                                tooltip.add(Component.m_237110_("mage_micon.tooltip.hint.shift_hint", shiftKey).m_130940_(ChatFormatting.DARK_GRAY));
                            }
                        }
                        // Any collected note also adds a left-click read hint.
                        if (currentNotes > 0) {
                            tooltip.add(Component.m_237113_("---"));
                            MutableComponent lmbKey = Component.m_237115_("mage_micon.key.lmb").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD);
                            tooltip.add(Component.m_237110_("mage_micon.tooltip.hint.read", lmbKey).m_130940_(ChatFormatting.DARK_GRAY));
                        }
                    }
                } else {
                    tooltip.add(Component.m_237113_("---"));
                    MutableComponent lmbKey = Component.m_237115_("mage_micon.key.lmb").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD);
                    tooltip.add(Component.m_237110_("mage_micon.tooltip.hint.read", lmbKey).m_130940_(ChatFormatting.DARK_GRAY));
                }
            } else {
                // Ids in the "etheria" namespace count as custom names for rituals, which then
                // show the item's display name with square brackets removed.
                boolean isCustomName = new ResourceLocation(info.getId()).m_135827_().equals("etheria");
                ItemStack stack = new ItemStack(Objects.requireNonNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation(info.getInfo().getId()))));
                Style style = Style.f_131099_.m_131148_(TextColor.m_131266_(color)).m_131136_(true);

                MutableComponent titleComponent;
                // Locked stars that are not ready show "???" as their title regardless of type.
                if (!isActive && !canBeUnlocked) {
                    titleComponent = Component.m_237113_("???");
                } else if (this.type.equals(StarType.RITUAL)) {
                    if (isCustomName) {
                        String displayName = stack.m_41611_().getString()
                                .replace("[", "").replace("]", "");
                        titleComponent = Component.m_237113_(displayName);
                    } else {
                        titleComponent = Component.m_237115_("mage_micon.rituals." + info.getId());
                    }
                } else if (this.type.equals(StarType.SPELL)) {
                    titleComponent = Component.m_237115_("mage_micon.spell." + info.getId());
                } else {
                    titleComponent = Component.m_237115_("mage_micon.chapter." + info.getId());
                }

                tooltip.add(titleComponent.m_130948_(style));

                // The title style is bold; body lines reuse the same colour without bold.
                style = Style.f_131099_.m_131148_(TextColor.m_131266_(color));

                if (!isActive) {
                    if (canBeUnlocked) {
                        tooltip.add(Component.m_237115_("mage_micon.tooltip.ready_to_unlock").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFE08A))));
                        MutableComponent lmbKey = Component.m_237115_("mage_micon.key.lmb").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD);
                        tooltip.add(Component.m_237110_("mage_micon.tooltip.hint.activate", lmbKey).m_130948_(style));
                    } else {
                        tooltip.add(Component.m_237115_("mage_micon.tooltip.locked").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xA88BC2))));

                        // Conditions are listed only when the star has no parents or its parents
                        // are unlocked, and it has at least one condition.
                        if ((info.getParents().isEmpty() || isParentUnlocked) && !info.getConditions().isEmpty()) {
                            tooltip.add(Component.m_237115_("mage_micon.tooltip.unlock_conditions").m_130948_(style.m_178520_(ElementsUtils.getEndColorByElement(Element.ETHER).getRGB())));

                            // A hinted star shows its own translated hint and, under shift, its
                            // description, instead of the per-condition list.
                            if (info.isHint()) {
                                MutableComponent shortHint = Component.m_237115_("mage_micon.hint." + info.getId());
                                tooltip.add(Component.m_237113_("◆ ").m_7220_(shortHint.m_130940_(ChatFormatting.WHITE)));

                                if (isShiftDown) {
                                    tooltip.add(Component.m_237113_("---"));
                                    MutableComponent description = Component.m_237115_("mage_micon.hint." + info.getId() + ".description");
                                    tooltip.add(description.m_130948_(style.m_131155_(true)));
                                } else {
                                    tooltip.add(Component.m_237113_("---"));
                                    MutableComponent shiftKey = Component.m_237115_("mage_micon.key.shift").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD);
                                    tooltip.add(Component.m_237110_("mage_micon.tooltip.hint.shift_hint", shiftKey).m_130940_(ChatFormatting.DARK_GRAY));
                                }
                            } else {
                                // Item and star-unlocked conditions each add a named line;
                                // ether-setting conditions add the elemental-search hint with its
                                // shift prompt; other condition types add nothing.
                                for (ConditionInfo conditionInfo : info.getConditions()) {
                                    if (conditionInfo.getType().equals(ConditionType.ITEM)) {
                                        Component itemName = Component.m_237115_(ItemUtils.byIdString(conditionInfo.getId()).m_5524_());
                                        tooltip.add(Component.m_237113_("◆ ").m_7220_(Component.m_237115_("mage_micon.hint.item")).m_7220_(itemName.m_6881_().m_130940_(ChatFormatting.WHITE)));
                                        continue;
                                    }
                                    if (conditionInfo.getType().equals(ConditionType.STAR_UNLOCKED)) {
                                        Component starName = Component.m_237115_("mage_micon.chapter." + conditionInfo.getId());
                                        tooltip.add(Component.m_237113_("◆ ").m_7220_(Component.m_237115_("mage_micon.hint.star")).m_7220_(starName.m_6881_().m_130940_(ChatFormatting.WHITE)));
                                        continue;
                                    }
                                    if (conditionInfo.getType().equals(ConditionType.ETHER_SETTING)) {
                                        MutableComponent shortHint = Component.m_237115_("mage_micon.hint.elemental_search");
                                        tooltip.add(Component.m_237113_("◆ ").m_7220_(shortHint.m_130940_(ChatFormatting.WHITE)));

                                        if (isShiftDown) {
                                            tooltip.add(Component.m_237113_("---"));
                                            MutableComponent description = Component.m_237115_("mage_micon.hint.elemental_search.description");
                                            tooltip.add(description.m_130948_(style.m_131155_(true)));
                                        } else {
                                            tooltip.add(Component.m_237113_("---"));
                                            MutableComponent shiftKey = Component.m_237115_("mage_micon.key.shift").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD);
                                            tooltip.add(Component.m_237110_("mage_micon.tooltip.hint.shift_hint", shiftKey).m_130940_(ChatFormatting.DARK_GRAY));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Active stars end with a separator and a left-click read hint.
                    tooltip.add(Component.m_237113_("---"));
                    MutableComponent lmbKey = Component.m_237115_("mage_micon.key.lmb").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD);
                    tooltip.add(Component.m_237110_("mage_micon.tooltip.hint.read", lmbKey).m_130940_(ChatFormatting.DARK_GRAY));
                }
            }

            // The two lists stay index-aligned: a "---" entry becomes a null line flagged as a
            // separator, and every other entry becomes one or more wrapped lines flagged false.
            java.util.List<net.minecraft.util.FormattedCharSequence> splitLines = new ArrayList<>();
            java.util.List<Boolean> isSeparator = new ArrayList<>();

            for (MutableComponent entry : tooltip) {
                String raw = entry.getString().trim();
                if (raw.equals("---")) {
                    splitLines.add(null);
                    isSeparator.add(true);
                } else {
                    // Each entry wraps at 280 pixels, so one long hint may expand into several
                    // lines.
                    for (net.minecraft.util.FormattedCharSequence seq : Minecraft.m_91087_().f_91062_.m_92923_(entry, 280)) {
                        splitLines.add(seq);
                        isSeparator.add(false);
                    }
                }
            }

            int maxTextWidth = 0;
            for (net.minecraft.util.FormattedCharSequence line : splitLines) {
                if (line != null) {
                    maxTextWidth = Math.max(maxTextWidth, Minecraft.m_91087_().f_91062_.m_92724_(line));
                }
            }

            int padX = 14;
            int padY = 10;
            // Width is the widest line plus 14 pixels of padding on each side, but never below
            // 140.
            int tooltipWidth = Math.max(140, maxTextWidth + padX * 2);
            // Each text line takes the font's f_92710_ value plus 3 pixels of spacing.
            int lineHeight = Minecraft.m_91087_().f_91062_.f_92710_ + 3;

            // Height is 20 pixels of padding plus 5 per separator and one line height per text
            // line; with a 12-pixel line height, two lines and one separator give 20 + 24 + 5 =
            // 49.
            int totalHeight = padY * 2;
            for (int i = 0; i < splitLines.size(); i++) {
                if (isSeparator.get(i)) totalHeight += 5;
                else totalHeight += lineHeight;
            }

            float screenWidth = tooltipWidth * currentScale;
            float screenHeight = totalHeight * currentScale;

            // The tooltip is centred above the cursor using its scaled size, 12 pixels above plus
            // the easing offset.
            float screenX = mouseX - screenWidth / 2f;
            float screenY = mouseY - screenHeight - 12f - yOffset;

            // Kept 8 pixels from the left and right screen edges; a 100-pixel-wide tooltip at
            // mouse x 30 would start at -20 and is moved to 8.
            if (screenX < 8) {
                screenX = 8;
            } else if (screenX + screenWidth > screen.f_96543_ - 8) {
                screenX = screen.f_96543_ - 8 - screenWidth;
            }
            // If it would reach within 8 pixels of the top, it flips below the cursor instead.
            if (screenY < 8) {
                screenY = mouseY + 14f + yOffset;
            }

            int currentLoreNotes = CapabilityRegistry.getCap(player).getSeersNote().getOrDefault(info.getId(), 0);
            int alphaInt = (int) (alpha * 255f);
            int outerColor, innerColor;

            // Enigma gradient colours are used for non-lore stars with locked parents and no
            // notes; every other case uses the lavender frame.
            if (!isLoreStar && !isParentUnlocked && currentLoreNotes <= 0) {
                int sColor = EnigmaUtils.getEnigmaStartColor(ClientTickHandler.clientTickCount).getRGB() & 0x00FFFFFF;
                int eColor = EnigmaUtils.getEnigmaEndColor(ClientTickHandler.clientTickCount).getRGB() & 0x00FFFFFF;
                outerColor = (alphaInt << 24) | sColor;
                // The inner frame colour uses 45 percent of the text alpha so the border stays
                // stronger than the fill.
                innerColor = ((int) (alphaInt * 0.45f) << 24) | eColor;
            } else {
                outerColor = (alphaInt << 24) | 0xE3C9FA;
                innerColor = ((int) (alphaInt * 0.45f) << 24) | 0x7A45B8;
            }

            PoseStack pose = guiGraphics.m_280168_();
            pose.m_85836_();
            // z 4000 lifts the tooltip above star sprites, sparkles and pins, which use z up to
            // 250.
            pose.m_252880_(screenX, screenY, 4000f);
            pose.m_85841_(currentScale, currentScale, 1f);
            
            // The frame is drawn in unscaled tooltip coordinates; the pose scale applied above
            // shrinks it together with the text.
            MiconScreen.drawOverlayFrame(guiGraphics, 0, 0, tooltipWidth, totalHeight, (int) (alpha * 225f), outerColor, innerColor);
            
            int drawY = padY;
            for (int i = 0; i < splitLines.size(); i++) {
                if (isSeparator.get(i)) {
                    int sepAlpha = (int) (alphaInt * 0.35f);
                    // Separators are one-pixel lines at 35 percent of the text alpha, spanning the
                    // width inside the horizontal padding.
                    guiGraphics.m_280509_(padX, drawY + 2, tooltipWidth - padX, drawY + 3, (sepAlpha << 24) | 0x7A45B8);
                    drawY += 5;
                } else {
                    net.minecraft.util.FormattedCharSequence seq = splitLines.get(i);
                    if (seq != null) {
                        guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, seq, padX, drawY, (alphaInt << 24) | 0xF0DBFD, false);
                        drawY += lineHeight;
                    }
                }
            }
            pose.m_85849_();
        }
    }

    @Override
    protected void m_168797_(@NotNull NarrationElementOutput narrationElementOutput) {

    }

    public Minecraft getMC() {
        return MC;
    }

    public StarInfo getInfo() {
        return info;
    }

    public MiconScreen getScreen() {
        return screen;
    }

    /**
     * Returns the same flag as isHover(), set during the last render.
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

    public float getTooltipAnim() {
        return tooltipAnim;
    }

    public long getLastTooltipTime() {
        return lastTooltipTime;
    }

    public StarType getType() {
        return type;
    }
}
