/*
 * Draws a procedural sky made of glowing layers around a fixed black-hole direction, plus a few
 * related fog and particle helpers. On the first visible frame, and again after close(), every
 * layer is tessellated once from unit-sphere directions into eight static vertex buffers. Each
 * frame those buffers are drawn with additive ONE/ONE blending and the depth test off, and each
 * layer is scaled by a slow wave over gameTime. Vertex colours are premultiplied by alpha, so
 * transparent edges add no light. skyVisibility, blendZoneColor and tintFog read the active fog
 * zones or BH_DIR, and tickAmbient spawns glowing particles near the player.
 */
package it.callefen.etheria.world.lands;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.callefen.ethecore.systems.particles.data.GlowingParticleData;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Cielo di Ethera: aura del buco nero, cinta dell'orizzonte, strisce luminose,
 * gas cosmico, archi di scintille e stelle, tessellati una volta in buffer
 * statici e disegnati in blending additivo.
 *
 * Include l'emettitore di particelle ambientali (tickAmbient).
 */
@OnlyIn(Dist.CLIENT)
public final class EtheraSky {

    /** Raggio di disegno della sfera cielo (blocchi). */
    private static final float SKY_RADIUS = 100F;
    /**
     * Full turn in radians, used to split azimuth rings into equal segments.
     */
    private static final float TWO_PI = (float) (Math.PI * 2.0);

    // ---------- Buco nero nel cielo di Ethera ----------
    /** Direzione del buco nero nel cielo. */
    public static final Vector3f BH_DIR = new Vector3f(-20F, 5F, 0F).normalize();
    /** Azimut del buco nero. */
    private static final float BLACK_HOLE_AZIMUTH = (float) Math.atan2(BH_DIR.z, BH_DIR.x);

    // ---------- palette ----------
    private static final float[] COLOR_AMBER = {1.0f, 0.55f, 0.20f};
    /**
     * Palette entries, like COLOR_AMBER above, are RGB triples in 0..1 that addVertex multiplies
     * by each vertex alpha.
     */
    private static final float[] COLOR_GOLD = {1.0f, 0.80f, 0.50f};
    private static final float[] COLOR_VIOLET = {0.42f, 0.14f, 0.80f};
    private static final float[] COLOR_MAGENTA = {0.80f, 0.18f, 0.55f};
    private static final float[] COLOR_TEAL = {0.10f, 0.42f, 0.62f};

    // ---------- buffer statici ----------
    private static VertexBuffer haloBuffer;       // aura del buco nero
    private static VertexBuffer horizonBuffer;    // cinta dell'orizzonte
    private static VertexBuffer streakBuffer;     // strisce luminose
    private static VertexBuffer nebulaBufferA;    // gas cosmico: cluster pari
    private static VertexBuffer nebulaBufferB;    // gas cosmico: cluster dispari
    private static VertexBuffer arcsBuffer;       // archi di scintille
    private static VertexBuffer starsBufferA;     // stelle: primo campo
    private static VertexBuffer starsBufferB;     // stelle: secondo campo
    /**
     * Set only after bake has assigned all eight buffers, and cleared by close(); render rebakes
     * whenever it is false.
     */
    private static boolean isBaked = false;
    /** Riusata per evitare un'allocazione a ogni frame. */
    private static final Matrix4f SKY_PROJECTION_CACHE = new Matrix4f();

    /**
     * Only static members are used, so no instance is ever created.
     */
    private EtheraSky() {
    }

    // ======= Rendering =====

