package it.callefen.etheria.utils;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class ParticleUtils {

    /**
     * Draws a portal as a funnel sunk behind its plane, with dark shards inside, and spawns the
     * particles around it. render and tickParticles share one local frame and one funnel depth, so
     * a change to either must be made in both.
     */
    public static class PortalRenderer2 {

        public static final Color CORE_BACKGROUND =
                new Color( 0x292549 );

        //z del funnel in base a distanza dal centro
        public static float getFunnelZ(float r, float maxRadius, float maxDepth) {
            // Up to 65% of maxRadius the result is a flat floor at -maxDepth. From there it rises
            // along a smoothstep to 0 at maxRadius, with zero slope at both ends. Example: r =
            // 0.825 * maxRadius gives t = 0.5, smooth = 0.5 and z = -0.5 * maxDepth. The 0.80 band
            // edge sits at about -0.61 * maxDepth.
            float norm = Mth.m_14036_(r / maxRadius, 0.0f, 1.0f);

            // pedestal più piatto: esteso fino al 65% del raggio
            float floorRadiusNorm = 0.65f;

            if (norm <= floorRadiusNorm) {
                return -maxDepth;
            }

            // transizione smooth dal piedistallo alla discesa verso il punto
            float t = (norm - floorRadiusNorm) / (1.0f - floorRadiusNorm);
            // Smooth step interpolation (Hermite) per continuità C1
            float smooth = t * t * (3.0f - 2.0f * t);

            return -maxDepth * (1.0f - smooth);
        }

        public static void render(PoseStack poseStack, Camera camera, Vec3 portalGlobalPos, float radius, float pitch, float yaw, int tickCount, float partialTicks) {
            Vec3 camPos = camera.m_90583_();

            // Distanza al quadrato per evitare calcoli lenti con Math.sqrt
            double culling_distance = 1296;

            // 1296 is 36 squared, so the portal is skipped beyond 36 blocks. The return comes
            // before any pose or render state changes, so nothing needs restoring.
            if (camPos.m_82557_(portalGlobalPos) > culling_distance) {
                return;
            }

            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, 0.0F, 0.0F);

            // Profondità del funnel rispetto al raggio
            float maxD = radius * 1.15F;

            // Applichiamo la rotazione del portale
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            // Keep the order of these two rotations in step with transformPoint, which pitches a
            // point first and yaws it second.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));

            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            float time = tickCount + partialTicks;

            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder buffer = tesselator.m_85915_();

            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // Shader standard posizione + colore
            RenderSystem.setShader(GameRenderer::m_172811_);

            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

            // Costruzione Imbuto Unificato Senza Vuoti
            renderUnifiedFunnel(buffer, matrix, radius, maxD, 64);

            // Sbattiamo a schermo i dati solidi calcolati
            tesselator.m_85914_();

            // Disattiviamo il Depth Mask per i detriti semitrasparenti
            RenderSystem.depthMask(false);
            // The funnel batch was already submitted above, before depth writes were turned off,
            // so only the debris skips writing depth. The mask is set back to true afterwards.
            renderFloatingDebrisInCore(buffer, matrix, tesselator, radius, maxD, time);
            RenderSystem.depthMask(true);

            RenderSystem.disableBlend();

            RenderSystem.defaultBlendFunc();
            poseStack.m_85849_();
        }


        /**
         * Costruisce un imbuto solido a bande concentriche lungo la profondità,
         * senza vuoti visivi tra la base e il bordo.
         */
        private static void renderUnifiedFunnel(BufferBuilder b, Matrix4f mat, float radius, float maxDepth, int segments) {
            // Bande di transizione dense per nascondere fisicamente la separazione tra core e bordi
            float[] rBases = {
                    0.0f,
                    radius * 0.40f,
                    radius * 0.65f,
                    radius * 0.80f,
                    radius * 0.92f,
                    radius * 0.99f,
                    radius * 1.02f,  // Bordo esterno
                    radius * 1.14f   // Fade finale
            };

            // Colori: Opacità del CORE al 96% circa
            Color[] colors = {
                    new Color(CORE_BACKGROUND.getRed(), CORE_BACKGROUND.getGreen(), CORE_BACKGROUND.getBlue(), 245),
                    new Color(CORE_BACKGROUND.getRed(), CORE_BACKGROUND.getGreen(), CORE_BACKGROUND.getBlue(), 245),
                    new Color(48, 32, 85, 245),
                    new Color(82, 24, 138, 245),
                    new Color(155, 30, 185, 250),
                    new Color(235, 55, 185, 255),     // Barriera Rosa Acceso
                    new Color(255, 255, 255, 255),   // Bordo bianco
                    new Color(180, 90, 255, 0)       // Fade Totale Verso l'esterno
            };

            // rBases and colors are paired by index and read at j + 1, so both arrays must keep
            // the same length. 8 radii give 7 bands.
            int setsCount = rBases.length - 1;

            for (int i = 0; i < segments; i++) {
                double theta1 = (i * Math.PI * 2) / segments;
                double theta2 = ((i + 1) * Math.PI * 2) / segments;

                float c1 = (float) Math.cos(theta1);
                float s1 = (float) Math.sin(theta1);
                float c2 = (float) Math.cos(theta2);
                float s2 = (float) Math.sin(theta2);

                for (int j = 0; j < setsCount; j++) {
                    // At j = 0 the inner radius is 0, so both inner vertices sit at the centre and
                    // the quad collapses into a triangle. Culling is disabled in render, so
                    // winding does not matter.
                    float rInFixed = rBases[j];
                    float rOutFixed = rBases[j + 1];

                    float zIn = getFunnelZ(rInFixed, radius, maxDepth);

                    // Se è l'ultima banda esterna, il bordo esterno resta appena sopra il piano
                    float zOut = (j == setsCount - 1) ? 0.02f : getFunnelZ(rOutFixed, radius, maxDepth);

                    Color cIn = colors[j];
                    Color cOut = colors[j + 1];

                    // Calcolo geometria della banda corrente
                    float in1x = (rInFixed == 0) ? 0.0f : c1 * rInFixed;
                    float in1y = (rInFixed == 0) ? 0.0f : s1 * rInFixed;
                    float in2x = (rInFixed == 0) ? 0.0f : c2 * rInFixed;
                    float in2y = (rInFixed == 0) ? 0.0f : s2 * rInFixed;

                    // Vertices go in1, in2, out2, out1, so the four corners loop around the band.
                    // Swapping the last two would give a crossed quad.
                    float out1x = c1 * rOutFixed;
                    float out1y = s1 * rOutFixed;
                    float out2x = c2 * rOutFixed;
                    float out2y = s2 * rOutFixed;

                    // Disegna il quad solido della banda
                    b.m_252986_(mat, in1x, in1y, zIn).m_6122_(cIn.getRed(), cIn.getGreen(), cIn.getBlue(), cIn.getAlpha()).m_5752_();
                    b.m_252986_(mat, in2x, in2y, zIn).m_6122_(cIn.getRed(), cIn.getGreen(), cIn.getBlue(), cIn.getAlpha()).m_5752_();
                    b.m_252986_(mat, out2x, out2y, zOut).m_6122_(cOut.getRed(), cOut.getGreen(), cOut.getBlue(), cOut.getAlpha()).m_5752_();
                    b.m_252986_(mat, out1x, out1y, zOut).m_6122_(cOut.getRed(), cOut.getGreen(), cOut.getBlue(), cOut.getAlpha()).m_5752_();
                }
            }
        }

        /**
         * Genera pezzi dark flottanti vicino al centro del portale.
         */
        private static void renderFloatingDebrisInCore(BufferBuilder buffer, Matrix4f matrix, Tesselator tesselator, float radius, float maxDepth, float time) {
            // Starts a second QUADS batch on the same buffer, after render has ended the funnel
            // batch.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172811_);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

            int shardCount = 18;
            // The i % 3, 4, 5 and 6 terms cycle at different rates, so neighbouring shards differ
            // in speed, radius, depth, size and tint. Angular speed is 0.018 to 0.033 radians per
            // time unit, and phases are spread evenly by 2π/18.
            for (int i = 0; i < shardCount; i++) {
                // Orbitali molto stretti attorno all'asse Z centrale
                double orbitAngle = (time * (0.018 + (i % 4) * 0.005)) + (i * Math.PI * 2 / shardCount);
                // The orbit radius runs from 0.12 to 0.545 of radius. That is inside the flat
                // floor, which ends at 0.65, so every shard floats over z = -maxDepth. Its height
                // is -maxDepth plus 0.045 to 0.395, so it stays above the floor even at the low
                // point of its bob.
                float orbitR = radius * (0.12f + (i % 6) * 0.085f);

                // Affondiamo i cristalli solidi tra la placca e la barriera per immergerli nel nero
                float zPos = -maxDepth + 0.08f + (i % 5) * 0.07f + (float) Math.sin(time * 0.06 + i * 1.3) * 0.035f;

                float cx = (float) Math.cos(orbitAngle) * orbitR;
                float cy = (float) Math.sin(orbitAngle) * orbitR;

                float rot = time * (0.04f + (i % 3) * 0.02f) + (i * 1.8f);

                // Larghezze e altezze dei cristalli variabili ma molto corte verticalmente
                float szW = 0.08f + (i % 4) * 0.03f;
                float szH = szW * (1.2f + (i % 3) * 0.4f);

                // Tonalità cupe, nero-indaco-blu profondo da mostrare "sopra" al fondo nero
                int red = 24 + (i % 4) * 5;
                // The channels stay dark: red runs 24 to 39, green 12 to 20 and blue 42 to 74.
                int green = 12 + (i % 3) * 4;
                int blue = 42 + (i % 5) * 8;

                drawRotatedQuad(buffer, matrix, cx, cy, zPos, szW, szH, rot, red, green, blue, 245);
            }
            tesselator.m_85914_();
        }

        /**
         * Builds a w by h rectangle centred on (x, y) at height z, turned by rot radians in the
         * local XY plane. The corners go (-,-), (+,-), (+,+), (-,+) so they loop around the edge.
         */
        private static void drawRotatedQuad(BufferBuilder b, Matrix4f mat, float x, float y, float z, float w, float h, float rot, int r, int g, int bVal, int a) {
            float cos = (float) Math.cos(rot);
            float sin = (float) Math.sin(rot);

            float hw = w * 0.5f;
            float hh = h * 0.5f;

            float x1 = -hw * cos - -hh * sin;
            float y1 = -hw * sin + -hh * cos;
            float x2 = hw * cos - -hh * sin;
            float y2 = hw * sin + -hh * cos;
            float x3 = hw * cos - hh * sin;
            float y3 = hw * sin + hh * cos;
            float x4 = -hw * cos - hh * sin;
            float y4 = -hw * sin + hh * cos;

            b.m_252986_(mat, x + x1, y + y1, z).m_6122_(r, g, bVal, a).m_5752_();
            b.m_252986_(mat, x + x2, y + y2, z).m_6122_(r, g, bVal, a).m_5752_();
            b.m_252986_(mat, x + x3, y + y3, z).m_6122_(r, g, bVal, a).m_5752_();
            b.m_252986_(mat, x + x4, y + y4, z).m_6122_(r, g, bVal, a).m_5752_();
        }

        /**
         * Does nothing unless level.f_46443_ is set. Otherwise each call spawns 22 particles: 4
         * stars, 6 suction particles, 2 + 3 + 3 ring smoke and 4 bottom smoke.
         */
        public static void tickParticles(Level level, Vec3 center, float radius, float pitch, float yaw, int tickCount) {
            if (!level.f_46443_) return;

            Random r = RandomUtils.random();
            // Must equal maxD in render (radius * 1.15). Otherwise the ring and bottom smoke drift
            // off the rendered funnel walls.
            float maxD = radius * 1.15F;

            double pRad = Math.toRadians(pitch);
            double yRad = Math.toRadians(yaw);

            double cp = Math.cos(pRad);
            double sp = Math.sin(pRad);
            double cy = Math.cos(yRad);
            double sy = Math.sin(yRad);

            // =========================================================================
            // LOGICA 1: LE 4 STELLE ARANCIONI CHE SCENDONO A SPIRALE
            // =========================================================================
            int spiralStars = 4;
            // Each star starts on the rim at 0.98 to 1.01 of radius, 0.02 to 0.06 behind the
            // plane. It moves inward at 0.036 to 0.048, along the rim toward increasing angle at
            // 0.026 to 0.036, and deeper at 0.03 to 0.038.
            for (int i = 0; i < spiralStars; i++) {
                // Partono in modo casuale sulla barriera esterna
                double rStart = radius * (0.98 + r.nextDouble() * 0.03);
                double thetaStart = r.nextDouble() * Math.PI * 2;
                // Partono appena sotto il piano locale e scendono a spirale verso il centro del portale
                double zStart = -0.02 - r.nextDouble() * 0.04;

                // Velocità di caduta (verso il buco centrale) e velocità circolare (intorno al centro)
                double cosA = Math.cos(thetaStart);
                double sinA = Math.sin(thetaStart);

                // Direzione radiale verso il centro
                double inSpeed = 0.036 + r.nextDouble() * 0.012;
                double vx_in = -cosA * inSpeed;
                double vy_in = -sinA * inSpeed;

                // Componente spiraleggiante (ortogonale al raggio)
                double tanSpeed = 0.026 + r.nextDouble() * 0.010;
                double vx_tan = -sinA * tanSpeed;
                double vy_tan = cosA * tanSpeed;

                // Velocità verticale verso il fondo della barriera del portale
                double zSpeed = -0.03 - r.nextDouble() * 0.008;

                // Somme vettoriali della velocità totale della stella
                double localVx = vx_in + vx_tan;
                double localVy = vy_in + vy_tan;
                double localVz = zSpeed;

                // Coordinate iniziali locali
                double startX = rStart * cosA;
                double startY = rStart * sinA;
                double startZ = zStart;

                Vec3 startWorldPos = transformPoint(startX, startY, startZ, center, cp, sp, cy, sy);
                Vec3 velWorldVec = transformVector(localVx, localVy, localVz, cp, sp, cy, sy);

                // nextInt(14) adds 0 to 13, so lifetimes run from 38 to 51.
                int lifeTime = 38 + r.nextInt(14);
                float scale = 0.18f + r.nextFloat() * 0.14f;

                // Colori arancione o rosa
                Color starColor;
                // Two separate draws pick the colour. The first orange gets 40%, the second orange
                // 60% × 75% = 45%, and the pink the remaining 15%.
                if (r.nextFloat() < 0.40f) {
                    starColor = new Color(255, 162, 56);
                } else if (r.nextFloat() < 0.75f) {
                    starColor = new Color(255, 174, 75);
                } else {
                    starColor = new Color(255, 101, 183);
                }

                level.m_6493_(new GlowingParticleData(starColor, scale, lifeTime, 0.0f),
                        true, startWorldPos.f_82479_, startWorldPos.f_82480_, startWorldPos.f_82481_,
                        velWorldVec.f_82479_, velWorldVec.f_82480_, velWorldVec.f_82481_);
            }

            // =========================================================================
            // LOGICA 2: SMOKE OUT E AURA ANTERIORE
            // =========================================================================
            int suctionCount = 6;
            for (int i = 0; i < suctionCount; i++) {
                // Partono dai confini dell'aura anteriore o poco più avanti
                double rSpawn = radius * (0.40 + r.nextDouble() * 1.10);
                double thetaSpawn = r.nextDouble() * Math.PI * 2;
                double zSpawn = (0.60 + r.nextDouble() * 1.80);

                Vec3 spawnPosWorld = transformPoint(rSpawn * Math.cos(thetaSpawn), rSpawn * Math.sin(thetaSpawn), zSpawn, center, cp, sp, cy, sy);

                double rTarget = radius * (0.15 + r.nextDouble() * 0.6);
                double thetaTarget = r.nextDouble() * Math.PI * 2;
                double zTarget = -maxD * (0.2 + r.nextDouble() * 0.6);

                Vec3 targetPosWorld = transformPoint(rTarget * Math.cos(thetaTarget), rTarget * Math.sin(thetaTarget), zTarget, center, cp, sp, cy, sy);

                // The spawn point lies 0.6 to 2.4 in front of the plane and the target lies behind
                // it. For a non-negative radius the two points always differ along local z, so the
                // direction is never a zero vector before it is scaled to a speed of 0.16 to 0.24.
                Vec3 speedVec = targetPosWorld.m_82546_(spawnPosWorld).m_82541_().m_82490_(0.16 + r.nextDouble() * 0.08);

                if (r.nextBoolean()) {
                    level.m_6493_(new GlowingParticleData(new Color(230, 200, 255), 0.22f, 20, 0.0f),
                            true, spawnPosWorld.f_82479_, spawnPosWorld.f_82480_, spawnPosWorld.f_82481_, speedVec.f_82479_, speedVec.f_82480_, speedVec.f_82481_);
                } else {
                    level.m_6493_(new GlowSmokeParticleData(new Color(120, 25, 180).getRGB(), 0.35f, 24, 0.01f, 2.6f, false, true, false),
                            true, spawnPosWorld.f_82479_, spawnPosWorld.f_82480_, spawnPosWorld.f_82481_, speedVec.f_82479_, speedVec.f_82480_, speedVec.f_82481_);
                }
            }

            // =========================================================================
            // LOGICA 3: SMOKE INNER - ANELLI ROSA CHIARO, FUCSIA, VIOLA
            // =========================================================================
            spawnLayerSmoke(level, center, radius * 1.01f, maxD, radius, new Color(255, 230, 250).getRGB(), 0.28f, 0.020, 2.6f, 32, 2, r, cp, sp, cy, sy);
            spawnLayerSmoke(level, center, radius * 0.92f, maxD, radius, new Color(245, 45, 175).getRGB(), 0.40f, 0.040, 2.7f, 36, 3, r, cp, sp, cy, sy);
            spawnLayerSmoke(level, center, radius * 0.82f, maxD, radius, new Color(155, 25, 235).getRGB(), 0.46f, 0.060, 2.8f, 38, 3, r, cp, sp, cy, sy);

            // Smoke indaco cupo sul fondo
            spawnBottomIndigoSmoke(level, center, radius * 0.50f, maxD, 4, r, cp, sp, cy, sy);
        }

        private static void spawnBottomIndigoSmoke(Level level, Vec3 center, float maxRadius, float maxDepth, int count, Random r, double cp, double sp, double cy, double sy) {
            float bottomZ = -maxDepth + 0.05f;
            for (int i = 0; i < count; i++) {
                // The square root spreads points evenly over the disk's area; a plain nextDouble
                // would crowd them toward the centre. maxRadius is half the portal radius, which
                // is inside the flat floor, so bottomZ stays 0.05 above it.
                double rangle = Math.sqrt(r.nextDouble()) * maxRadius;
                double theta = r.nextDouble() * Math.PI * 2;

                double speedSwirl = 0.035;
                double localVx = -Math.sin(theta) * speedSwirl;
                double localVy = Math.cos(theta) * speedSwirl;

                double startX = rangle * Math.cos(theta);
                double startY = rangle * Math.sin(theta);

                Vec3 posWorld = transformPoint(startX, startY, bottomZ, center, cp, sp, cy, sy);
                Vec3 velWorldVec = transformVector(localVx, localVy, 0.0, cp, sp, cy, sy);

                level.m_6493_(new GlowSmokeParticleData(new Color(41, 15, 80).getRGB(), 0.65f, 45, 0.005f, 3.2f, false, true, false),
                        true, posWorld.f_82479_, posWorld.f_82480_, posWorld.f_82481_, velWorldVec.f_82479_, velWorldVec.f_82480_, velWorldVec.f_82481_);
            }
        }

        private static void spawnLayerSmoke(Level level, Vec3 center, float ringRadius, float maxDepth, float maxRadius, int colorRgb, float particleScale, double swirlSpeed, float alpha, int life, int density, Random r, double cp, double sp, double cy, double sy) {
            // The whole ring uses one z, taken from the funnel profile so the smoke sits on the
            // wall: 0.92 gives about -0.13 and 0.82 about -0.52 of maxDepth. The jitter is ±0.025
            // and does not scale with radius. Velocity is purely tangential in the local plane.
            float ringZ = getFunnelZ(ringRadius, maxRadius, maxDepth);
            for (int i = 0; i < density; i++) {
                double theta = r.nextDouble() * Math.PI * 2;
                double rJitter = ringRadius + (r.nextDouble() - 0.5) * 0.05;

                double localVx = -Math.sin(theta) * swirlSpeed;
                double localVy = Math.cos(theta) * swirlSpeed;

                double startX = rJitter * Math.cos(theta);
                double startY = rJitter * Math.sin(theta);

                Vec3 posWorld = transformPoint(startX, startY, ringZ, center, cp, sp, cy, sy);
                Vec3 velWorldVec = transformVector(localVx, localVy, 0.0, cp, sp, cy, sy);

                level.m_6493_(new GlowSmokeParticleData(colorRgb, particleScale + r.nextFloat() * 0.1f, life, 0.005f, alpha, false, true, false),
                        true, posWorld.f_82479_, posWorld.f_82480_, posWorld.f_82481_, velWorldVec.f_82479_, velWorldVec.f_82480_, velWorldVec.f_82481_);
            }
        }

        /**
         * Rotates the local point about the X axis by pitch (y and z), then about the Y axis by
         * yaw, then adds center. Local z = 0 is the portal plane and negative z points into the
         * funnel. Particles placed with getFunnelZ only land on the drawn surface while this
         * rotation matches the one render applies.
         */
        private static Vec3 transformPoint(double x0, double y0, double z0, Vec3 center, double cp, double sp, double cy, double sy) {
            double y1 = y0 * cp - z0 * sp;
            double z1 = y0 * sp + z0 * cp;
            double px = x0 * cy + z1 * sy + center.f_82479_;
            double py = y1 + center.f_82480_;
            double pz = -x0 * sy + z1 * cy + center.f_82481_;
            return new Vec3(px, py, pz);
        }

        /**
         * Same rotation as transformPoint without adding center, so velocities are turned but not
         * moved. Keep the two methods identical.
         */
        private static Vec3 transformVector(double vx0, double vy0, double vz0, double cp, double sp, double cy, double sy) {
            double vy1 = vy0 * cp - vz0 * sp;
            double vz1 = vy0 * sp + vz0 * cp;
            double mx = vx0 * cy + vz1 * sy;
            double my = vy1;
            double mz = -vx0 * sy + vz1 * cy;
            return new Vec3(mx, my, mz);
        }
    }
}
