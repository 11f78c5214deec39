package it.callefen.etheria.utils;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public class ParticleUtils {
    /** EtherStream Class to render the stream, use the StreamManager to add this class to the renderer list */
    public static class EtherStream {
        /**
         * age counts ticks since the point was added to the history.
         */
        public static class TrailPoint {
            public Vec3 pos;
            public float age;

            public TrailPoint(Vec3 pos) {
                this.pos = pos;
                this.age = 0;
            }
        }

        private final ResourceKey<Level> level;
        private final Vec3 startPos;
        private final Vec3 targetPos;
        private final List<TrailPoint> history = new ArrayList<>();
        private final Color color;
        private final Color endColor;
        private final float width;

        private final float trailSize;
        private final int maxLifetime;
        private float ticksExisted = 0;
        private float speed = 1.0f;
        private float alphaMin = 0.2f;
        private float alphaMax = 1.0f;
        private final EtherStreamPaths.StreamPath pathFormula;

        /**
         * The t passed to the path runs from 0 at spawn to 1 at maxLifetime. Speed must be above
         * zero for ticksExisted to reach maxLifetime and the stream to end.
         */
        public EtherStream(Vec3 start, Vec3 target, Color color, Color endColor, float speed, float width,
                           float trailSize, int maxLifetime, float alphaMin, float alphaMax,
                           @Nullable EtherStreamPaths.StreamPath pathFormula, ResourceKey<Level> level) {
            this.startPos = start;
            this.targetPos = target;
            this.speed = speed;
            this.color = color;
            this.endColor = endColor;
            this.width = width;
            this.trailSize = trailSize;
            this.maxLifetime = maxLifetime;
            this.alphaMax = alphaMax;
            this.alphaMin = alphaMin;
            // When no path is given, the default calls m_165921_ on the start with the target and
            // t.
            this.pathFormula = pathFormula != null ? pathFormula : (t, s, e) -> s.m_165921_(e, (float) t);
            this.level = level;
        }
        public EtherStream(Vec3 start, Vec3 target, Color color, float speed, float width, float trailSize,
                           int maxLifetime, float alphaMin, float alphaMax,
                           @Nullable EtherStreamPaths.StreamPath pathFormula, ResourceKey<Level> level) {
            // The same colour is used at both ends, so the trail fades only in alpha and width.
            this(start, target, color, color, speed, width, trailSize,
                 maxLifetime, alphaMin, alphaMax, pathFormula, level);
        }
        public void tick() {
            float previousTicks = this.ticksExisted;
            if (this.ticksExisted < this.maxLifetime) {
                this.ticksExisted += speed;
                // Substeps sample the path between the last tick and the new one, so fast streams
                // still leave a continuous trail. Speed 2.5 gives 3 substeps of about 0.83 ticks
                // each. Above speed 10 the count is capped at 10, so the points spread further
                // apart.
                int steps = Math.max(1, Math.min((int) Math.ceil(speed), 10));
                for (int i = 1; i <= steps; i++) {
                    float currentTick = previousTicks + (this.speed * i / steps);
                    // The tick is clamped so t never exceeds 1, and the loop stops right after
                    // adding the point at the end of the path.
                    if (currentTick > this.maxLifetime) {
                        currentTick = this.maxLifetime;
                    }
                    double t = (double) currentTick / this.maxLifetime;
                    Vec3 nextPos = this.pathFormula.getPos(t, this.startPos, this.targetPos);
                    // Points are inserted at the front, so the history is ordered newest first.
                    // The renderer measures distance and texture offsets from the head.
                    this.history.add(0, new TrailPoint(nextPos));
                    if (currentTick >= this.maxLifetime) {
                        break;
                    }
                }
            } else {
                // Past maxLifetime no points are added; the counter only keeps moving while the
                // existing trail ages out.
                this.ticksExisted += 1.0f;
            }
            // Every point, including the ones just added, ages by one per tick, and a point is
            // dropped once its age passes trailSize. With trailSize 5 a point is kept for five
            // ticks.
            this.history.removeIf(p -> {
                p.age += 1.0f;
                return p.age > this.trailSize;
            });
        }

        public boolean isDead() {
            // A stream stays alive after its head arrives, until every trail point has aged out.
            return this.ticksExisted >= this.maxLifetime && this.history.isEmpty();
        }

        // QUADS
        public static void renderEtherStream(VertexConsumer buf, Matrix4f mat4, float nx, float ny, float nz,
                                             List<TrailPoint> points, float width, float length, float speed,
                                             Color color, Color endColor, float alphaMin, float alphaMax,
                                             float globalTime) {
            int count = points.size();
            // A segment needs two points; shorter histories draw nothing.
            if (count < 2) return;

            float rStart = color.getRed() / 255.0f;
            float gStart = color.getGreen() / 255.0f;
            float bStart = color.getBlue() / 255.0f;

            float rEnd = endColor.getRed() / 255.0f;
            float gEnd = endColor.getGreen() / 255.0f;
            float bEnd = endColor.getBlue() / 255.0f;

            float rDiff = rEnd - rStart;
            float gDiff = gEnd - gStart;
            float bDiff = bEnd - bStart;
            float alphaDiff = alphaMax - alphaMin;

            float invLength = 1.0f / length;
            int light = 0xF000F0;
            int overlay = OverlayTexture.f_118083_;
            float time = globalTime * speed;

            float prevUpX = 0, prevUpY = 1, prevUpZ = 0;
            float dist = 0;

            TrailPoint pt1 = points.get(0);
            // init first frame values
            float pct1 = Math.min(1.0f, pt1.age * invLength);
            float a1 = alphaMax - alphaDiff * pct1;
            float r1 = rStart + rDiff * pct1;
            float g1 = gStart + gDiff * pct1;
            float b1 = bStart + bDiff * pct1;
            // Half width shrinks with age as 1 - pct^1.5. With width 1, pct 0.25 gives 0.4375 and
            // pct 1 gives 0, so the tail tapers to a point.
            float hw1 = width * (1.0f - pct1 * (float) Math.sqrt(pct1)) * 0.5f;

            for (int i = 0; i < count - 1; i++) {
                TrailPoint pt2 = points.get(i + 1);
                Vec3 p1 = pt1.pos;
                Vec3 p2 = pt2.pos;

                float x1 = (float) p1.f_82479_, y1 = (float) p1.f_82480_, z1 = (float) p1.f_82481_;
                float x2 = (float) p2.f_82479_, y2 = (float) p2.f_82480_, z2 = (float) p2.f_82481_;

                // spatial gradient vector
                float dx = x1 - x2;
                float dy = y1 - y2;
                float dz = z1 - z2;

                // segment length
                float d = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

                // texture offsets
                float v1 = (dist * 0.5f) - time;
                dist += d;
                float v2 = (dist * 0.5f) - time;

                float dirX, dirY, dirZ;
                // beam direction calculation
                if (d < 0.01f) { dirX = 0; dirY = 1; dirZ = 0; }
                else {
                    float invD = 1.0f / d; dirX = dx * invD; dirY = dy * invD; dirZ = dz * invD;
                }

                // right vector calculation
                float sideX = dirY * prevUpZ - dirZ * prevUpY;
                float sideY = dirZ * prevUpX - dirX * prevUpZ;
                float sideZ = dirX * prevUpY - dirY * prevUpX;
                float sideLenSq = sideX * sideX + sideY * sideY + sideZ * sideZ;

                // When the direction is nearly parallel to the previous up, the cross product is
                // too short to normalize, so the side is taken from the direction crossed with the
                // X axis instead.
                if (sideLenSq < 0.001f) {
                    // fallback reset
                    sideX = 0; sideY = dirZ; sideZ = -dirY;
                    sideLenSq = sideX * sideX + sideY * sideY + sideZ * sideZ;
                }

                float invSideLen = 1.0f / (float) Math.sqrt(sideLenSq);
                sideX *= invSideLen; sideY *= invSideLen; sideZ *= invSideLen;

                // up vector calculation
                float upX = sideY * dirZ - sideZ * dirY;
                float upY = sideZ * dirX - sideX * dirZ;
                float upZ = sideX * dirY - sideY * dirX;

                float invUpLen = 1.0f / (float) Math.sqrt(upX * upX + upY * upY + upZ * upZ);
                upX *= invUpLen; upY *= invUpLen; upZ *= invUpLen;

                prevUpX = upX; prevUpY = upY; prevUpZ = upZ;

                // next point
                float pct2 = Math.min(1.0f, pt2.age * invLength);
                float a2 = alphaMax - alphaDiff * pct2;
                float r2 = rStart + rDiff * pct2;
                float g2 = gStart + gDiff * pct2;
                float b2 = bStart + bDiff * pct2;
                float hw2 = width * (1.0f - pct2 * (float) Math.sqrt(pct2)) * 0.5f;

                // scaled offsets
                float offSide1X = sideX * hw1, offSide1Y = sideY * hw1, offSide1Z = sideZ * hw1;
                float offSide2X = sideX * hw2, offSide2Y = sideY * hw2, offSide2Z = sideZ * hw2;

                float offUp1X = upX * hw1, offUp1Y = upY * hw1, offUp1Z = upZ * hw1;
                float offUp2X = upX * hw2, offUp2Y = upY * hw2, offUp2Z = upZ * hw2;

                // Two ribbons, one along side and one along up, form a cross so the beam shows
                // from any angle. Culling is disabled in renderAll so both faces are drawn.
                drawSegment(buf, mat4, nx, ny, nz, x1, y1, z1, x2, y2, z2,
                        offSide1X, offSide1Y, offSide1Z, offSide2X, offSide2Y, offSide2Z,
                        r1, g1, b1, r2, g2, b2, a1, a2, light, overlay, v1, v2);
                drawSegment(buf, mat4, nx, ny, nz, x1, y1, z1, x2, y2, z2,
                        offUp1X, offUp1Y, offUp1Z, offUp2X, offUp2Y, offUp2Z,
                        r1, g1, b1, r2, g2, b2, a1, a2, light, overlay, v1, v2);

                // update frame tracker
                pt1 = pt2;
                pct1 = pct2;
                a1 = a2; r1 = r2; g1 = g2; b1 = b2; hw1 = hw2;
            }
        }

        private static void drawSegment(VertexConsumer buf, Matrix4f mat4, float nx, float ny, float nz,
                                        float x1, float y1, float z1,
                                        float x2, float y2, float z2,
                                        float o1x, float o1y, float o1z,
                                        float o2x, float o2y, float o2z,
                                        float r1, float g1, float b1,
                                        float r2, float g2, float b2,
                                        float a1, float a2,
                                        int light, int overlay, float v1, float v2) {

            // Each ribbon is two quads sharing the centre line. u runs from 0 to 0.5 on one half
            // and from 0.5 to 1 on the other, so the texture spans the full ribbon width.
            v(buf, mat4, nx, ny, nz, x1 - o1x, y1 - o1y, z1 - o1z, r1, g1, b1, a1, 0.0f, v1, light, overlay);
            v(buf, mat4, nx, ny, nz, x1,       y1,       z1,       r1, g1, b1, a1, 0.5f, v1, light, overlay);
            v(buf, mat4, nx, ny, nz, x2,       y2,       z2,       r2, g2, b2, a2, 0.5f, v2, light, overlay);
            v(buf, mat4, nx, ny, nz, x2 - o2x, y2 - o2y, z2 - o2z, r2, g2, b2, a2, 0.0f, v2, light, overlay);

            // Quad 2
            v(buf, mat4, nx, ny, nz, x1,       y1,       z1,       r1, g1, b1, a1, 0.5f, v1, light, overlay);
            v(buf, mat4, nx, ny, nz, x1 + o1x, y1 + o1y, z1 + o1z, r1, g1, b1, a1, 1.0f, v1, light, overlay);
            v(buf, mat4, nx, ny, nz, x2 + o2x, y2 + o2y, z2 + o2z, r2, g2, b2, a2, 1.0f, v2, light, overlay);
            v(buf, mat4, nx, ny, nz, x2,       y2,       z2,       r2, g2, b2, a2, 0.5f, v2, light, overlay);
        }

        private static void v(VertexConsumer buf, Matrix4f pose, float nx, float ny, float nz,
                              float x, float y, float z, float r, float g, float blue, float alpha,
                              float texU, float texV, int light, int overlay) {
            // Vertex elements must be written in the order of the vertex format begun in
            // renderAll; reordering this chain breaks the buffer.
            buf.m_252986_(pose, x, y, z)
               .m_85950_(r, g, blue, alpha)
               .m_7421_(texU, texV)
               .m_86008_(overlay)
               .m_85969_(light)
               .m_5601_(nx, ny, nz)
               .m_5752_();
        }

        public ResourceKey<Level> getLevel() {return level;}
        public Vec3 getStartPos() {return startPos;}
        public Vec3 getTargetPos() {return targetPos;}
        /**
         * Returns the live list, newest point first; changes to it affect ticking and rendering.
         */
        public List<TrailPoint> getHistory() {return history;}
        public Color getColor() {return color;}
        public Color getEndColor() {return endColor;}
        public float getWidth() {return width;}
        public float getTrailSize() {return trailSize;}
        public int getMaxLifetime() {return maxLifetime;}
        public float getTicksExisted() {return ticksExisted;}
        public float getSpeed() {return speed;}
        public float getAlphaMin() {return alphaMin;}
        public float getAlphaMax() {return alphaMax;}
        public EtherStreamPaths.StreamPath getPathFormula() {return pathFormula;}

        public void setTicksExisted(float ticksExisted) {this.ticksExisted = ticksExisted;}
        public void setSpeed(float speed) {this.speed = speed;}
        public void setAlphaMin(float alphaMin) {this.alphaMin = alphaMin;}
        public void setAlphaMax(float alphaMax) {this.alphaMax = alphaMax;}

        /**
         * Includes ticksExisted and history, which change every tick, so two streams compare equal
         * only while in the same state.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof EtherStream)) return false;
            final EtherStream other = (EtherStream) o;
            if (!other.canEqual(this)) return false;
            if (Float.compare(this.getWidth(), other.getWidth()) != 0) return false;
            if (Float.compare(this.getTrailSize(), other.getTrailSize()) != 0) return false;
            if (this.getMaxLifetime() != other.getMaxLifetime()) return false;
            if (Float.compare(this.getTicksExisted(), other.getTicksExisted()) != 0) return false;
            if (Float.compare(this.getSpeed(), other.getSpeed()) != 0) return false;
            if (Float.compare(this.getAlphaMin(), other.getAlphaMin()) != 0) return false;
            if (Float.compare(this.getAlphaMax(), other.getAlphaMax()) != 0) return false;
            final Object this$level = this.getLevel();
            final Object other$level = other.getLevel();
            if (this$level == null ? other$level != null : !this$level.equals(other$level)) return false;
            final Object this$startPos = this.getStartPos();
            final Object other$startPos = other.getStartPos();
            if (this$startPos == null ? other$startPos != null : !this$startPos.equals(other$startPos)) return false;
            final Object this$targetPos = this.getTargetPos();
            final Object other$targetPos = other.getTargetPos();
            if (this$targetPos == null ? other$targetPos != null : !this$targetPos.equals(other$targetPos)) return false;
            final Object this$history = this.getHistory();
            final Object other$history = other.getHistory();
            if (this$history == null ? other$history != null : !this$history.equals(other$history)) return false;
            final Object this$color = this.getColor();
            final Object other$color = other.getColor();
            if (this$color == null ? other$color != null : !this$color.equals(other$color)) return false;
            final Object this$endColor = this.getEndColor();
            final Object other$endColor = other.getEndColor();
            if (this$endColor == null ? other$endColor != null : !this$endColor.equals(other$endColor)) return false;
            final Object this$pathFormula = this.getPathFormula();
            final Object other$pathFormula = other.getPathFormula();
            if (this$pathFormula == null ? other$pathFormula != null : !this$pathFormula.equals(other$pathFormula))
                return false;
            return true;
        }

        protected boolean canEqual(Object other) {return other instanceof EtherStream;}

        /**
         * The hash of a live stream changes every tick, so it cannot be found reliably in
         * hash-based collections.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + Float.floatToIntBits(this.getWidth());
            result = result * PRIME + Float.floatToIntBits(this.getTrailSize());
            result = result * PRIME + this.getMaxLifetime();
            result = result * PRIME + Float.floatToIntBits(this.getTicksExisted());
            result = result * PRIME + Float.floatToIntBits(this.getSpeed());
            result = result * PRIME + Float.floatToIntBits(this.getAlphaMin());
            result = result * PRIME + Float.floatToIntBits(this.getAlphaMax());
            final Object $level = this.getLevel();
            result = result * PRIME + ($level == null ? 43 : $level.hashCode());
            final Object $startPos = this.getStartPos();
            result = result * PRIME + ($startPos == null ? 43 : $startPos.hashCode());
            final Object $targetPos = this.getTargetPos();
            result = result * PRIME + ($targetPos == null ? 43 : $targetPos.hashCode());
            final Object $history = this.getHistory();
            result = result * PRIME + ($history == null ? 43 : $history.hashCode());
            final Object $color = this.getColor();
            result = result * PRIME + ($color == null ? 43 : $color.hashCode());
            final Object $endColor = this.getEndColor();
            result = result * PRIME + ($endColor == null ? 43 : $endColor.hashCode());
            final Object $pathFormula = this.getPathFormula();
            result = result * PRIME + ($pathFormula == null ? 43 : $pathFormula.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ParticleUtils.EtherStream(level=" + this.getLevel() +
                   ", startPos=" + this.getStartPos() + ", targetPos=" +
                   this.getTargetPos() + ", history=" + this.getHistory() + ", color=" +
                   this.getColor() + ", endColor=" + this.getEndColor() + ", width=" +
                   this.getWidth() + ", trailSize=" + this.getTrailSize() + ", maxLifetime=" +
                   this.getMaxLifetime() + ", ticksExisted=" + this.getTicksExisted() +
                   ", speed=" + this.getSpeed() + ", alphaMin=" + this.getAlphaMin() +
                   ", alphaMax=" + this.getAlphaMax() + ", pathFormula=" + this.getPathFormula() +
                   ")";
        }

        /** A manager class to handling every beam that needs to be rendered */
        public static class StreamManager {
            /**
             * This is a plain list with no locking, so spawn, tickAll and renderAll must all be
             * called from one thread.
             */
            private static final List<EtherStream> ACTIVE_STREAMS = new ArrayList<>();

            /** spawn a new beam to render */
            public static void spawn(EtherStream stream) {
                ACTIVE_STREAMS.add(stream);
            }

            /** tick the stream lifetime */
            public static void tickAll() {
                // Dead streams are removed before ticking, so a stream that dies during this tick
                // is only dropped on the next call.
                ACTIVE_STREAMS.removeIf(EtherStream::isDead);
                for (int i = 0; i < ACTIVE_STREAMS.size(); i++) {
                    ACTIVE_STREAMS.get(i).tick();
                }
            }

            public static void renderAll(PoseStack stack, Camera camera) {
                // Both early returns come before the stack is changed, so the stack calls at the
                // start and end of drawing stay paired.
                if (ACTIVE_STREAMS.isEmpty()) return;

                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ == null) return;

                Vec3 camPos = camera.m_90583_();
                double maxDistSq = 64 * 64;

                stack.m_85836_();
                // Trail points hold world positions; moving the stack by the negated camera
                // position draws them relative to the camera.
                stack.m_85837_(-camPos.f_82479_, -camPos.f_82480_, -camPos.f_82481_);

                // render state and calls
                RenderSystem.enableBlend();
                RenderSystem.disableCull();
                RenderSystem.setShader(GameRenderer::m_234223_);
                RenderSystem.setShaderTexture(0, new ResourceLocation("minecraft", "textures/entity/beacon_beam.png"));
                // With additive blending and depth writes off, overlapping beams brighten each
                // other instead of hiding one another. These states are restored after drawing.
                RenderSystem.depthMask(false);
                RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

                Tesselator tess = Tesselator.m_85913_();
                BufferBuilder buf = tess.m_85915_();
                // All streams append into this one buffer, which is drawn once after the loop.
                buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);

                Matrix4f mat4 = stack.m_85850_().m_252922_();
                // matrices are fetched once, outside the loop
                Matrix3f mat3 = stack.m_85850_().m_252943_();

                float time = (float) (RenderSystem.getShaderGameTime() * 0.05);

                // setup normal variables
                Vector3f normal = new Vector3f(0, 1, 0).mul(mat3);
                float nx = normal.x(), ny = normal.y(), nz = normal.z();

                // draw every stream that is in the client's level and isn't too far from the camera
                for (int i = 0; i < ACTIVE_STREAMS.size(); i++) {
                    EtherStream s = ACTIVE_STREAMS.get(i);
                    // A stream is skipped only when both its start and its target are more than 64
                    // units away (4096 squared). If either end is near, the whole trail is drawn.
                    if (s.startPos.m_82557_(camPos) > maxDistSq && s.targetPos.m_82557_(camPos) > maxDistSq) continue;

                    if (!mc.f_91073_.m_46472_().equals(s.level)) continue;

                    renderEtherStream(buf, mat4, nx, ny, nz, s.getHistory(),
                                      s.getWidth(), s.getTrailSize(), s.getSpeed(),
                                      s.getColor(), s.getEndColor(),
                                      s.getAlphaMin(), s.getAlphaMax(), time);
                }

                tess.m_85914_();

                // Restores the states changed above; keep this list matched with the setup.
                RenderSystem.enableCull();
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.depthMask(true);

                stack.m_85849_();
            }
        }
    }
}