    /**
     * Disegna la sfera cielo in blending additivo, con luminosità degli strati
     * modulata nel tempo e scalata dalla visibilità.
     */
    public static void render(Matrix4f modelView, Matrix4f projection, float gameTime, float skyVis) {
        // Returning before bake means no buffers are built while the sky is hidden.
        if (skyVis <= 0.02f) return;
        // Lazy bake: runs on the first call that passes the visibility check, and again after
        // close().
        if (!isBaked) bake();

        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Without a level the rain factor is 0, so the pulse below is skipped.
        float rain = level != null ? level.m_46722_(Minecraft.m_91087_().m_91296_()) : 0F;
        float rainLuma = 1.0f;
        if (rain > 0.01f) {
            // Product of a sine and a cosine with unrelated rates, giving an irregular flicker in
            // -1..1.
            float pulse = (float) (Math.sin(gameTime * 0.12f) * Math.cos(gameTime * 0.23f + 1.5f));
            // Example: rain 1 and pulse -1 give 0.82, pulse 1 gives 1.18; with rain 0.5 the range
            // narrows to 0.91..1.09.
            rainLuma = 1.0f + pulse * 0.18f * rain;
        }
        // skyVis can now exceed 1, e.g. 1.0 * 1.18 = 1.18, which brightens every layer.
        skyVis *= rainLuma;

        // The returned matrix is the shared cache and is overwritten by the next skyProjection
        // call.
        Matrix4f skyProj = skyProjection(projection);

        RenderSystem.enableBlend();
        // With ONE/ONE the layers add their light, so draw order does not change the result; with
        // depth test off no layer hides another.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();

        // One shader instance is fetched and reused for every layer this frame.
        var shader = GameRenderer.m_172811_();
        RenderSystem.setShader(() -> shader);

        // Brightness 0.65..1.0; layer B uses a phase offset of 3.14, so when A is at its peak B is
        // near its minimum.
        renderLayer(nebulaBufferA, modelView, skyProj, shader, skyVis * (0.65f + 0.35f * wave(gameTime * 0.008f)));
        renderLayer(nebulaBufferB, modelView, skyProj, shader, skyVis * (0.65f + 0.35f * wave(gameTime * 0.008f + 3.14f)));
        renderLayer(horizonBuffer, modelView, skyProj, shader, skyVis * (0.85f + 0.15f * wave(gameTime * 0.011f + 1.0f)));
        renderLayer(haloBuffer, modelView, skyProj, shader, skyVis * (0.8f + 0.2f * wave(gameTime * 0.015f)));
        renderLayer(streakBuffer, modelView, skyProj, shader, skyVis * (0.85f + 0.15f * wave(gameTime * 0.030f + 2.0f)));
        // Arcs get no wave, only the visibility factor.
        renderLayer(arcsBuffer, modelView, skyProj, shader, skyVis);
        // i due campi di stelle pulsano con fase diversa
        renderLayer(starsBufferA, modelView, skyProj, shader, skyVis * (0.60f + 0.40f * wave(gameTime * 0.09f)));
        // Stars swing 0.60..1.0, and the 2.5 phase offset keeps the two fields out of step.
        renderLayer(starsBufferB, modelView, skyProj, shader, skyVis * (0.60f + 0.40f * wave(gameTime * 0.09f + 2.5f)));

        // Reset so later draws are not tinted by the last layer's brightness.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableDepthTest();
    }

    private static void renderLayer(VertexBuffer layer, Matrix4f modelView, Matrix4f projection,
                                    ShaderInstance shader, float brightness) {
        // A null layer, for instance after close(), is skipped rather than drawn.
        if (layer == null) return;
        // Brightness goes into RGB only; under additive blending this directly scales the light
        // each layer adds.
        RenderSystem.setShaderColor(brightness, brightness, brightness, 1f);
        // m_85921_ before the draw and the static m_85931_ after it form the same pairing used
        // around the upload in buildBuffer.
        layer.m_85921_();
        layer.m_253207_(modelView, projection, shader);
        VertexBuffer.m_85931_();
    }

    public static void close() {
        // Nulls are skipped, so calling close twice or before any bake does nothing harmful.
        VertexBuffer[] buffers = {haloBuffer, horizonBuffer, streakBuffer,
                nebulaBufferA, nebulaBufferB, arcsBuffer, starsBufferA, starsBufferB};
        for (VertexBuffer buffer : buffers) {
            if (buffer != null) buffer.close();
        }
        haloBuffer = null;
        horizonBuffer = null;
        streakBuffer = null;
        nebulaBufferA = null;
        nebulaBufferB = null;
        arcsBuffer = null;
        starsBufferA = null;
        starsBufferB = null;
        // Clearing the flag makes the next visible render rebuild all buffers.
        isBaked = false;
    }

    // ===== Proiezione cielo =====

    /**
     * Copia la proiezione di gioco sostituendo il far plane con 1024, così la
     * sfera cielo non viene tagliata. Il near resta quello della matrice di gioco.
     */
    public static Matrix4f skyProjection(Matrix4f gameProjection) {
        // Copying the game matrix keeps its field of view and aspect; only the depth terms are
        // rewritten.
        SKY_PROJECTION_CACHE.set(gameProjection);
        // Reading near from the matrix assumes gameProjection is a perspective projection.
        float near = gameProjection.perspectiveNear();
        float far = 1024f;
        // Standard perspective depth terms for the new far plane. Example: near 0.05 gives m22 =
        // -1024.05/1023.95 ≈ -1.0001 and m32 = -102.4/1023.95 ≈ -0.1.
        SKY_PROJECTION_CACHE.m22(-(far + near) / (far - near));
        // Far 1024 leaves the SKY_RADIUS 100 sphere well inside the clip range.
        SKY_PROJECTION_CACHE.m32(-(2f * far * near) / (far - near));
        return SKY_PROJECTION_CACHE;
    }

