/*
 * Draws thin rain needles around the camera, with ground ripples, in one of two styles chosen by a
 * static flag. render eases a shared intensity toward the level's target using wall-clock time,
 * then walks a 2-block grid within 24 blocks of the camera. For each column it picks random values
 * from a seed built from the column's coordinates and emits camera-relative quads through the
 * builder helpers, all of which write through addVertex. Blend, depth and cull state are set
 * before drawing and restored after.
 */
package it.callefen.etheria.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;

public final class EtheraRainRenderer {

    // Lista di colori: 0,0f - 1,0f
    private static final float[] COLOR_GOLD = {1.0f, 0.85f, 0.45f};
    private static final float[] COLOR_GOLD_BRIGHT = {1.0f, 0.96f, 0.72f};
    private static final float[] COLOR_LAVENDER = {0.70f, 0.45f, 1.0f};

    // Distanza di ogni aghi grande 2 blocchi (2/4/6/ecc...)
    private static final int GRID_STEP = 2;

    /**
     * Kept between frames: the displayed intensity that render eases toward the level target, so
     * rain fades in and out instead of popping.
     */
    private static float currentRainFade = 0.0f;
    /**
     * Wall-clock time of the previous render call; 0 means there has been none yet, which gives
     * the first frame a fixed dt of 0.016.
     */
    private static long lastTimeMs = 0L;
    /**
     * Selects the branch render takes for every column: falling gold needles with expanding
     * ripples and droplets, or lavender-to-gold needles with collapsing ripples.
     */
    private static boolean goldenRain = false;

    private EtheraRainRenderer() {
    }

    // Controllo se la pioggia è normale o dorata
    public static void setGoldenRain(boolean value) {
        goldenRain = value;
    }

    public static boolean isGoldenRain() {
        return goldenRain;
    }

