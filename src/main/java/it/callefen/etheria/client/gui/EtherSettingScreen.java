/*
 * Runs a drag-and-place puzzle screen over a drifting tiled background with moving comets. Setup
 * places one row of star widgets between two fixed end stars and threads a wavy line of glowing
 * particles through them along a spline. Each tick checks whether every base widget lies within 4
 * units of that line. Once they all do, a bright particle sweeps along the line, hands unlockStar
 * to a MiconScreen return screen and closes. Input handlers route left-button clicks, drags and
 * releases to the star widgets and ignore drags and clicks once the sweep has begun.
 */
package it.callefen.etheria.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ICustomScaledGui;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.CometWidget;
import it.callefen.etheria.client.gui.widgets.EtherSettingWidget;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.client.particles.data.AbstractParticle;
import it.callefen.etheria.client.particles.utils.ParticleContainer;
import it.callefen.etheria.magemicon.ethersetting.data.EtherSettingInfo;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec2;

import org.jetbrains.annotations.NotNull;

public class EtherSettingScreen extends Screen implements ICustomScaledGui {
    /**
     * Read and written only through the getters and setters below; nothing in this class uses them
     * itself.
     */
    private int offX = 0, offY = 0;
    private float targetOffX = 0, targetOffY = 0;
    /**
     * Phase of the background drift; m_280273_ advances it by 0.005 on every call.
     */
    private float time = 0.f;
    /**
     * The path widgets, sorted by getIndex in m_7856_; the spline, the line particles and
     * isOnEther all take their points from this list in that order.
     */
    private final List<EtherSettingWidget> stars = new ArrayList<>();
    private final List<CometWidget> comets = new ArrayList<>();

    private ParticleContainer particleContainer = new ParticleContainer();

    private SoundInstance instance;

    /**
     * Used when the constructor gets null: seven pose entries and a count of 4, so m_7856_ builds
     * 4 + 2 = 6 path stars.
     */
    public EtherSettingInfo info = EtherSettingInfo.builder().id("frost_shackles")
            .pose(0, 0, 55)
            .pose(1, -40, 45)
            .pose(2, -50, 10)
            .pose(3, -30, -45)
            .pose(4, 30, -45)
            .pose(5, 50, 10)
            .pose(6, 40, 45)
            .count(4)
            .build();

    /**
     * Copied into a MiconScreen return screen when the finish sweep ends.
     */
    public String unlockStar = "";

    public Screen returnScreen;
    public boolean isFinished = false;
    /**
     * Stays at -1 until every base widget is on the line; it then runs from 0 by 0.015 per tick as
     * the position of the finish sweep along the path.
     */
    public float finishTick = -1.f;

    /**
     * The line particles, also held by the particle container; kept here so updateParticles can
     * move them each tick and setupParticles can mark them removed.
     */
    private final List<ScreenGlowingParticle> lineParticles = new ArrayList<>();

    public EtherSettingScreen(EtherSettingInfo info) {
        super(Component.m_237119_());
        // Fills in the Minecraft field when the superclass has not set it yet.
        if (f_96541_ == null) {
            f_96541_ = Minecraft.m_91087_();
        }

        if (info != null) {
            this.info = info;
        }

        // Each comet starts at a random fraction of the screen size minus up to 399, so it may
        // start off the left or top edge. Its speed is 1.6 to 2.4, and its last value is the sum
        // of two draws from 0 to 299, so 0 to 598, most often near the middle.
        Random r = new Random();
        for (int i = 0; i < 5; i++) {
            comets.add(new CometWidget(
                    r.nextFloat() * f_96543_ - r.nextInt(400),
                    r.nextFloat() * f_96544_ - r.nextInt(400),
                    1.6f + r.nextFloat() * 0.8f,
                    r.nextInt(300) + r.nextInt(300)
            ));
        }
    }