    /**
     * Immersione massima tra le zone di nebbia attive, in 0..1.
     * 0 = fuori da ogni zona.
     */
    public static float zoneImmersion(Vec3 eye) {
        // With no active zones the loop never runs and the result is 0.
        float depth = 0f;
        for (ParticleUtils.FogZoneManager.FogZone zone : ParticleUtils.FogZoneManager.getActiveZones()) {
            float solid = zone.getImmersion(eye);
            // The strongest zone wins; overlapping zones are not summed.
            if (solid > depth) depth = solid;
        }
        // Clamping keeps the result in 0..1 even if a zone reports a value outside it.
        return Mth.m_14036_(depth, 0f, 1f);
    }

    /**
     * Visibilità del cielo: sfuma tra quota 28 e 32 e si spegne (smoothstep)
     * entrando nelle zone di nebbia.
     */
    public static float skyVisibility(Vec3 eye) {
        // Linear ramp: y = 28 gives 0, y = 30 gives 0.5, y = 32 and above give 1.
        float byHeight = Mth.m_14036_((float) (eye.f_82480_ - 28.0) / 4f, 0f, 1f);
        float t = zoneImmersion(eye);
        // Smoothstep of the immersion: t = 0.5 gives byZone 0.5, t = 1 gives 0. No clamp is needed
        // because zoneImmersion already clamps.
        float byZone = 1f - (t * t * (3f - 2f * t));
        // Taking the minimum lets either low altitude or fog immersion hide the sky on its own.
        return Math.min(byHeight, byZone);
    }

    /**
     * Miscela il colore verso quello delle zone di nebbia in cui si trova
     * l'occhio, con peso immersion^2.
     */
    public static void blendZoneColor(float[] rgb, Vec3 eye) {
        // rgb is changed in place and must hold at least three entries. Zones apply one after
        // another, so a later zone mixes from the colour already shifted by earlier ones.
        for (ParticleUtils.FogZoneManager.FogZone zone : ParticleUtils.FogZoneManager.getActiveZones()) {
            float immersion = zone.getImmersion(eye);
            if (immersion <= 0f) continue;
            // Squaring softens the entry into a zone: immersion 0.5 gives weight 0.25, immersion 1
            // gives full weight.
            float blend = immersion * immersion;
            // Fog colour components are 0..255 and are divided by 255 to match rgb in 0..1.
            rgb[0] = Mth.m_14179_(blend, rgb[0], zone.fogColor.getRed() / 255f);
            rgb[1] = Mth.m_14179_(blend, rgb[1], zone.fogColor.getGreen() / 255f);
            rgb[2] = Mth.m_14179_(blend, rgb[2], zone.fogColor.getBlue() / 255f);
        }
    }

    /**
     * Tinge la nebbia verso un tono ambrato quando lo sguardo orizzontale è
     * rivolto verso il buco nero.
     */
    public static void tintFog(float[] rgb, Vector3f look) {
        // Only the horizontal part of the look vector is compared, so pitch does not change the
        // heading angle.
        float horizLook = (float) Math.sqrt(look.x * look.x + look.z * look.z);
        float horizBh = (float) Math.sqrt(BH_DIR.x * BH_DIR.x + BH_DIR.z * BH_DIR.z);
        // sguardo quasi verticale: nessuna direzione orizzontale da confrontare
        if (horizLook < 0.05f || horizBh < 1.0e-4f) return;
        // Cosine of the horizontal angle between the look heading and the black-hole heading.
        float cosH = (look.x * BH_DIR.x + look.z * BH_DIR.z) / (horizLook * horizBh);
        // Headings more than 90 degrees away give 0, so no tint.
        float align = Math.max(0f, cosH);
        align = align * align * align; // concentrato verso il buco nero
        // Example: look.y 0.5 keeps 1 - 0.6 = 0.4 of the alignment; |look.y| of 0.833 or more
        // removes it.
        align *= 1f - Math.min(1f, Math.abs(look.y) * 1.2f); // attenuato guardando in alto o in basso
        // At most 35 percent of the way toward the target colour.
        float strength = align * 0.35f;
        // Example: looking straight at the black hole on the horizon, a red of 0.8 becomes 0.8 +
        // (0.42 - 0.8) * 0.35 ≈ 0.667.
        rgb[0] += (0.42f - rgb[0]) * strength;
        rgb[1] += (0.20f - rgb[1]) * strength;
        rgb[2] += (0.16f - rgb[2]) * strength;
    }

    // ===== Spawner ambientale (particelle astrali) =====