    /**
     * Returns true in both cases, when the fade is too low to draw and after drawing.
     */
    @SuppressWarnings("deprecation")
    public static boolean render(ClientLevel level, int ticks, float partialTick,
                                 LightTexture lightTexture, double camX, double camY, double camZ) {
        long now = System.currentTimeMillis();
        // A gap of more than 250 ms between calls resets the fade to 0, so rain resumes by fading
        // in again rather than appearing at full strength.
        if (lastTimeMs != 0L && now - lastTimeMs > 250L) {
            currentRainFade = 0.0f;
        }

        // Elapsed seconds since the last call, given to Mth.m_14036_ with 0.001 and 0.1.
        float dt = (lastTimeMs == 0L) ? 0.016f : Mth.m_14036_((now - lastTimeMs) / 1000.0f, 0.001f, 0.1f);
        lastTimeMs = now;

        float target = level.m_46722_(partialTick);
        // The fade moves toward target by dt * 0.4 per call and never passes it; a dt of 0.016
        // moves it by 0.0064.
        if (currentRainFade < target) {
            currentRainFade = Math.min(target, currentRainFade + dt * 0.4f);
        } else if (currentRainFade > target) {
            currentRainFade = Math.max(target, currentRainFade - dt * 0.4f);
        }

        // This return comes before any render state is changed, so nothing needs restoring.
        if (currentRainFade <= 0.005f) return true;

        float time = ticks + partialTick;

        RenderSystem.enableBlend();
        // Colour is added onto the scene (source scaled by alpha, destination kept whole) so
        // needles glow. Depth testing stays on so terrain hides them, but depth writes and culling
        // are off so overlapping and back-facing quads all show.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // In QUADS mode every builder below emits its vertices in groups of four.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        float radius = 24.0f;
        float width = 0.045f;

        // Altezza massima nuvola temporeale
        float cloudBase = 34.0f;

        // The golden cycle is cloudBase plus envelope, 34 + 5.2 = 39.2, which leaves 5.2 units
        // after the needle reaches the ground for the landing ripple. The normal cycle is 34.
        float speed = goldenRain ? 0.95f : 0.45f;
        float envelope = goldenRain ? 5.2f : 6.5f;

        // Ciclo della pioggia
        float cycle = goldenRain ? cloudBase + envelope : cloudBase;

        // The bounds are multiples of GRID_STEP spanning the camera position plus or minus radius.
        // Columns outside the circle are skipped below by distSq.
        int minX = Mth.m_14107_((camX - radius) / GRID_STEP) * GRID_STEP;
        int maxX = Mth.m_14107_((camX + radius) / GRID_STEP) * GRID_STEP;
        int minZ = Mth.m_14107_((camZ - radius) / GRID_STEP) * GRID_STEP;
        int maxZ = Mth.m_14107_((camZ + radius) / GRID_STEP) * GRID_STEP;

        RandomSource random = RandomSource.m_216327_();

        for (int gx = minX; gx <= maxX; gx += GRID_STEP) {
            for (int gz = minZ; gz <= maxZ; gz += GRID_STEP) {
                // The seed depends only on gx and gz. It is given to random before the column's
                // draws, which follow in a fixed order: keep-check, two jitters, phase, ripple
                // phase.
                long seed = gx * 3129871L ^ gz * 116129781L;
                random.m_188584_(seed);

                // A column is kept only when its first draw is at most 0.45.
                if (random.m_188501_() > 0.45f) {
                    continue;
                }

                // The jitter moves the drop off the cell point gx + 0.5 by (draw - 0.5) * 1.4; a
                // draw of 0.8 gives 0.42.
                float jx = (random.m_188501_() - 0.5f) * 1.4f;
                float jz = (random.m_188501_() - 0.5f) * 1.4f;
                double wx = gx + 0.5 + jx;
                double wz = gz + 0.5 + jz;
                double dx = wx - camX;
                double dz = wz - camZ;
                double distSq = dx * dx + dz * dz;

                if (distSq > radius * radius) {
                    continue;
                }

                int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(wx), Mth.m_14107_(wz));
                // Columns whose ground height differs from the camera by more than 38 blocks are
                // skipped.
                if (Math.abs(groundY - camY) > 38.0) {
                    continue;
                }

                float phase = random.m_188501_() * cycle;
                float ripplePhase = random.m_188501_() * ((float) Math.PI * 2.0f);
                // p is the column's position within its cycle. Time advances it by speed per tick,
                // and phase staggers the columns so they don't move in step.
                float p = (time * speed + phase) % cycle;
                double dist = Math.sqrt(distSq);
                // The argument (dist - 18) / 6 is 0 at 18 blocks and 1 at the 24-block radius, so
                // radial dims drops across the outer 6 blocks.
                float radial = 1.0f - Mth.m_14036_((float)((dist - (radius - 6.0)) / 6.0), 0.0f, 1.0f);

                float relX = (float) dx;
                float relZ = (float) dz;
                // All vertex positions are relative to the camera, and ground rings sit 0.04 above
                // groundY.
                float groundOffsetY = (float)(groundY + 0.04f - camY);

                if (goldenRain) {
                    // Golden drops move down. At p = 0 the tip and tail both equal groundY + 34,
                    // so no needle is drawn. At p = 10 the tip is groundY + 24 and the tail
                    // groundY + 29.2. From p = 34 the tip stays on the ground while the tail
                    // drops, until the two meet at p = 39.2.
                    float currentLocalY = groundY + cloudBase - p;
                    float yTip = Math.max((float) groundY, currentLocalY);
                    float yTail = Math.min(groundY + cloudBase, currentLocalY + envelope);
                    float spawnFade = Mth.m_14036_(p / 4.0f, 0.0f, 1.0f);
                    // landedFade is 1 while the drop falls; after p passes cloudBase its argument
                    // (p - 34) / 5.2 grows over the remaining envelope.
                    float landedFade = (p > cloudBase) ? (1.0f - Mth.m_14036_((p - cloudBase) / envelope, 0.0f, 1.0f)) : 1.0f;
                    float alpha = radial * spawnFade * landedFade * currentRainFade * 0.90f;

                    if (yTail > yTip) {
                        buildBillboardNeedle(buffer, relX, relZ, (float)(yTail - camY), (float)(yTip - camY), width, COLOR_GOLD, COLOR_GOLD_BRIGHT, alpha);
                    }

                    if (p >= cloudBase) {
                        // t runs from 0 at landing to 1 at the end of the cycle. At p = 36.6, t =
                        // 0.5 and the (1 - t) factor halves the ripple.
                        float t = (p - cloudBase) / envelope;
                        float rippleFade = Mth.m_14036_(t * 6.0f, 0.0f, 1.0f) * (1.0f - t) * radial * currentRainFade;
                        float ripple = Mth.m_14179_(t, 0.06f, 0.85f);
                        buildExpandingRipple(buffer, relX, groundOffsetY, relZ, ripple, rippleFade * 0.80f);
                        buildSplashDroplets(buffer, relX, groundOffsetY, relZ, t, ripplePhase, rippleFade * 0.90f);
                    }

                    continue;
                }

                // For normal drops the tip sits p above the ground and the tail up to 6.5 below
                // the tip, never below the ground. At p = 0 both equal groundY and the column is
                // skipped.
                float yTip = groundY + p;
                float yTail = Math.max((float) groundY, yTip - envelope);
                if (yTip <= yTail) {
                    continue;
                }

                float spawnFade = Mth.m_14036_(p / 2.5f, 0.0f, 1.0f);
                // spawnFade's argument p / 2.5 and landedFade's argument (34 - p) / 5 tie the
                // alpha to the start and end of the cycle.
                float landedFade = Mth.m_14036_((cloudBase - p) / 5.0f, 0.0f, 1.0f);
                float alpha = radial * spawnFade * landedFade * currentRainFade * 0.90f;

                buildBillboardNeedle(buffer, relX, relZ, (float)(yTail - camY), (float)(yTip - camY), width, COLOR_LAVENDER, COLOR_GOLD, alpha);

                // A ring is drawn during the first 4.5 units of p. sin(impactT * PI) makes its
                // alpha 0 at p = 0 and p = 4.5, and highest at p = 2.25.
                if (p < 4.5f) {
                    float impactT = p / 4.5f;
                    float rippleRadius = Mth.m_14179_(impactT, 1.35f, 0.05f);
                    float rippleAlpha = (float) Math.sin(impactT * Math.PI) * radial * currentRainFade * 0.85f;
                    buildCollapsingRipple(buffer, relX, groundOffsetY, relZ, rippleRadius, rippleAlpha);
                }
            }
        }