    protected void m_7856_() {
        super.m_7856_();

        // ind numbers the pose widgets from 1 in the map's iteration order.
        int cX = f_96543_ / 2, cY = f_96544_ / 2, ind = 1;
        if (info == null) {
            return;
        }

        for (Map.Entry<Integer, Vec2> entry : info.getPoses().entrySet()) {
            int key = entry.getKey();
            Vec2 pos = entry.getValue();

            // Pose offsets are measured from the screen centre; subtracting 11 centres the
            // 22-pixel widget on that point, and +30 moves the whole shape down.
            EtherSettingWidget widget = new EtherSettingWidget((int)(cX + pos.f_82470_) - 11, (int)(cY + pos.f_82471_) - 11 + 30, 22, 22, this, key, ind, true);
            widget.size = 1.f;
            this.m_142416_(widget);

            ind++;
        }

        // The pose widgets are not added to stars, so they take no part in the line. The path has
        // count middle stars plus a fixed star at each end.
        int totalStars = info.getCount() + 2;
        int starSize = 22;
        stars.clear();
        // A negative padding puts the left end star at x = -24 and the right one at width + 24 -
        // 22, both partly off-screen.
        int screenPadding = -24;

        for (int i = 0; i < totalStars; i++) {
            int boundIndex = i + 1;
            int posX, posY;
            boolean star_base = false;
            float scaleSize = 1.5f;

            if (i == 0) {
                posX = screenPadding;
                posY = cY - starSize / 2;
                star_base = true;
                scaleSize = 1.f;
            } else if (i == totalStars - 1) {
                posX = f_96543_ - screenPadding - starSize;
                posY = cY - starSize / 2;
                star_base = true;
                scaleSize = 1.f;
            } else {
                posY = 180;

                int count = totalStars - 2;
                int idx = i - 1;
                if (count == 1) {
                    posX = cX - starSize / 2;
                } else {
                    // Middle stars spread evenly over 30% of the width, centred. Example: width
                    // 400 and count 4 give totalWidth 120, step 40 and startX 140, so x = 129,
                    // 169, 209 and 249.
                    float totalWidth = f_96543_ * 0.3f;
                    float step = totalWidth / (count - 1);
                    float startX = cX - totalWidth / 2;
                    posX = (int)(startX + idx * step - starSize / 2f);
                }
            }

            // The +10 applies to every path star. End stars are fixed at scale 1 and middle stars
            // use scale 1.5; the last argument, false, differs from the true given to the pose
            // widgets.
            EtherSettingWidget widget = new EtherSettingWidget(posX, posY + 10, starSize, starSize, this, i, boundIndex, false);
            widget.isFixed = star_base;
            widget.size = scaleSize;
            this.m_142416_(widget);
            stars.add(widget);
        }

        // The sort must come before setupParticles, which reads the stars in list order to build
        // the spline.
        stars.sort(Comparator.comparingInt(EtherSettingWidget::getIndex));

        setupParticles();
    }

    public void m_280273_(@NotNull GuiGraphics guiGraphics) {
        // Calling this also advances time, so the drift speed follows the frame rate, not the tick
        // rate.
        PoseStack stack = guiGraphics.m_280168_();

        ResourceLocation loc = new ResourceLocation("etheria", "textures/gui/background.png");
        ResourceLocation comets = new ResourceLocation("etheria", "textures/gui/comet.png");

        int s = 512 + 64;

        float speed = 0.005f;
        time += speed;

        float radius = 50f;
        float xOffset = (float) (Math.sin(time) * radius * Math.sin(time * 0.5));
        float yOffset = (float) (Math.cos(time) * radius * Math.sin(time * 0.5));

        stack.m_85836_();
        stack.m_85841_(1.5f, 1.5f, 1.5f);

        // The drift offset is sin(t)·50·sin(t/2) on x and cos(t)·50·sin(t/2) on y, so it is zero
        // at t = 0 and stays within 50 pixels. The -100 depth keeps the tiles behind later
        // drawing.
        stack.m_252880_((f_96543_ / 2f) - xOffset - 50, (f_96544_ / 2f) - yOffset - 80, -100);
        guiGraphics.m_280398_(loc, -(s / 2), -(s / 2), 0, s, s, s, s, s, s);

        // Tiles of 576 pixels in a 3×3 grid around the centre, so the drift and the 1.5 scale
        // don't reveal the tile edges.
        int[] offsets = {-s, 0, s};
        for (int offX : offsets) {
            for (int offY : offsets) {
                guiGraphics.m_280398_(loc, -(s / 2) + offX, -(s / 2) + offY, 0, s, s, s, s, s, s);
            }
        }
        stack.m_85849_();

        for (CometWidget c : this.comets) {
            c.update();

            stack.m_85836_();
            stack.m_252880_(c.x, c.y, 0);
            // Each comet image is 38×40, drawn centred on the comet's position and shifted by its
            // own offsets.
            guiGraphics.m_280398_(comets, (int)(-19 + c.offX),  (int)(-20 + c.offY), 0, 38f, 40f, 38, 40, 38, 40);
            stack.m_85849_();
        }

        // Shader colour is global render state, so the 0.5 alpha for the darkening gradient is set
        // back to 1 straight after.
        RenderSystem.setShaderColor(1.f, 1.f, 1.f, 0.5f);

        guiGraphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);