    public static void tickAmbient(ClientLevel level, Player player) {
        // solo nella dimensione ethera_lands
        if (!level.m_46472_().m_135782_().m_135815_().equals("ethera_lands")) return;
        // Uses the level's own random source.
        RandomSource random = level.f_46441_;
        // A first draw above 0.45 ends the tick with no particle.
        if (random.m_188501_() > 0.45f) return;
        // Subtracting 0.5 centres the x and z offsets on the player, with a spread factor of 24.
        double x = player.m_20185_() + (random.m_188500_() - 0.5) * 24.0;
        // The vertical offset is shifted down by 1, so particles can also start slightly below the
        // player's y.
        double y = player.m_20186_() + random.m_188500_() * 8.0 - 1.0;
        double z = player.m_20189_() + (random.m_188500_() - 0.5) * 24.0;
        // Two tints, one warm amber and one violet, chosen by a random boolean.
        Color color = random.m_188499_()
                ? new Color(255, 170, 95)
                : new Color(165, 125, 255);
        float size = 0.05f + random.m_188501_() * 0.07f;
        // Lifetime is 60 plus a random int bounded by 50.
        int maxAge = 60 + random.m_188503_(50);
        // Horizontal velocity is a tiny drift centred on zero, and vertical velocity has a
        // positive base of 0.004, so particles tend to rise.
        level.m_7106_(new GlowingParticleData(color, size, maxAge, 0.0f), x, y, z,
                (random.m_188500_() - 0.5) * 0.01,
                0.004 + random.m_188500_() * 0.006,
                (random.m_188500_() - 0.5) * 0.01);
    }

    // ===== Bake (tessellazione una tantum) =====

    private static void bake() {
        // gas cosmico in due passate: cluster pari e cluster dispari
        haloBuffer = buildBuffer(VertexFormat.Mode.TRIANGLES, EtheraSky::buildHalo);
        // Each mode must match how its builder groups vertices: the blob builders emit three
        // vertices per triangle, and the other builders emit four per quad.
        horizonBuffer = buildBuffer(VertexFormat.Mode.QUADS, EtheraSky::buildHorizon);
        streakBuffer = buildBuffer(VertexFormat.Mode.QUADS, EtheraSky::buildStreak);
        // Both nebula passes run the same generator; the parity argument only picks which clusters
        // are emitted.
        nebulaBufferA = buildBuffer(VertexFormat.Mode.TRIANGLES, builder -> buildNebula(builder, 0));
        nebulaBufferB = buildBuffer(VertexFormat.Mode.TRIANGLES, builder -> buildNebula(builder, 1));
        arcsBuffer = buildBuffer(VertexFormat.Mode.QUADS, EtheraSky::buildArcs);
        // due campi di stelle con seed diversi, disegnati con fasi di pulsazione diverse
        starsBufferA = buildBuffer(VertexFormat.Mode.QUADS, builder -> buildStars(builder, 90210L, 150));
        starsBufferB = buildBuffer(VertexFormat.Mode.QUADS, builder -> buildStars(builder, 31337L, 150));
        // Set last, so it is true only once every buffer exists.
        isBaked = true;
    }

    private static VertexBuffer buildBuffer(VertexFormat.Mode mode, Consumer<BufferBuilder> consumer) {
        // The builder is taken from the shared Tesselator instance, so buffers must be built one
        // after another.
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(mode, DefaultVertexFormat.f_85815_);
        // The consumer appends vertices in the mode and format set on the line before.
        consumer.accept(builder);
        VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        buffer.m_85921_();
        // The finished vertex data is uploaded into a STATIC buffer, bracketed by the same calls
        // renderLayer uses around drawing.
        buffer.m_231221_(builder.m_231175_());
        VertexBuffer.m_85931_();
        return buffer;
    }

    /**
     * Aura attorno al buco nero: un blob ampio violetto-ambra e uno compatto ambra.
     */
    private static void buildHalo(BufferBuilder builder) {
        // Wide blob: 1.60 by 0.90 around BH_DIR, coloured 35 percent of the way from violet to
        // amber, peak alpha 0.20.
        buildNebulaBlob(builder, BH_DIR, 1.60f, 0.90f, 0.0f,
                lerpColor(COLOR_VIOLET, COLOR_AMBER, 0.35f), 0.20f);
        // Compact amber core, 0.80 by 0.35, drawn on top with peak 0.14.
        buildNebulaBlob(builder, BH_DIR, 0.80f, 0.35f, 0.0f, COLOR_AMBER, 0.14f);
    }