        tesselator.m_85914_();

        // Restores depth writes, culling and blending after the quads set up above.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        return true;
    }

    /**
     * Builds a vertical quad from yTail to yTip centred on (x, z). It is widened along the
     * horizontal perpendicular to the camera-to-needle direction, so it faces the camera. The tail
     * vertices have alpha 0, which fades the needle up toward its tip.
     */
    private static void buildBillboardNeedle(
            BufferBuilder buffer,
            float x, float z, float yTail, float yTip,
            float width, float[] tailColor, float[] tipColor, float alpha) {

        float len = (float) Math.sqrt(x * x + z * z);
        float px, pz;
        // A needle straight above or below the camera has no horizontal direction, so its width
        // then lies along X.
        if (len < 0.0001f) {
            px = 1.0f;
            pz = 0.0f;
        } else {
            px = -z / len;
            pz = x / len;
        }

        float hw = width * 0.5f;
        float ox = px * hw;
        float oz = pz * hw;

        addVertex(buffer, x - ox, yTail, z - oz, tailColor, 0.0f);
        addVertex(buffer, x + ox, yTail, z + oz, tailColor, 0.0f);
        addVertex(buffer, x + ox, yTip, z + oz, tipColor, alpha);
        addVertex(buffer, x - ox, yTip, z - oz, tipColor, alpha);
    }

    /**
     * Builds ten quads around a ring 0.25 thick, clear at the inner edge and at full alpha on the
     * outer edge. A radius under 0.25 makes inner 0, so the ring fills to its centre.
     */
    private static void buildCollapsingRipple(BufferBuilder buffer, float cx, float cy, float cz, float radius, float alpha) {
        int segments = 10;
        float inner = Math.max(0.0f, radius - 0.25f);
        float outer = radius;

        for (int i = 0; i < segments; i++) {
            float a0 = (float)(Math.PI * 2.0 * i / segments);
            float a1 = (float)(Math.PI * 2.0 * (i + 1) / segments);
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);

            addVertex(buffer, cx + c0 * inner, cy, cz + s0 * inner, COLOR_LAVENDER, 0.0f);
            addVertex(buffer, cx + c1 * inner, cy, cz + s1 * inner, COLOR_LAVENDER, 0.0f);
            addVertex(buffer, cx + c1 * outer, cy, cz + s1 * outer, COLOR_LAVENDER, alpha);
            addVertex(buffer, cx + c0 * outer, cy, cz + s0 * outer, COLOR_LAVENDER, alpha);
        }
    }

    /**
     * Builds the same ten-segment ring as buildCollapsingRipple, but gold and 0.16 thick.
     */
    private static void buildExpandingRipple(BufferBuilder buffer, float cx, float cy, float cz, float radius, float alpha) {
        int segments = 10;
        float inner = Math.max(0.0f, radius - 0.16f);
        float outer = radius;

        for (int i = 0; i < segments; i++) {
            float a0 = (float)(Math.PI * 2.0 * i / segments);
            float a1 = (float)(Math.PI * 2.0 * (i + 1) / segments);
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);

            addVertex(buffer, cx + c0 * inner, cy, cz + s0 * inner, COLOR_GOLD, 0.0f);
            addVertex(buffer, cx + c1 * inner, cy, cz + s1 * inner, COLOR_GOLD, 0.0f);
            addVertex(buffer, cx + c1 * outer, cy, cz + s1 * outer, COLOR_GOLD, alpha);
            addVertex(buffer, cx + c0 * outer, cy, cz + s0 * outer, COLOR_GOLD, alpha);
        }
    }

    /**
     * Places four droplets 90 degrees apart, starting at the angle seed. They move out by t * 0.42
     * and rise by 1.12 * t * (1 - t), which peaks at 0.28 when t = 0.5.
     */
    private static void buildSplashDroplets(BufferBuilder buffer, float cx, float cy, float cz, float t, float seed, float alpha) {
        int droplets = 4;
        float halfWidth = 0.022f;
        float height = 0.08f;

        for (int i = 0; i < droplets; i++) {
            float angle = seed + i * ((float) Math.PI / 2.0f);
            float radius = t * 0.42f;
            float rise = 1.12f * t * (1.0f - t);
            float px = cx + Mth.m_14089_(angle) * radius;
            float pz = cz + Mth.m_14031_(angle) * radius;
            float py = cy + rise;

            // Billboard facing the camera, based on the droplet position relative to it
            float len = Mth.m_14116_(px * px + pz * pz);
            float nx;
            float nz;
            if (len < 0.0001f) {
                nx = 1.0f;
                nz = 0.0f;
            } else {
                nx = -pz / len;
                nz = px / len;
            }
            float ox = nx * halfWidth;
            float oz = nz * halfWidth;

            // The bottom vertices use 40% of alpha, so each droplet brightens toward its top.
            addVertex(buffer, px - ox, py, pz - oz, COLOR_GOLD, alpha * 0.40f);
            addVertex(buffer, px + ox, py, pz + oz, COLOR_GOLD, alpha * 0.40f);
            addVertex(buffer, px + ox, py + height, pz + oz, COLOR_GOLD_BRIGHT, alpha);
            addVertex(buffer, px - ox, py + height, pz - oz, COLOR_GOLD_BRIGHT, alpha);
        }
    }

    /**
     * The colour takes the array's first three entries, and the alpha is passed through
     * Mth.m_14036_ with 0 and 1 before it is written.
     */
    private static void addVertex(BufferBuilder buffer, float x, float y, float z, float[] color, float alpha) {
        buffer.m_5483_(x, y, z)
                .m_85950_(color[0], color[1], color[2], Mth.m_14036_(alpha, 0.0f, 1.0f))
                .m_5752_();
    }
}
