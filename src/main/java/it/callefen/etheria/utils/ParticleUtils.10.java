package it.callefen.etheria.utils;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import it.callefen.etheria.magic.enigma.EnigmaUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ParticleUtils {

    // ====================== STREAM PATHS ======================

    public static class EtherStreamPaths {
        @FunctionalInterface
        public interface StreamPath {
            /**
             * Every path here treats t in [0, 1] as the span from start to end.
             */
            Vec3 getPos(double t, Vec3 start, Vec3 end);
        }

        // Two unit vectors perpendicular to dir and to each other
        private static Vec3[] getBasis(Vec3 dir) {
            // When dir lies close to the Y axis (|y| > 0.99), the helper axis switches to X,
            // because a helper nearly parallel to dir would give an almost zero side vector.
            Vec3 up = Math.abs(dir.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 side = dir.m_82537_(up).m_82541_();
            Vec3 vertical = side.m_82537_(dir).m_82541_();
            return new Vec3[]{side, vertical};
        }

        public static StreamPath spiralPath(double amplitude, double frequency, long seed) {
            // The phase is fixed once per path, so the same seed always gives the same spiral, and
            // different seeds rotate it around the line.
            double phaseShift = new java.util.Random(seed).nextDouble() * Math.PI * 2;
            return (t, start, end) -> {
                Vec3 linePos = start.m_165921_(end, (float) t);
                Vec3 dir = end.m_82546_(start).m_82541_();
                Vec3[] basis = getBasis(dir);
                // fade is 0 at t = 0 and t = 1 and peaks at 1 at t = 0.5, so the sideways offset
                // vanishes at both ends.
                double fade = Math.sin(t * Math.PI);
                // frequency counts full turns as t goes from 0 to 1; for example, frequency 3
                // gives three turns.
                double angle = t * Math.PI * 2 * frequency + phaseShift;
                return linePos
                        .m_82549_(basis[0].m_82490_(Math.cos(angle) * amplitude * fade))
                        .m_82549_(basis[1].m_82490_(Math.sin(angle) * amplitude * fade));
            };
        }

        /**
         * Two paths whose phaseOffset differs by PI sit on opposite sides of the line at every t,
         * which gives the paired strands.
         */
        public static StreamPath dnaPath(double amplitude, double frequency, double phaseOffset) {
            return (t, start, end) -> {
                Vec3 linePos = start.m_165921_(end, (float) t);
                Vec3[] basis = getBasis(end.m_82546_(start).m_82541_());
                double fade = Math.sin(t * Math.PI);
                double angle = t * Math.PI * 2 * frequency + phaseOffset;
                return linePos
                        .m_82549_(basis[0].m_82490_(Math.cos(angle) * amplitude * fade))
                        .m_82549_(basis[1].m_82490_(Math.sin(angle) * amplitude * fade));
            };
        }

        public static StreamPath vortexPath(double maxAmplitude, double frequency) {
            return (t, start, end) -> {
                Vec3 linePos = start.m_165921_(end, (float) t);
                Vec3[] basis = getBasis(end.m_82546_(start).m_82541_());
                // The 0.75 power widens the envelope near the ends compared with a plain sine: at
                // t = 0.1, sin gives 0.31 but the envelope factor is 0.41.
                double envelope = Math.pow(Math.sin(t * Math.PI), 0.75) * maxAmplitude;
                // There is no phase term, so vortex paths with equal arguments overlap exactly.
                double angle = t * Math.PI * 2 * frequency;
                return linePos
                        .m_82549_(basis[0].m_82490_(Math.cos(angle) * envelope))
                        .m_82549_(basis[1].m_82490_(Math.sin(angle) * envelope));
            };
        }

        public static StreamPath bezierPath(double deviation, long seed) {
            java.util.Random rand = new java.util.Random(seed);
            // The offset is picked once per path from the seed and reused for every t and every
            // start and end.
            Vec3 offset = new Vec3(rand.nextDouble() - 0.5, rand.nextDouble() - 0.5, rand.nextDouble() - 0.5).m_82541_().m_82490_(deviation);
            return (t, start, end) -> {
                Vec3 cp = start.m_165921_(end, 0.5).m_82549_(offset);
                double invT = 1.0 - t;
                // The quadratic Bezier weights (1-t)^2, 2(1-t)t and t^2 always sum to 1; at t =
                // 0.5 they are 0.25, 0.5 and 0.25.
                return start.m_82490_(invT * invT).m_82549_(cp.m_82490_(2 * invT * t)).m_82549_(end.m_82490_(t * t));
            };
        }

        public static StreamPath wavePath(double amplitude, double frequency) {
            return (t, start, end) -> {
                Vec3 linePos = start.m_165921_(end, (float) t);
                Vec3[] basis = getBasis(end.m_82546_(start).m_82541_());
                // The outer sin(t * PI) pins the wave to zero at both ends, and frequency 2 gives
                // two full waves along the stream.
                double wave = Math.sin(t * Math.PI * 2 * frequency) * amplitude * Math.sin(t * Math.PI);
                return linePos.m_82549_(basis[0].m_82490_(wave));
            };
        }

        public static StreamPath arcPath(double arcHeight) {
            // The height offset is sin(t * PI) * arcHeight, which is 0 at the ends and reaches
            // arcHeight at t = 0.5.
            return (t, start, end) -> start.m_165921_(end, (float) t).m_82520_(0, Math.sin(t * Math.PI) * arcHeight, 0);
        }

        public static StreamPath chaoticPath(double intensity) {
            // This Random is unseeded and shared by every call of the returned path, so the same t
            // yields a different point on each call.
            java.util.Random rand = new java.util.Random();
            return (t, start, end) -> {
                Vec3 linePos = start.m_165921_(end, (float) t);
                // Points within 0.01 of either end get no jitter.
                if (t <= 0.01 || t >= 0.99) return linePos;
                double fade = Math.sin(t * Math.PI);
                return linePos.m_82520_(
                        (rand.nextDouble() - 0.5) * intensity * fade,
                        (rand.nextDouble() - 0.5) * intensity * fade,
                        (rand.nextDouble() - 0.5) * intensity * fade
                );
            };
        }

        // Orbita Piatta: gira nel raggio sul piano orizzontale (attorno all'asse Y)
        public static StreamPath flatOrbitPath(double radius, double startAngle, double rotations) {
            return (t, start, end) -> {
                // radius is not faded, so at t = 0 and t = 1 the point sits radius away from the
                // line. A whole number of rotations ends on the start angle.
                double angle = startAngle + t * Math.PI * 2 * rotations;
                // Nessuno spostamento verticale: l'altezza segue la linea tra start e end
                return start.m_165921_(end, (float) t).m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            };
        }

        // Vortice Interno: spirale verso il centro fino a raggio zero sul target
        public static StreamPath swirlInwardPath(double startRadius, double startAngle, double rotations) {
            return (t, start, end) -> {
                double r = startRadius * (1.0 - t); // Il raggio si riduce linearmente fino a zero
                double angle = startAngle + t * Math.PI * 2 * rotations;
                return start.m_165921_(end, (float) t).m_82520_(Math.cos(angle) * r, 0, Math.sin(angle) * r);
            };
        }
    }

    // ====================== SOFT HYDRO CURVED LAYER MESH ======================

    public static class SoftHydroRender {
        public static class WaterMesh {
            public interface MeshUpdater { void update(WaterMesh mesh, float progress); }

            public Vec3 position;
            public Color baseColor;
            public Color innerColor = new Color(240, 250, 255);
            public boolean isFloor;
            public float speed;
            public float progress = 0f;

            // Geometric dimensions
            public float radiusX, radiusZ;
            public float tailRadiusX, tailRadiusZ;
            public float mainHeight, trailHeight;

            // Curving and structural parameters
            public double rotation;
            public double arc = Math.PI * 2;
            public double wobbleAmplitude = 0.0;  // Height ripple amplitude along the arc (sine amplitude)
            public double wobbleFrequency = 2.0;  // Waves along the circumference

            // Appearance configurations
            public float coreThickness = 0.08f;   // Thickness of bright core band
            public float coreAlpha = 0.65f;
            public float edgeAlpha = 0.25f;
            public float trailAlpha = 0.0f;

            public MeshUpdater updater;

            public WaterMesh(Vec3 position, Color baseColor, boolean isFloor, float speed, MeshUpdater updater) {
                this.position = position;
                this.baseColor = baseColor;
                this.isFloor = isFloor;
                this.speed = speed;
                this.updater = updater;
                // Field initializers have already run, so the updater sees the defaults and may
                // overwrite them. The updater must be non-null, and it runs before the mesh is
                // added to any list.
                this.updater.update(this, 0.0f); // Initial calculations
            }
        }

        private static final List<WaterMesh> MESHES = new ArrayList<>();

        public static void addMesh(WaterMesh mesh) { MESHES.add(mesh); }

        public static void tick() {
            Iterator<WaterMesh> it = MESHES.iterator();
            while (it.hasNext()) {
                WaterMesh mesh = it.next();
                mesh.progress += mesh.speed;
                // A mesh is dropped only once progress exceeds 1.0, so a progress of exactly 1.0
                // still gets one update. Meshes with negative progress are neither updated nor
                // drawn.
                if (mesh.progress > 1.0f) {
                    it.remove();
                } else if (mesh.progress >= 0.0f) {
                    mesh.updater.update(mesh, mesh.progress);
                }
            }
        }

        public static void render(PoseStack poseStack, Camera camera) {
            if (MESHES.isEmpty()) return;

            Vec3 cameraPos = camera.m_90583_();
            // Pushed here and popped at the end. Translating by minus the camera position lets
            // mesh positions be given in world coordinates.
            poseStack.m_85836_();
            poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

            RenderSystem.enableBlend();
            // Colour is blended by source alpha, while the separate ONE and ZERO factors make the
            // framebuffer keep the source alpha as written instead of blending it.
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            // Culling is off so the bands stay visible from both sides.
            RenderSystem.disableCull();
            RenderSystem.setShader(GameRenderer::m_172811_);
            // Depth writes are off so overlapping translucent bands and meshes don't hide one
            // another. Depth mask, culling and blend are restored after the draw, so any early
            // return added past this point must restore them too.
            RenderSystem.depthMask(false);

            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder bufferBuilder = tesselator.m_85915_();
            Matrix4f matrix = poseStack.m_85850_().m_252922_();

            // One QUADS batch holds every mesh, and each group of four vertices forms one quad.
            // Each segment below must therefore emit exactly 8 vertices, so 40 segments give 320
            // per mesh.
            bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

            // Iterating over a copy keeps this loop unaffected if MESHES changes while drawing.
            List<WaterMesh> currentMeshes = new ArrayList<>(MESHES);
            for (WaterMesh mesh : currentMeshes) {
                if (mesh.progress < 0.0f) continue;

                int segments = 40; // High segment resolution for smooth curves
                // Opacity stays full until progress 0.5, then drops linearly to 0 at 1.0; for
                // example, progress 0.75 gives 0.5.
                float fadeAlpha = mesh.progress > 0.5f ? (1.0f - mesh.progress) * 2.0f : 1.0f;

                float r = mesh.baseColor.getRed() / 255.0f;
                float g = mesh.baseColor.getGreen() / 255.0f;
                float b = mesh.baseColor.getBlue() / 255.0f;
                float cr = mesh.innerColor.getRed() / 255.0f;
                float cg = mesh.innerColor.getGreen() / 255.0f;
                float cb = mesh.innerColor.getBlue() / 255.0f;

                for (int i = 0; i < segments; i++) {
                    double p1 = i / (double) segments;
                    double p2 = (i + 1) / (double) segments;

                    double angle1 = mesh.rotation + p1 * mesh.arc;
                    double angle2 = mesh.rotation + p2 * mesh.arc;

                    // Profile sin(p * PI) fades the arc ends and is strongest at the middle of the arc
                    float tipFade1 = (float) Math.sin(p1 * Math.PI);
                    float tipFade2 = (float) Math.sin(p2 * Math.PI);

                    float currentAlphaCore1 = mesh.coreAlpha * fadeAlpha * tipFade1;
                    float currentAlphaCore2 = mesh.coreAlpha * fadeAlpha * tipFade2;
                    float currentAlphaEdge1 = mesh.edgeAlpha * fadeAlpha * tipFade1;
                    float currentAlphaEdge2 = mesh.edgeAlpha * fadeAlpha * tipFade2;
                    // The trail alpha has no tipFade, so the outer trail edge stays visible at the
                    // arc ends while the core and edge fade to zero there.
                    float currentAlphaTrail = mesh.trailAlpha * fadeAlpha;

                    float cos1 = (float) Math.cos(angle1);
                    float sin1 = (float) Math.sin(angle1);
                    float cos2 = (float) Math.cos(angle2);
                    float sin2 = (float) Math.sin(angle2);

                    float x = (float) mesh.position.f_82479_;
                    float y = (float) mesh.position.f_82480_;
                    float z = (float) mesh.position.f_82481_;

                    if (mesh.isFloor) {
                        // Floor layer: a flat ring spreading outward just above the ground
                        float wave1 = (float) (Math.sin(angle1 * mesh.wobbleFrequency) * mesh.wobbleAmplitude);
                        float wave2 = (float) (Math.sin(angle2 * mesh.wobbleFrequency) * mesh.wobbleAmplitude);

                        float y1 = y + 0.1f + wave1;
                        float y2 = y + 0.1f + wave2;

                        // Clamped at 0 so a coreThickness larger than the radius can't push the
                        // inner core edge across to the opposite side.
                        float cx1 = x + cos1 * Math.max(0, mesh.radiusX - mesh.coreThickness);
                        float cz1 = z + sin1 * Math.max(0, mesh.radiusZ - mesh.coreThickness);
                        float cx2 = x + cos2 * Math.max(0, mesh.radiusX - mesh.coreThickness);
                        float cz2 = z + sin2 * Math.max(0, mesh.radiusZ - mesh.coreThickness);

                        float mx1 = x + cos1 * mesh.radiusX;
                        float mz1 = z + sin1 * mesh.radiusZ;
                        float mx2 = x + cos2 * mesh.radiusX;
                        float mz2 = z + sin2 * mesh.radiusZ;

                        float tx1 = x + cos1 * mesh.tailRadiusX;
                        float tz1 = z + sin1 * mesh.tailRadiusZ;
                        float tx2 = x + cos2 * mesh.tailRadiusX;
                        float tz2 = z + sin2 * mesh.tailRadiusZ;

                        // Bright core band
                        bufferBuilder.m_252986_(matrix, cx1, y1, cz1).m_85950_(cr, cg, cb, currentAlphaCore1).m_5752_();
                        bufferBuilder.m_252986_(matrix, cx2, y2, cz2).m_85950_(cr, cg, cb, currentAlphaCore2).m_5752_();
                        bufferBuilder.m_252986_(matrix, mx2, y2, mz2).m_85950_(r, g, b, currentAlphaEdge2).m_5752_();
                        bufferBuilder.m_252986_(matrix, mx1, y1, mz1).m_85950_(r, g, b, currentAlphaEdge1).m_5752_();

                        // Trailing band from the edge out to the tail radius
                        bufferBuilder.m_252986_(matrix, mx1, y1, mz1).m_85950_(r, g, b, currentAlphaEdge1).m_5752_();
                        bufferBuilder.m_252986_(matrix, mx2, y2, mz2).m_85950_(r, g, b, currentAlphaEdge2).m_5752_();
                        bufferBuilder.m_252986_(matrix, tx2, y2, tz2).m_85950_(r, g, b, currentAlphaTrail).m_5752_();
                        bufferBuilder.m_252986_(matrix, tx1, y1, tz1).m_85950_(r, g, b, currentAlphaTrail).m_5752_();
                    } else {
                        // Wall layer: a vertical band around the center
                        float yCore1 = y + mesh.mainHeight + (float) (Math.sin(angle1 * mesh.wobbleFrequency) * mesh.wobbleAmplitude);
                        float yCore2 = y + mesh.mainHeight + (float) (Math.sin(angle2 * mesh.wobbleFrequency) * mesh.wobbleAmplitude);

                        float yMain1 = yCore1 - mesh.coreThickness;
                        float yMain2 = yCore2 - mesh.coreThickness;
                        // The trail end has no wobble, so the bottom edge stays flat while the
                        // core edge ripples.
                        float yTrail = y + mesh.trailHeight;

                        float px1 = x + cos1 * mesh.radiusX;
                        float pz1 = z + sin1 * mesh.radiusZ;
                        float px2 = x + cos2 * mesh.radiusX;
                        float pz2 = z + sin2 * mesh.radiusZ;

                        // Bright core band
                        bufferBuilder.m_252986_(matrix, px1, yCore1, pz1).m_85950_(cr, cg, cb, currentAlphaCore1).m_5752_();
                        bufferBuilder.m_252986_(matrix, px2, yCore2, pz2).m_85950_(cr, cg, cb, currentAlphaCore2).m_5752_();
                        bufferBuilder.m_252986_(matrix, px2, yMain2, pz2).m_85950_(r, g, b, currentAlphaEdge2).m_5752_();
                        bufferBuilder.m_252986_(matrix, px1, yMain1, pz1).m_85950_(r, g, b, currentAlphaEdge1).m_5752_();

                        // Trailing band from the core bottom down to the trail height
                        bufferBuilder.m_252986_(matrix, px1, yMain1, pz1).m_85950_(r, g, b, currentAlphaEdge1).m_5752_();
                        bufferBuilder.m_252986_(matrix, px2, yMain2, pz2).m_85950_(r, g, b, currentAlphaEdge2).m_5752_();
                        bufferBuilder.m_252986_(matrix, px2, yTrail, pz2).m_85950_(r, g, b, currentAlphaTrail).m_5752_();
                        bufferBuilder.m_252986_(matrix, px1, yTrail, pz1).m_85950_(r, g, b, currentAlphaTrail).m_5752_();
                    }
                }
            }

            tesselator.m_85914_();
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            poseStack.m_85849_();
        }
    }

    // ====================== COHERENT ROLLING FOG SYSTEM ======================

    public static class FogZoneManager {
        private static final Map<UUID, FogZone> ZONES = new ConcurrentHashMap<>();

        public static boolean hasZone(UUID ownerUuid) {
            // A zone that is still fading out counts as present until it is dead.
            return ZONES.containsKey(ownerUuid) && !ZONES.get(ownerUuid).isDead();
        }

        public static void addZone(UUID ownerUuid, FogZone zone) {
            // Replaces any existing zone for that owner at once, with no fade-out.
            ZONES.put(ownerUuid, zone);
        }

        public static void removeZone(UUID ownerUuid) {
            FogZone zone = ZONES.get(ownerUuid);
            if (zone != null) {
                zone.startFadeOut(); // Zone is dropped once the fade-out ends
            }
        }

        public static void clearZones() {
            ZONES.clear();
        }

        public static Collection<FogZone> getActiveZones() {
            // Dead zones are pruned only here. The returned collection is a live view of the map,
            // so later additions and removals show through.
            ZONES.entrySet().removeIf(entry -> entry.getValue().isDead());
            return ZONES.values();
        }

        public static class FogZone {
            public final Vec3 center;
            public final float radius;
            public final float transitionRadius;
            public final Color fogColor;
            public final List<CloudPuff> puffs = new ArrayList<>();
            public final ResourceKey<Level> level;

            /**
             * A value of 0 means no fade-out has started. startFadeOut sets it only once, so
             * repeated calls don't restart the fade.
             */
            private long fadeOutStartTime = 0L;
            private static final long FADE_DURATION = 2000L; // 2.0 seconds fade out time

            public FogZone(Vec3 center, float radius, float transitionRadius, Color fogColor, ResourceKey<Level> level) {
                this.center = center;
                this.radius = radius;
                this.transitionRadius = transitionRadius;
                this.fogColor = fogColor;
                this.level = level;
                generateVolume();
            }

            public void startFadeOut() {
                if (fadeOutStartTime == 0L) {
                    // Uses wall-clock milliseconds, so the fade runs on real time rather than game
                    // ticks.
                    fadeOutStartTime = System.currentTimeMillis();
                }
            }

            // Returns alpha multiplier for fading out (1.0 = full visible, 0.0 = transparent)
            public float getFadeAlpha() {
                if (fadeOutStartTime == 0L) return 1.0f;
                long elapsed = System.currentTimeMillis() - fadeOutStartTime;
                if (elapsed >= FADE_DURATION) return 0.0f;
                // Alpha falls as 1 - t^2: at 1000 ms of 2000, t = 0.5 gives 0.75, so the fog stays
                // dense early and drops fastest at the end.
                float t = (float) elapsed / FADE_DURATION;
                // Smoothed curve reduction
                return 1.0f - (t * t);
            }

            public boolean isDead() {
                // Becomes true exactly when getFadeAlpha reaches 0.
                return fadeOutStartTime != 0L && (System.currentTimeMillis() - fadeOutStartTime) >= FADE_DURATION;
            }

            private void generateVolume() {
                java.util.Random rnd = new java.util.Random();
                // For example, radius 10 gives 120 puffs, and the cap of 250 applies from a radius
                // of about 14.4. A radius of 0 gives no puffs, so the r / radius division below
                // never runs.
                int puffCount = (int) Math.min(250, radius * radius * 1.2); // Puff count grows with area, capped at 250

                for (int i = 0; i < puffCount; i++) {
                    double u = rnd.nextDouble();
                    double theta = rnd.nextDouble() * 2 * Math.PI;
                    double r = Math.sqrt(u) * radius; // sqrt spreads puffs evenly over the disc area

                    float x = (float) (r * Math.cos(theta));
                    float z = (float) (r * Math.sin(theta));

                    // Gradient that starts low at edges and lifts higher near center
                    float heightFactor = 1.0f - (float) (r / radius);
                    // Height is drawn from [0, 0.2) at the rim up to [0, 2.0) at the centre.
                    float y = rnd.nextFloat() * (0.2f + 1.8f * heightFactor);

                    // Puff sizes fall between 2.5 and 5.0.
                    float size = 2.5f + rnd.nextFloat() * 2.5f;
                    Color randomColor = it.callefen.etheria.magic.enigma.EnigmaUtils.getRandomColor();
                    puffs.add(new CloudPuff(new Vector3f(x, y, z), size, rnd, randomColor));
                }
            }

            public float getImmersion(Vec3 playerPos) {
                double dist = playerPos.m_82554_(center);
                if (dist <= radius) return 1.0f;
                // With a transitionRadius of 0, any point outside radius returns here, so the
                // division below never divides by zero. For example, radius 10, transition 5 and
                // distance 12 give an immersion of 0.6.
                if (dist >= radius + transitionRadius) return 0.0f;
                return 1.0f - (float) ((dist - radius) / transitionRadius);
            }

            public static class CloudPuff {
                public final Vector3f baseLocalPos;
                public final float size;
                public final float r, g, b; // Puff color components

                private final float phaseX, phaseY, phaseZ;
                private final float speedX, speedY, speedZ;
                private final float ampX, ampY, ampZ;

                public CloudPuff(Vector3f baseLocalPos, float size, java.util.Random rnd, Color color) {
                    this.baseLocalPos = baseLocalPos;
                    this.size = size;
                    this.r = color.getRed() / 255.0f;
                    this.g = color.getGreen() / 255.0f;
                    this.b = color.getBlue() / 255.0f;

                    // Random phases keep the puffs from drifting in step.
                    this.phaseX = rnd.nextFloat() * (float) Math.PI * 2f;
                    this.phaseY = rnd.nextFloat() * (float) Math.PI * 2f;
                    this.phaseZ = rnd.nextFloat() * (float) Math.PI * 2f;

                    this.speedX = 0.005f + rnd.nextFloat() * 0.008f;
                    // Vertical drift is about three times faster than horizontal. Offsets stay
                    // within the amplitudes: at most 2.3 sideways and 1.5 up or down.
                    this.speedY = 0.015f + rnd.nextFloat() * 0.02f;
                    this.speedZ = 0.005f + rnd.nextFloat() * 0.008f;

                    this.ampX = 0.8f + rnd.nextFloat() * 1.5f;
                    this.ampY = 0.5f + rnd.nextFloat() * 1.0f;
                    this.ampZ = 0.8f + rnd.nextFloat() * 1.5f;
                }

                public Vector3f getCurrentLocalPos(float time) {
                    float offX = (float) Math.sin(time * speedX + phaseX) * ampX;
                    float offY = (float) Math.sin(time * speedY + phaseY) * ampY;
                    float offZ = (float) Math.cos(time * speedZ + phaseZ) * ampZ;
                    return new Vector3f(baseLocalPos.x() + offX, baseLocalPos.y() + offY, baseLocalPos.z() + offZ);
                }
            }
        }
    }
}