    /**
     * Orizzonte: anello d'azimut a bande di elevazione, più luminoso e ambrato
     * verso il buco nero, violetto e tenue altrove.
     */
    private static void buildHorizon(BufferBuilder builder) {
        // 96 segments of 3.75 degrees each.
        final int segsAz = 96;
        // Elevations in radians: four edges make three stacked bands, brightest just below the
        // horizon at -0.035.
        final float[] elevations = {-0.210f, -0.035f, 0.090f, 0.450f};
        // Alpha is 0 at the bottom and top edges, so the belt fades out at both ends.
        final float[] alphas = {0.000f, 0.850f, 0.500f, 0.000f};
        for (int i = 0; i < segsAz; i++) {
            float azimuth0 = TWO_PI * i / segsAz;
            float azimuth1 = TWO_PI * (i + 1) / segsAz;
            float weight0 = blackHoleWeight(azimuth0);
            float weight1 = blackHoleWeight(azimuth1);
            float[] color0 = lerpColor(COLOR_VIOLET, COLOR_AMBER, weight0);
            float[] color1 = lerpColor(COLOR_VIOLET, COLOR_AMBER, weight1);
            // Example: facing the black hole gives 0.05 + 0.45 = 0.5, so the brightest vertex has
            // alpha 0.5 * 0.85 = 0.425; 90 degrees away it is 0.05 * 0.85 = 0.0425.
            float intensity0 = 0.05f + 0.45f * weight0;
            float intensity1 = 0.05f + 0.45f * weight1;
            // Three quads per segment, 288 in total.
            for (int band = 0; band < elevations.length - 1; band++) {
                addVertex(builder, direction(azimuth0, elevations[band]), color0,
                        intensity0 * alphas[band]);
                addVertex(builder, direction(azimuth1, elevations[band]), color1,
                        intensity1 * alphas[band]);
                addVertex(builder, direction(azimuth1, elevations[band + 1]), color1,
                        intensity1 * alphas[band + 1]);
                addVertex(builder, direction(azimuth0, elevations[band + 1]), color0,
                        intensity0 * alphas[band + 1]);
            }
        }
    }

    /** Vicinanza all'azimut del buco nero: max(0, cos)^3, nulla oltre 90°. */
    private static float blackHoleWeight(float azimuth) {
        // Example: 60 degrees off gives cos 0.5, cubed to 0.125; beyond 90 degrees the weight is
        // 0.
        float azcos = Math.max(0f, (float) Math.cos(azimuth - BLACK_HOLE_AZIMUTH));
        return azcos * azcos * azcos;
    }

    /**
     * Strisce luminose lungo l'orizzonte, centrate sul buco nero.
     */
    private static void buildStreak(BufferBuilder builder) {
        // banda sottile e intensa + banda larga e tenue
        buildStreakBand(builder, 0.016f, 0.50f);
        // The thin band (half-height 0.016) is added before the wide band (0.100); the order does
        // not matter under additive blending.
        buildStreakBand(builder, 0.100f, 0.16f);
    }

    /**
     * Una striscia luminosa: profilo (1-|t|)^2.4 con picco sul buco nero e
     * bordi superiore e inferiore trasparenti.
     */
    private static void buildStreakBand(BufferBuilder builder, float half, float boost) {
        final int steps = 48;
        final float elevation = 0.012f;
        final float halfArc = 1.35f;
        for (int step = 0; step < steps; step++) {
            // param walks from -1 to 1 across the 48 steps.
            float param0 = -1.0f + 2.0f * step / steps;
            float param1 = -1.0f + 2.0f * (step + 1) / steps;
            // Profile: param 0 gives 1, param ±0.5 gives 0.5^2.4 ≈ 0.19, and the ends give 0.
            float arch0 = (float) Math.pow(1.0f - Math.abs(param0), 2.40f);
            float arch1 = (float) Math.pow(1.0f - Math.abs(param1), 2.40f);
            // The streak spans ±1.35 rad of azimuth around the black hole.
            float azimuth0 = BLACK_HOLE_AZIMUTH + param0 * halfArc;
            float azimuth1 = BLACK_HOLE_AZIMUTH + param1 * halfArc;
            // metà inferiore: dal bordo trasparente alla linea centrale
            addVertex(builder, direction(azimuth0, elevation - half), COLOR_GOLD, 0.0f);
            addVertex(builder, direction(azimuth1, elevation - half), COLOR_GOLD, 0.0f);
            addVertex(builder, direction(azimuth1, elevation), COLOR_GOLD, boost * arch1);
            addVertex(builder, direction(azimuth0, elevation), COLOR_GOLD, boost * arch0);

            // metà superiore: dalla linea centrale al bordo trasparente
            addVertex(builder, direction(azimuth0, elevation), COLOR_GOLD, boost * arch0);
            addVertex(builder, direction(azimuth1, elevation), COLOR_GOLD, boost * arch1);
            addVertex(builder, direction(azimuth1, elevation + half), COLOR_GOLD, 0.0f);
            addVertex(builder, direction(azimuth0, elevation + half), COLOR_GOLD, 0.0f);
        }
    }