        RenderSystem.setShaderColor(1.f, 1.f, 1.f, 1.f);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();

        // Only widgets that are also AbstractButtons are ticked.
        for (GuiEventListener element : this.m_6702_()) {
            if (!(element instanceof AbstractButton widget)) continue;
            if (!(widget instanceof ITickWidget cWidget)) continue;

            cWidget.tick();
        }

        // Starts true, so with no base widgets the check passes at once. isOnEther returns false
        // while there are no line particles, so any base widget blocks the finish then.
        boolean shouldEnd = true;
        for (GuiEventListener element : this.m_6702_()) {
            if (!(element instanceof AbstractButton widget)) continue;
            if (!(widget instanceof EtherSettingWidget pWidget)) continue;
            if (!pWidget.isBase()) continue;

            if (!isOnEther(pWidget, 4f)) {
                shouldEnd = false;
                break;
            }
        }

        // The isFinished guard starts the sweep only once; finishTick is not reset to 0 by later
        // ticks.
        if (shouldEnd && !isFinished) {
            finishTick = 0f;
            isFinished = true;
        }

        getParticleContainer().tickParticles(this);

        // Must follow the particle-container tick so new finish particles and moved line particles
        // are drawn this frame.
        updateParticles();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mX, int mY, float pPartialTick) {
        super.m_88315_(guiGraphics, mX, mY, pPartialTick);

        // The background is drawn after the superclass render, then the particles, the custom
        // widgets and last the hover overlays, so each layer is drawn over the one before.
        m_280273_(guiGraphics);

        int cX = f_96543_ / 2, cY = f_96544_ / 2;

        PoseStack stack = guiGraphics.m_280168_();

        stack.m_85836_();
            for (AbstractParticle particle : particleContainer.getParticles()) {
                particle.render(this, guiGraphics, mX, mY, pPartialTick);
            }
        stack.m_85849_();

        stack.m_85836_();
            for (GuiEventListener element : this.m_6702_()) {
                if (!(element instanceof AbstractButton widget)) continue;
                if (!(widget instanceof ICustomRenderWidget cWidget)) continue;

                cWidget.render(guiGraphics, pPartialTick, mX, mY);
            }
        stack.m_85849_();

        // Hover overlays go in their own pass after all widgets, so no widget is drawn over a
        // hover overlay.
        stack.m_85836_();
            for (GuiEventListener element : this.m_6702_()) {
                if (!(element instanceof AbstractButton widget)) continue;
                if (!(widget instanceof ICustomRenderWidget cWidget)) continue;
                if (!cWidget.isHover()) continue;

                cWidget.hovered(guiGraphics, mX, mY, pPartialTick);
            }
        stack.m_85849_();
    }

    public boolean m_7979_(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
        // Only the left button drags; only widgets already marked dragging and not fixed are
        // moved. The onDrag result has no effect, and the event always continues to the
        // superclass.
        if (pButton == 0) {
            for (GuiEventListener element : this.m_6702_()) {
                if (!(element instanceof AbstractButton widget)) continue;
                if (!(widget instanceof EtherSettingWidget pWidget)) continue;
                if (!(pWidget.dragging && !pWidget.isFixed)) continue;

                // The finish sweep freezes the layout so the success check can't be undone.
                if (isFinished) {
                    break;
                }

                if (!pWidget.onDrag(pMouseX, pMouseY)) {

                }
            }
        }

        return super.m_7979_(pMouseX, pMouseY, pButton, pDragX, pDragY);
    }

    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
        if (pButton == 0) {
            for (GuiEventListener element : this.m_6702_()) {
                if (!(element instanceof AbstractButton widget)) continue;
                if (!(widget instanceof EtherSettingWidget pWidget)) continue;
                // Fixed end stars never take clicks. Once finished, a click on a hovered widget is
                // used up without effect. A base widget falls through, so the loop continues and
                // the click can reach the superclass.
                if (!(pWidget.isHover() && !pWidget.isFixed)) continue;

                if (isFinished) {
                    return true;
                }

                if (!pWidget.isBase()) {
                    pWidget.m_5691_();
                    return true;
                }
            }
        }

        return super.m_6375_(pMouseX, pMouseY, pButton);
    }

    @Override
    public boolean m_6348_(double pMouseX, double pMouseY, int pButton) {
        if (pButton == 0) {
            for (GuiEventListener element : this.m_6702_()) {
                if (!(element instanceof AbstractButton widget)) continue;
                if (!(widget instanceof EtherSettingWidget pWidget)) continue;
                // Every non-fixed widget gets the release, whether hovered or not, so a drag ends
                // even if the cursor has left the widget.
                if (pWidget.isFixed) continue;

                pWidget.m_7691_(pMouseX, pMouseY);
            }
        }
        return super.m_6348_(pMouseX, pMouseY, pButton);
    }

    @Override
    public int getScale() {
        return 0;
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
        // Goes back to whatever was stored in returnScreen, which may be null.
        Minecraft.m_91087_().m_91152_(returnScreen);
    }

    /**
     * Uniform Catmull-Rom spline: at t = 0 it returns p1 and at t = 1 it returns p2, with p0 and
     * p3 shaping the curve between them.
     */
    public static Vec2 catmullRom(Vec2 p0, Vec2 p1, Vec2 p2, Vec2 p3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;

        float x = 0.5f * ((2f * p1.f_82470_) + (-p0.f_82470_ + p2.f_82470_) * t + (2f * p0.f_82470_ - 5f * p1.f_82470_ + 4f * p2.f_82470_ - p3.f_82470_) * t2 + (-p0.f_82470_ + 3f * p1.f_82470_ - 3f * p2.f_82470_ + p3.f_82470_) * t3);
        float y = 0.5f * ((2f * p1.f_82471_) + (-p0.f_82471_ + p2.f_82471_) * t + (2f * p0.f_82471_ - 5f * p1.f_82471_ + 4f * p2.f_82471_ - p3.f_82471_) * t2 + (-p0.f_82471_ + 3f * p1.f_82471_ - 3f * p2.f_82471_ + p3.f_82471_) * t3);

        return new Vec2(x, y);
    }

    private void setupParticles() {
        // Old line particles are marked removed before clearing, because the particle container
        // still holds them.
        lineParticles.forEach(p -> p.setRemoved(true));
        lineParticles.clear();

        if (stars.size() < 2) {
            return;
        }

        // Points are the star corners plus 11, the centre of a 22-pixel widget.
        List<Vec2> points = stars.stream()
                .map(w -> new Vec2(w.m_252754_() + 11, w.m_252907_() + 11))
                .collect(Collectors.toList());

        // Sums the m_165914_ values between neighbouring points; the particle count is that sum
        // divided by 64.
        float totalLength = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            totalLength += points.get(i).m_165914_(points.get(i + 1));
        }

        int particleCount = (int)(totalLength / 64f);
        for (int i = 0; i < particleCount; i++) {
            // Progress runs from 0 to exactly 1 over the particles. Example: 10 particles give 0,
            // 1/9, …, 9/9. Positions subtract 11 again, but updateParticles sets them anew each
            // tick.
            float globalProgress = (float)i / (particleCount - 1);
            Vec2 pos = getPoint(points, globalProgress);
            Color color = ElementsUtils.getColorByElement(Element.ETHER);

            float particleSize = 0.4f;

            ScreenGlowingParticle p = new ScreenGlowingParticle(pos.f_82470_ - 11f, pos.f_82471_ - 11f, 0, 0, particleSize, 10000000, 0f, color);
            p.lineProgress = globalProgress;
            lineParticles.add(p);
            getParticleContainer().addParticle(p);
        }
    }

    private void updateParticles() {
        if (lineParticles.isEmpty()) return;

        // Unlike setupParticles and isOnEther, these points are the widget corners without +11,
        // and each particle is then offset by +2.
        List<Vec2> points = stars.stream()
                .map(w -> new Vec2(w.m_252754_(), w.m_252907_()))
                .collect(Collectors.toList());

        float animationSpeed = ClientTickHandler.clientTickCount + f_96541_.getPartialTick();

        for (ScreenGlowingParticle p : lineParticles) {
            Vec2 basePos = getPoint(points, p.lineProgress);
            Vec2 tangent = getVec2(points, p.lineProgress);
            final Vec2 normal = new Vec2(-tangent.f_82471_, tangent.f_82470_);

            // The wave moves with the client tick count plus the partial tick and with progress
            // along the line. sin(progress·π) is 0 at both ends and 1 in the middle, so the ends
            // stay on the end stars.
            float waveOffset = (float) Math.sin(animationSpeed * 0.1 + p.lineProgress * 2f);

            float edgeFade = (float) Math.sin(p.lineProgress * Math.PI);
            waveOffset *= edgeFade;

            // The offset is along the normal (-y, x) of the unit tangent, so the particle moves
            // sideways to the path by up to 1 unit.
            Vec2 finalPos = basePos.m_165910_(normal.m_165903_(waveOffset));

            p.setX(finalPos.f_82470_ + 2f);
            p.setY(finalPos.f_82471_ + 2f);
        }

        if (isFinished && finishTick >= 0f) {
            // One short-lived finish particle is added per tick at the sweep position, making a
            // trail along the line.
            ScreenGlowingParticle p = new ScreenGlowingParticle(0, 0, 0, 0, 1.75f, 10, 0.025f, ElementsUtils.getRandomColorByElement(Element.ETHER));

            Vec2 basePos = getPoint(points, finishTick);
            Vec2 tangent = getVec2(points, finishTick);
            final Vec2 normal = new Vec2(-tangent.f_82471_, tangent.f_82470_);

            float waveOffset = (float) Math.sin(animationSpeed * 0.1 + finishTick * 2f);

            Vec2 finalPos = basePos.m_165910_(normal.m_165903_(waveOffset));

            p.setX(finalPos.f_82470_ + 2f);
            p.setY(finalPos.f_82471_ + 2f);

            this.finishTick += 0.015f;

            // With a step of 0.015 from 0, finishTick passes 1 after 67 ticks (67 × 0.015 =
            // 1.005).
            if (finishTick > 1.f) {
                if (returnScreen instanceof MiconScreen screen) {
                    screen.unlockStar = unlockStar;
                }

                m_7379_();
                this.finishTick = 0.f;
            }

            getParticleContainer().addParticle(p);
        }
    }

    private Vec2 getPoint(List<Vec2> points, float globalProgress) {
        // Progress is scaled to the segment count and the segment index is clamped to 0..n-2.
        // Example: 6 points and progress 0.5 give 2.5, so segment 2 at local 0.5. Progress 1 gives
        // 5, clamped to segment 4 at local 1.0, which is the last point.
        if (points.size() < 2) return Vec2.f_82462_;

        float segmentIndexFloat = globalProgress * (points.size() - 1);
        int i = Mth.m_14045_((int)segmentIndexFloat, 0, points.size() - 2);
        float localProgress = segmentIndexFloat - i;

        Vec2 p1 = points.get(i);
        Vec2 p2 = points.get(i + 1);
        // At the first and last segments the missing outer control point is replaced by the
        // segment's own end, so the curve still passes through the path's ends.
        Vec2 p0 = (i > 0) ? points.get(i - 1) : p1;
        Vec2 p3 = (i < points.size() - 2) ? points.get(i + 2) : p2;

        // With 2 or 3 points the position blends straight from p1 to p2 by localProgress instead
        // of following the spline.
        if (points.size() < 4) {
            return new Vec2(
                    Mth.m_14179_(localProgress, p1.f_82470_, p2.f_82470_),
                    Mth.m_14179_(localProgress, p1.f_82471_, p2.f_82471_)
            );
        }

        var cr = catmullRom(p0, p1, p2, p3, localProgress);

        return cr;
    }


    /**
     * Estimates the direction of the path from points 0.01 before and after the progress, clamped
     * to 0..1, so at either end the difference is one-sided. The result is normalized so the
     * normal used for wave offsets has unit length.
     */
    private Vec2 getVec2(List<Vec2> points, float globalProgress) {
        float delta = 0.01f;
        Vec2 p1 = getPoint(points, Mth.m_14036_(globalProgress - delta, 0f, 1f));
        Vec2 p2 = getPoint(points, Mth.m_14036_(globalProgress + delta, 0f, 1f));
        Vec2 result = new Vec2(p2.f_82470_ - p1.f_82470_, p2.f_82471_ - p1.f_82471_);
        return result.m_165902_();
    }

    public boolean isOnEther(EtherSettingWidget widget, float radius) {
        if (lineParticles.isEmpty()) return false;

        // The half-width and half-height are divided by the widget's size before being added to
        // its corner.
        Vec2 widgetCenter = new Vec2(widget.m_252754_() + widget.m_5711_() / 2f / widget.size, widget.m_252907_() + widget.m_93694_() / 2f / widget.size);

        float radiusSq = radius * radius;
        List<Vec2> points = stars.stream()
                .map(w -> new Vec2(w.m_252754_() + 11, w.m_252907_() + 11))
                .collect(Collectors.toList());

        // Samples about two-thirds as many points as there are line particles. Example: 9
        // particles give 6 samples at progress 0, 0.2, …, 1.
        int checkSteps = (int)(lineParticles.size() / 1.5f);
        for (int i = 0; i < checkSteps; i++) {
            float globalProgress = (float)i / (checkSteps - 1);
            Vec2 basePos = getPoint(points, globalProgress);
            Vec2 tangent = getVec2(points, globalProgress);
            final Vec2 normal = new Vec2(-tangent.f_82471_, tangent.f_82470_);

            // Each sample is shifted 1 unit along the normal, and m_165914_ to it is compared with
            // radius squared (16 for a radius of 4).
            Vec2 currentLinePoint = basePos.m_165910_(normal.m_165903_(1f));
            if (widgetCenter.m_165914_(currentLinePoint) <= radiusSq) {
                return true;
            }
        }

        return false;
    }

    public int getOffX() {
        return this.offX;
    }

    public int getOffY() {
        return this.offY;
    }

    public float getTargetOffX() {
        return this.targetOffX;
    }

    public float getTargetOffY() {
        return this.targetOffY;
    }

    public float getTime() {
        return this.time;
    }

    public List<EtherSettingWidget> getStars() {
        return this.stars;
    }

    public List<CometWidget> getComets() {
        return this.comets;
    }

    public ParticleContainer getParticleContainer() {
        return this.particleContainer;
    }

    public SoundInstance getInstance() {
        return this.instance;
    }

    public EtherSettingInfo getInfo() {
        return this.info;
    }

    public String getUnlockStar() {
        return this.unlockStar;
    }

    public Screen getReturnScreen() {
        return this.returnScreen;
    }

    public boolean isFinished() {
        return this.isFinished;
    }

    public float getFinishTick() {
        return this.finishTick;
    }

    public List<ScreenGlowingParticle> getLineParticles() {
        return this.lineParticles;
    }

    public void setOffX(int offX) {
        this.offX = offX;
    }

    public void setOffY(int offY) {
        this.offY = offY;
    }

    public void setTargetOffX(float targetOffX) {
        this.targetOffX = targetOffX;
    }

    public void setTargetOffY(float targetOffY) {
        this.targetOffY = targetOffY;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setParticleContainer(ParticleContainer particleContainer) {
        this.particleContainer = particleContainer;
    }

    public void setInstance(SoundInstance instance) {
        this.instance = instance;
    }

    public void setInfo(EtherSettingInfo info) {
        this.info = info;
    }

    public void setUnlockStar(String unlockStar) {
        this.unlockStar = unlockStar;
    }

    public void setReturnScreen(Screen returnScreen) {
        this.returnScreen = returnScreen;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public void setFinishTick(float finishTick) {
        this.finishTick = finishTick;
    }
}