    /**
     * Gas cosmico: 14 cluster di blob con seed fisso; i cluster vicini al buco
     * nero sono ambrati e più intensi. Vengono emessi solo i cluster della
     * parità richiesta.
     */
    private static void buildNebula(BufferBuilder builder, int valence) {
        for (int cluster = 0; cluster < 14; cluster++) {
            // Each cluster has its own fixed seed, so it is the same in both parity passes and in
            // every bake.
            Random random = new Random(7741L + cluster * 131L);
            float baseAz = random.nextFloat() * TWO_PI;
            // Cluster elevation lies between 0.12 and 1.22 radians.
            float baseEl = 0.12f + random.nextFloat() * 1.10f;
            Vector3f center = direction(baseAz, baseEl);
            // Both vectors are unit length, so this means within about 57 degrees of the black
            // hole.
            boolean nearBh = center.dot(BH_DIR) > 0.55f;
            // Near the black hole the accent colour skips a random draw, but both passes take the
            // same branch, so their sequences still match.
            float[] accent = nearBh ? COLOR_AMBER : pickNebulaColor(random);
            float[] wisp = pickNebulaColor(random);
            // nextInt(3) gives 0..2, so each cluster has 4 to 6 blobs.
            int blobCount = 4 + random.nextInt(3); // 4-6 blob per cluster
            for (int blob = 0; blob < blobCount; blob++) {
                float az = baseAz + (random.nextFloat() - 0.5f) * 0.55f;
                float el = baseEl + (random.nextFloat() - 0.5f) * 0.25f;
                Vector3f blobDir = direction(az, el);
                float radU = 0.22f + random.nextFloat() * 0.40f;
                // The minor radius is 30 to 55 percent of the major one, giving elongated wisps.
                float radV = radU * (0.30f + random.nextFloat() * 0.25f);
                float rotation = (random.nextFloat() - 0.5f) * 0.70f;
                float peak = 0.045f + random.nextFloat() * 0.050f;
                if (nearBh) peak *= 1.3f;
                // Blobs 0 and 3 use a half-and-half mix of accent and wisp; the rest use the
                // accent alone.
                float[] tint = blob % 3 == 0 ? lerpColor(accent, wisp, 0.5f) : accent;
                // i valori casuali sono già consumati, così entrambe le passate restano identiche
                if (cluster % 2 != valence) continue;
                buildNebulaBlob(builder, blobDir, radU, radV, rotation, tint, peak);
            }
        }
    }

    private static float[] pickNebulaColor(Random random) {
        // Probabilities: violet 45 percent, magenta 20 percent, teal 35 percent.
        float roll = random.nextFloat();
        if (roll < 0.45f) return COLOR_VIOLET;
        return roll < 0.65f ? COLOR_MAGENTA : COLOR_TEAL;
    }

    /**
     * Tre archi di scintille su cerchi attorno a poli posti sotto l'orizzonte.
     */
    private static void buildArcs(BufferBuilder builder) {
        // Each pole lies below the horizon, and its ring radius of about 1.3 to 1.6 rad lifts part
        // of the ring above it.
        buildArc(builder, direction(BLACK_HOLE_AZIMUTH + 0.75f, -0.30f), 1.30f, 0.0035f, COLOR_GOLD, 0.55f, 0.0f);
        buildArc(builder, direction(BLACK_HOLE_AZIMUTH - 0.60f, -0.55f), 1.62f, 0.0028f,
                new float[]{0.70f, 0.60f, 1.00f}, 0.40f, 2.0f);
        buildArc(builder, direction(BLACK_HOLE_AZIMUTH + 2.40f, -0.20f), 1.45f, 0.0025f,
                new float[]{0.60f, 0.75f, 1.00f}, 0.30f, 4.0f);
    }

    /**
     * Un arco: anello sulla sfera a distanza angolare fissa dal polo, con
     * luminosità pulsante lungo l'angolo e sfumata vicino all'orizzonte.
     */
    private static void buildArc(BufferBuilder builder, Vector3f pole, float ring, float half,
                                 float[] color, float boost, float phase) {
        // u is perpendicular to the pole, and v = pole × u completes an orthonormal frame around
        // it.
        Vector3f u = computeTangent(pole);
        Vector3f v = new Vector3f(pole).cross(u).normalize();
        // 140 segments, each with two quads whose inner and outer edges have alpha 0.
        final int seg = 140;
        for (int i = 0; i < seg; i++) {
            float t0 = TWO_PI * i / seg;
            float t1 = TWO_PI * (i + 1) / seg;
            Vector3f i0 = ringPoint(pole, u, v, t0, ring - half);
            Vector3f i1 = ringPoint(pole, u, v, t1, ring - half);
            Vector3f c0 = ringPoint(pole, u, v, t0, ring);
            Vector3f c1 = ringPoint(pole, u, v, t1, ring);
            Vector3f o0 = ringPoint(pole, u, v, t0, ring + half);
            Vector3f o1 = ringPoint(pole, u, v, t1, ring + half);
            // The smoothstep sets alpha to 0 where the ring centre has y at or below 0.02 and
            // reaches full strength at 0.30, hiding the part of the arc below the horizon.
            float a0 = arcFlare(t0, phase) * smoothstep(0.02f, 0.30f, c0.y) * boost;
            float a1 = arcFlare(t1, phase) * smoothstep(0.02f, 0.30f, c1.y) * boost;
            addVertex(builder, i0, color, 0.0f);
            addVertex(builder, i1, color, 0.0f);
            addVertex(builder, c1, color, a1);
            addVertex(builder, c0, color, a0);

            addVertex(builder, c0, color, a0);
            addVertex(builder, c1, color, a1);
            addVertex(builder, o1, color, 0.0f);
            addVertex(builder, o0, color, 0.0f);
        }
    }

    private static float arcFlare(float angle, float phase) {
        // sin(3·angle + phase) gives three bright spots per turn; squaring keeps the result in
        // 0..1 and sharpens the peaks.
        float pulse = 0.5f + 0.5f * (float) Math.sin(angle * 3.0f + phase);
        return pulse * pulse;
    }

    private static Vector3f ringPoint(Vector3f pole, Vector3f u, Vector3f v, float t, float ring) {
        float s = (float) Math.sin(ring);
        float c = (float) Math.cos(ring);
        float cos = (float) Math.cos(t);
        float sin = (float) Math.sin(t);
        // pole·cos(ring) + sin(ring)·(cos t·u + sin t·v) is the point at angular distance ring
        // from the pole, normalised back onto the sphere.
        return new Vector3f(pole).mul(c).fma(s * cos, u).fma(s * sin, v).normalize();
    }

    /**
     * Stelle fisse (seed deterministico per strato) sopra l'orizzonte, come
     * piccoli quad sulla sfera in tre tinte.
     */
    private static void buildStars(BufferBuilder builder, long seed, int count) {
        Random random = new Random(seed);
        for (int i = 0; i < count; i++) {
            // el is used directly as the y coordinate, 0.02..1.0, which keeps every star above the
            // horizon; a uniform y gives uniform coverage of the cap.
            float el = 0.02f + random.nextFloat() * 0.98f;
            float az = random.nextFloat() * TWO_PI;
            // Horizontal radius, so that center has unit length.
            float s = (float) Math.sqrt(1.0f - el * el);
            Vector3f center = new Vector3f(s * (float) Math.cos(az), el, s * (float) Math.sin(az));
            // prodotto di due casuali: quasi tutte piccole, poche più grandi
            float size = 0.0016f + random.nextFloat() * random.nextFloat() * 0.0030f;
            float roll = random.nextFloat();
            // Tints: warm 30 percent, blue 35 percent, lilac 35 percent.
            float[] color = roll < 0.30f ? new float[]{1.0f, 0.82f, 0.60f} :
                            roll < 0.65f ? new float[]{0.75f, 0.85f, 1.00f} :
                                           new float[]{0.90f, 0.80f, 1.00f};
            // Per-star alpha between 0.55 and 1.0, so some stars are dimmer.
            float base = 0.55f + random.nextFloat() * 0.45f;
            Vector3f u = computeTangent(center);
            Vector3f v = new Vector3f(center).cross(u).normalize();
            addVertex(builder, offsetOnSphere(center, u, v, -size, -size), color, base);
            addVertex(builder, offsetOnSphere(center, u, v, size, -size), color, base);
            addVertex(builder, offsetOnSphere(center, u, v, size, size), color, base);
            addVertex(builder, offsetOnSphere(center, u, v, -size, size), color, base);
        }
    }

    /** Blob ellittico a sfumatura radiale: centro al peak, bordo trasparente. */
    private static void buildNebulaBlob(BufferBuilder builder, Vector3f center, float radU,
                                        float radV, float rotation, float[] color, float peak) {
        Vector3f tu = computeTangent(center);
        Vector3f tv = new Vector3f(center).cross(tu).normalize();
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        // Rotates the tangent frame by rotation so the ellipse axes can tilt.
        Vector3f u = new Vector3f(tu).mul(cos).fma(sin, tv);
        Vector3f v = new Vector3f(tv).mul(cos).fma(-sin, tu);
        final int segs = 14;
        // Ring scales with matching alphas: the alpha falls from 1 at the centre through 0.56 and
        // 0.16 to 0 at the rim.
        final float[] rings = {0.0f, 0.38f, 0.68f, 1.0f};
        final float[] rings_a = {1.0f, 0.56f, 0.16f, 0.0f};
        for (int s = 0; s < segs; s++) {
            float a0 = TWO_PI * s / segs;
            float a1 = TWO_PI * (s + 1) / segs;
            // A centre triangle per segment, then two bands of two triangles each: 14 × 5 = 70
            // triangles per blob.
            addVertex(builder, center, color, peak * rings_a[0]);
            addVertex(builder, blobRing(center, u, v, radU, radV, a0, rings[1]), color, peak * rings_a[1]);
            addVertex(builder, blobRing(center, u, v, radU, radV, a1, rings[1]), color, peak * rings_a[1]);
            for (int band = 1; band < 3; band++) {
                Vector3f in0 = blobRing(center, u, v, radU, radV, a0, rings[band]);
                Vector3f in1 = blobRing(center, u, v, radU, radV, a1, rings[band]);
                Vector3f out0 = blobRing(center, u, v, radU, radV, a0, rings[band + 1]);
                Vector3f out1 = blobRing(center, u, v, radU, radV, a1, rings[band + 1]);
                float ai = peak * rings_a[band];
                float ao = peak * rings_a[band + 1];
                addVertex(builder, in0, color, ai);
                addVertex(builder, out0, color, ao);
                addVertex(builder, out1, color, ao);
                addVertex(builder, in0, color, ai);
                addVertex(builder, out1, color, ao);
                addVertex(builder, in1, color, ai);
            }
        }
    }

    private static Vector3f blobRing(Vector3f center, Vector3f u, Vector3f v, float radU,
                                     float radV, float angle, float scale) {
        // Ellipse point in the tangent plane with semi-axes radU and radV.
        float offU = (float) Math.cos(angle) * radU * scale;
        float offV = (float) Math.sin(angle) * radV * scale;
        return offsetOnSphere(center, u, v, offU, offV);
    }

    private static Vector3f offsetOnSphere(Vector3f center, Vector3f u, Vector3f v,
                                           float offU, float offV) {
        // Moves in the tangent plane, then normalises back onto the sphere, so large offsets are
        // compressed toward the horizon of the centre.
        return new Vector3f(center).fma(offU, u).fma(offV, v).normalize();
    }

    private static Vector3f computeTangent(Vector3f direction) {
        // up × direction is zero for straight-up or straight-down directions, so +x is used as a
        // perpendicular fallback.
        Vector3f tangent = new Vector3f(0f, 1f, 0f).cross(direction);
        if (tangent.lengthSquared() < 1.0e-6f) tangent.set(1f, 0f, 0f);
        return tangent.normalize();
    }

    /**
     * Returns a unit vector; azimuth 0 points along +x and increases toward +z, and elevation is
     * measured up from the horizon.
     */
    private static Vector3f direction(float azimuth, float elevation) {
        float cos = (float) Math.cos(elevation);
        return new Vector3f(cos * (float) Math.cos(azimuth),
                (float) Math.sin(elevation),
                cos * (float) Math.sin(azimuth));
    }

    private static float[] lerpColor(float[] colorA, float[] colorB, float t) {
        return new float[]{Mth.m_14179_(t, colorA[0], colorB[0]),
                Mth.m_14179_(t, colorA[1], colorB[1]),
                Mth.m_14179_(t, colorA[2], colorB[2])};
    }

    private static float smoothstep(float edge0, float edge1, float value) {
        // Clamped position between the edges, then 3t² - 2t³; halfway between the edges gives 0.5.
        float t = Mth.m_14036_((value - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /** Modulazione sinusoidale in 0..1. */
    private static float wave(float value) {
        // Maps the sine into 0..1, so a layer's brightness never goes below its base term.
        return 0.5f + 0.5f * (float) Math.sin(value);
    }

    private static void addVertex(BufferBuilder builder, Vector3f direction, float[] color, float alpha) {
        // Scales the unit direction to the sphere radius and premultiplies RGB by alpha, so an
        // alpha-0 vertex adds nothing under ONE/ONE blending.
        builder.m_5483_(direction.x * SKY_RADIUS, direction.y * SKY_RADIUS, direction.z * SKY_RADIUS)
                .m_85950_(color[0] * alpha, color[1] * alpha, color[2] * alpha, alpha)
                .m_5752_();
    }
}
