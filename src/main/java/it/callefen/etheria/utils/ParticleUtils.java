/*
 * Turns positions, ticks and colors into visual effects built from particles, hand-built vertex
 * meshes and timed trails. Most particle helpers branch on a level flag. One branch adds each
 * particle to the level directly, the other wraps it in a ParticleSpawnerPacket for
 * Networking.sendToAll, and many effects return early unless f_46443_ is set. Longer-lived effects
 * are queued instead of drawn at once: EtherStream objects go into StreamManager's static list and
 * WaterMesh objects into SoftHydroRender's, and each needs its tick method called every tick and
 * its render method called every frame. FogZoneManager keeps fog zones per owner that fade out on
 * wall-clock time. The crack helpers first build a list of timed points and then replay it tick by
 * tick, while LineData and EtherStreamEffect keep per-line counters and seeds between calls.
 */
package it.callefen.etheria.utils;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.utils.annotations.AutoSerialize;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import lombok.Data;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.INBTSerializable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Static helpers that spawn client-side particle effects for mirror discs, bounces and chains,
 * ocean maelstrom and geyser effects, ether transfers and idle glow.
 * <p>
 * Static helpers that place particles in lines, rings, spirals and rifts. Most of them add the
 * particle locally on one side of the world flag and send a ParticleSpawnerPacket to everyone on
 * the other, so one call covers both sides.
 * <p>
 * Holds the nested PortalRenderer helper, which draws an abyssal portal by spawning
 * layered rings and streak particles around a center point, oriented by pitch and yaw.
 */
public class ParticleUtils {

    /**
     * Draws one frame of a spinning disc that faces along velocity: a bright center, four rim
     * points, four inner points between them, a flash on even ticks and one trail particle.
     * Nothing happens unless f_46443_ is set. It is meant to be called once per tick, with
     * tickCount driving the spin, so at tickCount 4 the first rim point sits at 3.0 radians.
     */
    public static void drawMirrorDisc(Level level, Vec3 pos, Vec3 velocity, int tickCount) {
        if (!level.f_46443_) return;

        // A velocity whose m_82556_ value is at or below 0.001 has no usable direction, so the +X
        // axis stands in and the frame below is never built from a zero vector.
        Vec3 forward = velocity.m_82556_() > 0.001 ? velocity.m_82541_() : new Vec3(1.0, 0.0, 0.0);
        // Swapping x and z, flipping one sign and dropping y gives a vector at right angles to
        // forward in the horizontal plane (the dot product -zx + xz is 0). When forward points
        // straight up or down both parts are zero, which is why the length check on the next line
        // falls back to +X.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        if (right.m_82556_() < 0.01) right = new Vec3(1.0, 0.0, 0.0);
        // up completes the frame from forward and right. The rim and inner points below are placed
        // in the plane of right and up, so the disc always faces its direction of travel.
        Vec3 up = forward.m_82537_(right).m_82541_();

        // The disc turns 0.75 radians per tick. With the four rim points a quarter turn apart, the
        // pattern repeats every π/2 / 0.75 ≈ 2.1 ticks.
        double spin = tickCount * 0.75;
        double radius = 0.52d;

        // centro luminoso
        level.m_6493_(new GlowingParticleData(Color.WHITE, 0.65f, 3, 0.0f),
                true, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0, 0.0, 0.0);

        // ring esterno + micro segmenti interni
        for (int i = 0; i < 4; i++) {
            // The four rim points are 90 degrees apart and all shift together by the spin angle.
            double ang = spin + i * (Math.PI / 2.0);

            Vec3 edge = right.m_82490_(Math.cos(ang) * radius)
                    .m_82549_(up.m_82490_(Math.sin(ang) * radius));
            Vec3 pt = pos.m_82549_(edge);
            level.m_6493_(new GlowingParticleData(new Color(210, 245, 255), 0.42f, 4, 0.0f),
                    true, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0.0, 0.0, 0.0);

            // Each inner point sits 45 degrees ahead of its rim point and at 0.45 of the radius
            // (about 0.234 blocks), so it lands between two rim points on a smaller ring.
            double midAng = ang + (Math.PI / 4.0);
            Vec3 mid = right.m_82490_(Math.cos(midAng) * (radius * 0.45))
                    .m_82549_(up.m_82490_(Math.sin(midAng) * (radius * 0.45)));
            Vec3 midPt = pos.m_82549_(mid);
            level.m_6493_(new GlowingParticleData(new Color(110, 215, 255), 0.35f, 4, 0.0f),
                    true, midPt.f_82479_, midPt.f_82480_, midPt.f_82481_, 0.0, 0.0, 0.0);
        }

        // flash intermittente
        if ((tickCount % 2) == 0) {
            // The flash is added only when tickCount is even, which gives a flicker at half the
            // tick rate.
            level.m_6493_(new GlowingParticleData(Color.WHITE, 0.85f, 2, 0.0f),
                    true, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0, 0.0, 0.0);
        }

        // scia direzionale leggera
        Vec3 back = forward.m_82490_(-0.15);
        // The trail particle starts 0.15 blocks behind the center and drifts backward at 0.04 per
        // tick along the negated forward axis, so the disc leaves a short tail.
        level.m_6493_(new GlowingParticleData(new Color(170, 235, 255), 0.30f, 8, 0.0f),
                true, pos.f_82479_ + back.f_82479_, pos.f_82480_ + back.f_82480_, pos.f_82481_ + back.f_82481_,
                -forward.f_82479_ * 0.04, -forward.f_82480_ * 0.04, -forward.f_82481_ * 0.04);
    }

    /**
     * Draws a bounce at a surface: a 16-point ring of radius 0.45 in the plane at right angles to
     * normal, every second point with an extra faster particle, then eight ItemParticleOption
     * particles thrown along the normal with random spread. It returns at once unless f_46443_ is
     * set.
     */
    public static void drawMirrorBounce(Level level, Vec3 pos, Vec3 normal) {
        if (!level.f_46443_) return;

        // The reference axis switches to +X when the normal's y part is above 0.95 in size, within
        // about 18 degrees of vertical, so the reference is never nearly parallel to the normal.
        // planeX and planeY are then both at right angles to the normal and span the ring's plane.
        Vec3 up = Math.abs(normal.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 planeX = normal.m_82537_(up).m_82541_();
        Vec3 planeY = normal.m_82537_(planeX).m_82541_();

        int points = 16;
        for (int i = 0; i < points; i++) {
            double ang = (Math.PI * 2.0 * i) / points;
            double cos = Math.cos(ang);
            double sin = Math.sin(ang);

            // The ring has radius 0.45. At i = 4 the angle is π/2, with cos 0 and sin 1, so that
            // point lies 0.45 along planeY.
            Vec3 ringVec = planeX.m_82490_(cos * 0.45).m_82549_(planeY.m_82490_(sin * 0.45));
            Vec3 pPos = pos.m_82549_(ringVec);

            // The x and z velocity are the ring angle's cos and sin scaled by 0.08, and y gets
            // 0.04 of the normal's y part, so the ring puffs outward and slightly along the
            // surface's facing.
            level.m_6493_(
                    new GlowingParticleData(Color.WHITE, 0.45f, 8, 0.0f),
                    true,
                    pPos.f_82479_, pPos.f_82480_, pPos.f_82481_,
                    cos * 0.08, normal.f_82480_ * 0.04, sin * 0.08
            );

            // Even indices (8 of the 16) add a second, larger particle with a longer life. It
            // moves at 0.14 along the ring angle plus 0.1 along the normal.
            if (i % 2 == 0) {
                level.m_6493_(
                        new GlowingParticleData(new Color(140, 220, 255), 0.38f, 10, 0.0f),
                        true,
                        pPos.f_82479_, pPos.f_82480_, pPos.f_82481_,
                        cos * 0.14 + normal.f_82479_ * 0.1, sin * 0.14 + normal.f_82480_ * 0.1, normal.f_82481_ * 0.1
                );
            }
        }

        for (int s = 0; s < 8; s++) {
            // Each of the eight shards gets a random offset of up to ±0.175 per axis on top of a
            // 0.20 push along the normal, so they spray out as a cone from the impact point.
            double rx = (level.f_46441_.m_188500_() - 0.5) * 0.35;
            double ry = (level.f_46441_.m_188500_() - 0.5) * 0.35;
            double rz = (level.f_46441_.m_188500_() - 0.5) * 0.35;

            level.m_6493_(
                    new ItemParticleOption(
                            ParticleTypes.f_123752_,
                            new ItemStack(Items.f_41980_)
                    ),
                    true,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    normal.f_82479_ * 0.20 + rx,
                    normal.f_82480_ * 0.20 + ry,
                    normal.f_82481_ * 0.20 + rz
            );
        }
    }

    /**
     * Lays a straight line of glowing points from start to end, with 4 per block and never fewer
     * than 4 steps, plus a brighter extra point on every third step. Only runs when f_46443_ is
     * set. The loop draws steps + 1 points, so a 2.6-block chain gives steps = 10 and 11 points,
     * with extras at i = 0, 3, 6 and 9.
     */
    public static void drawMirrorChain(Level level, Vec3 start, Vec3 end) {
        if (!level.f_46443_) return;

        double dist = start.m_82554_(end);
        // The cast truncates, so a 0.9-block link would give 3 steps, and the floor of 4 raises it
        // to 4.
        int steps = Math.max(4, (int)(dist * 4));
        end.m_82546_(start).m_82541_();

        for (int i = 0; i <= steps; i++) {
            double t = i / (double)steps;
            // t runs from 0 to exactly 1 because i reaches steps, so both endpoints receive a
            // particle.
            Vec3 pt = start.m_165921_(end, t);

            level.m_6493_(
                    new GlowingParticleData(new Color(220, 250, 255), 0.38f, 6, 0.0f),
                    true,
                    pt.f_82479_, pt.f_82480_, pt.f_82481_,
                    0.0, 0.0, 0.0
            );

            if (i % 3 == 0) {
                level.m_6493_(
                        new GlowingParticleData(Color.WHITE, 0.45f, 4, 0.0f),
                        true,
                        pt.f_82479_, pt.f_82480_, pt.f_82481_,
                        0.0, 0.0, 0.0
                );
            }
        }
    }

    /**
     * Builds one tick of a whirlpool. Every 22 ticks two SoftHydroRender meshes (a funnel wall and
     * a floor ring) are queued, and every call adds four spiral arms of eight particles, a rim
     * ring of 20, six sinking bubbles and, on even ticks, one mist puff. It does nothing unless
     * f_46443_ is set. The meshes outlive this call, so SoftHydroRender.tick and render must be
     * driven elsewhere for them to move and show.
     */
    public static void drawOceanMaelstrom(Level level, Vec3 center, double radius, int tickCount) {
        if (!level.f_46443_) return;

        // tickCount % 22 == 1 is true at ticks 1, 23, 45 and so on. Each mesh gains 0.045 progress
        // per SoftHydroRender.tick and is removed once progress passes 1, which happens on the
        // 23rd call, so a new funnel appears about when the previous one ends.
        if (tickCount % 22 == 1) {
            SoftHydroRender.WaterMesh funnelMesh = new SoftHydroRender.WaterMesh(
                    center, new Color(30, 115, 210), false, 0.045f,
                    (mesh, prog) -> {
                        // The updater runs once at construction with progress 0 and again on every
                        // SoftHydroRender.tick. At progress 0.5 the funnel radius is 0.875 of
                        // radius and mainHeight is 2.5 × (1 − 0.5^1.8) ≈ 1.78, so the wall shrinks
                        // and drops as it ages.
                        mesh.arc = Math.PI * 2;
                        mesh.wobbleAmplitude = 0.14;
                        mesh.wobbleFrequency = 5.0;
                        mesh.radiusX = (float)(radius * (1.0 - prog * 0.25));
                        mesh.radiusZ = (float)(radius * (1.0 - prog * 0.25));
                        mesh.innerColor = new Color(220, 250, 255);
                        mesh.coreThickness = 0.16f;
                        // altezza che si assottiglia verso l'alto
                        mesh.mainHeight = 2.5f * (1.0f - (float)Math.pow(prog, 1.8));
                        // trailHeight is always 1.3 below mainHeight. Once mainHeight falls under
                        // 1.3, late in the mesh's life, the trail band's lower edge goes below the
                        // mesh position.
                        mesh.trailHeight = mesh.mainHeight - 1.3f;
                        mesh.rotation = prog * 4.0;
                        mesh.coreAlpha = 0.85f * (1.0f - prog * 0.4f);
                        mesh.edgeAlpha = 0.50f * (1.0f - prog * 0.4f);
                        mesh.trailAlpha = 0.12f;
                    }
            );
            SoftHydroRender.addMesh(funnelMesh);

            // Mesh base vortice (anello orizzontale sul fondo)
            SoftHydroRender.WaterMesh floorMesh = new SoftHydroRender.WaterMesh(
                    center, new Color(20, 75, 160), true, 0.045f,
                    (mesh, prog) -> {
                        // The floor mesh keeps a fixed ring at 0.9 of radius with its trail
                        // reaching 1.15 of radius. It spins the other way from the funnel
                        // (rotation −4.5 × progress), and its core and edge alphas drop to 65
                        // percent of their start by progress 1.
                        mesh.arc = Math.PI * 2;
                        mesh.wobbleAmplitude = 0.09;
                        mesh.wobbleFrequency = 4.0;
                        mesh.radiusX = (float)(radius * 0.9);
                        mesh.radiusZ = (float)(radius * 0.9);
                        mesh.tailRadiusX = (float)(radius * 1.15);
                        mesh.tailRadiusZ = (float)(radius * 1.15);
                        mesh.innerColor = new Color(190, 245, 255);
                        mesh.coreThickness = 0.22f;
                        mesh.rotation = -prog * 4.5;
                        mesh.coreAlpha = 0.80f * (1.0f - prog * 0.35f);
                        mesh.edgeAlpha = 0.40f * (1.0f - prog * 0.35f);
                    }
            );
            SoftHydroRender.addMesh(floorMesh);
        }

        // Four arms 90 degrees apart each place eight particles from radius/8 out to radius. The
        // angle grows by 2.8π over an arm's length, so each arm curls through 1.4 turns, and the
        // whole pattern turns 0.22 radians per tick.
        for (int arm = 0; arm < 4; arm++) {
            double armOffset = arm * ((Math.PI * 2.0) / 4.0);
            for (int s = 1; s <= 8; s++) {
                double rNorm = s / 8.0;
                double r = radius * rNorm;
                double angle = tickCount * 0.22 + (rNorm * Math.PI * 2.8) + armOffset;

                double px = center.f_82479_ + Math.cos(angle) * r;
                double pz = center.f_82481_ + Math.sin(angle) * r;
                // Height grows with rNorm^1.7 up to 2.4 above the center, plus 0.08, so the inner
                // points sit low and the outer ones form a raised bowl. At s = 4, rNorm 0.5 gives
                // 0.08 + 0.308 × 2.4 ≈ 0.82.
                double py = center.f_82480_ + 0.08 + Math.pow(rNorm, 1.7) * 2.4;

                double inSpeed = 0.14;
                // The velocity mixes a fixed inward pull of 0.14 with a spin that is faster near
                // the middle. The innermost point (rNorm 0.125) spins at 0.32 + 0.875 × 0.26 ≈
                // 0.55, and the rim point at 0.32.
                double spinSpeed = 0.32 + (1.0 - rNorm) * 0.26;
                // (−cos, −sin) points at the center and (−sin, cos) is the tangent at the same
                // angle, so vx and vz are the sum of pull and spin in world x and z.
                double vx = -Math.cos(angle) * inSpeed - Math.sin(angle) * spinSpeed;
                double vz = -Math.sin(angle) * inSpeed + Math.cos(angle) * spinSpeed;
                double vy = -0.04;

                // Even s take a fixed pale color and odd s a random HYDRO color from
                // ElementsUtils, which alternates the shades along each arm.
                Color particleColor = s % 2 == 0
                        ? new Color(220, 250, 255)
                        : ElementsUtils.getRandomColorByElement(Element.HYDRO);

                level.m_6493_(new GlowingParticleData(particleColor, 0.52f, 12, 0.0f),
                        true, px, py, pz, vx, vy, vz);

                // s = 3 and 6 add one particle type, and s = 4 and 8 add another, each with part
                // of the swirl velocity. That is eight extras of each kind per call across the
                // four arms.
                if (s % 3 == 0) {
                    level.m_6493_(ParticleTypes.f_123769_,
                            true, px, py + 0.1, pz, vx * 0.5, 0.12, vz * 0.5);
                }
                if (s % 4 == 0) {
                    level.m_6493_(ParticleTypes.f_123795_,
                            true, px, py, pz, vx * 0.25, 0.06, vz * 0.25);
                }
            }
        }

        int rimCount = 20;
        for (int i = 0; i < rimCount; i++) {
            // The 20 rim points drift 0.08 radians per tick around the ring and bob ±0.25 around
            // 2.4 above the center, each offset in phase by its index so the rim ripples.
            double rimAngle = (Math.PI * 2.0 * i) / rimCount + tickCount * 0.08;
            double rx = center.f_82479_ + Math.cos(rimAngle) * radius;
            double rz = center.f_82481_ + Math.sin(rimAngle) * radius;
            double ry = center.f_82480_ + 2.4 + Math.sin(tickCount * 0.25 + i) * 0.25;

            // The rim velocity is the tangent at the rim angle scaled by 0.18, plus a 0.06 lift,
            // so rim particles circle along the ring rather than falling inward.
            level.m_6493_(new GlowingParticleData(new Color(160, 230, 255), 0.45f, 8, 0.0f),
                    true, rx, ry, rz, -Math.sin(rimAngle) * 0.18, 0.06, Math.cos(rimAngle) * 0.18);

            // Points 0, 5, 10 and 15 also emit a rising particle 0.15 below the rim.
            if (i % 5 == 0) {
                level.m_6493_(ParticleTypes.f_123795_,
                        true, rx, ry - 0.15, rz, 0.0, 0.08, 0.0);
            }
        }

        // Bolle in caduta nel fondo (piu spesse)
        for (int c = 0; c < 6; c++) {
            // Each of the six bubbles starts at a random angle, 0.15 to 0.9 blocks from the center
            // and 0.18 above it, and moves along the tangent at 0.4 while sinking at 0.16.
            double cAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double cR = 0.15 + level.f_46441_.m_188500_() * 0.75;
            double cx = center.f_82479_ + Math.cos(cAngle) * cR;
            double cz = center.f_82481_ + Math.sin(cAngle) * cR;
            level.m_6493_(new GlowingParticleData(new Color(235, 255, 255), 0.60f, 8, 0.0f),
                    true, cx, center.f_82480_ + 0.18, cz, -Math.sin(cAngle) * 0.4, -0.16, Math.cos(cAngle) * 0.4);
        }

        if (tickCount % 2 == 0) {
            double mistAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // The mist radius is 0.5 plus up to 0.8 × radius, and the puff drifts inward at 0.09.
            // With radius 3 it spawns between 0.5 and 2.9 blocks out.
            double mistR = 0.5 + level.f_46441_.m_188500_() * (radius * 0.8);
            level.m_6493_(
                    new GlowSmokeParticleData(new Color(185, 240, 255).getRGB(), 0.70f, 24, 0.0f, 2.7f, false, true, true),
                    true,
                    center.f_82479_ + Math.cos(mistAngle) * mistR,
                    center.f_82480_ + 0.15,
                    center.f_82481_ + Math.sin(mistAngle) * mistR,
                    -Math.cos(mistAngle) * 0.09,
                    0.05,
                    -Math.sin(mistAngle) * 0.09
            );
        }
    }

    /**
     * Queues one wave-shaped EtherStream from the maelstrom to a target and scatters 14 still
     * particles along an arc above the straight line. It does nothing unless f_46443_ is set. The
     * stream is drawn later through StreamManager, so this call only registers it.
     */
    public static void drawMaelstromHealStream(Level level, Vec3 from, Vec3 to) {
        if (!level.f_46443_) return;

        // Speed 1.6 over maxLifetime 22 means the stream's head reaches the target after about 22
        // / 1.6 ≈ 14 ticks. Each trail point is kept until its age passes the trailSize of 18, so
        // the tail lingers after arrival.
        EtherStream stream = new EtherStream(
                from,
                to,
                new Color(50, 150, 230),
                new Color(210, 250, 255),
                1.6f,
                0.08f,
                18.0f,
                22,
                0.2f,
                1.0f,
                EtherStreamPaths.wavePath(0.35, 2.0),
                level.m_46472_()
        );
        EtherStream.StreamManager.spawn(stream);

        for (int i = 0; i < 14; i++) {
            double t = i / 14.0;
            // t runs from 0 to 13/14, so the last particle stops just short of the target. Each
            // point is lifted by sin(tπ) × 0.8, which peaks at 0.8 mid-way, and jittered by up to
            // ±0.2 in x and z.
            Vec3 pt = from.m_165921_(to, t)
                    .m_82520_((level.f_46441_.m_188500_() - 0.5) * 0.4,
                         Math.sin(t * Math.PI) * 0.8,
                         (level.f_46441_.m_188500_() - 0.5) * 0.4);
            level.m_6493_(new GlowingParticleData(new Color(190, 245, 255), 0.35f, 10, 0.0f),
                    true, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0.0, 0.02, 0.0);
        }
    }

    /**
     * One-shot geyser burst, only when f_46443_ is set. 90 glowing particles are placed evenly
     * around a full circle and fly outward at 0.55 to 1.2 and up at 0.32, and every even index
     * also adds a smoke particle, 45 in all, at 70 percent of the outward speed.
     */
    public static void drawMaelstromGeyser(Level level, Vec3 center, double radius) {
        if (!level.f_46443_) return;

        int blastCount = 90;
        for (int i = 0; i < blastCount; i++) {
            double angle = (Math.PI * 2.0 * i) / blastCount;
            double speed = 0.55 + level.f_46441_.m_188500_() * 0.65;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;

            level.m_6493_(new GlowingParticleData(new Color(120, 215, 255), 0.85f, 26, 0.0f),
                    true, center.f_82479_, center.f_82480_ + 0.3, center.f_82481_, vx, 0.32, vz);

            if (i % 2 == 0) {
                level.m_6493_(
                        new GlowSmokeParticleData(new Color(185, 240, 255).getRGB(), 0.95f, 32, 0.02f, 2.8f, false, true, true),
                        true,
                        center.f_82479_, center.f_82480_ + 0.25, center.f_82481_,
                        vx * 0.7, 0.16, vz * 0.7
                );
            }
        }
    }

    /**
     * Reads the level from Minecraft instead of taking one, and does nothing when that ClientLevel
     * is null or the endpoints are less than 0.05 apart. It queues three DNA-path EtherStreams,
     * evenly phased, plus a straight core beam. It then adds one drifting mote at a random point
     * on the line and, each with a 40 percent chance, a puff near the source and one near the
     * target. Every call queues four new streams, so callers that run it every tick keep many
     * streams alive at once.
     */
    public static void animateEtherTransfer(Vec3 from, Vec3 to, Color coreColor) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        Vec3 dir = to.m_82546_(from);
        double dist = dir.m_82553_();
        if (dist < 0.05) return;

        // bright is coreColor lightened by ColorUtils with 0.55 and becomes the streams' end
        // color. coreColor itself only tints the puff near the target.
        Color bright = ColorUtils.lightenColor(coreColor, 0.55f);

        // The start color is a random ETHER color picked once per call, so all four streams of one
        // call share it while different calls can differ.
        Color color = ElementsUtils.getRandomColorByElement(Element.ETHER);

        int strands = 3;
        // The amplitude grows 0.14 per block from 0.18 and is capped at 0.55, which is reached at
        // about 2.64 blocks. A 1-block transfer gets 0.32.
        double amplitude = Math.min(0.55, 0.18 + dist * 0.14);

        for (int i = 0; i < strands; i++) {
            // The strands are 120 degrees apart. Adding 0.03 radians per client tick makes the
            // helix pattern turn slowly between calls.
            double phase = Math.PI * 2.0 * i / strands + ClientTickHandler.clientTickCount * 0.03;
            EtherStreamPaths.StreamPath path =
                    EtherStreamPaths.dnaPath(amplitude, 0.6, phase);

            EtherStream stream = new EtherStream(
                    from, to,
                    color, bright,
                    1.0f, 0.045f, 14.0f,
                    30, 0f, 0.75f,
                    path,
                    level.m_46472_()
            );
            EtherStream.StreamManager.spawn(stream);
        }

        // A null path makes the EtherStream constructor fall back to straight interpolation
        // between the endpoints, so this beam runs along the direct line.
        EtherStream coreBeam = new EtherStream(
                from, to,
                color, bright,
                1.2f, 0.03f, 16.0f,
                26, 0f, 0.9f,
                null,
                level.m_46472_()
        );
        EtherStream.StreamManager.spawn(coreBeam);

        // Math.random picks a point anywhere on the segment. The mote gets ±0.04 jitter and drifts
        // along dir × 0.01; dir is the raw difference of the endpoints, so longer transfers drift
        // faster.
        double randomed = Math.random();
        Vec3 centerPoint = from.m_165921_(to, randomed);
        double spread = 0.08;
        level.m_6493_(
                new GlowingParticleData(color, 0.035f, 14, 0.002f),
                true,
                centerPoint.f_82479_ + (Math.random() - 0.5) * spread,
                centerPoint.f_82480_ + (Math.random() - 0.5) * spread,
                centerPoint.f_82481_ + (Math.random() - 0.5) * spread,
                dir.f_82479_ * 0.01, dir.f_82480_ * 0.01, dir.f_82481_ * 0.01
        );

        // Each side puff is rolled on its own, so a call can produce neither, one or both.
        if (Math.random() < 0.4) {
            double angle = Math.random() * Math.PI * 2;
            double r = 0.15;
            level.m_6493_(
                    new GlowingParticleData(bright, 0.05f, 18, 0.003f),
                    true,
                    from.f_82479_ + Math.cos(angle) * r,
                    from.f_82480_ + 0.05,
                    from.f_82481_ + Math.sin(angle) * r,
                    0, 0.012, 0
            );
        }

        if (Math.random() < 0.4) {
            double angle = Math.random() * Math.PI * 2;
            double r = 0.12;
            level.m_6493_(
                    new GlowingParticleData(coreColor, 0.045f, 16, 0.002f),
                    true,
                    to.f_82479_ + Math.cos(angle) * r,
                    to.f_82480_ + (Math.random() - 0.5) * 0.1,
                    to.f_82481_ + Math.sin(angle) * r,
                    0, 0.006, 0
            );
        }
    }

    /**
     * Idle ambience around centerPos, using the ClientLevel from Minecraft and returning when it
     * is null. Each call may add a sinking smoke puff below the center (45 percent), a rising mote
     * in goldDust or cyanGlow (60 percent, even odds between them) and a small glint near the
     * center (25 percent). Each chance is rolled on its own, so one call can add none or all
     * three.
     */
    public static void animateIdle(Vec3 centerPos) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        Color cyanGlow = ElementsUtils.getColorByElement(Element.ETHER);
        Color goldDust = ElementsUtils.getRandomColorByElement(Element.SOURCE);
        Color deepCyanSmoke = ElementsUtils.getRandomColorByElement(Element.ETHER);

        double bottomY = centerPos.f_82480_ - 0.22;

        if (it.callefen.ethecore.utils.RandomUtils.random().nextFloat() < 0.45f) {
            // The smoke spawns in a 0.62-block square (±0.31) around the center, 0.22 below it,
            // and sinks at 0.005 to 0.013 per tick.
            double rx = (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.62;
            double rz = (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.62;
            double vy = -0.005 - it.callefen.ethecore.utils.RandomUtils.random().nextDouble() * 0.008;

            level.m_6493_(
                    new GlowSmokeParticleData(
                            deepCyanSmoke.getRGB(),
                            0.16f + it.callefen.ethecore.utils.RandomUtils.random().nextFloat() * 0.08f,
                            22,
                            0.03f,
                            3.0f,
                            false,
                            true,
                            false
                    ),
                    true,
                    centerPos.f_82479_ + rx,
                    bottomY,
                    centerPos.f_82481_ + rz,
                    (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.012,
                    vy,
                    (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.012
            );
        }

        // The mote spawns in a tighter ±0.14 square, 0.05 above the smoke level, and rises at
        // 0.015 to 0.03 per tick.
        if (it.callefen.ethecore.utils.RandomUtils.random().nextFloat() < 0.6f) {
            double rx = (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.28;
            double rz = (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.28;
            // This branch and the glint below use ethecore's GlowingParticleData, written with its
            // full package name, while the rest of the file uses the imported etheria class of the
            // same name.
            boolean isGold = it.callefen.ethecore.utils.RandomUtils.random().nextBoolean();
            level.m_6493_(
                    new it.callefen.ethecore.systems.particles.data.GlowingParticleData(
                            isGold ? goldDust : cyanGlow,
                            0.08f + it.callefen.ethecore.utils.RandomUtils.random().nextFloat() * 0.04f,
                            16,
                            0.015f
                    ),
                    true,
                    centerPos.f_82479_ + rx,
                    bottomY + 0.05,
                    centerPos.f_82481_ + rz,
                    (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.008,
                    0.015 + it.callefen.ethecore.utils.RandomUtils.random().nextDouble() * 0.015,
                    (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.008
            );
        }

        // The glint lands within ±0.07 horizontally and ±0.09 vertically of the center and rises
        // very slowly at 0.004.
        if (it.callefen.ethecore.utils.RandomUtils.random().nextFloat() < 0.25f) {
            double rx = (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.14;
            double ry = (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.18;
            double rz = (it.callefen.ethecore.utils.RandomUtils.random().nextDouble() - 0.5) * 0.14;
            level.m_6493_(
                    new it.callefen.ethecore.systems.particles.data.GlowingParticleData(cyanGlow, 0.07f, 10, 0.01f),
                    true,
                    centerPos.f_82479_ + rx,
                    centerPos.f_82480_ + ry,
                    centerPos.f_82481_ + rz,
                    0, 0.004, 0
            );
        }
    }



    /**
     * Forwards to the full version with a deviation of 1.0, so every particle gets the default
     * position jitter.
     */
    public static void drawParticleLine(ParticleOptions type, Level world, Vec3 start, Vec3 end, int particleCount, float speed) {
        drawParticleLine(type, world, start, end, particleCount, speed, 1.0f);
    }

    /**
     * Spawns particles at random points within range of center at the center's height, each moving
     * toward the center at a random fraction of speed with no vertical motion. When f_46443_ is
     * false every particle becomes its own packet; otherwise it is added to the level.
     */
    public static void drawParticlesToCenterNoY(ParticleOptions type, Level world, Vec3 center, int particleCount, float range, float speed, float deviation) {
        for (int i = 0; i < particleCount; i++) {
            double theta = world.f_46441_.m_188500_() * 2 * Math.PI;
            double phi = world.f_46441_.m_188500_() * Math.PI;
            double radius = world.f_46441_.m_188500_() * range; // spawn entro la sfera

            // x and z come from a spherical formula with the y term left out: x uses
            // sin(phi)·cos(theta) and z uses cos(phi). z therefore depends only on phi, and the
            // spawn points are not spread evenly over the disc.
            double posX = center.m_7096_() + radius * Math.sin(phi) * Math.cos(theta);
            double posZ = center.m_7094_() + radius * Math.cos(phi);

            // The jitter from m_188583_ is scaled by 0.1 × deviation, so deviation 0 keeps the
            // exact sampled point.
            posX += world.f_46441_.m_188583_() * 0.1 * deviation; // deviazione casuale
            posZ += world.f_46441_.m_188583_() * 0.1 * deviation; // deviazione casuale

            double targetX = center.m_7096_() - posX;
            double targetY = 0; // Mantieni la stessa altezza di spawn
            double targetZ = center.m_7094_() - posZ;

            // The direction to the center is divided by its own length, so every particle's speed
            // is a random factor times speed, whatever its distance from the center.
            double distance = Math.sqrt(targetX * targetX + targetY * targetY + targetZ * targetZ);
            double motionX = (targetX / distance) * world.f_46441_.m_188500_() * speed;
            double motionZ = (targetZ / distance) * world.f_46441_.m_188500_() * speed;

            if (!world.f_46443_)
                Networking.sendToAll(new ParticleSpawnerPacket(type, posX, center.m_7098_(), posZ, motionX, 0, motionZ));
            else
                world.m_7106_(type, posX, center.m_7098_(), posZ, motionX, 0, motionZ);
        }
    }

    /**
     * Spawns particles on a horizontal disc at startY around center and sends each toward the
     * center with an added sideways push, so they spiral inward. It adds directly when f_46443_ is
     * set and sends one packet per particle otherwise.
     */
    public static void drawParticlesToCenterWithSpiral(ParticleOptions type, Level world, Vec3 center, double startY, int particleCount, float range, float speed, float deviation) {
        for (int i = 0; i < particleCount; i++) {
            double theta = world.f_46441_.m_188500_() * 2 * Math.PI;      // angolo orizzontale
            double radius = world.f_46441_.m_188500_() * range;           // spawn entro un raggio

            double spawnX = center.m_7096_() + radius * Math.cos(theta);
            double spawnZ = center.m_7094_() + radius * Math.sin(theta);

            spawnX += world.f_46441_.m_188583_() * 0.1 * deviation;
            spawnZ += world.f_46441_.m_188583_() * 0.1 * deviation;
            // spawnY is startY plus jitter. With startY above center.y the inward motion also
            // carries a downward part from dy, so particles spiral down into the center.
            double spawnY = startY + world.f_46441_.m_188583_() * 0.1 * deviation;

            double dx = center.m_7096_() - spawnX;
            double dy = center.m_7098_() - spawnY;
            double dz = center.m_7094_() - spawnZ;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

            double motionX = (dx / distance) * world.f_46441_.m_188500_() * speed;
            double motionY = (dy / distance) * world.f_46441_.m_188500_() * speed;
            double motionZ = (dz / distance) * world.f_46441_.m_188500_() * speed;

            // Component tangenziale per spiral rotation attorno a center
            double angleToCenter = theta;

            // SPIRAL RANDOM
            // Forza tangenziale casuale
            double intensity = 0.02 + world.f_46441_.m_188500_() * 0.02; // 0.02 → 0.04
            // The tangent (−sin θ, cos θ) is at right angles to the spawn direction, so each
            // particle gets 0.02 to 0.04 of sideways speed on top of its randomly scaled inward
            // motion.
            motionX += -Math.sin(angleToCenter) * intensity;
            motionZ += Math.cos(angleToCenter) * intensity;

            if (world.f_46443_)
                world.m_6493_(type, true, spawnX, spawnY, spawnZ, motionX, motionY, motionZ);
            else
                Networking.sendToAll(new ParticleSpawnerPacket(type, spawnX, spawnY, spawnZ, motionX, motionY, motionZ));
        }
    }

    /**
     * Spawns count particles on a ring of maxRadius around startPoint at its height. Each moves
     * toward center plus a sideways part of strength spiralStrength, and the sum is scaled by
     * speed. Unlike the other overload, the ring radius is fixed, the motion has no random
     * scaling, and particles head for center's own height.
     */
    public static void drawParticlesToCenterWithSpiral(ParticleOptions type, Level world, Vec3 startPoint, Vec3 center, int count, float maxRadius, float spiralStrength, float deviation, float speed) {
        for (int i = 0; i < count; i++) {
            double theta = world.f_46441_.m_188500_() * 2 * Math.PI;
            double spawnX = startPoint.m_7096_() + Math.cos(theta) * maxRadius;
            double spawnZ = startPoint.m_7094_() + Math.sin(theta) * maxRadius;

            spawnX += world.f_46441_.m_188583_() * 0.1 * deviation;
            spawnZ += world.f_46441_.m_188583_() * 0.1 * deviation;
            double spawnY = startPoint.m_7098_();

            double dx = center.m_7096_() - spawnX;
            double dy = center.m_7098_() - spawnY;
            double dz = center.m_7094_() - spawnZ;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double dirX = dx / dist;
            double dirY = dy / dist;
            double dirZ = dz / dist;

            double tangentX = -Math.sin(theta) * spiralStrength;
            double tangentZ = Math.cos(theta) * spiralStrength;

            // The tangent is not normalized together with the direction. spiralStrength 1 gives a
            // sideways speed equal to the inward one, about 45 degrees off the line to the center,
            // while 0 sends particles straight in.
            double motionX = (dirX + tangentX) * speed;
            double motionY = dirY * speed;
            double motionZ = (dirZ + tangentZ) * speed;

            if (world.f_46443_)
                world.m_6493_(type, true, spawnX, spawnY, spawnZ, motionX, motionY, motionZ);
            else
                Networking.sendToAll(new ParticleSpawnerPacket(type, spawnX, spawnY, spawnZ, motionX, motionY, motionZ));
        }
    }

    /**
     * The three-dimensional form of drawParticlesToCenterNoY: points are spread inside a sphere of
     * radius range around center, and each moves toward center at a random fraction of speed. The
     * side check here uses m_5776_ rather than f_46443_.
     */
    public static void drawParticlesToCenter(ParticleOptions type, Level world, Vec3 center, int particleCount, float range, float speed, float deviation) {
        for (int i = 0; i < particleCount; i++) {
            double theta = world.f_46441_.m_188500_() * 2 * Math.PI;
            double phi = world.f_46441_.m_188500_() * Math.PI;
            double radius = world.f_46441_.m_188500_() * range;

            // With theta in 0..2π and phi in 0..π, posX and posY share the sin(phi) factor and
            // posZ uses cos(phi), which are spherical coordinates with z as the polar axis.
            double posX = center.m_7096_() + radius * Math.sin(phi) * Math.cos(theta);
            double posY = center.m_7098_() + radius * Math.sin(phi) * Math.sin(theta);
            double posZ = center.m_7094_() + radius * Math.cos(phi);

            posX += world.f_46441_.m_188583_() * 0.1 * deviation;
            posY += world.f_46441_.m_188583_() * 0.1 * deviation;
            posZ += world.f_46441_.m_188583_() * 0.1 * deviation;

            double targetX = center.m_7096_() - posX;
            double targetY = center.m_7098_() - posY;
            double targetZ = center.m_7094_() - posZ;

            double distance = Math.sqrt(targetX * targetX + targetY * targetY + targetZ * targetZ);
            double motionX = (targetX / distance) * world.f_46441_.m_188500_() * speed;
            double motionY = (targetY / distance) * world.f_46441_.m_188500_() * speed;
            double motionZ = (targetZ / distance) * world.f_46441_.m_188500_() * speed;

            if(world.m_5776_())
                world.m_7106_(type, posX, posY, posZ, motionX, motionY, motionZ);
            else
                Networking.sendToAll(new ParticleSpawnerPacket(type, posX, posY, posZ, motionX, motionY, motionZ));
        }
    }

    /**
     * Spreads particleCount particles evenly from start toward end. Each is jittered by 0.1 ×
     * deviation and given a small drift along the line: the unit direction times a random factor
     * times 0.1, then times speed. t runs from 0 to (count − 1)/count, so the end point is never
     * reached; 4 particles on a 2-block line land at 0, 0.5, 1.0 and 1.5.
     */
    public static void drawParticleLine(ParticleOptions type, Level world, Vec3 start, Vec3 end, int particleCount, float speed, float deviation) {

        double deltaX = end.m_7096_() - start.m_7096_();
        double deltaY = end.m_7098_() - start.m_7098_();
        double deltaZ = end.m_7094_() - start.m_7094_();
        // length is the divisor that makes the drift direction unit length, so the drift speed
        // does not grow with the line's length.
        double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);


        for (int i = 0; i < particleCount; i++) {

            double t = (double) i / particleCount;

            double posX = start.m_7096_() + deltaX * t + world.f_46441_.m_188583_() * 0.1 * deviation;
            double posY = start.m_7098_() + deltaY * t + world.f_46441_.m_188583_() * 0.1 * deviation;
            double posZ = start.m_7094_() + deltaZ * t + world.f_46441_.m_188583_() * 0.1 * deviation;

            double motionX = (deltaX / length) * world.f_46441_.m_188500_() * 0.1;
            double motionY = (deltaY / length) * world.f_46441_.m_188500_() * 0.1;
            double motionZ = (deltaZ / length) * world.f_46441_.m_188500_() * 0.1;

            // m_5776_ picks between adding to the level and sending one packet per particle, and
            // speed multiplies all three drift components in both branches.
            if (world.m_5776_())
                world.m_7106_(type, posX, posY, posZ, motionX * speed, motionY * speed, motionZ * speed);
            else
                Networking.sendToAll(new ParticleSpawnerPacket(type, posX, posY, posZ, motionX * speed, motionY * speed, motionZ * speed));
        }
    }

    /**
     * Same as drawParticleLine but with the line cut to at most maxDistance from start, and every
     * particle goes through Networking.sendToAll with no side check. A 10-block line with
     * maxDistance 4 gives ratio 0.4, so the particles cover only the first 4 blocks.
     */
    public static void drawParticleLine(ParticleOptions type, Level world, Vec3 start, Vec3 end, int particleCount, float speed, float deviation, float maxDistance) {
        double deltaX = end.m_7096_() - start.m_7096_();
        double deltaY = end.m_7098_() - start.m_7098_();
        double deltaZ = end.m_7094_() - start.m_7094_();
        double actualLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);

        // Limita la lunghezza se necessario
        double lengthUsed = Math.min(actualLength, maxDistance);
        // ratio is 1 when the line is already shorter than maxDistance, which leaves the end
        // unchanged.
        double ratio = lengthUsed / actualLength;

        // Normalizza con lunghezza limitata
        double limitedEndX = start.m_7096_() + deltaX * ratio;
        double limitedEndY = start.m_7098_() + deltaY * ratio;
        double limitedEndZ = start.m_7094_() + deltaZ * ratio;

        // Resetting the deltas to the clipped end makes the loop below the same as the unclipped
        // version, only over lengthUsed.
        deltaX = limitedEndX - start.m_7096_();
        deltaY = limitedEndY - start.m_7098_();
        deltaZ = limitedEndZ - start.m_7094_();

        for (int i = 0; i < particleCount; i++) {
            double t = (double) i / particleCount;

            double posX = start.m_7096_() + deltaX * t + world.f_46441_.m_188583_() * 0.1 * deviation;
            double posY = start.m_7098_() + deltaY * t + world.f_46441_.m_188583_() * 0.1 * deviation;
            double posZ = start.m_7094_() + deltaZ * t + world.f_46441_.m_188583_() * 0.1 * deviation;

            double motionX = (deltaX / lengthUsed) * world.f_46441_.m_188500_() * 0.1;
            double motionY = (deltaY / lengthUsed) * world.f_46441_.m_188500_() * 0.1;
            double motionZ = (deltaZ / lengthUsed) * world.f_46441_.m_188500_() * 0.1;

            Networking.sendToAll(new ParticleSpawnerPacket(type, posX, posY, posZ, motionX * speed, motionY * speed, motionZ * speed));
        }

    }

    /**
     * Sends one frame of an eight-point ring that shrinks and turns at pos's height. It returns at
     * once when m_5776_ is set, so it only ever produces packets. The radius drops 0.01 per tick
     * and the ring turns 0.03 radians per tick; particle size is radius / 8 with a floor of 0.1.
     */
    public static void drawAnimatedCylNoUp(Level level, Vec3 pos, int ticks, double radius, Color color) {
        if (level.m_5776_()) return;

        // At ticks = 50 a starting radius of 1.0 becomes 0.5. After radius × 100 ticks the value
        // goes negative and the points land on the opposite side of pos.
        radius -= 0.01 * ticks;
        for (int i = 0; i < 8; i++) {
            float angle = (float) (2 * Math.PI * i / 8) + 0.01F * ((ticks * 3));
            double x = radius * Mth.m_14031_((float) (angle + Math.PI)) + pos.f_82479_;
            double z = radius * Mth.m_14089_(angle) + pos.f_82481_;
            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(color, Math.max(0.1f, (float) radius / 8f), 6, 0.002f), x, (pos.f_82480_), z, 0, 0, 0));
        }
    }

    /**
     * The same shrinking ring as the color overload, with a particle supplied by the caller and no
     * size logic.
     */
    public static void drawAnimatedCylNoUp(ParticleOptions particle, Level level, Vec3 pos, int ticks, double radius) {
        if (level.m_5776_()) return;

        radius -= 0.01 * ticks;
        for (int i = 0; i < 8; i++) {
            float angle = (float) (2 * Math.PI * i / 8) + 0.01F * ((ticks * 3));
            double x = radius * Mth.m_14031_((float) (angle + Math.PI)) + pos.f_82479_;
            double z = radius * Mth.m_14089_(angle) + pos.f_82481_;
            Networking.sendToAll(new ParticleSpawnerPacket(particle, x, (pos.f_82480_), z, 0, 0, 0));
        }
    }

    /**
     * Spawns particleCount particles in a ring band between half and full radius, at random
     * heights up to height above center. Each gets a sideways swirl of swirlStrength, an inward
     * pull of 30 percent of that, and an upward speed plus up to 0.05. Each one goes through the
     * 9-argument createParticle with amount 1, which passes the three values on unchanged as
     * velocity.
     */
    public static void createSwirlParticleEffect(Level world, ParticleOptions particle, Vec3 center,
                                                 double radius, double height, int particleCount, float swirlStrength, float speed) {
        for (int i = 0; i < particleCount; i++) {
            double angle = world.f_46441_.m_188500_() * 2 * Math.PI;
            // distance lies between 0.5 × radius and radius, which keeps the core of the swirl
            // empty.
            double distance = radius * (0.5 + world.f_46441_.m_188500_() * 0.5);
            double heightOffset = world.f_46441_.m_188500_() * height;

            double spawnX = center.m_7096_() + Math.cos(angle) * distance;
            double spawnZ = center.m_7094_() + Math.sin(angle) * distance;
            double spawnY = center.m_7098_() + heightOffset;

            // Componente di swirl attorno al centro
            double swirlX = -Math.sin(angle) * swirlStrength;
            double swirlZ = Math.cos(angle) * swirlStrength;

            // Attrazione verso il centro
            double pullTowardCenterX = -Math.cos(angle) * (swirlStrength * 0.3);
            double pullTowardCenterZ = -Math.sin(angle) * (swirlStrength * 0.3);

            double velocityX = (swirlX + pullTowardCenterX);
            double velocityY = speed + world.f_46441_.m_188501_() * 0.05; // solo verso l'alto
            double velocityZ = (swirlZ + pullTowardCenterZ);

            createParticle(world, particle,
                    spawnX, spawnY, spawnZ,
                    1, velocityX, velocityY, velocityZ);
        }
    }

        /**
         * Spawns particles on the circle of radius around center at its height, each moving toward
         * the center and upward. The inward vector and upSpeed are normalized together, then the
         * horizontal parts are scaled by 0.1 and the vertical by 0.15. With radius 1 and upSpeed 1
         * the direction is about (0.707 inward, 0.707 up), which gives a velocity of about 0.071
         * inward and 0.106 up.
         */
        public static void createInwardParticleCircle(Level world, ParticleOptions particle, Vec3 center,
                                                      double radius, int particleCount, float upSpeed) {
        for (int i = 0; i < particleCount; i++) {
            double angle = 2 * Math.PI * world.f_46441_.m_188500_();
            // Posizione di partenza sulla circonferenza
            double startX = center.m_7096_() + radius * Math.cos(angle);
            double startY = center.m_7098_();
            double startZ = center.m_7094_() + radius * Math.sin(angle);

            // Direzione verso il centro + leggera spinta verso l'alto
            double dirX = center.m_7096_() - startX;
            double dirY = upSpeed;
            double dirZ = center.m_7094_() - startZ;
            double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
            dirX /= length;
            dirY /= length;
            dirZ /= length;

            createParticle(world, particle,
                    startX, startY, startZ,
                    1,
                    dirX * 0.1,
                    dirY * 0.15,
                    dirZ * 0.1
            );
        }
    }

    /**
     * Draws one frame of a vertical, crack-like line of glowing particles around center and
     * returns the position of its middle sample. The Random is seeded with seed, so frequencies
     * and the wiggle shape stay the same from call to call; only the small time term changes
     * between frames. Particles are added only when f_46443_ is set, but the returned point is
     * computed either way.
     */
    public static Vec3 createStableRift(Level world, Vec3 center, long seed,
                                         float riftScale, float intensity, int time, Color color) {
        Random random = new Random(seed);

        // At riftScale 1 the rift is 4 blocks long and runs from 2 blocks below center to 2 above.
        float length = 4.0f * riftScale;
        // Parametri casuali ma stabili per frequenze e ampiezze
        float freqX1 = 1.5f + random.nextFloat();
        // Three sine bands per axis, at low, middle and high frequency with amplitudes 0.5, 0.15
        // and 0.05 × riftScale, make up the jagged horizontal offset. The higher bands also take
        // seed as a phase.
        float freqX2 = 5.0f + random.nextFloat() * 3.0f;
        float freqX3 = 12.0f + random.nextFloat() * 10.0f;
        float freqZ1 = 1.5f + random.nextFloat();
        float freqZ2 = 5.0f + random.nextFloat() * 3.0f;
        float freqZ3 = 12.0f + random.nextFloat() * 10.0f;
        float ampX1 = 0.5f * riftScale;
        float ampX2 = 0.15f * riftScale;
        float ampX3 = 0.05f * riftScale;
        // preso swings by at most 0.005 × riftScale with time and is multiplied by cos/sin terms
        // of the index, which gives a small shimmer that changes between frames.
        float preso = (float)Math.sin(time * 0.8) * 0.005f * riftScale;

        Vec3 start = center.m_82492_(0, length / 2.0, 0);
        Vec3 newCenter = center;

        // Numero particelle: base * lunghezza
        int baseParticles = 45;
        // 45 particles per block, so riftScale 1 gives 180 steps and 181 positions from i = 0 to
        // 180.
        int particleCount = (int)(baseParticles * length);

        for (int i = 0; i <= particleCount; i++) {
            float t = (float) i / particleCount;
            // Envelope sinusoidale più morbida (centro più lungo e visibile)
            float envelope = (float)Math.pow(Math.sin(t * Math.PI), 0.6);
            // sin(tπ)^0.6 is 0 at both ends and 1 in the middle. Values under 0.1 only occur for t
            // below about 0.007, so with 180 steps i = 0, 1, 179 and 180 are skipped and the rift
            // tapers to nothing.
            if (envelope < 0.1f) continue;

            // Calcolo offset base con fratturazioni
            double offsetX = Math.sin(t * Math.PI * freqX1) * ampX1
                    + Math.sin(t * Math.PI * freqX2 + seed) * ampX2
                    + Math.sin(t * Math.PI * freqX3 + seed * 2) * ampX3
                    + Math.cos(i * 13.5) * preso; // rumore fine stabile

            // offsetZ reuses the X amplitudes with its own Z frequencies, and swaps sin for cos in
            // the first two bands, so the two axes wiggle differently.
            double offsetZ = Math.cos(t * Math.PI * freqZ1) * ampX1
                    + Math.cos(t * Math.PI * freqZ2 + seed) * ampX2
                    + Math.sin(t * Math.PI * freqZ3 + seed * 2) * ampX3
                    + Math.sin(i * 17.2) * preso;

            // Larghezza variabile sinusoidale + rumore per fratture
            float fractureNoise = 1.0f + (float)Math.sin(i * 0.8 + seed * 0.5) * 0.5f;
            // fractureNoise swings from 0.5 to 1.5 and noise2 by ±0.3. Their sum is floored at 0.6
            // before it is scaled by envelope and intensity, so the width never collapses
            // mid-rift.
            float noise2 = (float)Math.cos(i * 23.1) * 0.3f;
            float widthVariation = envelope * intensity * Math.max(0.6f, fractureNoise + noise2);

            // Calcolo posizione particella
            double px = start.f_82479_ + offsetX;
            double py = start.f_82480_ + t * length;
            double pz = start.f_82481_ + offsetZ;

            // The middle index has envelope 1 and is never skipped, so the returned point is
            // always that sample's position. It uses py without jitterY.
            if (i == particleCount / 2) {
                // Centro del rift
                newCenter = new Vec3(px, py, pz);
            }

            // Dimensione particella variabile
            float baseSize = 0.35f;
            // size = (0.35 + 0.2 × widthVariation) × riftScale, then × 1.4 where |sin(i × 99)| is
            // above 0.7 and × 0.85 elsewhere. Because it depends only on i, the pattern of large
            // and small dots stays the same between frames.
            float size = (baseSize + widthVariation * 0.2f) * riftScale;

            // Alcune particelle più piccole o più grandi per texture
            double sizeVariation = Math.abs(Math.sin(i * 99.0));
            if (sizeVariation > 0.7) size *= 1.4f;
            else size *= 0.85f;

            // Aggiungi leggera variazione Y (jitter)
            double jitterY = Math.sin(i * 55.5) * 0.05 * riftScale;

            // Spawn particella
            if (world.f_46443_)
                world.m_6493_(
                    new GlowingParticleData(color, size, 3, 0f),
                    true, px, py + jitterY, pz, 0, 0, 0
            );

            // Fratturazioni interne: sparse particelle satellite
            if (widthVariation > 0.5f && Math.sin(i * 12.0) > 0) {
                // Satellites appear only where widthVariation is above 0.5 and sin(i × 12) is
                // positive. They are half size and offset by up to 0.15 × widthVariation ×
                // riftScale.
                double satOffX = Math.sin(i * 7.0) * 0.15 * widthVariation * riftScale;
                double satOffZ = Math.cos(i * 9.0) * 0.15 * widthVariation * riftScale;
                if (world.f_46443_)
                    world.m_6493_(
                            new GlowingParticleData(color, size * 0.5f, 4, 0f),
                            true, px + satOffX, py + jitterY, pz + satOffZ, 0, 0, 0
                    );
            }
        }

        return newCenter;
    }

    /**
     * Sends a 16-point ring of radius around pos that turns 0.1 radians per tick, returning at
     * once when m_5776_ is set. Each particle lives 33 and is sent on its own, so one call sends
     * 16 packets.
     */
    public static void drawConnectionCircle(Level level, Vec3 pos, int ticks, double radius, Color color) {
        if (level.m_5776_()) return;

        int points = 16;
        float angleStep = 0.1F;
        for(int i = 0; i < points; i++) {
            float angle = (float)(2 * Math.PI * i / points) + angleStep * ticks;
            double x = pos.f_82479_ + radius * Math.cos(angle);
            double z = pos.f_82481_ + radius * Math.sin(angle);

            Networking.sendToAll(new ParticleSpawnerPacket(
                new GlowingParticleData(color, 0.15f, 33, 0.1f),
                x, pos.f_82480_, z, 0, 0, 0));
        }
    }

    /**
     * The rotating ring with ten points at a fixed radius. It adds directly when m_5776_ is set
     * and sends packets otherwise. Particle size is radius / 5 with a floor of 0.1, so radius 0.3
     * gives 0.1 and radius 1 gives 0.2.
     */
    public static void drawAnimatedCyl(Level level, Vec3 pos, int ticks, double radius, Color color) {
        for (int i = 0; i < 10; i++) {
            float angle = (float) (2 * Math.PI * i / 8) + 0.01F * ((ticks * 3));
            double x = radius * Mth.m_14031_((float) (angle + Math.PI)) + pos.f_82479_;
            double z = radius * Mth.m_14089_(angle) + pos.f_82481_;
            if(level.m_5776_()) level.m_6493_(new GlowingParticleData(color, Math.max(0.1f, (float) radius / 5f), 6, 0.002f), true, x, (pos.f_82480_), z, 0, 0, 0);
            else Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(color, Math.max(0.1f, (float) radius / 5f), 6, 0.002f), x, (pos.f_82480_), z, 0, 0, 0));
        }
    }

    /**
     * Same ring with a lifetime and point count chosen by the caller; the angle still steps by
     * 2π/8 per index.
     */
    public static void drawAnimatedCyl(Level level, Vec3 pos, int ticks, double radius, int lifetime, int amount, Color color) {
        for (int i = 0; i < amount; i++) {
            float angle = (float) (2 * Math.PI * i / 8) + 0.01F * ((ticks * 3));
            double x = radius * Mth.m_14031_((float) (angle + Math.PI)) + pos.f_82479_;
            double z = radius * Mth.m_14089_(angle) + pos.f_82481_;
            if(level.m_5776_()) level.m_6493_(new GlowingParticleData(color, Math.max(0.1f, (float) radius / 5f), lifetime, 0.002f), true, x, (pos.f_82480_), z, 0, 0, 0);
            else Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(color, Math.max(0.1f, (float) radius / 5f), lifetime, 0.002f), x, (pos.f_82480_), z, 0, 0, 0));
        }
    }

    /**
     * Same ring with any particle options and no size logic.
     */
    public static void drawAnimatedCyl(Level level, ParticleOptions options, Vec3 pos, int ticks, double radius, int amount) {
        for (int i = 0; i < amount; i++) {
            float angle = (float) (2 * Math.PI * i / 8) + 0.01F * ((ticks * 3));
            double x = radius * Mth.m_14031_((float) (angle + Math.PI)) + pos.f_82479_;
            double z = radius * Mth.m_14089_(angle) + pos.f_82481_;
            if(level.m_5776_()) level.m_6493_(options, true, x, (pos.f_82480_), z, 0, 0, 0);
            else Networking.sendToAll(new ParticleSpawnerPacket(options, x, (pos.f_82480_), z, 0, 0, 0));
        }
    }


    /**
     * Ring version that always adds particles to the level with no side check. It uses size radius
     * / 4 with a floor of 0.1, and 0.02 as the last particle argument.
     */
    public static void drawClientAnimatedCyl(Level level, Vec3 pos, int tickCount, double radius, Color color) {
        for(int i = 0; i < 10; i++) {
            float angle = (float)(2.0F * Math.PI * i / 8.0) + 0.01F * (float)(tickCount * 3);
            double extraX = radius * Mth.m_14031_((float)(Math.PI + angle)) + pos.f_82479_;
            double extraZ = radius * Mth.m_14089_(angle) + pos.f_82481_;

            level.m_6493_(new GlowingParticleData(color, Math.max(0.1F, (float)radius / 4.0F), 6, 0.02F), true, extraX, pos.f_82480_, extraZ, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Sends the ten-point rotating ring and, from each ring point, a one-particle drawParticleLine
     * toward pos2. It returns at once when m_5776_ is set.
     */
    public static void drawAnimatedCylWithLines(Level level, Vec3 pos, int tickCount, double radius, Color color, Vec3 pos2) {
        if(level.m_5776_()) return;

        for(int i = 0; i < 10; i++) {
            float angle = (float)(2.0F * Math.PI * i / 8.0) + 0.01F * (float)(tickCount * 3);
            double extraX = radius * Mth.m_14031_((float)(Math.PI + angle)) + pos.f_82479_;
            double extraZ = radius * Mth.m_14089_(angle) + pos.f_82481_;

            if(level.m_5776_()) {
                level.m_6493_(new GlowingParticleData(color, Math.max(0.1F, (float)radius / 5.0F), 6, 0.002F), true, extraX, pos.f_82480_, extraZ, 0.0, 0.0, 0.0);
            } else {
                Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(color, Math.max(0.1F, (float)radius / 5.0F), 6, 0.002F), extraX, pos.f_82480_, extraZ, 0.0, 0.0, 0.0));
            }
            // With a count of 1, drawParticleLine's t is 0, so the single particle sits on the
            // ring point (plus jitter) and only its drift of speed 1.2 points toward pos2.
            drawParticleLine(new GlowingParticleData(color, 0.2F, 40, 0.025F), level, new Vec3(extraX, pos.f_82480_, extraZ), pos2, 1, 1.2F);
        }
    }

    /**
     * Draws a pair of triangular wings from a point at three quarters of the entity's height. Each
     * wing reaches wingSpan sideways, its chord shrinking in a straight line from wingChord at the
     * root to zero at the tip, and particles are placed at random along the chord with about 65
     * percent kept. The chord axis blends from the entity's facing toward its reversed motion as
     * speed nears maxSpeed, so the wings sweep back while it moves.
     */
    public static void drawTriangleWings(Level level, ParticleOptions particleOptions, Entity entity, double wingSpan, double wingChord, int particleDensity, double maxSpeed) {
        Vec3 attachPoint = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.75, 0.0);
        float yaw = entity.m_146908_();
        // yaw is negated before sin and cos so the facing maps to x = sin and z = cos of the
        // result.
        double yawRad = Math.toRadians(-yaw);
        Vec3 baseForwardDir = new Vec3(Math.sin(yawRad), 0.0, Math.cos(yawRad)).m_82541_();
        Vec3 movement = entity.m_20184_();
        double speed = movement.m_82553_();
        // Below a speed of 0.01 the flow direction is just the facing; otherwise it is the motion
        // reversed.
        Vec3 flowDirection = speed < 0.01 ? baseForwardDir : movement.m_82541_().m_82490_(-1.0);
        // blendFactor is speed / maxSpeed clamped to 0..1. At half of maxSpeed the forward axis is
        // the halfway lerp, normalized again.
        double blendFactor = Mth.m_14008_(speed / maxSpeed, 0.0, 1.0);
        Vec3 finalForwardDir = baseForwardDir.m_165921_(flowDirection, blendFactor).m_82541_();
        Vec3 upVector = new Vec3(0.0F, 1.0F, 0.0F);
        Vec3 finalRightDir = upVector.m_82537_(finalForwardDir).m_82541_();

        for (int side = -1; side <= 1; side += 2) {
            Vec3 wingDirection = finalRightDir.m_82490_(side);
            // stepsSpan = density × span, truncated, so density 10 and span 1.5 give 15 steps per
            // wing.
            int stepsSpan = (int) ((double) particleDensity * wingSpan);

            for (int i = 0; i < stepsSpan; i++) {
                double spanProgress = (double) i / (double) stepsSpan;
                Vec3 spanOffset = wingDirection.m_82490_(spanProgress * wingSpan);
                double currentChord = wingChord * (1.0 - spanProgress);
                // The point count along the chord shrinks too: density 10 with a chord of 1 gives
                // 5 at the root and fewer toward the tip, down to none near it.
                int stepsChord = (int) ((double) particleDensity * currentChord / 2.0);

                for (int j = 0; j < stepsChord; j++) {
                    // A point is kept only when the random float is at or below 0.65, which thins
                    // the wings so they shimmer from frame to frame.
                    if (!(level.f_46441_.m_188501_() > 0.65F)) {
                        // chordProgress in −0.5..0.5 centers the chord on the span line.
                        double chordProgress = level.f_46441_.m_188500_() - 0.5;
                        Vec3 chordOffset = finalForwardDir.m_82490_(chordProgress * currentChord);
                        Vec3 particlePos = attachPoint.m_82549_(spanOffset).m_82549_(chordOffset);
                        createParticle(level, particleOptions, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, 1, 0.0, 0.0, 0.0);
                    }
                }
            }
        }
    }

    /**
     * Scatters count particles over the twelve edges of box. Each picks an edge at random, fixes
     * two coordinates to the box's min or max and randomizes the third. The velX to velZ values,
     * up to ±maxSpeed/2, land in the spread slots of the 10-argument createParticle, so they
     * become Gaussian position offsets around the edge point, while the real velocity is Gaussian
     * and scaled by maxSpeed.
     */
    public static void createHollowAABB(Level level, ParticleOptions particleOptions, AABB box, int count, double maxSpeed) {
        double minX = box.f_82288_;
        double minY = box.f_82289_;
        double minZ = box.f_82290_;
        double maxX = box.f_82291_;
        double maxY = box.f_82292_;
        double maxZ = box.f_82293_;
        Random random = new Random();

        for (int i = 0; i < count; i++) {
            // Edges 0 to 3 run along y, 4 to 7 along x and 8 to 11 along z, each group covering
            // the four parallel edges.
            int edge = random.nextInt(12);
            double x = 0.0;
            double y = 0.0;
            double z = 0.0;
            switch (edge) {
                case 0:
                    x = minX;
                    y = minY + random.nextDouble() * (maxY - minY);
                    z = minZ;
                    break;
                case 1:
                    x = maxX;
                    y = minY + random.nextDouble() * (maxY - minY);
                    z = minZ;
                    break;
                case 2:
                    x = minX;
                    y = minY + random.nextDouble() * (maxY - minY);
                    z = maxZ;
                    break;
                case 3:
                    x = maxX;
                    y = minY + random.nextDouble() * (maxY - minY);
                    z = maxZ;
                    break;
                case 4:
                    x = minX + random.nextDouble() * (maxX - minX);
                    y = minY;
                    z = minZ;
                    break;
                case 5:
                    x = minX + random.nextDouble() * (maxX - minX);
                    y = maxY;
                    z = minZ;
                    break;
                case 6:
                    x = minX + random.nextDouble() * (maxX - minX);
                    y = minY;
                    z = maxZ;
                    break;
                case 7:
                    x = minX + random.nextDouble() * (maxX - minX);
                    y = maxY;
                    z = maxZ;
                    break;
                case 8:
                    x = minX;
                    y = minY;
                    z = minZ + random.nextDouble() * (maxZ - minZ);
                    break;
                case 9:
                    x = maxX;
                    y = minY;
                    z = minZ + random.nextDouble() * (maxZ - minZ);
                    break;
                case 10:
                    x = minX;
                    y = maxY;
                    z = minZ + random.nextDouble() * (maxZ - minZ);
                    break;
                case 11:
                    x = maxX;
                    y = maxY;
                    z = minZ + random.nextDouble() * (maxZ - minZ);
            }

            double velX = (random.nextDouble() - 0.5) * maxSpeed;
            double velY = (random.nextDouble() - 0.5) * maxSpeed;
            double velZ = (random.nextDouble() - 0.5) * maxSpeed;
            createParticle(level, particleOptions, x, y, z, 1, velX, velY, velZ, maxSpeed);
        }

    }

    /**
     * Spawns count particles around the box center through the 10-argument createParticle. The
     * spread is half of m_82362_ and of m_82385_, but m_82376_ is divided by 2.2, which keeps the
     * vertical spread a little tighter.
     */
    public static void createAABB(Level level, ParticleOptions particleOptions, AABB box, int count, double maxSpeed) {
        Vec3 center = box.m_82399_();
        double deltaX = box.m_82362_() / 2.0;
        double deltaY = box.m_82376_() / 2.2;
        double deltaZ = box.m_82385_() / 2.0;
        createParticle(level, particleOptions, center.f_82479_, center.f_82480_, center.f_82481_, count, deltaX, deltaY, deltaZ, maxSpeed);
    }

    /**
     * Unpacks pos into coordinates for the 10-argument overload.
     */
    public static void createParticle(Level world, ParticleOptions particle, Vec3 pos, int amount, double spreadX, double spreadY, double spreadZ, double velocityCap) {
        createParticle(world, particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount, spreadX, spreadY, spreadZ, velocityCap);
    }

    /**
     * Unpacks pos into coordinates for the 9-argument overload.
     */
    public static void createParticle(Level world, ParticleOptions particle, Vec3 pos, int amount, double spreadX, double spreadY, double spreadZ) {
        createParticle(world, particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount, spreadX, spreadY, spreadZ);
    }

    /**
     * Spawns amount particles around a point with Gaussian offsets of spread per axis and Gaussian
     * velocities scaled by velocityCap. It adds them to the level when f_46443_ is set and sends
     * one packet each otherwise. Amount 0 is special only on the f_46443_ side: one particle is
     * added at the exact point with velocity spread × velocityCap, so spread acts as a direction.
     * On the other side amount 0 sends nothing.
     */
    public static void createParticle(Level world, ParticleOptions particle, double posX, double posY, double posZ, int amount, double spreadX, double spreadY, double spreadZ, double velocityCap) {
        // A new Random is made on every call, so results cannot be repeated and do not share state
        // with other callers.
        Random random = new Random();
        if (world.f_46443_) {
            if (amount == 0) {
                double velocityX = spreadX * velocityCap;
                double velocityY = spreadY * velocityCap;
                double velocityZ = spreadZ * velocityCap;
                world.m_6493_(particle, true, posX, posY, posZ, velocityX, velocityY, velocityZ);
            } else {
                synchronized(random) {

                    for(int j = 0; j < amount; ++j) {
                        double offsetX = random.nextGaussian() * spreadX;
                        double offsetY = random.nextGaussian() * spreadY;
                        double offsetZ = random.nextGaussian() * spreadZ;
                        // Velocities do not depend on spread; velocityCap 0 gives still particles
                        // around the point.
                        double speedX = random.nextGaussian() * velocityCap;
                        double speedY = random.nextGaussian() * velocityCap;
                        double speedZ = random.nextGaussian() * velocityCap;
                        world.m_6493_(particle, true, posX + offsetX, posY + offsetY, posZ + offsetZ, speedX, speedY, speedZ);
                    }
                }
            }
        } else {
            synchronized(random) {

                for(int j = 0; j < amount; ++j) {
                    double offsetX = random.nextGaussian() * spreadX;
                    double offsetY = random.nextGaussian() * spreadY;
                    double offsetZ = random.nextGaussian() * spreadZ;
                    double speedX = random.nextGaussian() * velocityCap;
                    double speedY = random.nextGaussian() * velocityCap;
                    double speedZ = random.nextGaussian() * velocityCap;
                    Networking.sendToAll(new ParticleSpawnerPacket(particle, posX + offsetX, posY + offsetY, posZ + offsetZ, speedX, speedY, speedZ));
                }
            }
        }

    }

    /**
     * Like createParticle, except the sign of each spread picks the distribution. A positive
     * spread gives Gaussian offsets and speeds, while zero or negative gives random values in
     * −1..0 times |spread|, so those particles only go toward lower coordinates. Speeds are scaled
     * by |spread| as well as velocityCap. With amount 0 on the f_46443_ side, one particle gets
     * velocity spread × velocityCap for positive spreads, and a random fraction of it otherwise.
     */
    public static void createVelocityParticle(Level world, ParticleOptions particle, Vec3 pos, int amount, double spreadX, double spreadY, double spreadZ, double velocityCap) {
        Random random = new Random();
        if (world.f_46443_) {
            if (amount == 0) {
                double velocityX = spreadX > 0.0 ? spreadX * velocityCap : random.nextDouble() * spreadX * velocityCap;
                double velocityY = spreadY > 0.0 ? spreadY * velocityCap : random.nextDouble() * spreadY * velocityCap;
                double velocityZ = spreadZ > 0.0 ? spreadZ * velocityCap : random.nextDouble() * spreadZ * velocityCap;
                world.m_6493_(particle, true, pos.f_82479_, pos.f_82480_, pos.f_82481_, velocityX, velocityY, velocityZ);
            } else {
                for(int j = 0; j < amount; ++j) {
                    // For example, spreadY −0.5 gives offsets between −0.5 and 0, always at or
                    // below the point, while spreadY 0.5 gives Gaussian offsets on both sides.
                    double offsetX = (spreadX > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadX);
                    double offsetY = (spreadY > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadY);
                    double offsetZ = (spreadZ > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadZ);
                    double speedX = (spreadX > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadX) * velocityCap;
                    double speedY = (spreadY > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadY) * velocityCap;
                    double speedZ = (spreadZ > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadZ) * velocityCap;
                    world.m_6493_(particle, true, pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, speedX, speedY, speedZ);
                }
            }
        } else {
            // The packet branch has no amount-0 case, so amount 0 sends nothing there.
            for(int j = 0; j < amount; ++j) {
                double offsetX = (spreadX > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadX);
                double offsetY = (spreadY > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadY);
                double offsetZ = (spreadZ > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadZ);
                double speedX = (spreadX > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadX) * velocityCap;
                double speedY = (spreadY > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadY) * velocityCap;
                double speedZ = (spreadZ > 0.0 ? random.nextGaussian() : random.nextDouble() - 1.0) * Math.abs(spreadZ) * velocityCap;
                Networking.sendToAll(new ParticleSpawnerPacket(particle, pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, speedX, speedY, speedZ));
            }
        }

    }

    /**
     * Spawns amount copies of the same particle at the exact point, passing spreadX to spreadZ
     * straight through as the velocity, with no randomness despite the parameter names. On the
     * f_46443_ side amount 0 still adds one particle; on the other side it sends none.
     */
    public static void createParticle(Level world, ParticleOptions particle, double posX, double posY, double posZ, int amount, double spreadX, double spreadY, double spreadZ) {
        Random random = new Random();
        if (world.f_46443_) {
            if (amount == 0) {
                world.m_6493_(particle, true, posX, posY, posZ, spreadX, spreadY, spreadZ);
            } else {
                synchronized(random) {

                    for(int j = 0; j < amount; ++j) {
                        world.m_6493_(particle, true, posX, posY, posZ, spreadX, spreadY, spreadZ);
                    }
                }
            }
        } else {
            synchronized(random) {
                for(int j = 0; j < amount; ++j) {
                    Networking.sendToAll(new ParticleSpawnerPacket(particle, posX, posY, posZ, spreadX, spreadY, spreadZ));
                }
            }
        }

    }

    /**
     * Reveals a wavy line from start toward end over time. totalPoints = length × density, and
     * points 0 through progress × totalPoints are drawn, where progress = tickCount / maxTime
     * capped at 1, and maxTime of 0 or less means fully drawn. The offset bulges in the middle and
     * is zero at both ends, and finish gives every particle a downward velocity of 0.2. The seed
     * only sets the amplitude factor, so one seed always gives the same shape.
     */
    public static void createWavyLine(Level level, ParticleOptions particle, Vec3 start, Vec3 end, int tickCount, int maxTime, double density, double amplitude, long seed, boolean finish) {
        double dirX = end.f_82479_ - start.f_82479_;
        double dirY = end.f_82480_ - start.f_82480_;
        double dirZ = end.f_82481_ - start.f_82481_;
        double totalLength = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        // Endpoints closer than 0.0001 have no direction to divide by, so nothing is drawn.
        if (totalLength < 1.0E-4) {
            return;
        }

        // Example: a 3-block line at density 20 gives 60 points. At tickCount 15 of maxTime 30,
        // progress is 0.5 and points 0 to 30 are drawn.
        int totalPoints = (int)(totalLength * density);
        if (totalPoints <= 0) {
            return;
        }

        double progress = maxTime <= 0 ? 1.0 : Math.min(1.0, (double)tickCount / (double)maxTime);
        int pointsToDisplay = (int)(totalPoints * progress);
        double normX = dirX / totalLength;
        double normY = dirY / totalLength;
        double normZ = dirZ / totalLength;
        Random random = new Random(seed);
        // amplitudeVariation lies in 0.5..2.0 and comes from the seeded Random's first float, so
        // it is fixed per seed.
        double amplitudeVariation = 0.5 + random.nextFloat() * 1.5;
        double adjustedAmplitude = amplitude * amplitudeVariation;
        double vy = finish ? -0.2 : 0.0;
        boolean client = level.m_5776_();

        for(int i = 0; i <= pointsToDisplay; ++i) {
            double t = (double)i / (double)totalPoints;
            // 4t(1 − t) is 0 at both ends and 1 at t = 0.5, so the wave is widest at mid-line and
            // the ends stay exactly on start and end.
            double scaledAmplitude = adjustedAmplitude * t * (1.0 - t) * 4.0;
            double angle = t * Math.PI * 2.0;
            // The wave offset goes into world x and y only, one full sine/cosine turn along the
            // line, not into a plane at right angles to the line.
            double px = start.f_82479_ + normX * (t * totalLength) + Math.sin(angle) * scaledAmplitude;
            double py = start.f_82480_ + normY * (t * totalLength) + Math.cos(angle) * scaledAmplitude;
            double pz = start.f_82481_ + normZ * (t * totalLength);
            if (client) {
                level.m_6493_(particle, true, px, py, pz, 0.0, vy, 0.0);
            } else {
                Networking.sendToAll(new ParticleSpawnerPacket(particle, px, py, pz, 0.0, vy, 0.0));
            }
        }

    }

        /**
         * The same wavy line as the finish version, but once progress passes half, the tail is
         * erased as well. The drawn window runs from startIndex to endIndex: endIndex follows
         * progress, and startIndex stays 0 until progress passes 0.5, then sweeps up to
         * totalPoints as progress goes from 0.5 to 1. Progress is not capped here, and all
         * particles have zero velocity.
         */
        public static void createWavyLine(Level level, ParticleOptions particle, Vec3 start, Vec3 end, int tickCount, int maxTime, double density, double amplitude, long seed) {
        double dirX = end.f_82479_ - start.f_82479_;
        double dirY = end.f_82480_ - start.f_82480_;
        double dirZ = end.f_82481_ - start.f_82481_;
        double totalLength = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        if (totalLength < 1.0E-4) {
            return;
        }

        int totalPoints = (int) (totalLength * density);
        if (totalPoints <= 0) {
            return;
        }

        double progress = maxTime <= 0 ? 1.0 : (double) tickCount / (double) maxTime;
        int startIndex = 0;
        int endIndex = (int) ((double) totalPoints * progress);

        // Progress oltre 0.5: adatta il range di punti da renderizzare
        if (progress > 0.5) {
            // Example with 60 points: at progress 0.75, endIndex is 45 and startIndex is 30, so
            // points 30 to 45 are drawn. At progress 1 and later the clamps below leave only
            // points 59 and 60.
            double adjustedProgress = (progress - 0.5) * 2.0;
            startIndex = (int) ((double) totalPoints * adjustedProgress);
        }

        // startIndex stops at the last index and endIndex at totalPoints, so a late tickCount
        // still draws a short stub at the end instead of running past it.
        startIndex = Math.min(startIndex, totalPoints - 1);
        endIndex = Math.min(endIndex, totalPoints);

        // Direzione normalizzata della linea
        double normX = dirX / totalLength;
        double normY = dirY / totalLength;
        double normZ = dirZ / totalLength;

        // Inizializza random per le caratteristiche onda
        Random random = new Random(seed);
        double amplitudeVariation = 0.5 + random.nextFloat() * 1.5;
        double adjustedAmplitude = amplitude * amplitudeVariation;

        boolean client = level.m_5776_();

        // Genera particelle
        for(int i = startIndex; i <= endIndex; ++i) {
            double t = (double) i / (double) totalPoints;
            double scaledAmplitude = adjustedAmplitude * t * (1.0 - t) * 4.0;
            double angle = t * Math.PI * 2.0;
            double px = start.f_82479_ + normX * (t * totalLength) + Math.sin(angle) * scaledAmplitude;
            double py = start.f_82480_ + normY * (t * totalLength) + Math.cos(angle) * scaledAmplitude;
            double pz = start.f_82481_ + normZ * (t * totalLength);
            if (client) {
                level.m_6493_(particle, true, px, py, pz, 0.0, 0.0, 0.0);
            } else {
                Networking.sendToAll(new ParticleSpawnerPacket(particle, px, py, pz, 0.0, 0.0, 0.0));
            }
        }

    }

    /**
     * Builds a list of points from start to end without drawing anything, using a seeded amplitude
     * and the bulging offset from generateSpiralOffset. The list holds start, then totalPoints − 1
     * intermediate points, then end. When totalPoints is 0 or 1 it holds just start and end.
     */
    private static List<Vec3> generateSmoothSpiralLine(Vec3 start, Vec3 end, double density, double amplitude, long seed) {
        Random random = new Random(seed);
        List<Vec3> points = new ArrayList<>();

        //variabili spirale
        Vec3 direction = end.m_82546_(start);
        double totalLength = direction.m_82553_();
        Vec3 normalizedDirection = direction.m_82541_();
        // Like createWavyLine, the seed only affects the amplitude factor, which lies in 0.5..2.0.
        double amplitudeVariation = 0.5 + random.nextFloat() * 1.5;
        double adjustedAmplitude = amplitude * amplitudeVariation;
        int totalPoints = (int) (totalLength * density);

        //aggiungi punto iniziale
        points.add(start);

        //genera punti intermedi della spirale
        for(int i=1; i<totalPoints; i++) {
            double t = (double) i/ (double) totalPoints;
            double scaledAmplitude = adjustedAmplitude * smoothStep(t);

            //punto base sulla linea
            Vec3 pointOnLine = start.m_82549_(normalizedDirection.m_82490_(t * totalLength));

            //offset della spirale usando funzioni trigonometriche
            Vec3 offset = generateSpiralOffset(t, scaledAmplitude);

            //aggiungi l'offset al punto base
            Vec3 finalPoint = pointOnLine.m_82549_(offset);
            points.add(finalPoint);
        }

        //aggiungi punto finale
        points.add(end);
        return points;
    }

    private static Vec3 generateSpiralOffset(double t, double amplitude) {
        //angolo basato sulla posizione along the line
        double angle = t * Math.PI * 2.0;

        //componenti x e y per la spirale
        double offsetX = Math.sin(angle) * amplitude;
        // One full circle over t from 0 to 1 in the world x–y plane. At t = 0.25 the offset is
        // (amplitude, 0, 0).
        double offsetY = Math.cos(angle) * amplitude;

        //z resta a 0 (spirale piatta)
        return new Vec3(offsetX, offsetY, 0.0);
    }

    /**
     * The parabola 4t(1 − t): 0 at both ends, 1 at t = 0.5 and 0.75 at t = 0.25.
     */
    private static double smoothStep(double t) {
        return t * (1.0 - t) * 4.0;
    }

    public static void createSpringSpiral(Level level, ParticleOptions particle, Vec3 start, Vec3 end, int tickCount, int maxTime, double density, double amplitude, double twistFrequency, long seed) {
        // Shows a single-strand spring from generateSpringSpiral with phase π, revealing the first
        // size × progress points as tickCount nears maxTime; progress is capped at 1. Particles
        // are added directly when m_5776_ is set and sent as packets otherwise.
        double progress = Math.min(1.0, (double) tickCount / maxTime);

        //genera la spirale con configurazione 1
        List<Vec3> spiralPoints1 = generateSpringSpiral(start, end, density, amplitude, twistFrequency, seed, Math.PI);

        //calcola quanti punti mostrare in base al progresso
        int pointsToDisplay = (int) (spiralPoints1.size() * progress);

        //renderizza i punti della prima spirale
        for(int i = 0; i < pointsToDisplay; i++) {
            Vec3 point1 = spiralPoints1.get(i);

            // The side check runs once per point rather than once per call, with the same result
            // for every point.
            if(level.m_5776_()) {
                level.m_6493_(particle, true, point1.f_82479_, point1.f_82480_, point1.f_82481_, 0.0, 0.0, 0.0);
            } else {
                Networking.sendToAll(new ParticleSpawnerPacket(particle, point1.f_82479_, point1.f_82480_, point1.f_82481_, 0.0, 0.0, 0.0));
            }
        }
    }

	
	/** Generates a double spring spiral effect between two points with growth progression.
	 * On the client the particles are added directly, on the server they are sent to all players.
	 * 
	 * @param level The world level where particles are created
	 * @param particle The particle effect to spawn
	 * @param start Starting point of the spiral
	 * @param end Ending point of the spiral
	 * @param tickCount Current tick count for animation (drives growth progress)
	 * @param maxTime Maximum time for full extension (growth completes when tickCount >= maxTime)
	 * @param density Particle density (particles per block)
	 * @param amplitude Spiral radius amplitude
	 * @param twistFrequency Number of spiral twists along the length
	 * @param seed Random seed (not used)
	 * @param finish Whether the animation is complete (particles then get a downward velocity) */
	public static void createSpringSpiral(Level level, ParticleOptions particle,
											Vec3 start, Vec3 end,
											int tickCount, int maxTime,
											double density, double amplitude,
											double twistFrequency, long seed, boolean finish) {

	    double dirX = end.f_82479_ - start.f_82479_;
	    double dirY = end.f_82480_ - start.f_82480_;
	    double dirZ = end.f_82481_ - start.f_82481_;
	    double totalLength = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);

	    if (totalLength < 0.0001) return;

	    // totalPoints is truncated, so a line shorter than 1/density draws nothing.
	    int totalPoints = (int) (totalLength * density);
	    if (totalPoints <= 0) return;

	    double progress = maxTime <= 0 ? 1.0 : Math.min(1.0, (double) tickCount / (double) maxTime);
	    // Unlike the list-based overload, the points are computed inline and the loop runs up to
	    // pointsToDisplay inclusive, so at full progress the end of the axis is reached.
	    int pointsToDisplay = (int) (totalPoints * progress);

	    double normX = dirX / totalLength;
	    double normY = dirY / totalLength;
	    double normZ = dirZ / totalLength;

	    double vy = finish ? -0.2 : 0;
		boolean client = level.m_5776_();

	    for (int i = 0; i <= pointsToDisplay; i++) {
	        double t = (double) i / totalPoints;
	        double lineX = start.f_82479_ + normX * (t * totalLength);
	        double lineY = start.f_82480_ + normY * (t * totalLength);
	        double lineZ = start.f_82481_ + normZ * (t * totalLength);

	        // angle advances 2π × twistFrequency over the whole line. The z term uses twice the
	        // angle at half amplitude, which adds a figure-eight wobble along world z.
	        double angle1 = t * Math.PI * 2 * twistFrequency;
	        double x1 = lineX + Math.cos(angle1) * amplitude;
	        double y1 = lineY + Math.sin(angle1) * amplitude;
	        double z1 = lineZ + Math.sin(angle1 * 2) * amplitude * 0.5;

	        // The second strand is the first turned by π, so its x and y offsets are the exact
	        // opposite. Its z term uses twice the angle, and sin(2a + 2π) = sin(2a), so it matches
	        // the first strand's z.
	        double angle2 = angle1 + Math.PI;
	        double x2 = lineX + Math.cos(angle2) * amplitude;
	        double y2 = lineY + Math.sin(angle2) * amplitude;
	        double z2 = lineZ + Math.sin(angle2 * 2) * amplitude * 0.5;


	        if(client) {
				level.m_6493_(particle, true, x1, y1, z1, 0, vy, 0);
				level.m_6493_(particle, true, x2, y2, z2, 0, vy, 0);
	        }else {
				Networking.sendToAll(new ParticleSpawnerPacket(particle, x1, y1, z1, 0, vy, 0));
				Networking.sendToAll(new ParticleSpawnerPacket(particle, x2, y2, z2, 0, vy, 0));
			}
	    }
	}

	/**
	 * Uses amplitude 0.2, density 20 and random offsets, through the ETHER-colored overload below.
	 */
	public static void createLines(Level level, Vec3 posCenter, Vec3 posRes, List<LineData> lineDataList, @Nullable Runnable addHook, float amplitudeRandom, int time) {
		createLines(level, posCenter, posRes, lineDataList, addHook, amplitudeRandom, 0.2f, time, 20, true);
	}

	/**
	 * Picks a random ETHER color on every call, so the lines' color can change from tick to tick.
	 */
	public static void createLines(Level level, Vec3 posCenter, Vec3 posRes, List<LineData> lineDataList, @Nullable Runnable addHook, float amplitudeRandom, float amplitude, int time, int density, boolean isRandom) {
		createLines(level, ElementsUtils.getRandomColorByElement(Element.ETHER), posCenter, posRes, lineDataList, addHook, amplitudeRandom, amplitude, time, density, isRandom);
	}

	/**
	 * Advances and draws a set of wavy lines that flow from an offset near posRes into posCenter,
	 * using each LineData as that line's lasting counter, seed and offset. When a line's tickCount
	 * reaches time it restarts at 0 with a new seed from RandomUtils.randomSeeds and new start
	 * offsets (random or zero); addHook runs if given, and five particles burst at the new start.
	 * In each line's last five ticks it also puffs at posCenter. Call it once per tick with the
	 * same list, because the LineData fields carry the state.
	 */
	public static void createLines(Level level, Color color, Vec3 posCenter, Vec3 posRes, List<LineData> lineDataList, @Nullable Runnable addHook, float amplitudeRandom, float amplitude, int time, int density, boolean isRandom) {
		for (int i = 0; i < lineDataList.size(); i++) {
			LineData lineData = lineDataList.get(i);

			// The counter advances before the wrap check, so with time 30 a line spends ticks 0 to
			// 29 per cycle.
			lineData.tickCount += 1;
			if (lineData.tickCount >= time) {
				lineData.tickCount = 0;
				lineData.seed = RandomUtils.randomSeeds.get(new Random().nextInt(RandomUtils.randomSeeds.size()));

				if(isRandom){
					lineData.randomOffsetX = RandomUtils.random().nextFloat(-amplitudeRandom, amplitudeRandom);
					// The y offset is always in −1..1; amplitudeRandom only bounds x and z.
					lineData.randomOffsetY = RandomUtils.random().nextFloat(-1f, 1f);
					lineData.randomOffsetZ = RandomUtils.random().nextFloat(-amplitudeRandom, amplitudeRandom);
				}else {
					lineData.randomOffsetX = 0;
					lineData.randomOffsetY = 0;
					lineData.randomOffsetZ = 0;
				}

				if(addHook != null)
					addHook.run();

				// The burst uses the 10-argument createParticle with amount 5, so it is added
				// locally or sent as packets depending on f_46443_.
				ParticleUtils.createParticle(
						level,
						new GlowingParticleData(color, 0.4F, 30 + level.f_46441_.m_216339_(5, 10), 0.002f),
						posRes.f_82479_ + lineData.randomOffsetX, posRes.f_82480_ + lineData.randomOffsetY, posRes.f_82481_ + lineData.randomOffsetZ,
						5, 0.02, 0.02, 0.02, 0.005f
				);
			}

			// With time 30 this fires on ticks 25 to 29 of each cycle. The reveal below uses time
			// − 5, so the line reaches posCenter on the same tick the puffs begin.
			if(lineData.tickCount >= time-5){
				createParticle(
						level,
						new GlowingParticleData(color, 0.3F, 10 + level.f_46441_.m_216339_(5, 10), 0.002f),
						posCenter.f_82479_, posCenter.f_82480_, posCenter.f_82481_,
						2, 0.02, 0.02, 0.02, 0.005f
				);
			}

			// Even-indexed lines bulge one way and odd ones the other. The seed takes 0.01 per
			// unit off the amplitude, so seed 10 with amplitude 0.2 gives ±0.1.
			float ampl = i % 2 == 0 ? amplitude - (lineData.seed * 0.01f) : -amplitude + (lineData.seed * 0.01f);

			// Particle size shrinks from 0.2 + 0.003 × time at a cycle's start to 0.2 at its end.
			// This calls the createWavyLine without finish, whose window also erases the tail
			// after half the cycle.
			ParticleUtils.createWavyLine(
					level, new GlowingParticleData(
							color,
							0.2F + ((time - lineData.tickCount) * 0.003f),
							3,
							0.1F),
					posRes.m_82520_(lineData.randomOffsetX, lineData.randomOffsetY, lineData.randomOffsetZ),
					posCenter,
					lineData.tickCount, time-5, density, ampl, lineData.seed);
		}

		// After the update, any line whose counter equals the one before it is pushed 16 ticks
		// ahead so neighbors stay out of step. If that pushes a counter to time or beyond, the
		// next call treats it as a restart.
		for (int i = 1; i < lineDataList.size(); i++) {
			LineData currentLine = lineDataList.get(i);
			LineData previousLine = lineDataList.get(i - 1);

			if (currentLine.tickCount == previousLine.tickCount) {
				currentLine.tickCount += 16;
			}
		}
	}

	/**
	 * Returns start, then totalPoints − 1 helix points, then end, where totalPoints = length ×
	 * density truncated. seed is not read. The offsets are added in world x, y and z rather than
	 * around the line, and phaseOffset turns the whole helix; createSpringSpiral passes π.
	 */
	private static List<Vec3> generateSpringSpiral(Vec3 start, Vec3 end, double density, double amplitude,
													  double twistFrequency, long seed, double phaseOffset) {
	    List<Vec3> points = new ArrayList<>();

	    Vec3 direction = end.m_82546_(start);
	    double totalLength = direction.m_82553_();
	    Vec3 normalizedDirection = direction.m_82541_();
	    int totalPoints = (int)(totalLength * density);

	    // Genera i punti lungo l'asse con spirale
	    points.add(start);
	    for (int i = 1; i < totalPoints; i++) {
	        // t runs from 1/totalPoints to (totalPoints − 1)/totalPoints, so the endpoints come
	        // only from the add calls around the loop.
	        double t = (double) i / totalPoints; // Parametro da 0 a 1
	        double angle = t * Math.PI * 2 * twistFrequency + phaseOffset;

	        // Calcola lo spostamento perpendicolare al direzione
	        double offsetX = Math.cos(angle) * amplitude;
	        double offsetY = Math.sin(angle) * amplitude;
	        // As in the inline spring, the z part runs at twice the angle and half the amplitude.
	        double offsetZ = Math.sin(angle * 2) * amplitude * 0.5;
	        
	        // Punto sull'asse principale
	        Vec3 pointOnLine = start.m_82549_(normalizedDirection.m_82490_(t * totalLength));
	        
	        // Aggiungi l'offset della spirale
	        Vec3 finalPoint = pointOnLine.m_82549_(new Vec3(offsetX, offsetY, offsetZ));

	        points.add(finalPoint);

	    }

	    points.add(end);
	    
	    return points;
	}

	/**
	 * Per-tick update of vortex lines that spiral from random points on a sphere of maxRadius into
	 * posCenter. When a line's tickCount reaches time it restarts with a fresh seed and a random
	 * direction on the sphere; with upper set the y offset is made non-negative, so lines start on
	 * the top half. generateVortexPath then draws each line with progress tickCount / time.
	 */
	public static void createSiphonLines(Level level, Color color, Vec3 posCenter,
										 List<LineData> lineDataList, float maxRadius, int time, int density, boolean upper) {

		for (LineData lineData : lineDataList) {
			lineData.tickCount += 1;

			if (lineData.tickCount >= time) {
				lineData.tickCount = 0;
				lineData.seed = RandomUtils.randomSeeds.get(RandomUtils.random().nextInt(RandomUtils.randomSeeds.size()));

				double theta = RandomUtils.random().nextDouble() * 2 * Math.PI;
				// phi = acos(2u − 1), rather than an angle picked evenly, spreads start points
				// evenly over the sphere's surface instead of crowding them at the poles.
				double phi = Math.acos(2 * RandomUtils.random().nextDouble() - 1);

				// Here the sphere's polar axis is z: the sin·cos term goes to x, sin·sin to y and
				// cos to z.
				lineData.randomOffsetX = (float)(maxRadius * Math.sin(phi) * Math.cos(theta));
				float rand = (float)(maxRadius * Math.sin(phi) * Math.sin(theta));
				lineData.randomOffsetZ = (float)(maxRadius * Math.cos(phi));

				lineData.randomOffsetY = upper ? Math.abs(rand) : rand;
			}

			Vec3 startPos = posCenter.m_82520_(lineData.randomOffsetX, lineData.randomOffsetY, lineData.randomOffsetZ);

			// progress goes from 0 toward 1 over each cycle and only turns the spiral, so its
			// shape from start to center stays fixed.
			float progress = lineData.tickCount / (float) time;
			generateVortexPath(level, color, startPos, posCenter, density, lineData.seed, progress);
		}

		for (int i = 1; i < lineDataList.size(); i++) {
			LineData currentLine = lineDataList.get(i);
			LineData previousLine = lineDataList.get(i - 1);

			if (currentLine.tickCount == previousLine.tickCount) {
				currentLine.tickCount += time / lineDataList.size();
			}
		}
	}

	/**
	 * Draws one frame of a spiral that narrows from start into center. The points lie along the
	 * straight line from start to center and circle it at 0.2 × the distance still left to center,
	 * shrinking in size as they go. The seed's parity picks the spin direction, and progress turns
	 * the whole spiral by 2 radians per unit. Each point goes through createParticle with amount 1
	 * and zero spread and cap, so it stays still.
	 */
	public static void generateVortexPath(Level level, Color color, Vec3 start, Vec3 center, int density, long seed, float progress) {
		Vec3 directionVector = start.m_82546_(center);
		double totalDistance = directionVector.m_82553_();

		// Se la distanza è minima, ferma l'effetto
		if (totalDistance < 0.0001) return;

		// A 5-block line at density 20 gives 100 points. The first sits 1 block off the axis at
		// start with size 0.30, and the last is about 0.01 off near center with size about 0.05.
		// Distances under 1/density give no points and nothing is drawn.
		int points = (int)(totalDistance * density);
		if (points <= 0) return;

		// --- Generazione della spirale ---
		// Configurazione della rotazione
		double rotationDir = (seed % 2 == 0) ? 1 : -1;

		// Vettori di base per il piano ortogonale
		Vec3 baseDir = directionVector.m_82541_();

		// Utilizza vettori di base sicuri per il prodotto vettoriale
		Vec3 up = Math.abs(baseDir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		// The reference axis switches to +X when the direction is within about 18 degrees of
		// vertical. right and forward then span the plane the offsets are placed in.
		Vec3 right = baseDir.m_82537_(up).m_82541_();
		Vec3 forward = baseDir.m_82537_(right).m_82541_();

		int rgb = color.getRGB();
		// Genera i punti della spirale
		for (int i = 0; i < points; i++) {
			double t = (double)i / points;
			double currentRadius = totalDistance * (1.0 - t);
			// 1.5 turns (3π) from start to center, reversed when rotationDir is −1. A negative odd
			// seed gives a remainder of −1, not 0, so it also picks −1.
			double angle = t * 3.0 * Math.PI * rotationDir + progress * 2.0;
			double offsetX = Math.cos(angle) * currentRadius * 0.2;
			double offsetY = Math.sin(angle) * currentRadius * 0.2;

			Vec3 positionOnAxis = center.m_82549_(directionVector.m_82490_(1.0 - t));
			Vec3 finalPos = positionOnAxis
					.m_82549_(right.m_82490_(offsetX))
					.m_82549_(forward.m_82490_(offsetY));

			float particleSize = 0.25f * (1.0f - (float)t) + 0.05f;

			ParticleUtils.createParticle(
					level,
					new GlowingParticleData(rgb, particleSize, 5, 0.2f, 1.0f, true, true, false), finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_,
					1, 0, 0, 0, 0F
			);
		}
	}

	/**
	 * Draws a swaying ribbon from start to center with both ends pinned. A seeded sway in two
	 * directions at right angles to the line, plus a small spiral, are both multiplied by 4t(1 −
	 * t), so the offset is zero at the endpoints and largest mid-way. The seed fixes speeds, wave
	 * frequency and phase, so one seed gives the same shape for a given progress. A white particle
	 * is added at every third point.
	 */
	public static void generateVortexPath(Level level, Color color, Vec3 start, Vec3 center, int density, long seed, float progress, float amplitude) {
		Vec3 directionVector = center.m_82546_(start);
		double totalDistance = directionVector.m_82553_();

		// The loop runs to points inclusive, so both start and center get a particle.
		int points = (int)(totalDistance * density);

		// Costanti di movimento particella
		Random random = new Random(seed);
		float speedX = 0.5f + random.nextFloat() * 0.5f;
		float speedY = 0.4f + random.nextFloat() * 0.6f;
		float waveFrequency = 1.5f + random.nextFloat() * 1.0f;
		float phaseShift = random.nextFloat() * 10.0f;

		// Vettori per il piano laterale
		Vec3 baseDir = directionVector.m_82541_();
		Vec3 up = Math.abs(baseDir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 right = baseDir.m_82537_(up).m_82541_();
		Vec3 forward = baseDir.m_82537_(right).m_82541_();

		// Genera i punti
		for (int i = 0; i <= points; i++) {
			double t = (double)i / points;

			// 1. Calcola l'Ancoraggio (Effetto "Ombrello Aperto/Chiuso")
			// La funzione parabolica 4*t*(1-t) è 0 agli unici estremi (t=0 e t=1) e 1 a metà (t=0.5).
			float anchor = (float)(4.0 * t * (1.0 - t));

			// 2. Calcola lo Spostamento Laterale (Il Movimento)
			// Il movimento ondulatorio è sfasato in X e Y
			double swayX = Math.sin(progress * 0.5 * speedX + t * waveFrequency + phaseShift) * amplitude;
			// progress enters the sway slowly, at 0.5 × speedX, which is 0.25 to 0.5 radians per
			// unit of progress, so the ribbon shifts gradually as progress grows.
			double swayY = Math.cos(progress * 0.4 * speedY + t * (waveFrequency * 0.8) + phaseShift) * amplitude;
			swayX *= anchor;
			swayY *= anchor;

			// Aggiungi la spirale di base (al centro)
			double spiralAngle = t * Math.PI * 4 + progress * 2.0;
			// The spiral radius is pinned the same way, reaching 0.15 only at mid-line.
			double spiralRadius = 0.15 * anchor; // Anche la spirale si ancora alle estremità

			double offsetX = swayX + Math.cos(spiralAngle) * spiralRadius;
			double offsetY = swayY + Math.sin(spiralAngle) * spiralRadius;
			// 3. Calcola la Posizione Finale
			// Punto sull'asse principale
			Vec3 positionOnAxis = start.m_82549_(directionVector.m_82490_(t));

			// Sposta il punto dall'asse
			Vec3 offsetVec = right.m_82490_(offsetX).m_82549_(forward.m_82490_(offsetY));
			Vec3 finalPos = positionOnAxis.m_82549_(offsetVec);

			// Size goes from 0.15 at the ends to 0.30 at the middle.
			float particleSize = 0.15F + (0.15F * anchor);

			// Crea la particella della scia (centrale e colorata)
			ParticleUtils.createParticle(
					level,
					new GlowingParticleData(color.getRGB(), particleSize, 7, 0.1f, 0.8f,true, true, false),
					finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_,
					0, 0.0, 0.0, 0.0, 0.0f
			);

			// Both calls pass amount 0 to the 10-argument createParticle, which adds one still
			// particle when f_46443_ is set and nothing otherwise. Every third point also gets a
			// white core at 40 percent size.
			if (i % 3 == 0) {
				ParticleUtils.createParticle(
						level,
						new GlowingParticleData(Color.WHITE.getRGB(), particleSize * 0.4f, 4, 0.05f, 1.0f,true, true, false),
						finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_,
						0, 0.0, 0.0, 0.0, 0.0f
				);
			}
		}
	}

	// --- LOGICA CRACK ---

	// 1. GENERA LE CREPE
	public static List<CrackPoint> generateSmartFractureSystem(Vec3 center, float maxRadius, int maxTime, float particleDensity, int bonusBranches) {
		// Builds a branching crack pattern on the horizontal plane at center's height and returns
		// its points with spawn times and widths for renderCrackSystem to replay. It starts 7 to
		// 10 rays around the center, plus bonusBranches, then splits every tip into a left and a
		// right branch about 25 degrees off its heading, until no branch survives or 100 rounds
		// have passed. Branch length shrinks by 0.85 per generation but never goes below 0.8, and
		// tryGrowBranch rejects branches that leave maxRadius or end near an existing point.
		List<CrackPoint> allPoints = new ArrayList<>();
		List<FractureTip> tips = new ArrayList<>();
		Random random = RandomUtils.random();

		// Parametri di generazione
		int count = 7 + random.nextInt(4) + bonusBranches;
		// nextInt(4) gives 0..3, so with no bonus the ray count is 7 to 10. radius is the
		// anti-overlap distance passed to tryGrowBranch, not a size limit.
		float radius = 1.5f;
		float length = 2.8f;
		float decay = 0.85f;
		double lateralChaos = 0.6;

		// Centro
		allPoints.add(new CrackPoint(center, 0, 1.2f));

		// The center goes into the list first with spawn time 0 and width 1.2. The first rays are
		// evenly spaced, each with up to ±0.3 radians of jitter.
		for (int i = 0; i < count; i++) {
			double angle = (Math.PI * 2 / count) * i;
			angle += (random.nextDouble() - 0.5) * lateralChaos;
			tips.add(new FractureTip(center, angle, 0));
		}

		boolean flag = true;
		int limit = 0;

		// Each round replaces tips with the branches grown in that round, so every surviving tip
		// splits in two. The limit counter stops after 100 rounds whatever happens.
		while (true) {
			if (!flag || tips.isEmpty()) break;
			if (limit++ >= 100) break;

			List<FractureTip> list = new ArrayList<>();

			for (FractureTip tip : tips) {
				// Generation 0 branches start from a base of 2.8 and generation 3 from about 1.72;
				// a random factor of 0.5..1.5 then scales that base, with 0.8 as the floor.
				float base = (float) (length * Math.pow(decay, tip.generation));

				float s = 0.5f + (random.nextFloat() * 1.0f);
				float left = base * s;
				if(left < 0.8f) left = 0.8f;

				float rndR = 0.5f + (random.nextFloat() * 1.0f);
				float right = base * rndR;
				if(right < 0.8f) right = 0.8f;

				double rad = Math.toRadians(25.0);
				double chaosL = (random.nextDouble() - 0.5) * Math.toRadians(20.0);
				double chaosR = (random.nextDouble() - 0.5) * Math.toRadians(20.0);

				// Each child turns 25 degrees either way from its parent's heading, with up to ±10
				// degrees of its own jitter.
				double leftRad = tip.angle - rad + chaosL;
				double rigthRad = tip.angle + rad + chaosR;

				tryGrowBranch(center, tip.pos, leftRad, left, tip.generation, allPoints, list, maxRadius, maxTime, particleDensity, radius);
				tryGrowBranch(center, tip.pos, rigthRad, right, tip.generation, allPoints, list, maxRadius, maxTime, particleDensity, radius);
			}
			tips = list;
			if (tips.isEmpty()) flag = false;
		}
		return allPoints;
	}

	/**
	 * Tries to add one straight branch from startPos at angle and length. It adds nothing if the
	 * end lies outside maxRadius of center, or within radius of an existing point that is not
	 * close to the start. On success it appends pCount evenly spaced points (startPos itself
	 * excluded) whose spawn times rise along the branch and whose width shrinks by generation,
	 * then queues the end as a tip of the next generation.
	 */
	private static void tryGrowBranch(Vec3 center, Vec3 startPos, double angle, float length, int generation,
									  List<CrackPoint> listPoints, List<FractureTip> nextGenTips,
									  float maxRadius, int maxTime, float particleDensity, float radius) {

		double endX = startPos.f_82479_ + Math.cos(angle) * length;
		double endZ = startPos.f_82481_ + Math.sin(angle) * length;
		Vec3 endPos = new Vec3(endX, startPos.f_82480_, endZ);

		// Squared distances avoid a square root; maxRadius 6 allows ends up to 36 squared units
		// from the center.
		if (endPos.m_82557_(center) > maxRadius * maxRadius) return;

		// Anti-Overlap (Usa un raggio Genitore leggermente più grande per evitare che la punta del figlio tocchi il genitore)
		double ignoreParentRadiusSq = length * 0.5f * (length * 0.5f);
		for (CrackPoint p : listPoints) {
			// Points closer to startPos than half the branch length belong to the parent and are
			// skipped; without this, every branch would collide with the points it grows from.
			if(p.pos.m_82557_(startPos) < ignoreParentRadiusSq) continue;

			// One nearby point is enough to drop the whole branch, and a dropped branch also ends
			// that line of growth.
			if (p.pos.m_82557_(endPos) < radius * radius) return;
		}

		// Generazione punti
		int pCount = (int)(length * particleDensity);
		// pCount = length × particleDensity, at least 1, so length 2 at density 5 gives 10 points.
		if (pCount < 1) pCount = 1;

		for (int i = 1; i <= pCount; i++) {
			float t = (float) i / pCount;
			double pX = startPos.f_82479_ + (endPos.f_82479_ - startPos.f_82479_) * t;
			double pZ = startPos.f_82481_ + (endPos.f_82481_ - startPos.f_82481_) * t;

			// Il tempo di spawn scala con la distanza totale (generation + t)
			int spawnTime = (int) ((generation + t) * (maxTime / 6.0f));

			// Calcolo larghezza: Tronchi hanno lunghezza maggiore, quindi anche Width alta
			float width = Math.max(0.15f, 1.2f - (generation * 0.2f));

			// Spawn time grows by maxTime / 6 per generation, and t spreads it along the branch:
			// generation 1 at t = 0.5 with maxTime 60 spawns at tick 15, so the crack spreads
			// outward over time. Width is 1.2 at generation 0 and drops 0.2 per generation to a
			// floor of 0.15 from generation 6 on.
			listPoints.add(new CrackPoint(new Vec3(pX, startPos.f_82480_, pZ), spawnTime, width));
		}

		// The tip keeps the branch's heading, so the next split turns relative to it.
		nextGenTips.add(new FractureTip(endPos, angle, generation + 1));
	}

	/**
	 * Replays a point list from generateSmartFractureSystem for one tick. Every point whose
	 * spawnTime has passed gets a short glow 0.07 above it, thick points sometimes get a larger
	 * one, and on the exact tick a wide point appears there is a 50 percent chance of a block-dust
	 * puff. From liftOffTick on it draws nothing. Call it once per tick with a rising currentTick,
	 * since the dust depends on hitting spawnTime exactly.
	 */
	public static void renderCrackSystem(Level level, List<CrackPoint> points, Color color, int currentTick, int liftOffTick) {
		Random random = RandomUtils.random();

		if(currentTick >= liftOffTick) return;

		for (CrackPoint p : points) {

			if (currentTick >= p.spawnTime) {

				// 0.12 × width only passes the 0.15 floor for widths above 1.25. With widths up to
				// 1.2 every main glow is 0.15, and it goes through the 10-argument createParticle
				// with amount 0, so it is added only when f_46443_ is set.
				float baseSize = 0.12f * p.width;
				if (baseSize < 0.15f) baseSize = 0.15f;

				// Particella principale (Main)
				createParticle(level, new GlowingParticleData(color, baseSize, 4, 0), p.pos.f_82479_, p.pos.f_82480_ + 0.07, p.pos.f_82481_, 0, 0, 0, 0);

				// Particella più grande (solo rami grossi)
				if (p.width > 0.5f && random.nextFloat() < 0.15f) {
					// Width above 0.5 means generations 0 to 3, which get a 15 percent chance per
					// tick of a glow 1.2 times larger that lives only 2.
					createParticle(level, new GlowingParticleData(color, baseSize * 1.2f, 2, 0), p.pos.f_82479_, p.pos.f_82480_ + 0.07, p.pos.f_82481_, 0, 0, 0, 0);
				}

				// Effetto roccia solo al momento della nascita (tickCount corrisponde alla spawnTime)
				boolean isNew = currentTick == p.spawnTime;
				// Dust fires only on the tick equal to spawnTime and for widths above 0.3, which
				// means generations 0 to 4. It is added to the level with no side check.
				if (isNew && p.width > 0.3f && random.nextFloat() < 0.5f) {
					// The block state comes from a position built from the point with m_274446_
					// and m_7495_, so the dust takes its look from the world there.
					level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(BlockPos.m_274446_(p.pos).m_7495_())),
					true,
							p.pos.f_82479_, p.pos.f_82480_ + 0.1, p.pos.f_82481_,
									(random.nextDouble() - 0.5) * 0.1,
									0.1,
									(random.nextDouble() - 0.5) * 0.1
					);
				}
			}
		}
	}

	/**
	 * A growing crack end: its position, its heading in radians, and how many splits led to it.
	 * Only generateSmartFractureSystem and tryGrowBranch create these, and equality and hash use
	 * all three fields.
	 */
	private static class FractureTip {
		Vec3 pos;
		double angle;
		int generation;

		public FractureTip(Vec3 pos, double angle, int generation) {
			this.pos = pos;
			this.angle = angle;
			this.generation = generation;
		}

		public Vec3 getPos() {
			return this.pos;
		}

		public double getAngle() {
			return this.angle;
		}

		public int getGeneration() {
			return this.generation;
		}

		public void setPos(final Vec3 pos) {
			this.pos = pos;
		}

		public void setAngle(final double angle) {
			this.angle = angle;
		}

		public void setGeneration(final int generation) {
			this.generation = generation;
		}

		public boolean equals(final Object o) {
			if (o == this) return true;
			if (!(o instanceof FractureTip)) return false;
			final FractureTip other = (FractureTip) o;
			if (!other.canEqual(this)) return false;
			if (Double.compare(this.getAngle(), other.getAngle()) != 0) return false;
			if (this.getGeneration() != other.getGeneration()) return false;
			final Object this$pos = this.getPos();
			final Object other$pos = other.getPos();
			if (this$pos == null ? other$pos != null : !this$pos.equals(other$pos)) return false;
			return true;
		}

		protected boolean canEqual(final Object other) {
			return other instanceof FractureTip;
		}

		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			final long $angle = Double.doubleToLongBits(this.getAngle());
			result = result * PRIME + (int) ($angle >>> 32 ^ $angle);
			result = result * PRIME + this.getGeneration();
			final Object $pos = this.getPos();
			result = result * PRIME + ($pos == null ? 43 : $pos.hashCode());
			return result;
		}

		public String toString() {
			return "ParticleUtils.FractureTip(pos=" + this.getPos() + ", angle=" + this.getAngle() + ", generation=" + this.getGeneration() + ")";
		}
	}


    @Data
    public static class CrackPoint{
        public Vec3 pos;
        public int spawnTime;
        public float width;

        public CrackPoint(Vec3 pos, int spawnTime, float width) {
            this.pos = pos;
            this.spawnTime = spawnTime;
            this.width = width;
        }
    }
    @Data
    public static class LineData implements INBTSerializable<CompoundTag> {
        @AutoSerialize public int tickCount;
        @AutoSerialize public int seed;
        @AutoSerialize public float randomOffsetX;
        @AutoSerialize public float randomOffsetY;
        @AutoSerialize public float randomOffsetZ;

        /**
         * Different initialTickOffset values put lines at different points of their cycle from the
         * first tick. seed starts at 0, so the first cycle uses the full amplitude until a restart
         * draws a seed.
         */
        public LineData(int initialTickOffset) {
            this.tickCount = initialTickOffset;
            this.seed = 0;
        }

        public CompoundTag serializeNBT() {
            return NbtUtils.serialize(this);
        }

        public void deserializeNBT(CompoundTag compoundTag) {
            NbtUtils.deserialize(this, compoundTag);
        }
    }

    /**
     * Draws a polyline of segments straight pieces whose inner joints are moved by seeded random
     * offsets, revealing the first size × progress points as tickCount nears maxTime. With finish
     * set, the particles fall at 0.2. The same seed gives the same bends, so calling it every tick
     * with a fixed seed animates one stable shape.
     */
    public static void createBentLine(Level level, ParticleOptions particle,
                                      Vec3 start, Vec3 end,
                                      int tickCount, int maxTime,
                                      double density, double bendFactor,
                                      int segments, long seed, boolean finish) {

        // progress is capped at 1, so late ticks keep the whole line drawn.
        double progress = Math.min(1.0, (double) tickCount / maxTime);

        List<Vec3> linePoints = generateBentLine(start, end, density, bendFactor, segments, seed);

        int pointsToDisplay = (int) (linePoints.size() * progress);

        for (int i = 0; i < pointsToDisplay; i++) {
            Vec3 point = linePoints.get(i);
            if (level.f_46443_) {
                level.m_6493_(particle, true, point.f_82479_, point.f_82480_, point.f_82481_, 0, finish ? -0.2 : 0, 0);
            } else {
                Networking.sendToAll(new ParticleSpawnerPacket(particle, point.f_82479_, point.f_82480_, point.f_82481_, 0, finish ? -0.2 : 0, 0));
            }
        }
    }

    /**
     * Returns points along segments straight pieces from start to end. Joints 1 to segments − 1
     * sit at even fractions of the straight line plus an offset of up to ±bendFactor/2 per axis.
     * Each piece is sampled at density points per block without its own end, and end is added once
     * at the close.
     */
    private static List<Vec3> generateBentLine(Vec3 start, Vec3 end,
                                               double density, double bendFactor,
                                               int segments, long seed) {
        Random random = new Random(seed);
        List<Vec3> points = new ArrayList<>();

        Vec3 direction = end.m_82546_(start);
        double totalLength = direction.m_82553_();
        Vec3 normalizedDirection = direction.m_82541_();

        Vec3[] segmentStarts = new Vec3[segments + 1];
        segmentStarts[0] = start;
        segmentStarts[segments] = end;

        for (int i = 1; i < segments; i++) {
            double t = (double) i / segments;
            Vec3 basePoint = start.m_82549_(normalizedDirection.m_82490_(t * totalLength));

            double offsetX = (random.nextDouble() - 0.5) * bendFactor;
            double offsetY = (random.nextDouble() - 0.5) * bendFactor;
            double offsetZ = (random.nextDouble() - 0.5) * bendFactor;

            segmentStarts[i] = basePoint.m_82549_(new Vec3(offsetX, offsetY, offsetZ));
        }

        for (int i = 0; i < segments; i++) {
            Vec3 segmentStart = segmentStarts[i];
            Vec3 segmentEnd = segmentStarts[i + 1];
            Vec3 segmentDirection = segmentEnd.m_82546_(segmentStart);
            double segmentLength = segmentDirection.m_82553_();
            Vec3 segmentNormalizedDirection = segmentDirection.m_82541_();

            // Truncation means a piece shorter than 1/density adds no points, which leaves a gap
            // before the next joint.
            int segmentPoints = (int) (segmentLength * density);
            for (int j = 0; j < segmentPoints; j++) {
                double t = (double) j / segmentPoints;
                Vec3 point = segmentStart.m_82549_(segmentNormalizedDirection.m_82490_(t * segmentLength));
                points.add(point);
            }
        }

        points.add(end);
        return points;
    }

    /**
     * Draws a charging ring around the entity
     * @param level The level
     * @param entity The entity
     * @param progress From 0.0 to 1.0
     * @param tickCount Current tick count
     * @param color Ring color
     */
    public static void drawChargingRing(Level level, LivingEntity entity, float progress, int tickCount, Color color) {
        // No side check: the particles always go to the level directly. The ring sits 0.6 above
        // the entity's position and shrinks from radius 1.8 at progress 0 to 1.0 at progress 1.
        Vec3 center = entity.m_20182_().m_82520_(0, 0.6, 0);
        double radius = 1.8 - (double) progress * 0.8;
        // The rate is in degrees: 5 per tick at progress 0, up to 15 at full charge. The angle is
        // tickCount times the current rate, not a running total.
        double rotationSpeed = tickCount * (5.0f + progress * 10.0f);
        int points = 12;

        for (int i = 0; i < points; i++) {
            double angle = Math.toRadians(rotationSpeed + (360.0 / points) * i);
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            // Each point bobs ±0.1, with its phase offset by 10 degrees per index.
            double y = center.f_82480_ + Math.sin(Math.toRadians(tickCount * 5 + i * 10)) * 0.1;

            float scale = 0.3f + progress * 0.3f;
            level.m_6493_(
                    new GlowingParticleData(color, scale, 4, 0),
                    true, x, y, z, 0, 0, 0
            );

            // Past half charge, the even points (6 of 12) also send up a half-size particle at
            // 0.05.
            if (progress > 0.5f) {
                if (i % 2 == 0) {
                    level.m_6493_(
                            new GlowingParticleData(color, scale * 0.5f, 5, 0),
                            true, x, y + 0.1, z, 0, 0.05, 0
                    );
                }
            }
        }
    }

    // Position on the wavy ring of the stream, in the stream's local frame
    private static Vec3 getStreamLocalPos(double t, double tickCount, double flowSpeed, double waveSpeed, double baseRadius, double rOffset, double yOffset) {
        // The angle goes once round the ring as t goes from 0 to 1 and drifts by flowSpeed radians
        // per tick. The height mixes the 2× and 3× harmonics of that angle moving at different
        // rates, and the radius breathes by ±0.1 at the 4× harmonic, so the ring rolls like a
        // wave. At t = 0 and tickCount 0, y is 0.15 and the radius is baseRadius + rOffset.
        double time = t * Math.PI * 2 + tickCount * flowSpeed;
        double waveY = Math.sin(time * 2.0 + tickCount * waveSpeed) * 0.25 + Math.cos(time * 3.0 - tickCount * waveSpeed * 0.6) * 0.15;
        double waveRad = Math.sin(time * 4.0 + tickCount * waveSpeed * 0.8) * 0.1;
        double currentRadius = baseRadius + waveRad + rOffset;
        double resultX = Math.cos(time) * currentRadius;
        double resultZ = Math.sin(time) * currentRadius;
        return new Vec3(resultX, waveY + yOffset, resultZ);
    }

    /**
     * Applies roll about z first, then pitch about x, then yaw about y; combined angles give a
     * different result in another order. With only yaw π/2, (1, 0, 0) becomes (0, 0, −1).
     */
    private static Vec3 rotate3D(Vec3 v, double pitch, double roll, double yaw) {
        // Rotation around Z-axis (Roll)
        double cosR = Math.cos(roll), sinR = Math.sin(roll);
        double x1 = v.f_82479_ * cosR - v.f_82480_ * sinR;
        double y1 = v.f_82479_ * sinR + v.f_82480_ * cosR;
        double z1 = v.f_82481_;
        // Rotation around X-axis (Pitch)
        double cosP = Math.cos(pitch), sinP = Math.sin(pitch);
        double y2 = y1 * cosP - z1 * sinP;
        double z2 = y1 * sinP + z1 * cosP;
        double x2 = x1;
        // Rotation around Y-axis (Yaw)
        double cosY = Math.cos(yaw), sinY = Math.sin(yaw);
        double x3 = x2 * cosY + z2 * sinY;
        double z3 = -x2 * sinY + z2 * cosY;
        return new Vec3(x3, y2, z3);
    }
    /**
     * Draws a single-trail magical stream that looks like a traveling wave.
     *
     * @param level     The level to spawn particles in
     * @param center    The center point of the stream
     * @param radius    The radius of the stream
     * @param pitchRad  X-axis rotation (looking up/down) in RADIANS
     * @param rollRad   Z-axis rotation in RADIANS
     * @param yawRad    Y-axis rotation in RADIANS
     * @param tickCount Current tick count (controls the flow)
     * @param color     Particle color
     * @param baseSize  Base particle size
     * @param seed      Seed to randomize the visual chaos of particle clusters
     */
    public static void drawFloatingMagicStream(Level level, Vec3 center, double radius, double pitchRad, double rollRad, double yawRad, int tickCount, Color color, float baseSize, long seed) {
        // 80 positions, one per t step of 0.0125 around the ring.
        int particleCount = 80;
        double flowSpeed = 0.015;
        double waveSpeed = 0.04;
        double thickness = 0.08;

        for (int i = 0; i < particleCount; i++) {
            // Seeding per index with seed + i keeps each particle's drop-out, scatter, size and
            // color the same from frame to frame, so the stream does not flicker between calls.
            Random random = new Random(seed + i);

            double t = (double) i / particleCount;

            // 1/3 of particles are Core (small & bright), the other 2/3 are Vortex (soft & chaotic)
            boolean isCore = (i % 3 == 0);

            // 35% chance for core particles to drop out, leaving tiny gaps in the stream
            if (isCore && random.nextDouble() < 0.35) {
                continue;
            }

            double radOff = 0;
            double yOff = 0;

            // If it's a Vortex particle, scatter it like a gas/energy cloud around the core
            if (!isCore) {
                // The square root of an even random value spreads vortex particles evenly over a
                // disc of radius 0.08 in the radius/height plane instead of crowding its middle.
                double dist = Math.sqrt(random.nextDouble()) * thickness;
                double angle = random.nextDouble() * Math.PI * 2;
                radOff = Math.cos(angle) * dist;
                yOff = Math.sin(angle) * dist;
            }

            Vec3 localPos = getStreamLocalPos(t, tickCount, flowSpeed, waveSpeed, radius, radOff, yOff);
            // The same local function one tick later gives the next position. The difference is
            // used as velocity, so each particle drifts toward where the next frame will draw it.
            Vec3 localNext = getStreamLocalPos(t, tickCount + 1, flowSpeed, waveSpeed, radius, radOff, yOff);

            Vec3 pos3D = rotate3D(localPos, pitchRad, rollRad, yawRad).m_82549_(center);
            Vec3 next3D = rotate3D(localNext, pitchRad, rollRad, yawRad).m_82549_(center);

            Vec3 velocity = next3D.m_82546_(pos3D);

            float size;
            Color p_color = color;

            // Core particles are 0.35 × baseSize and brightened by 80 per channel; vortex
            // particles range from 0.3 to 1.8 × baseSize.
            if (isCore) {
                // Solid core
                size = baseSize * 0.35f;
                // Make the core brighter by adding color offset (capped at 255)
                p_color = new Color(
                        Math.min(255, color.getRed() + 80),
                        Math.min(255, color.getGreen() + 80),
                        Math.min(255, color.getBlue() + 80)
                );
            } else {
                // Fluffy vortex cloud around it
                size = baseSize * (0.3f + random.nextFloat() * 1.5f);

                // 25% of the vortex particles become "dark holes" / voids inside the beam
                if (random.nextDouble() < 0.25) {
                    p_color = new Color(10, 5, 15); // Almost black, eerie void color
                } else if (size > baseSize * 1.3f) {
                    // A few of the biggest vortex particles get a slight brightness boost
                    p_color = new Color(
                            Math.min(255, color.getRed() + 40),
                            Math.min(255, color.getGreen() + 40),
                            Math.min(255, color.getBlue() + 40)
                    );
                }
            }
            level.m_6493_(
                    new GlowingParticleData(p_color.getRGB(), size, 3, 0f, 1.0f, true, true, false),
                    true, pos3D.f_82479_, pos3D.f_82480_, pos3D.f_82481_, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_
            );
        }
    }
    /**
     * Draws a magical, contained energy effect around the player's hand.
     *
     * @param level The level to spawn particles in
     * @param player The player channeling the spell
     * @param progress Current charge progress (0.0 to 1.0)
     * @param tickCount Current tick count
     * @param color The base color of the effect
     */
    public static void drawHandFocusEnergy(Level level, Player player, float progress, int tickCount, Color color) {
        // No side check; everything is added to the level directly.
        Vec3 eyePos = player.m_146892_();
        Vec3 lookDir =player.m_20154_();

        // rightDir comes from the look direction and world up, and upDir completes the frame. The
        // focus point sits 0.8 ahead along the look, 0.25 to the right and 0.1 lower.
        Vec3 rightDir = lookDir.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 upDir = rightDir.m_82537_(lookDir).m_82541_();

        // Focus point in front of the player's hand
        Vec3 focusPos = eyePos.m_82549_(lookDir.m_82490_(0.8)).m_82549_(rightDir.m_82490_(0.25)).m_82520_(0, -0.1, 0);

        // --- 1. THE CHARGING FRAME ---
        if (tickCount % 2 == 0) {
            // diag1 and diag2 are the two 45-degree diagonals of the right/up plane, so the frame
            // points form an X around the focus.
            Vec3 diag1 = rightDir.m_82549_(upDir).m_82541_();
            Vec3 diag2 = rightDir.m_82546_(upDir).m_82541_();
            float particleSize = 0.15f + progress * 0.1f;

            level.m_6493_(new GlowingParticleData(color, particleSize + 0.05f, 2, 0, false),
                    true, focusPos.f_82479_, focusPos.f_82480_, focusPos.f_82481_, 0, 0, 0);

            // Stage 0 below 0.3 progress, 1 above 0.3 and 2 above 0.6. Stage 1 adds four points at
            // 0.10 from the focus, and stage 2 four more at 0.16, smaller.
            int stage = 0;
            if (progress > 0.3f) stage = 1;
            if (progress > 0.6f) stage = 2;

            for (int i = 1; i <= stage; i++) {
                double dist = (i == 1) ? (i * 0.10) : (i * 0.08);
                float size = (i == 1) ? particleSize * 0.75f : particleSize * 0.55f;

                Vec3 p1 = focusPos.m_82549_(diag1.m_82490_(dist));
                Vec3 p2 = focusPos.m_82549_(diag1.m_82490_(-dist));
                Vec3 p3 = focusPos.m_82549_(diag2.m_82490_(dist));
                Vec3 p4 = focusPos.m_82549_(diag2.m_82490_(-dist));

                level.m_6493_(new GlowingParticleData(color, size, 2, 0, false), true, p1.f_82479_, p1.f_82480_, p1.f_82481_, 0, 0, 0);
                level.m_6493_(new GlowingParticleData(color, size, 2, 0, false), true, p2.f_82479_, p2.f_82480_, p2.f_82481_, 0, 0, 0);
                level.m_6493_(new GlowingParticleData(color, size, 2, 0, false), true, p3.f_82479_, p3.f_82480_, p3.f_82481_, 0, 0, 0);
                level.m_6493_(new GlowingParticleData(color, size, 2, 0, false), true, p4.f_82479_, p4.f_82480_, p4.f_82481_, 0, 0, 0);
            }
        }

        // --- 2. THE INFINITE SUCTION ---
        int suckParticles = 2 + (int) (progress * 4);
        // 2 to 6 particles per tick as progress grows (2 + int(progress × 4)), on a shell 0.5 to
        // 1.0 from the focus, each moving straight at the focus at 0.15.
        for (int i = 0; i < suckParticles; i++) {
            double r = 0.5 + level.f_46441_.m_188500_() * 0.5;
            double theta = level.f_46441_.m_188500_() * 2 * Math.PI;
            double phi = level.f_46441_.m_188500_() * 2 * Math.PI;

            double x = focusPos.f_82479_ + (r * Math.sin(phi) * Math.cos(theta));
            double y = focusPos.f_82480_ + (r * Math.sin(phi) * Math.sin(theta));
            double z = focusPos.f_82481_ + (r * Math.cos(phi));

            // Subtracting the spawn point from focusPos gives a vector toward the focus, which is
            // then normalized and scaled.
            Vec3 motion = focusPos.m_82492_(x, y, z).m_82541_().m_82490_(0.15);

            level.m_6493_(
                    new GlowingParticleData(color, 0.25f, 2, 0),
                    true, x, y, z, motion.f_82479_, motion.f_82480_, motion.f_82481_
            );
        }

        // --- 3. THE VOID CAP SPIN ---
        if (progress > 0.8f) {
            // Above 0.8 progress, six points circle the focus at radius 0.4 and turn 0.2 radians
            // per tick, in world x and z rather than around the look direction.
            double circleRadius = 0.4;
            int circlePoints = 6;
            double rot = tickCount * 0.2;
            for (int i = 0; i < circlePoints; i++) {
                double angle = rot + (2 * Math.PI * i / circlePoints);
                double cx = focusPos.f_82479_ + Math.cos(angle) * circleRadius;
                double cz = focusPos.f_82481_ + Math.sin(angle) * circleRadius;
                level.m_6493_(new GlowingParticleData(color, 0.2f, 2, 0), true, cx, focusPos.f_82480_, cz, 0, 0, 0);
            }
        }
    }

    /**
     * Draws a magical, glowing sphere of a certain radius at a given position
     * @param level The level to spawn particles in
     * @param center The center of the sphere
     * @param radius The radius of the sphere
     * @param color The color of the particles
     * @param tickCount Current tick count
     */
    public static void drawSafeZone(Level level, Vec3 center, float radius, Color color, int tickCount) {
        // No side check; the particles are added directly.
        Random random = RandomUtils.random();

        // 1. Anelli Orizzontali che Salgono
        int numRings = 4;
        for (int i = 0; i < numRings; i++) {
            // Four rings offset by 30 ticks share a 120-tick cycle. At cycle 0 yOffset is −radius
            // and near cycle 1 it is +radius, so each ring sweeps from the bottom pole to the top
            // and starts over.
            float cycle = ((tickCount + i * 30) % 120) / 120f; // Ciclo di 120 tick
            double yOffset = Math.sin((cycle - 0.5) * Math.PI) * radius;
            // ringRadius is the sphere's cross-section at that height. The NaN guard covers
            // rounding that can make radius² − yOffset² slightly negative at the poles.
            double ringRadius = Math.sqrt(radius * radius - yOffset * yOffset);
            if (Double.isNaN(ringRadius)) ringRadius = 0;

            int particlesPerTick = 4;
            for (int p = 0; p < particlesPerTick; p++) {
                // Four points per ring, 90 degrees apart, turn 0.04 radians per tick, and each
                // ring is offset by 1.5 radians.
                double angle = (tickCount * 0.04) + (p * Math.PI * 2 / particlesPerTick) + (i * 1.5);
                double px = center.f_82479_ + Math.cos(angle) * ringRadius;
                double pz = center.f_82481_ + Math.sin(angle) * ringRadius;
                double py = center.f_82480_ + yOffset;
                level.m_6493_(
                        new GlowingParticleData(color.getRGB(), 0.25f, 15, 0f, 1.0f, true, true, false),
                        true, px, py, pz, 0, 0, 0
                );
            }
        }

        // 2. Meridiani che Brillano
        int numMeridians = 6;
        for (int i = 0; i < numMeridians; i++) {
            double baseAngle = (Math.PI * 2 / numMeridians) * i + (tickCount * 0.005);

            // Each of six meridians moves one point from the bottom pole to the top over 90 ticks,
            // staggered by 15 ticks, while the meridians turn slowly at 0.005 radians per tick.
            double elevationProgress = ((tickCount + i * 15) % 90) / 90.0;
            double phi = (elevationProgress - 0.5) * Math.PI;

            double r = radius * Math.cos(phi);
            double py = center.f_82480_ + radius * Math.sin(phi);
            double px = center.f_82479_ + Math.cos(baseAngle) * r;
            double pz = center.f_82481_ + Math.sin(baseAngle) * r;

            level.m_6493_(
                    new GlowingParticleData(color.getRGB(), 0.25f, 20, 0f, 1.0f, true, true, false),
                    true, px, py, pz, 0, 0.015, 0
            );
        }

        // 3. Punti casuali sulla superficie
        for (int i = 0; i < 4; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // phi is spread evenly over −π/2..π/2, which puts more points near the poles than an
            // even spread over the surface would.
            double phi = (random.nextDouble() - 0.5) * Math.PI;

            double r = radius *Math.cos(phi);
            double py = center.f_82480_ + radius * Math.sin(phi);
            double px = center.f_82479_ + Math.cos(angle) * r;
            double pz = center.f_82481_ + Math.sin(angle) * r;

            level.m_6493_(
                    new GlowingParticleData(color.getRGB(), 0.1f + random.nextFloat() * 0.15f, 25 + random.nextInt(15), 0f, 1.0f, true, true, false),
                    true, px, py, pz, 0, 0, 0
            );
        }
    }


    /**
     * Disegna un raggio cryo con anelli perpendicolari, impulso lungo il raggio e stream a doppia elica.
     *
     * @param progress contatore di tick usato per animare anelli e impulsi.
     */
    public static void drawCryoBeamEffects(Level level, Vec3 start, Vec3 end, int progress, boolean hitTarget) {
        // Does nothing unless f_46443_ is set, or when the beam is shorter than 0.05.
        if (!level.f_46443_)
            return;

        Vec3 delta = end.m_82546_(start);
        double distance = delta.m_82553_();
        if (distance < 0.05)
            return;

        Vec3 dir = delta.m_82541_();
        // The reference axis switches to +X near vertical; u and v span the plane at right angles
        // to the beam and carry every ring.
        Vec3 basisAxis = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = dir.m_82537_(basisAxis).m_82541_();
        Vec3 v = u.m_82537_(dir).m_82541_();

        Color cryoCore = new Color(220, 250, 255);
        Color cryoGlow = ElementsUtils.getColorByElement(Element.CRYO);

        // A fixed ring sits 0.35 from the start and turns 0.25 radians per progress unit.
        drawPerpendicularRing(level, start.m_82549_(dir.m_82490_(0.35)), u, v, 0.32, 8, progress * 0.25, cryoGlow,
                0.16f);

        if (progress % 2 == 0) {
            // pulseT cycles through 0..1 every 1 / 0.06 ≈ 16.7 progress units. Since it only fires
            // on even progress, the pulse ring jumps 0.12 of the beam's length each time.
            double pulseT = (progress * 0.06) % 1.0;
            Vec3 pulsePos = start.m_165921_(end, pulseT);
            drawPerpendicularRing(level, pulsePos, u, v, 0.24, 6, -progress * 0.35, cryoCore, 0.14f);
        }

        // On a hit the end ring pulses between 0.40 and 0.50; otherwise it stays at 0.28.
        double impactRadius = hitTarget ? 0.45 + 0.05 * Math.sin(progress * 0.2) : 0.28;
        drawPerpendicularRing(level, end.m_82546_(dir.m_82490_(0.15)), u, v, impactRadius, 10, -progress * 0.2,
                hitTarget ? cryoCore : cryoGlow, hitTarget ? 0.20f : 0.14f);

        if (hitTarget && progress % 3 == 0) {
            level.m_6493_(new GlowingParticleData(cryoCore, 0.22f, 8, 0),
                    true, end.f_82479_, end.f_82480_, end.f_82481_,
                    (level.f_46441_.m_188500_() - 0.5) * 0.06,
                    (level.f_46441_.m_188500_() - 0.5) * 0.06,
                    (level.f_46441_.m_188500_() - 0.5) * 0.06);
        }

        // Every sixth progress tick queues a helix EtherStream. Its speed grows with beam length
        // (0.15 per block, at least 0.8), so a 10-block beam uses 1.5 and its head arrives in
        // about 11 of its 16 ticks. The helix has at least one twist and 0.35 per block.
        if (progress % 6 == 0) {
            double phase = (progress * 0.20) % (Math.PI * 2);
            EtherStream stream = new EtherStream(
                    start, end,
                    cryoGlow, cryoCore,
                    Math.max(0.8f, (float) distance * 0.15f),
                    0.06f,
                    12.0f,
                    16,
                    0.15f, 0.85f,
                    EtherStreamPaths.dnaPath(0.22, Math.max(1, distance * 0.35), phase),
                    level.m_46472_()
            );

            EtherStream.StreamManager.spawn(stream);
        }
    }

    /**
     * Places points evenly on a circle of radius around center in the plane of u and v, starting
     * at phase. u and v must be unit vectors at right angles for the circle to be round. There is
     * no side check.
     */
    public static void drawPerpendicularRing(Level level, Vec3 center, Vec3 u, Vec3 v, double radius, int points, double phase, Color color, float size) {
        for (int i = 0; i < points; i++) {
            double a = (Math.PI * 2.0 * i / points) + phase;
            Vec3 p = center.m_82549_(u.m_82490_(Math.cos(a) * radius)).m_82549_(v.m_82490_(Math.sin(a) * radius));
            level.m_6493_(new GlowingParticleData(color, size, 3, 0f), true,
                    p.f_82479_, p.f_82480_, p.f_82481_, 0.0, 0.0, 0.0);
        }
    }

    /**
     * One particle per call, at a random point on a 0.35 circle around the block center, 0.55 up,
     * rising at 0.014. The code adds 0.5 to x and z, so blockPos is expected at the block's
     * corner. thawing swaps in a six-color palette, lowers the minimum size from 0.05 to 0.03 and
     * takes 10 off the base lifetime.
     */
    public static void drawIceSourceAmbient(Level level, Vec3 blockPos, boolean thawing) {
        if (!level.f_46443_)
            return;

        double angle = Math.PI * 2 * level.f_46441_.m_188501_();
        double radiusX = Math.cos(angle) * (0.35);
        double radiusZ = Math.sin(angle) * (0.35);

        int color;
        float size;
        int maxAge;

        if (!thawing) {
            color = ColorUtils.getRandomColorRGB(new Color(0x5C99C7), new Color(0xEDFCFF), new Color(0xAAE4F4), new Color(0x8AD6E3));
            size = Math.max(0.05f, level.f_46441_.m_188501_() / 2f);
            maxAge = 40 + level.f_46441_.m_216339_(3, 10);
        } else {
            color = ColorUtils.getRandomColorRGB(
                    new Color(0xECA995),
                    new Color(0xB95D5D),
                    new Color(0xECA995),
                    new Color(0xEDFCFF),
                    new Color(0xAAE4F4),
                    new Color(0x8AD6E3)
            );
            size = Math.max(0.03f, level.f_46441_.m_188501_() / 2f);
            maxAge = 30 + level.f_46441_.m_216339_(3, 10);
        }

        level.m_7106_(
                new GlowingParticleData(color, size, maxAge, 0.05f, 1),
                blockPos.f_82479_ + 0.5 + radiusX,
                blockPos.f_82480_ + 0.55,
                blockPos.f_82481_ + 0.5 + radiusZ,
                0.0,
                0.014,
                0.0
        );

    }

    /**
     * Places about 6 × radius particles on a circle of radius around the block center, falling at
     * 0.025. The angle is 2π × i / (6 × radius), so the loop covers one full circle: radius 2
     * gives 12 points 30 degrees apart.
     */
    public static void drawIceSourceRing(Level level, Vec3 blockPos, float radius) {
        if (!level.f_46443_)
            return;

        for (int i = 0; i < 6f * radius; i++) {
            double angle = Math.PI * 2 * (((double) i / radius) / 6.0);

            double radiusX = Math.cos(angle) * radius;
            double radiusZ = Math.sin(angle) * radius;

            level.m_7106_(
                    new GlowingParticleData(ColorUtils.getRandomColorRGB(
                            new Color(0x5C99C7), new Color(0xEDFCFF), new Color(0xAAE4F4), new Color(0x8AD6E3)),
                            Math.max(0.08f, level.f_46441_.m_188501_() / 1.5f),
                            60 + level.f_46441_.m_216339_(3, 10),
                            0.05f,
                            1),
                    blockPos.f_82479_ + 0.5 + radiusX,
                    blockPos.f_82480_ + 0.5,
                    blockPos.f_82481_ + 0.5 + radiusZ,
                    0.0,
                    -0.025,
                    0.0);
        }
    }

    /**
     * Up to two particles per call. When hasEnigma, a spark in the color from EnigmaUtils rises
     * from a random spot 0.7 up. When ether is positive, a rising ETHER particle appears on a 0.5
     * circle, and its lifetime grows with stored ether, ether / 4 plus a random part, so ether 200
     * adds 50.
     */
    public static void drawEtherCollectorAmbient(Level level, Vec3 blockPos, int ether, boolean hasEnigma, int gameTime) {
        if (!level.f_46443_)
            return;

        if (hasEnigma) {
            level.m_7106_(
                    new GlowingParticleData(EnigmaUtils.getEnigmaStartColor(gameTime).getRGB(),
                            Math.max(0.1f, level.f_46441_.m_188501_() / 4),
                            20 + level.f_46441_.m_216339_(3, 30),
                            0.1f,
                            1),
                    blockPos.f_82479_ + level.f_46441_.m_188501_(),
                    blockPos.f_82480_ + 0.7,
                    blockPos.f_82481_ + level.f_46441_.m_188501_(),
                    0.0,
                    0.016,
                    0.0);
        }

        if (ether > 0) {
            double angle = Math.PI * 2 * level.f_46441_.m_188501_();
            double radiusX = Math.cos(angle) * 0.5;
            double radiusZ = Math.sin(angle) * 0.5;
            level.m_7106_(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ETHER).getRGB(),
                            Math.max(0.05f, level.f_46441_.m_188501_() / 2f),
                            ether / 4 + level.f_46441_.m_216339_(3, 10),
                            0.1f,
                            1),
                    blockPos.f_82479_ + 0.5 + radiusX,
                    blockPos.f_82480_ + 0.3,
                    blockPos.f_82481_ + 0.5 + radiusZ,
                    0.0,
                    0.016,
                    0.0);
        }
    }

    /**
     * One tick of a single collector line: an optional five-particle burst at the offset start,
     * puffs at center in the last five ticks, and the wavy line without finish from the offset
     * start to center at density 20. The caller owns tickCount, maxTime, seed and offsets, as
     * createLines does through LineData.
     */
    public static void drawCollectorWavyLine(Level level, Vec3 center, Vec3 resourcesPipe, float offsetX, float offsetY, float offsetZ, int tickCount, int maxTime, float amplitude, int seed, boolean burst) {
        if (!level.f_46443_)
            return;

        Color randomColor = ElementsUtils.getRandomColorByElement(Element.ETHER);

        if (burst) {
            createParticle(level, new GlowingParticleData(randomColor, 0.4f, 30 + level.f_46441_.m_216339_(5, 10), 0.002f),
                    resourcesPipe.f_82479_ + offsetX, resourcesPipe.f_82480_ + offsetY, resourcesPipe.f_82481_ + offsetZ,
                    5, 0.02, 0.02, 0.02, 0.005f);
        }

        if (tickCount >= maxTime - 5) {
            createParticle(level, new GlowingParticleData(randomColor, 0.3f, 10 + level.f_46441_.m_216339_(5, 10), 0.002f),
                    center.f_82479_, center.f_82480_, center.f_82481_,
                    2, 0.02, 0.02, 0.02, 0.005f);
        }

        // Size shrinks 0.003 per tick toward 0.2 as tickCount nears maxTime, and the reveal
        // finishes 5 ticks early, when the center puffs start.
        createWavyLine(level, new GlowingParticleData(randomColor, 0.2f + ((maxTime - tickCount) * 0.003f), 3, 0.1f),
                resourcesPipe.m_82520_(offsetX, offsetY, offsetZ),
                center,
                tickCount,
                maxTime - 5,
                20,
                amplitude,
                seed
        );
    }

    /**
     * 20 particles from posCenter toward posRes with a drift speed of 0.01, all in one random
     * shade chosen for the whole call.
     */
    public static void drawCollectorTransferLine(Level level, Vec3 posCenter, Vec3 posRes) {
        if (!level.f_46443_)
            return;

        drawParticleLine(
                new GlowingParticleData(
                        ColorUtils.getRandomColorRGB(
                                new Color(213, 185, 237),
                                new Color(253, 249, 255),
                                new Color(190, 153, 222),
                                new Color(226, 215, 249)
                        ),
                        Math.max(0.2f, level.f_46441_.m_188501_() / 2f),
                        10 + level.f_46441_.m_216339_(3, 10),
                        0.1f,
                        1),
                level,
                posCenter,
                posRes,
                20,
                0.01f
        );
    }

    /**
     * The same spark as the hasEnigma branch of drawEtherCollectorAmbient, on its own.
     */
    public static void drawEnigmaBlockSparks(Level level, Vec3 blockPos, int gameTime) {
        if (!level.f_46443_)
            return;

        level.m_7106_(new GlowingParticleData(EnigmaUtils.getEnigmaStartColor(gameTime).getRGB(),
                        Math.max(0.1f, level.f_46441_.m_188501_() / 4),
                        20 + level.f_46441_.m_216339_(3, 30),
                        0.1f,
                        1),
                blockPos.f_82479_ + level.f_46441_.m_188501_(),
                blockPos.f_82480_ + 0.7,
                blockPos.f_82481_ + level.f_46441_.m_188501_(),
                0.0,
                0.016,
                0.0
        );
    }

    public static void drawTrialMobSpawn(Level level, Vec3 center) {
        if (!level.f_46443_)
            return;

        // Two 50-particle puffs at center with zero spread and Gaussian speeds scaled by 0.02,
        // through the 10-argument createParticle, so they burst outward from one point.
        createParticle(level, ParticleTypes.f_123777_, center.f_82479_, center.f_82480_, center.f_82481_, 50, 0, 0, 0, 0.02);
        createParticle(level, ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_, 50, 0, 0, 0, 0.02);
    }

    public static void drawTrialMobSpawnElement(Level level, Vec3 center, int colorRGB) {
        if (!level.f_46443_)
            return;

        // 15 glowing particles in the given color with the same zero spread and 0.02 speed.
        createParticle(level, new GlowingParticleData(new Color(colorRGB), 0.3f, 30, 0.01f), center.f_82479_, center.f_82480_, center.f_82481_, 15, 0, 0, 0, 0.02);
    }

    public static void drawTrialRewardLine(Level level, Vec3 posCenter, Vec3 posRes) {
        if (!level.f_46443_)
            return;

        // 40 ETHER particles along the line, with drift scaled by 0.05.
        drawParticleLine(
                new GlowingParticleData(
                        ElementsUtils.getColorByElement(Element.ETHER),
                        0.3f,
                        30,
                        0.025f),
                level,
                posCenter,
                posRes,
                40,
                0.05f
        );
    }

    /**
     * A 16-point ring of radius 1.4 that turns 0.08 radians per tick while a three-crest wave runs
     * around it, moving ±0.35 vertically. The 9-argument createParticle with amount 1 adds each
     * glow still, and on every even point a white particle whose 0.03 values become its velocity.
     */
    public static void drawAnchorProtection(Level level, Vec3 center, int tick) {
        if (!level.f_46443_) return;

        Color color = ElementsUtils.getRandomColorByElement(Element.SOURCE);

        int particlePoints = 16;
        double radius = 1.4;

        for (int i = 0; i < particlePoints; i++) {
            double angle = tick * 0.08 + (i * Math.PI * 2.0 / particlePoints);
            // phase = 3 × angle − 0.15 × tick puts three crests around the ring that shift against
            // the ring's own turning.
            double phase = angle * 3 - tick * 0.15;
            double waveY = Math.sin(phase) * 0.35;

            double x = center.f_82479_ + Math.cos(angle) * radius;
            double y = center.f_82480_ + waveY;
            double z = center.f_82481_ + Math.sin(angle) * radius;

            // Brillio energetico
            createParticle(level, new GlowingParticleData(color, 0.25f, 20, 0.01f), x, y, z, 1, 0, 0, 0);

            if (i % 2 == 0) {
                createParticle(level, new GlowingParticleData(Color.WHITE, 0.12f, 15, 0f), x, y, z, 1, 0.03, 0.03, 0.03);
            }
        }
    }

    /**
     * Purificatore del Jellyfish
     */
    public static void drawJellyfishCleanse(Level level, Vec3 start, Vec3 center, int seed) {
        if (!level.f_46443_)
            return;

        Color color = ElementsUtils.getRandomColorByElement(Element.SOURCE);

        // Uses the 7-argument generateVortexPath with density 20 and progress fixed at 1, so for a
        // given seed the spiral is the same on every call, and the seed's parity sets its
        // direction.
        generateVortexPath(level, color, start, center, 20, seed, 1.0f);
    }

    @Data
    public static class EtherStreamEffect {
        /**
         * tickCount1 starts at 16 and tickCount2 at 0, so the two lines begin out of step.
         */
        private int tickCount1 = 16;
        private int tickCount2 = 0;
        private int seed1 = 0;
        private int seed2 = 0;
        private final List<Integer> randomSeeds;
        private final Random random = new Random();
        private Element element = Element.ETHER;

        public EtherStreamEffect(Element element) {
            this.randomSeeds = new ArrayList<>();
            for (int i = 0; i < 50; i++) {
                // Seeds are in 0..99 and the line amplitude is 0.15 − seed × 0.001, so it ranges
                // from 0.051 to 0.15.
                this.randomSeeds.add(random.nextInt(100));
            }

            this.seed1 = randomSeeds.get(random.nextInt(randomSeeds.size()));
            this.seed2 = randomSeeds.get(random.nextInt(randomSeeds.size()));
            this.element = element;
        }

        public void tick(Level level, BlockPos posCenter, BlockPos posRes, Runnable whenFinish) {
            tick(level, posCenter, posRes, whenFinish, 30);
        }

        /**
         * A null level or position returns early, before any counter moves.
         */
        public void tick(Level level, BlockPos posCenter, BlockPos posRes, Runnable whenFinish, int tickCountModifier) {
            if (level == null || posCenter == null || posRes == null)
                return;

            Vec3 center = posCenter.m_252807_().m_82520_(0, 0.5, 0);
            Vec3 resources = posRes.m_252807_().m_82520_(0, 0.5, 0);

            tickCount1++;
            if (tickCount1 >= tickCountModifier) {
                tickCount1 = 0;
                spawnBurst(level, center);
                seed1 = randomSeeds.get(random.nextInt(randomSeeds.size()));
                whenFinish.run();
            }

            tickCount2++;
            if (tickCount2 >= tickCountModifier) {
                tickCount2 = 0;
                spawnBurst(level, center);
                seed2 = randomSeeds.get(random.nextInt(randomSeeds.size()));
                whenFinish.run();
            }

            // keep the two lines out of phase
            if (tickCount1 == tickCount2) {
                // Shifting by half the period can leave tickCount1 at or beyond tickCountModifier,
                // and the next tick then treats that as a wrap.
                tickCount1 += (tickCountModifier / 2);
            }

            // Both lines run from center to resources, the reverse of createLines. They use the
            // finish version with finish false, which reveals the line without erasing its tail.
            createWavyLine(level,
                    new GlowingParticleData(
                            ElementsUtils.getRandomColorByElement(element),
                            0.1f,
                            3, 0.002f),
                    center,
                    resources,
                    tickCount1,
                    tickCountModifier - 5,
                    50,
                    0.15f - (seed1 * 0.001),
                    seed1,
                    false);

            createWavyLine(level,
                    new GlowingParticleData(
                            ElementsUtils.getRandomColorByElement(element),
                            0.1f,
                            3, 0.002f),
                    center,
                    resources,
                    tickCount2,
                    tickCountModifier - 5,
                    50,
                    -0.15f + (seed2 * 0.001),
                    seed2,
                    false);
        }

        private void spawnBurst(Level level, Vec3 pos) {
            ParticleUtils.createParticle(level,
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(element),
                            0.3f,
                            10 + level.f_46441_.m_216339_(5, 10),
                            0.002f),
                    pos.f_82479_,
                    pos.f_82480_,
                    pos.f_82481_,
                    10,
                    0.02,
                    0.02,
                    0.02,
                    0.005f);
        }
    }


    /**
     * Draws a portal as a solid funnel mesh with floating shards in its core, and spawns matching
     * particles through tickParticles. In render, portalGlobalPos is only used for distance
     * culling, so the caller's PoseStack must already be positioned at the portal. render and
     * tickParticles must get the same radius, pitch and yaw for the particles to line up with the
     * mesh.
     */
    public static class FunnelPortalRenderer {

        /**
         * Base color of the funnel's two innermost rings, drawn at alpha 245.
         */
        public static final Color CORE_BACKGROUND =
                new Color( 0x292549 );

        //z del funnel in base a distanza dal centro
        public static float getFunnelZ(float r, float maxRadius, float maxDepth) {
            // Maps a radius to a depth: flat at −maxDepth out to 65 percent of maxRadius, then
            // rising along a smoothstep to 0 at maxRadius and beyond. At norm 0.825, halfway up
            // the slope, t is 0.5 and smooth is 0.5, so z = −0.5 × maxDepth.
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

            // 1296 is 36 squared, so the portal is skipped beyond 36 blocks from the camera.
            if (camPos.m_82557_(portalGlobalPos) > culling_distance) {
                return;
            }

            poseStack.m_85836_();
            // A zero translation leaves the stack as the caller set it.
            poseStack.m_252880_(0.0F, 0.0F, 0.0F);

            // Profondità del funnel rispetto al raggio
            float maxD = radius * 1.15F;

            // Applichiamo la rotazione del portale
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            // Yaw about the vertical axis is applied before pitch, so pitch tilts the funnel in
            // its yawed frame. The funnel opens along local +z, and its floor lies 1.15 × radius
            // deep.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));

            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            float time = tickCount + partialTicks;

            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder buffer = tesselator.m_85915_();

            // Depth test and depth writes are on with culling off, so both faces of the funnel
            // show and it hides what is behind it.
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // Shader standard posizione + colore
            RenderSystem.setShader(GameRenderer::m_172811_);

            // Position-and-color quads, matching the shader set above; each ring segment is four
            // vertices.
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

            // Costruzione Imbuto Unificato Senza Vuoti
            renderUnifiedFunnel(buffer, matrix, radius, maxD, 64);

            // Sbattiamo a schermo i dati solidi calcolati
            tesselator.m_85914_();

            // Disattiviamo il Depth Mask per i detriti semitrasparenti
            RenderSystem.depthMask(false);
            // The shards are drawn with depth writes off so the see-through quads do not hide one
            // another; depth writes go back on for whatever renders next.
            renderFloatingDebrisInCore(buffer, matrix, tesselator, radius, maxD, time);
            RenderSystem.depthMask(true);

            RenderSystem.disableBlend();
            RenderSystem.enableCull();

            RenderSystem.defaultBlendFunc();
            // The stack push and pop are balanced, so the caller's pose is unchanged afterward.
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

            // Eight radii give seven rings, so 64 segments produce 448 quads per frame.
            int setsCount = rBases.length - 1;

            for (int i = 0; i < segments; i++) {
                double theta1 = (i * Math.PI * 2) / segments;
                double theta2 = ((i + 1) * Math.PI * 2) / segments;

                float c1 = (float) Math.cos(theta1);
                float s1 = (float) Math.sin(theta1);
                float c2 = (float) Math.cos(theta2);
                float s2 = (float) Math.sin(theta2);

                for (int j = 0; j < setsCount; j++) {
                    float rInFixed = rBases[j];
                    float rOutFixed = rBases[j + 1];

                    // Both edges get their depth from getFunnelZ, so the two innermost rings (out
                    // to 0.65 of radius) lie flat on the floor and the rest climb the slope. The
                    // last ring's outer edge is set to 0.02 so the fade sits just above the plane.
                    float zIn = getFunnelZ(rInFixed, radius, maxDepth);

                    // Se è l'ultima banda esterna, il bordo esterno resta appena sopra il piano
                    float zOut = (j == setsCount - 1) ? 0.02f : getFunnelZ(rOutFixed, radius, maxDepth);

                    // Each ring blends from its inner color to the next entry, so colors change
                    // smoothly between radii.
                    Color cIn = colors[j];
                    Color cOut = colors[j + 1];

                    // Calcolo geometria della banda corrente
                    float in1x = (rInFixed == 0) ? 0.0f : c1 * rInFixed;
                    float in1y = (rInFixed == 0) ? 0.0f : s1 * rInFixed;
                    float in2x = (rInFixed == 0) ? 0.0f : c2 * rInFixed;
                    float in2y = (rInFixed == 0) ? 0.0f : s2 * rInFixed;

                    // At radius 0 the inner edge collapses to the center, so the first ring is a
                    // fan of quads that meet there.
                    float out1x = c1 * rOutFixed;
                    float out1y = s1 * rOutFixed;
                    float out2x = c2 * rOutFixed;
                    float out2y = s2 * rOutFixed;

                    // Disegna il quad solido della banda
                    b.m_252986_(mat, in1x, in1y, zIn).m_6122_(cIn.getRed(), cIn.getGreen(), cIn.getBlue(), cIn.getAlpha()).m_5752_();
                    // The vertices go inner-1, inner-2, outer-2, outer-1, one winding around each
                    // quad; culling is off, so the direction does not hide any face.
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
            // Starts a second batch on the same buffer after render has ended the funnel batch, so
            // it has to run after that.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172811_);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

            int shardCount = 18;
            for (int i = 0; i < shardCount; i++) {
                // Orbitali molto stretti attorno all'asse Z centrale
                double orbitAngle = (time * (0.018 + (i % 4) * 0.005)) + (i * Math.PI * 2 / shardCount);
                float orbitR = radius * (0.12f + (i % 6) * 0.085f);

                // Affondiamo i cristalli solidi tra la placca e la barriera per immergerli nel nero
                float zPos = -maxDepth + 0.08f + (i % 5) * 0.07f + (float) Math.sin(time * 0.06 + i * 1.3) * 0.035f;

                float cx = (float) Math.cos(orbitAngle) * orbitR;
                float cy = (float) Math.sin(orbitAngle) * orbitR;

                // Each shard spins in its own plane at one of three rates, with a fixed starting
                // offset per index.
                float rot = time * (0.04f + (i % 3) * 0.02f) + (i * 1.8f);

                // Larghezze e altezze dei cristalli variabili ma molto corte verticalmente
                float szW = 0.08f + (i % 4) * 0.03f;
                float szH = szW * (1.2f + (i % 3) * 0.4f);

                // Tonalità cupe, nero-indaco-blu profondo da mostrare "sopra" al fondo nero
                int red = 24 + (i % 4) * 5;
                int green = 12 + (i % 3) * 4;
                int blue = 42 + (i % 5) * 8;

                // Every shard lies flat in the funnel's local x–y plane at its own depth, just
                // above the floor.
                drawRotatedQuad(buffer, matrix, cx, cy, zPos, szW, szH, rot, red, green, blue, 245);
            }
            tesselator.m_85914_();
        }

        /**
         * Builds a w × h rectangle centered at (x, y) in the local plane at depth z and turned by
         * rot. The corners are (±w/2, ±h/2) turned, in order around the rectangle, so the four
         * vertices trace its outline.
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
         * Spawns one tick of the portal's particles in its local frame and converts them to world
         * space with transformPoint and transformVector. pitch and yaw are in degrees here. Only
         * runs when f_46443_ is set.
         */
        public static void tickParticles(Level level, Vec3 center, float radius, float pitch, float yaw, int tickCount) {
            if (!level.f_46443_) return;

            Random r = RandomUtils.random();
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
            // Four stars per tick start on the barrier ring at 0.98 to 1.01 of radius, just below
            // the local plane, and move inward, sideways and down along local z, so they spiral
            // into the funnel.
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

                // Positions go through transformPoint, which adds the portal center, while
                // velocities go through transformVector, which only rotates.
                Vec3 startWorldPos = transformPoint(startX, startY, startZ, center, cp, sp, cy, sy);
                Vec3 velWorldVec = transformVector(localVx, localVy, localVz, cp, sp, cy, sy);

                int lifeTime = 38 + r.nextInt(14);
                float scale = 0.18f + r.nextFloat() * 0.14f;

                // Colori arancione o rosa
                Color starColor;
                // Color odds: 40 percent take the first color; otherwise a second roll gives the
                // second color 75 percent of the time and the third 25 percent, so 45 and 15
                // percent overall.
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
            // Six particles per tick start 0.4 to 1.5 radii out and 0.6 to 2.4 in front of the
            // portal, and each flies straight at a random point inside the funnel at 0.16 to 0.24
            // per tick.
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
            // Three smoke rings sit on the funnel surface at 1.01, 0.92 and 0.82 of radius. The
            // 1.01 ring is past maxRadius, so getFunnelZ puts it at depth 0, level with the rim.
            spawnLayerSmoke(level, center, radius * 0.92f, maxD, radius, new Color(245, 45, 175).getRGB(), 0.40f, 0.040, 2.7f, 36, 3, r, cp, sp, cy, sy);
            spawnLayerSmoke(level, center, radius * 0.82f, maxD, radius, new Color(155, 25, 235).getRGB(), 0.46f, 0.060, 2.8f, 38, 3, r, cp, sp, cy, sy);

            // Smoke indaco cupo sul fondo
            spawnBottomIndigoSmoke(level, center, radius * 0.50f, maxD, 4, r, cp, sp, cy, sy);
        }

        /**
         * Puffs spread evenly over a disc of maxRadius by square-root sampling, just above the
         * funnel floor, each swirling sideways at 0.035.
         */
        private static void spawnBottomIndigoSmoke(Level level, Vec3 center, float maxRadius, float maxDepth, int count, Random r, double cp, double sp, double cy, double sy) {
            float bottomZ = -maxDepth + 0.05f;
            for (int i = 0; i < count; i++) {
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

        /**
         * Spawns density smoke puffs on one ring at the funnel surface depth for ringRadius,
         * jittered ±0.025 along the radius and swirling at swirlSpeed.
         */
        private static void spawnLayerSmoke(Level level, Vec3 center, float ringRadius, float maxDepth, float maxRadius, int colorRgb, float particleScale, double swirlSpeed, float alpha, int life, int density, Random r, double cp, double sp, double cy, double sy) {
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
         * Turns a local point about x by pitch, then about y by yaw, then adds center. With pitch
         * and yaw 0, (1, 2, 3) becomes center + (1, 2, 3).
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
         * The same rotation without the translation, for velocities.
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

    public static class PortalRenderer {
        /**
         * Returns when f_46443_ is false or when the entity in f_91074_ is more than 30 blocks
         * away (900 squared). density scales every particle count, so 0.5 halves them and
         * truncation can bring a small layer to zero.
         */
        public static void drawAbyssalPortal(Level level, Vec3 center, int tickCount, float radius, float density, float pitch, float yaw) {
            if (!level.f_46443_) return;

            if (Minecraft.m_91087_().f_91074_.m_20238_(center) > 900.0) return;

            Color C_VOID = new Color(0, 0, 0);
            Color C_DEPTH = new Color(20, 0, 60);
            Color C_MAIN = new Color(164, 96, 132);
            Color C_ACCENT = new Color(255, 196, 86);
            Color C_RIM = new Color(220, 240, 255);
            Color C_SHARD = new Color(15, 10, 25);

            Random random = RandomUtils.random();

            double pRad = Math.toRadians(pitch);
            double yRad = Math.toRadians(yaw);

            double cosP = Math.cos(pRad); double sinP = Math.sin(pRad);
            double cosY = Math.cos(yRad); double sinY = Math.sin(yRad);

            float baseSpeed = 0.05f;

            // depth is half the radius. spawnRingLayer lowers each point by depth × (1 − rPct)²,
            // so the middle sits half a radius deep and the rim is flat.
            double depth = radius * 0.5;

            // Each layer has a band of radius fractions, a z offset, a base size and a spin speed.
            // The void core covers 0 to 0.6 and is pushed 0.4 back, while the rim layers reach
            // beyond the radius to 1.3.
            spawnRingLayer(level, center, radius, depth, 0.0, 0.6, -0.4, C_VOID.getRGB(), 2.8f, baseSpeed * 2.0f, (int)(25 * density), cosP, sinP, cosY, sinY);
            spawnRingLayer(level, center, radius, depth, 0.55, 0.8, -0.15, C_DEPTH.getRGB(), 4.0f, baseSpeed * 1.5f, (int)(12 * density), cosP, sinP, cosY, sinY);
            spawnRingLayer(level, center, radius, depth, 0.65, 0.9, 0.0, C_MAIN.getRGB(), 3.5f, baseSpeed * 1.2f, (int)(18 * density), cosP, sinP, cosY, sinY);
            // The accent layer spawns only on even ticks.
            if (tickCount % 2 == 0) {
                spawnRingLayer(level, center, radius, depth, 0.75, 0.95, 0.05, C_ACCENT.getRGB(), 2.5f, baseSpeed * 1.3f, (int)(10 * density), cosP, sinP, cosY, sinY);
            }
            spawnRingLayer(level, center, radius, depth, 0.92, 1.08, 0.1, C_RIM.getRGB(), 1.8f, baseSpeed * 0.4f, (int)(35 * density), cosP, sinP, cosY, sinY);
            spawnRingLayer(level, center, radius, depth, 1.05, 1.3, 0.05, C_RIM.getRGB(), 1.2f, baseSpeed * 0.3f, (int)(20 * density), cosP, sinP, cosY, sinY);

            // Truncation means density 0.2 gives 0 streaks.
            int streaks = (int)(4 * density);
            for (int i = 0; i < streaks; i++) {
                double r = radius * (1.3 + random.nextDouble() * 0.5);
                double theta = random.nextDouble() * Math.PI * 2;

                double x = r * Math.cos(theta);
                double y = r * Math.sin(theta);
                double z = (random.nextDouble() - 0.5) * (radius * 0.5);

                // The same local-to-world rotation as FunnelPortalRenderer.transformPoint, written
                // out inline.
                double y1 = y * cosP - z * sinP;
                double z1 = y * sinP + z * cosP;
                double wx = x * cosY + z1 * sinY + center.f_82479_;
                double wy = y1 + center.f_82480_;
                double wz = -x * sinY + z1 * cosY + center.f_82481_;

                double dx = center.f_82479_ - wx;
                double dy = center.f_82480_ - wy;
                double dz = center.f_82481_ - wz;
                double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
                // Dividing by dist turns (dx, dy, dz) into a direction with speed 0.5 to 0.8,
                // however far out the streak started.
                double speed = (0.5 + random.nextDouble() * 0.3) / dist;

                if (random.nextBoolean()) {
                    level.m_6493_(ParticleTypes.f_123762_, true, wx, wy, wz, dx * speed, dy * speed, dz * speed);
                } else {
                    level.m_6493_(new GlowingParticleData(C_ACCENT, 0.7f, 10, 0.0f), true, wx, wy, wz, dx * speed, dy * speed, dz * speed);
                }
            }

            if (tickCount % 3 == 0) {
                // A shard spawns 1.1 to 2.1 radii out and 0.5 to 1 in front, with velocity from a
                // 0.05 sideways swirl plus 20 percent of its offset back toward the center.
                double r = radius * (1.1 + random.nextDouble());
                double theta = random.nextDouble() * Math.PI * 2;

                double x = r * Math.cos(theta);
                double y = r * Math.sin(theta);
                double z = 0.5 + random.nextDouble() * 0.5;

                double y1 = y * cosP - z * sinP;
                double z1 = y * sinP + z * cosP;
                double wx = x * cosY + z1 * sinY + center.f_82479_;
                double wy = y1 + center.f_82480_;
                double wz = -x * sinY + z1 * cosY + center.f_82481_;

                double pull = 0.2;
                double px = (center.f_82479_ - wx) * pull;
                double py = (center.f_82480_ - wy) * pull;
                double pz = (center.f_82481_ - wz) * pull;

                double vel = 0.05;
                double vx0 = -Math.sin(theta) * vel;
                double vy0 = Math.cos(theta) * vel;
                double vz0 = 0;

                double vy1 = vy0 * cosP - vz0 * sinP;
                double vz1 = vy0 * sinP + vz0 * cosP;
                double fvx = vx0 * cosY + vz1 * sinY + px;
                double fvy = vy1 + py;
                double fvz = -vx0 * sinY + vz1 * cosY + pz;

                level.m_6493_(new GlowingParticleData(
                        C_SHARD,
                        1.2f + random.nextFloat(),
                        40,
                        0.1f
                ), true, wx, wy, wz, fvx, fvy, fvz);
            }
        }

        /**
         * Spawns count particles over the band minRPct..maxRPct of totalRadius, leaning toward the
         * band's outer edge because of the square root, lowered by the depth curve and swirling at
         * spinSpeed. spinSpeed is also passed as the particle data's fourth value.
         */
        private static void spawnRingLayer(Level level, Vec3 center, float totalRadius, double maxDepth, double minRPct, double maxRPct, double layerZOffset, int color, float baseSize, float spinSpeed, int count, double cosP, double sinP, double cosY, double sinY) {
            Random random = RandomUtils.random();

            for (int i = 0; i < count; i++) {
                double rPct = minRPct + Math.sqrt(random.nextDouble()) * (maxRPct - minRPct);
                double r = totalRadius * rPct;
                double theta = random.nextDouble() * Math.PI * 2;

                double s = Math.sin(theta);
                double c = Math.cos(theta);

                // At rPct 0 the point sits maxDepth deep, at 0.5 a quarter of that, and at 1 only
                // the layer offset is left.
                double localZ = -maxDepth * Math.pow(1.0 - rPct, 2) + layerZOffset;

                double x0 = r * c;
                double y0 = r * s;
                double z0 = localZ;

                double y1 = y0 * cosP - z0 * sinP;
                double z1 = y0 * sinP + z0 * cosP;
                double wx = x0 * cosY + z1 * sinY + center.f_82479_;
                double wy = y1 + center.f_82480_;
                double wz = -x0 * sinY + z1 * cosY + center.f_82481_;

                double vx0 = -s * spinSpeed;
                double vy0 = c * spinSpeed;
                double vz0 = 0;

                double vy1 = vy0 * cosP - vz0 * sinP;
                double vz1 = vy0 * sinP + vz0 * cosP;
                double fvx = vx0 * cosY + vz1 * sinY;
                double fvy = vy1;
                double fvz = -vx0 * sinY + vz1 * cosY;

                // Size varies by ±20 percent and is halved when passed; lifetime is 15 to 24.
                float sizeVar = baseSize * (0.8f + random.nextFloat() * 0.4f);
                int lifetime = 15 + random.nextInt(10);

                level.m_6493_(new GlowingParticleData(
                        color,
                        sizeVar / 2.0f,
                        lifetime,
                        spinSpeed,
                        1.0f,
                        true,
                        false,
                        false
                ), true, wx, wy, wz, fvx, fvy, fvz);
            }
        }
    }

    /** EtherStream Class to render the stream, use the StreamManager to add this class to the renderer list */
    public static class EtherStream {
        /**
         * One trail sample: a position and an age in ticks. EtherStream.tick raises the age by one
         * on each call and removes the sample once the age passes trailSize.
         */
        public static class TrailPoint {
            public Vec3 pos;
            public float age;

            public TrailPoint(Vec3 pos) {
                this.pos = pos;
                this.age = 0;
            }
        }

        /**
         * Dimension key; renderAll skips streams whose key differs from the current client
         * level's.
         */
        private final ResourceKey<Level> level;
        private final Vec3 startPos;
        private final Vec3 targetPos;
        /**
         * Newest sample first: tick inserts at index 0, so renderEtherStream walks from head to
         * tail.
         */
        private final List<TrailPoint> history = new ArrayList<>();
        private final Color color;
        private final Color endColor;
        private final float width;

        /**
         * trailSize is the age after which a sample is dropped, and renderEtherStream also uses it
         * as the length over which color, alpha and width fade.
         */
        private final float trailSize;
        private final int maxLifetime;
        /**
         * Counts up by speed while the head travels, and by 1 per tick afterwards.
         */
        private float ticksExisted = 0;
        private float speed = 1.0f;
        private float alphaMin = 0.2f;
        private float alphaMax = 1.0f;
        private final EtherStreamPaths.StreamPath pathFormula;

        /**
         * The head moves along pathFormula from t = 0 to t = 1 over maxLifetime / speed ticks. A
         * null path means straight interpolation between start and target.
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
            this.pathFormula = pathFormula != null ? pathFormula : (t, s, e) -> s.m_165921_(e, (float) t);
            this.level = level;
        }
        /**
         * Single-color form: endColor equals color, so the trail has no color gradient.
         */
        public EtherStream(Vec3 start, Vec3 target, Color color, float speed, float width, float trailSize,
                           int maxLifetime, float alphaMin, float alphaMax,
                           @Nullable EtherStreamPaths.StreamPath pathFormula, ResourceKey<Level> level) {
            this(start, target, color, color, speed, width, trailSize,
                 maxLifetime, alphaMin, alphaMax, pathFormula, level);
        }
        /**
         * Advances the head by speed, inserts samples for the ground covered, then ages and prunes
         * every sample. With speed above 1 it inserts ceil(speed) samples, at most 10, so fast
         * streams keep a continuous trail. The last sample is clamped to maxLifetime, so the head
         * stops exactly at t = 1. After arrival only the aging goes on until every sample has
         * expired.
         */
        public void tick() {
            float previousTicks = this.ticksExisted;
            if (this.ticksExisted < this.maxLifetime) {
                this.ticksExisted += speed;
                // Speed 1.6 gives 2 steps: from ticksExisted 3.2, samples land at 4.0 and 4.8.
                int steps = Math.max(1, Math.min((int) Math.ceil(speed), 10));
                for (int i = 1; i <= steps; i++) {
                    float currentTick = previousTicks + (this.speed * i / steps);
                    if (currentTick > this.maxLifetime) {
                        currentTick = this.maxLifetime;
                    }
                    double t = (double) currentTick / this.maxLifetime;
                    Vec3 nextPos = this.pathFormula.getPos(t, this.startPos, this.targetPos);
                    this.history.add(0, new TrailPoint(nextPos));
                    if (currentTick >= this.maxLifetime) {
                        break;
                    }
                }
            } else {
                this.ticksExisted += 1.0f;
            }
            // New samples are aged too, so one inserted this tick already has age 1. With
            // trailSize 14 a sample survives 14 calls.
            this.history.removeIf(p -> {
                p.age += 1.0f;
                return p.age > this.trailSize;
            });
        }

        /**
         * A stream is dead only after the head has arrived and the last sample has aged out, so
         * the tail fades instead of vanishing.
         */
        public boolean isDead() {
            return this.ticksExisted >= this.maxLifetime && this.history.isEmpty();
        }

        // QUADS
        public static void renderEtherStream(VertexConsumer buf, Matrix4f mat4, float nx, float ny, float nz,
                                             List<TrailPoint> points, float width, float length, float speed,
                                             Color color, Color endColor, float alphaMin, float alphaMax,
                                             float globalTime) {
            // Emits the trail as a cross-shaped ribbon: for each pair of neighboring samples, two
            // double quads, one along a side vector and one along an up vector, both at right
            // angles to the segment. Color fades from color to endColor and alpha from alphaMax to
            // alphaMin as a sample's age nears length, and the width tapers as 1 − pct^1.5. The
            // texture coordinate v follows distance along the trail minus time × speed, so the
            // texture scrolls.
            int count = points.size();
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
            // Scaling time by the stream's speed makes faster streams scroll their texture faster.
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
            // At age 0 the half-width is width/2; at pct 0.25 it is width × (1 − 0.125) / 2.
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
                // side is the segment direction crossed with the previous up vector, which carries
                // the orientation from segment to segment so the ribbon does not twist sharply;
                // the first segment starts from up = (0, 1, 0).
                float sideLenSq = sideX * sideX + sideY * sideY + sideZ * sideZ;

                // When the direction is nearly parallel to the previous up, the cross product
                // vanishes, so (0, dirZ, −dirY), which is also at right angles to the direction,
                // is used instead.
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

                // up is side crossed with the direction, at right angles to both. It is normalized
                // and kept for the next segment.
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

                // The same segment is drawn twice, once spread along side and once along up, so
                // the trail looks solid from any viewing angle.
                drawSegment(buf, mat4, nx, ny, nz, x1, y1, z1, x2, y2, z2,
                        offSide1X, offSide1Y, offSide1Z, offSide2X, offSide2Y, offSide2Z,
                        r1, g1, b1, r2, g2, b2, a1, a2, light, overlay, v1, v2);
                drawSegment(buf, mat4, nx, ny, nz, x1, y1, z1, x2, y2, z2,
                        offUp1X, offUp1Y, offUp1Z, offUp2X, offUp2Y, offUp2Z,
                        r1, g1, b1, r2, g2, b2, a1, a2, light, overlay, v1, v2);

                // update frame tracker
                pt1 = pt2;
                // The second point's values become the first for the next segment, so each
                // sample's color and width are computed only once.
                pct1 = pct2;
                a1 = a2; r1 = r2; g1 = g2; b1 = b2; hw1 = hw2;
            }
        }

        /**
         * Draws two quads that share the center line: one from the center out to −offset with u
         * going from 0.5 to 0, and one from the center to +offset with u from 0.5 to 1, so the
         * texture's middle column runs along the trail.
         */
        private static void drawSegment(VertexConsumer buf, Matrix4f mat4, float nx, float ny, float nz,
                                        float x1, float y1, float z1,
                                        float x2, float y2, float z2,
                                        float o1x, float o1y, float o1z,
                                        float o2x, float o2y, float o2z,
                                        float r1, float g1, float b1,
                                        float r2, float g2, float b2,
                                        float a1, float a2,
                                        int light, int overlay, float v1, float v2) {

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
            // One vertex; the light value is the fixed one set by renderEtherStream and the normal
            // is the same for every vertex.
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
         * Equality and hashCode cover every field, including the changing history and
         * ticksExisted, so a stream's equals and hashCode change as it ticks; do not use streams
         * as keys in hashed sets or maps.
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
             * A plain ArrayList with no locking, so spawn, tickAll and renderAll must not run at
             * the same time.
             */
            private static final List<EtherStream> ACTIVE_STREAMS = new ArrayList<>();

            /** spawn a new beam to render */
            public static void spawn(EtherStream stream) {
                ACTIVE_STREAMS.add(stream);
            }

            /** tick the stream lifetime */
            public static void tickAll() {
                // Dead streams are removed before ticking, so a stream that dies in this call is
                // still drawn once more and removed on the next call.
                ACTIVE_STREAMS.removeIf(EtherStream::isDead);
                for (int i = 0; i < ACTIVE_STREAMS.size(); i++) {
                    ACTIVE_STREAMS.get(i).tick();
                }
            }

            /**
             * Draws every stream in one additive batch. The stack is moved by the negative camera
             * position so samples can use world coordinates. Streams in another level, or with
             * both endpoints more than 64 blocks from the camera, are skipped.
             */
            public static void renderAll(PoseStack stack, Camera camera) {
                if (ACTIVE_STREAMS.isEmpty()) return;

                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ == null) return;

                Vec3 camPos = camera.m_90583_();
                double maxDistSq = 64 * 64;

                stack.m_85836_();
                stack.m_85837_(-camPos.f_82479_, -camPos.f_82480_, -camPos.f_82481_);

                // render state and calls
                RenderSystem.enableBlend();
                RenderSystem.disableCull();
                RenderSystem.setShader(GameRenderer::m_234223_);
                // Every stream uses the vanilla beacon beam texture.
                RenderSystem.setShaderTexture(0, new ResourceLocation("minecraft", "textures/entity/beacon_beam.png"));
                RenderSystem.depthMask(false);
                // Additive blending (source alpha, one) with depth writes off lets overlapping
                // trails brighten each other instead of hiding each other.
                RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

                Tesselator tess = Tesselator.m_85913_();
                BufferBuilder buf = tess.m_85915_();
                buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);

                Matrix4f mat4 = stack.m_85850_().m_252922_();
                // matrices are fetched once, outside the loop
                Matrix3f mat3 = stack.m_85850_().m_252943_();

                // time comes from the shader game time scaled by 0.05, and renderEtherStream
                // multiplies it by each stream's speed.
                float time = (float) (RenderSystem.getShaderGameTime() * 0.05);

                // setup normal variables
                Vector3f normal = new Vector3f(0, 1, 0).mul(mat3);
                // One shared normal, world up passed through the stack's normal matrix, is used
                // for every vertex.
                float nx = normal.x(), ny = normal.y(), nz = normal.z();

                // draw every stream that is in the client's level and isn't too far from the camera
                for (int i = 0; i < ACTIVE_STREAMS.size(); i++) {
                    EtherStream s = ACTIVE_STREAMS.get(i);
                    // A stream is kept if either endpoint is within 64 blocks, so a long stream
                    // whose endpoints are both far away is skipped even if its middle passes near
                    // the camera.
                    if (s.startPos.m_82557_(camPos) > maxDistSq && s.targetPos.m_82557_(camPos) > maxDistSq) continue;

                    if (!mc.f_91073_.m_46472_().equals(s.level)) continue;

                    renderEtherStream(buf, mat4, nx, ny, nz, s.getHistory(),
                                      s.getWidth(), s.getTrailSize(), s.getSpeed(),
                                      s.getColor(), s.getEndColor(),
                                      s.getAlphaMin(), s.getAlphaMax(), time);
                }

                // All streams share one draw call; the render state is restored afterward so later
                // passes are not affected.
                tess.m_85914_();

                RenderSystem.enableCull();
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.depthMask(true);

                stack.m_85849_();
            }
        }
    }


    // ====================== STREAM PATHS ======================

    public static class EtherStreamPaths {
        /**
         * Maps a progress t in 0..1 and the endpoints to a position; EtherStream.tick calls it
         * with t = currentTick / maxLifetime.
         */
        @FunctionalInterface
        public interface StreamPath {
            Vec3 getPos(double t, Vec3 start, Vec3 end);
        }

        // Two unit vectors perpendicular to dir and to each other
        private static Vec3[] getBasis(Vec3 dir) {
            // dir must already be unit length. Directions within about 8 degrees of vertical
            // switch the reference axis to +X.
            Vec3 up = Math.abs(dir.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 side = dir.m_82537_(up).m_82541_();
            Vec3 vertical = side.m_82537_(dir).m_82541_();
            return new Vec3[]{side, vertical};
        }

        /**
         * A helix around the straight line with a seeded start phase; the sin(tπ) fade pins both
         * ends to the line. frequency is the number of turns over the whole path.
         */
        public static StreamPath spiralPath(double amplitude, double frequency, long seed) {
            double phaseShift = new java.util.Random(seed).nextDouble() * Math.PI * 2;
            return (t, start, end) -> {
                Vec3 linePos = start.m_165921_(end, (float) t);
                Vec3 dir = end.m_82546_(start).m_82541_();
                Vec3[] basis = getBasis(dir);
                double fade = Math.sin(t * Math.PI);
                double angle = t * Math.PI * 2 * frequency + phaseShift;
                return linePos
                        .m_82549_(basis[0].m_82490_(Math.cos(angle) * amplitude * fade))
                        .m_82549_(basis[1].m_82490_(Math.sin(angle) * amplitude * fade));
            };
        }

        /**
         * The same helix as spiralPath, but with the phase given directly, so strands with phases
         * spread over 2π twist around each other.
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

        /**
         * A helix whose envelope sin(tπ)^0.75 is fuller than plain sine: at t = 0.1 it is about
         * 0.41 of maxAmplitude against 0.31.
         */
        public static StreamPath vortexPath(double maxAmplitude, double frequency) {
            return (t, start, end) -> {
                Vec3 linePos = start.m_165921_(end, (float) t);
                Vec3[] basis = getBasis(end.m_82546_(start).m_82541_());
                double envelope = Math.pow(Math.sin(t * Math.PI), 0.75) * maxAmplitude;
                double angle = t * Math.PI * 2 * frequency;
                return linePos
                        .m_82549_(basis[0].m_82490_(Math.cos(angle) * envelope))
                        .m_82549_(basis[1].m_82490_(Math.sin(angle) * envelope));
            };
        }

        /**
         * A quadratic Bézier through a control point moved off the midpoint by deviation in a
         * seeded direction. The offset vector is fixed when the path is made and is the same for
         * any endpoints.
         */
        public static StreamPath bezierPath(double deviation, long seed) {
            java.util.Random rand = new java.util.Random(seed);
            Vec3 offset = new Vec3(rand.nextDouble() - 0.5, rand.nextDouble() - 0.5, rand.nextDouble() - 0.5).m_82541_().m_82490_(deviation);
            return (t, start, end) -> {
                Vec3 cp = start.m_165921_(end, 0.5).m_82549_(offset);
                double invT = 1.0 - t;
                return start.m_82490_(invT * invT).m_82549_(cp.m_82490_(2 * invT * t)).m_82549_(end.m_82490_(t * t));
            };
        }

        /**
         * A flat sine wave along the side axis only. At frequency 2 and t = 0.125 the offset is
         * amplitude × sin(π/2) × sin(π/8) ≈ 0.38 × amplitude.
         */
        public static StreamPath wavePath(double amplitude, double frequency) {
            return (t, start, end) -> {
                Vec3 linePos = start.m_165921_(end, (float) t);
                Vec3[] basis = getBasis(end.m_82546_(start).m_82541_());
                double wave = Math.sin(t * Math.PI * 2 * frequency) * amplitude * Math.sin(t * Math.PI);
                return linePos.m_82549_(basis[0].m_82490_(wave));
            };
        }

        /**
         * Lifts the straight line by arcHeight × sin(tπ) in world y, highest at the midpoint.
         */
        public static StreamPath arcPath(double arcHeight) {
            return (t, start, end) -> start.m_165921_(end, (float) t).m_82520_(0, Math.sin(t * Math.PI) * arcHeight, 0);
        }

        /**
         * Random jitter on every call, from one Random shared by all calls of the returned path,
         * so each sample gets a new offset; points within 1 percent of either end stay on the
         * line.
         */
        public static StreamPath chaoticPath(double intensity) {
            java.util.Random rand = new java.util.Random();
            return (t, start, end) -> {
                Vec3 linePos = start.m_165921_(end, (float) t);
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
            // The orbit offset has no fade, so at t = 0 the point is already radius away from
            // start, and the path also ends radius away from end.
            return (t, start, end) -> {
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
        /**
         * A ring-shaped see-through band whose shape is recomputed from progress by its updater.
         * isFloor picks a flat ring (core band plus an outward trail) or an upright wall (core
         * band plus a downward trail).
         */
        public static class WaterMesh {
            /**
             * Receives the mesh and its progress and writes new shape fields in place.
             */
            public interface MeshUpdater { void update(WaterMesh mesh, float progress); }

            public Vec3 position;
            public Color baseColor;
            public Color innerColor = new Color(240, 250, 255);
            public boolean isFloor;
            /**
             * speed is the progress added per SoftHydroRender.tick. The mesh is removed once
             * progress passes 1, so 0.045 gives 23 ticks.
             */
            public float speed;
            /**
             * A negative progress would delay a mesh: tick skips its updater and render skips
             * drawing it until progress reaches 0.
             */
            public float progress = 0f;

            // Geometric dimensions
            public float radiusX, radiusZ;
            /**
             * Only floor meshes read the tail radii, as the outer edge of their trailing band.
             */
            public float tailRadiusX, tailRadiusZ;
            /**
             * mainHeight is the top of a wall's core band above position, and trailHeight is where
             * its trail ends; floor meshes ignore both.
             */
            public float mainHeight, trailHeight;

            // Curving and structural parameters
            public double rotation;
            /**
             * arc below 2π draws an open arc; the sin fade in render takes its ends to zero alpha.
             */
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
                // The updater runs once here so every field is valid before the first tick or
                // render.
                this.updater.update(this, 0.0f); // Initial calculations
            }
        }

        /**
         * Not synchronized, so addMesh, tick and render must not run at the same time.
         */
        private static final List<WaterMesh> MESHES = new ArrayList<>();

        public static void addMesh(WaterMesh mesh) { MESHES.add(mesh); }

        /**
         * Removing through the iterator drops meshes past progress 1 during the loop itself.
         */
        public static void tick() {
            Iterator<WaterMesh> it = MESHES.iterator();
            while (it.hasNext()) {
                WaterMesh mesh = it.next();
                mesh.progress += mesh.speed;
                if (mesh.progress > 1.0f) {
                    it.remove();
                } else if (mesh.progress >= 0.0f) {
                    mesh.updater.update(mesh, mesh.progress);
                }
            }
        }

        /**
         * Draws every live mesh in one position-and-color quad batch with alpha blending and depth
         * writes off, after moving the stack by the camera position so the vertices use world
         * coordinates. Each mesh has 40 segments along its arc and two quads per segment.
         */
        public static void render(PoseStack poseStack, Camera camera) {
            if (MESHES.isEmpty()) return;

            Vec3 cameraPos = camera.m_90583_();
            poseStack.m_85836_();
            poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

            RenderSystem.enableBlend();
            // A separate alpha blend (one, zero) leaves the color blend unchanged while keeping
            // the framebuffer's alpha from being blended.
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            RenderSystem.disableCull();
            RenderSystem.setShader(GameRenderer::m_172811_);
            RenderSystem.depthMask(false);

            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder bufferBuilder = tesselator.m_85915_();
            Matrix4f matrix = poseStack.m_85850_().m_252922_();

            bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

            // The loop runs over a copy, so a mesh added during drawing does not disturb it.
            List<WaterMesh> currentMeshes = new ArrayList<>(MESHES);
            for (WaterMesh mesh : currentMeshes) {
                if (mesh.progress < 0.0f) continue;

                int segments = 40; // High segment resolution for smooth curves
                // Full opacity through the first half of life, then a straight fade: progress 0.75
                // gives 0.5.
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

                    // Alpha is the set value times the lifetime fade times the arc-end fade; trail
                    // alpha skips the arc-end fade.
                    float currentAlphaCore1 = mesh.coreAlpha * fadeAlpha * tipFade1;
                    float currentAlphaCore2 = mesh.coreAlpha * fadeAlpha * tipFade2;
                    float currentAlphaEdge1 = mesh.edgeAlpha * fadeAlpha * tipFade1;
                    float currentAlphaEdge2 = mesh.edgeAlpha * fadeAlpha * tipFade2;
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

                        // Floor rings sit 0.1 above position, with the wobble added to their
                        // height.
                        float y1 = y + 0.1f + wave1;
                        float y2 = y + 0.1f + wave2;

                        // The core band runs from coreThickness inside the radius out to the
                        // radius, clamped at the center for small radii.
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
                        // The wall's core top rides mainHeight plus the wobble, and its band
                        // extends coreThickness down from there.
                        float yCore2 = y + mesh.mainHeight + (float) (Math.sin(angle2 * mesh.wobbleFrequency) * mesh.wobbleAmplitude);

                        float yMain1 = yCore1 - mesh.coreThickness;
                        float yMain2 = yCore2 - mesh.coreThickness;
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
        /**
         * Keyed by owner UUID, so adding a zone for an owner replaces the old one at once with no
         * fade. The ConcurrentHashMap lets different threads add and read zones.
         */
        private static final Map<UUID, FogZone> ZONES = new ConcurrentHashMap<>();

        /**
         * A fading zone still counts as present until its fade is over.
         */
        public static boolean hasZone(UUID ownerUuid) {
            return ZONES.containsKey(ownerUuid) && !ZONES.get(ownerUuid).isDead();
        }

        public static void addZone(UUID ownerUuid, FogZone zone) {
            ZONES.put(ownerUuid, zone);
        }

        /**
         * Removal is deferred: the zone fades over two seconds and getActiveZones removes it once
         * it is dead.
         */
        public static void removeZone(UUID ownerUuid) {
            FogZone zone = ZONES.get(ownerUuid);
            if (zone != null) {
                zone.startFadeOut(); // Zone is dropped once the fade-out ends
            }
        }

        public static void clearZones() {
            ZONES.clear();
        }

        /**
         * Removes dead zones and returns the map's live value view, which will show later
         * additions and removals.
         */
        public static Collection<FogZone> getActiveZones() {
            ZONES.entrySet().removeIf(entry -> entry.getValue().isDead());
            return ZONES.values();
        }

        /**
         * A disc of fog puffs around center, with a radius and a soft edge band used for
         * immersion. The puff layout is made once in the constructor with an unseeded Random, so
         * each zone looks different.
         */
        public static class FogZone {
            public final Vec3 center;
            public final float radius;
            public final float transitionRadius;
            public final Color fogColor;
            public final List<CloudPuff> puffs = new ArrayList<>();
            public final ResourceKey<Level> level;

            /**
             * 0 means the zone is not fading; startFadeOut stores the wall-clock start time.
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

            /**
             * Repeat calls keep the first start time, so the fade does not restart.
             */
            public void startFadeOut() {
                if (fadeOutStartTime == 0L) {
                    fadeOutStartTime = System.currentTimeMillis();
                }
            }

            // Returns alpha multiplier for fading out (1.0 = full visible, 0.0 = transparent)
            public float getFadeAlpha() {
                // 1 − t² drops slowly at first: one second into the two-second fade it is 0.75.
                if (fadeOutStartTime == 0L) return 1.0f;
                long elapsed = System.currentTimeMillis() - fadeOutStartTime;
                if (elapsed >= FADE_DURATION) return 0.0f;
                float t = (float) elapsed / FADE_DURATION;
                // Smoothed curve reduction
                return 1.0f - (t * t);
            }

            public boolean isDead() {
                return fadeOutStartTime != 0L && (System.currentTimeMillis() - fadeOutStartTime) >= FADE_DURATION;
            }

            private void generateVolume() {
                java.util.Random rnd = new java.util.Random();
                // The puff count is radius² × 1.2: radius 10 gives 120 puffs, and radius 15 or
                // more reaches the cap of 250.
                int puffCount = (int) Math.min(250, radius * radius * 1.2); // Puff count grows with area, capped at 250

                for (int i = 0; i < puffCount; i++) {
                    double u = rnd.nextDouble();
                    double theta = rnd.nextDouble() * 2 * Math.PI;
                    double r = Math.sqrt(u) * radius; // sqrt spreads puffs evenly over the disc area

                    float x = (float) (r * Math.cos(theta));
                    float z = (float) (r * Math.sin(theta));

                    // Gradient that starts low at edges and lifts higher near center
                    float heightFactor = 1.0f - (float) (r / radius);
                    // Puffs can rise up to 2.0 at the center and 0.2 at the edge.
                    float y = rnd.nextFloat() * (0.2f + 1.8f * heightFactor);

                    float size = 2.5f + rnd.nextFloat() * 2.5f;
                    // Each puff takes a random color from EnigmaUtils.
                    Color randomColor = it.callefen.etheria.magic.enigma.EnigmaUtils.getRandomColor();
                    puffs.add(new CloudPuff(new Vector3f(x, y, z), size, rnd, randomColor));
                }
            }

            /**
             * 1 inside radius, 0 beyond radius + transitionRadius, and a straight ramp between:
             * radius 10, transition 5 and distance 12 give 0.6.
             */
            public float getImmersion(Vec3 playerPos) {
                double dist = playerPos.m_82554_(center);
                if (dist <= radius) return 1.0f;
                if (dist >= radius + transitionRadius) return 0.0f;
                return 1.0f - (float) ((dist - radius) / transitionRadius);
            }

            /**
             * A puff with a fixed base offset from the zone center and three separate sine drifts;
             * getCurrentLocalPos returns the drifted offset for a time value.
             */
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

                    this.phaseX = rnd.nextFloat() * (float) Math.PI * 2f;
                    this.phaseY = rnd.nextFloat() * (float) Math.PI * 2f;
                    this.phaseZ = rnd.nextFloat() * (float) Math.PI * 2f;

                    this.speedX = 0.005f + rnd.nextFloat() * 0.008f;
                    this.speedY = 0.015f + rnd.nextFloat() * 0.02f;
                    this.speedZ = 0.005f + rnd.nextFloat() * 0.008f;

                    this.ampX = 0.8f + rnd.nextFloat() * 1.5f;
                    this.ampY = 0.5f + rnd.nextFloat() * 1.0f;
                    this.ampZ = 0.8f + rnd.nextFloat() * 1.5f;
                }

                /**
                 * X and Y use the sine and Z the cosine of their own phase and speed; the vertical
                 * drift is the fastest at 0.015 to 0.035 per unit of time.
                 */
                public Vector3f getCurrentLocalPos(float time) {
                    float offX = (float) Math.sin(time * speedX + phaseX) * ampX;
                    float offY = (float) Math.sin(time * speedY + phaseY) * ampY;
                    float offZ = (float) Math.cos(time * speedZ + phaseZ) * ampZ;
                    return new Vector3f(baseLocalPos.x() + offX, baseLocalPos.y() + offY, baseLocalPos.z() + offZ);
                }
            }
        }
    }


    // --- Stellar Relic FXs ---

    /**
     * Calm aura around a mob: soft elemental glow orbiting it plus thin smoke.
     */
    public static void drawEthericMobAura(Level level, Vec3 pos, float width, float height, int elem, int tickCount) {
        if (!level.f_46443_) return;
        Color primaryColor;
        Color coreColor;
        Color smokeColor;
        // elem 0 and 1 choose two fixed palettes; any other value falls through to the third.
        if (elem == 0) {
            primaryColor = new Color(255, 110, 30);
            coreColor = new Color(255, 220, 120);
            smokeColor = new Color(150, 40, 15);
        } else if (elem == 1) {
            primaryColor = new Color(90, 215, 255);
            coreColor = new Color(225, 250, 255);
            smokeColor = new Color(110, 190, 235);
        } else {
            primaryColor = new Color(165, 55, 255);
            coreColor = new Color(240, 180, 255);
            smokeColor = new Color(65, 18, 110);
        }
        // The orbit radius is 0.75 × width + 0.25, at least 0.45, so width 0.6 gives 0.7.
        double orbitRadius = Math.max(0.45, width * 0.75 + 0.25);
        double baseAngle = tickCount * 0.16;
        // Two motes half a turn apart orbit at 0.16 radians per tick and bob between 0.25 and 0.75
        // of height, out of phase with each other.
        for (int i = 0; i < 2; i++) {
            double angle = baseAngle + i * Math.PI;
            double px = pos.f_82479_ + Math.cos(angle) * orbitRadius;
            double pz = pos.f_82481_ + Math.sin(angle) * orbitRadius;
            double py = pos.f_82480_ + height * (0.25 + 0.5 * (0.5 + 0.5 * Math.sin(tickCount * 0.12 + i * Math.PI)));
            double vx = -Math.sin(angle) * 0.045;
            double vz = Math.cos(angle) * 0.045;
            level.m_6493_(new GlowingParticleData(primaryColor, 0.36f, 10, 0f), true, px, py, pz, vx, 0.015, vz);
            level.m_6493_(new GlowingParticleData(coreColor, 0.22f, 7, 0f), true, px, py, pz, vx * 0.6, 0.02, vz * 0.6);
        }
        for (int s = 0; s < 2; s++) {
            double rAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double rDist = orbitRadius * (0.35 + level.f_46441_.m_188500_() * 0.65);
            double sx = pos.f_82479_ + Math.cos(rAngle) * rDist;
            double sz = pos.f_82481_ + Math.sin(rAngle) * rDist;
            double sy = pos.f_82480_ + level.f_46441_.m_188500_() * height * 0.85;
            level.m_6493_(new GlowingParticleData(s == 0 ? primaryColor : coreColor, 0.24f, 12, 0f), true, sx, sy, sz,
                    (level.f_46441_.m_188500_() - 0.5) * 0.015, 0.030 + level.f_46441_.m_188500_() * 0.025,
                    (level.f_46441_.m_188500_() - 0.5) * 0.015);
        }
        // Smoke every sixth tick, at half the orbit radius, drifting sideways and upward.
        if (tickCount % 6 == 0) {
            double sAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double sR = orbitRadius * 0.5;
            level.m_6493_(new GlowSmokeParticleData(smokeColor.getRGB(), 0.42f, 20, 0f, 2.2f, false, true, false),
                    true,
                    pos.f_82479_ + Math.cos(sAngle) * sR,
                    pos.f_82480_ + height * 0.2,
                    pos.f_82481_ + Math.sin(sAngle) * sR,
                    -Math.sin(sAngle) * 0.02, 0.025, Math.cos(sAngle) * 0.02);
        }
    }

    /** One-shot elemental ether strike FX. */
    public static void drawEthericStrike(Level level, Vec3 pos, int elem) {
        // Queues a floor ring that spreads from 0.2 to about 1.45 over about 12 ticks (speed 0.08)
        // while fading in a straight line, then throws 14 glow particles in random directions
        // biased 0.03 upward and six smoke puffs in an even ring.
        if (!level.f_46443_) return;
        Color primaryColor;
        Color coreColor;
        Color smokeColor;
        if (elem == 0) {
            primaryColor = new Color(255, 95, 25);
            coreColor = new Color(255, 230, 140);
            smokeColor = new Color(160, 45, 15);
        } else if (elem == 1) {
            primaryColor = new Color(80, 210, 255);
            coreColor = new Color(230, 252, 255);
            smokeColor = new Color(135, 210, 245);
        } else {
            primaryColor = new Color(175, 55, 255);
            coreColor = new Color(245, 195, 255);
            smokeColor = new Color(75, 20, 125);
        }
        SoftHydroRender.WaterMesh pulse = new SoftHydroRender.WaterMesh(pos, primaryColor, true, 0.08f,
                (mesh, prog) -> {
                    mesh.arc = Math.PI * 2.0;
                    mesh.radiusX = 0.20f + prog * 1.25f;
                    mesh.radiusZ = 0.20f + prog * 1.25f;
                    mesh.tailRadiusX = mesh.radiusX + 0.35f;
                    mesh.tailRadiusZ = mesh.radiusZ + 0.35f;
                    mesh.innerColor = coreColor;
                    mesh.coreThickness = 0.14f;
                    mesh.rotation = prog * 3.0;
                    mesh.coreAlpha = 0.9f * (1f - prog);
                    mesh.edgeAlpha = 0.5f * (1f - prog);
                });
        SoftHydroRender.addMesh(pulse);
        for (int i = 0; i < 14; i++) {
            double theta = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // phi covers ±π/2, so the directions reach every latitude of the sphere.
            double phi = (level.f_46441_.m_188500_() - 0.5) * Math.PI;
            double speed = 0.10 + level.f_46441_.m_188500_() * 0.12;
            double vx = Math.cos(theta) * Math.cos(phi) * speed;
            double vy = Math.sin(phi) * speed + 0.03;
            double vz = Math.sin(theta) * Math.cos(phi) * speed;
            level.m_6493_(new GlowingParticleData(i % 3 == 0 ? coreColor : primaryColor,
                    0.35f + level.f_46441_.m_188501_() * 0.18f, 10, 0f),
                    true, pos.f_82479_, pos.f_82480_, pos.f_82481_, vx, vy, vz);
        }
        for (int i = 0; i < 6; i++) {
            double angle = (Math.PI * 2.0 * i) / 6.0;
            level.m_6493_(new GlowSmokeParticleData(smokeColor.getRGB(), 0.50f, 18, 0f, 2.4f, false, true, false),
                    true, pos.f_82479_, pos.f_82480_, pos.f_82481_, Math.cos(angle) * 0.07, 0.03, Math.sin(angle) * 0.07);
        }
    }

    /** Burst FX when a stellar relic drops. Stars scale intensity. */
    public static void drawRelicDropBurst(Level level, Vec3 pos, int stars, boolean paradoxical) {
        // Scales the drop burst by stars. Three stars or a paradoxical relic add a floor shockwave
        // reaching 0.25 + 1.2 + 0.45 × stars; each star adds 8 glow and 2 smoke particles; four
        // stars or paradoxical add rising DNA streams, four at 5 stars and two otherwise. With 3
        // stars: shockwave 2.8, 38 glows, 12 smokes.
        if (!level.f_46443_) return;
        Color[] palette = getRelicColors(stars, paradoxical);
        Color primary = palette[0];
        Color core = palette[1];
        Color accent = palette[2];
        if (stars >= 3 || paradoxical) {
            float maxR = 1.20f + stars * 0.45f;
            SoftHydroRender.WaterMesh shockwave = new SoftHydroRender.WaterMesh(pos, primary, true, 0.045f,
                    (mesh, prog) -> {
                        mesh.arc = Math.PI * 2.0;
                        mesh.wobbleAmplitude = 0.05;
                        mesh.wobbleFrequency = 5.0;
                        mesh.radiusX = 0.25f + prog * maxR;
                        mesh.radiusZ = 0.25f + prog * maxR;
                        mesh.tailRadiusX = mesh.radiusX + 0.50f;
                        mesh.tailRadiusZ = mesh.radiusZ + 0.50f;
                        mesh.innerColor = core;
                        mesh.coreThickness = 0.16f;
                        mesh.rotation = prog * 2.5;
                        mesh.coreAlpha = 0.90f * (1f - prog);
                        mesh.edgeAlpha = 0.55f * (1f - prog);
                    });
            SoftHydroRender.addMesh(shockwave);
        }
        int count = 14 + stars * 8;
        for (int i = 0; i < count; i++) {
            double angle = (Math.PI * 2.0 * i) / count + (level.f_46441_.m_188500_() - 0.5) * 0.35;
            double speed = 0.08 + level.f_46441_.m_188500_() * (0.08 + stars * 0.03);
            double vy = 0.08 + level.f_46441_.m_188500_() * (0.12 + stars * 0.04);
            // Every fourth particle uses core; for paradoxical relics, the other indices divisible
            // by 3 use accent.
            Color col = (i % 4 == 0) ? core : (paradoxical && i % 3 == 0 ? accent : primary);
            level.m_6493_(new GlowingParticleData(col,
                    0.35f + stars * 0.06f, 18 + level.f_46441_.m_188503_(10), 0.008f),
                    true, pos.f_82479_, pos.f_82480_ + 0.10, pos.f_82481_,
                    Math.cos(angle) * speed, vy, Math.sin(angle) * speed);
        }
        int smokeCount = 6 + stars * 2;
        for (int i = 0; i < smokeCount; i++) {
            double angle = (Math.PI * 2.0 * i) / smokeCount;
            double speed = 0.05 + level.f_46441_.m_188500_() * 0.06;
            level.m_6493_(new GlowSmokeParticleData(primary.getRGB(), 0.55f + stars * 0.08f, 24, 0f, 2.5f, false, true, false),
                    true, pos.f_82479_, pos.f_82480_ + 0.10, pos.f_82481_,
                    Math.cos(angle) * speed, 0.025, Math.sin(angle) * speed);
        }
        // Higher-tier or paradoxical relics also spawn rising ether streams.
        if (stars >= 4 || paradoxical) {
            int streams = stars >= 5 ? 4 : 2;
            // The streams rise 2.6 + 0.6 × stars above pos, with phases spread evenly so they
            // twist around each other.
            double height = 2.6 + stars * 0.6;
            for (int i = 0; i < streams; i++) {
                double phase = (Math.PI * 2.0 * i) / streams;
                EtherStream stream = new EtherStream(
                        pos,
                        pos.m_82520_(0, height, 0),
                        paradoxical && (i % 2 == 1) ? accent : primary,
                        core,
                        1.20f,
                        0.05f,
                        14.0f,
                        22,
                        0.15f,
                        0.95f,
                        EtherStreamPaths.dnaPath(0.35 + stars * 0.05, 1.8, phase),
                        level.m_46472_()
                );
                EtherStream.StreamManager.spawn(stream);
            }
        }
    }

    /** Relic beam FX, animated by tick count. */
    public static void drawRelicBeam(Level level, Vec3 pos, int stars, boolean paradoxical, int tickCount) {
        // One tick of an upright beam whose height, particle count, ring size and extras grow with
        // stars. The beam rises 2.8 + 0.85 × stars and is drawn as steps + 1 particles that shrink
        // to 35 percent at the top, so 5 stars gives 7.05 blocks and 26 particles.
        if (!level.f_46443_) return;
        Color[] palette = getRelicColors(stars, paradoxical);
        Color primary = palette[0];
        Color core = palette[1];
        Color accent = palette[2];
        double beamHeight = 2.8 + stars * 0.85;
        int steps = 10 + stars * 3;
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            double yOff = t * beamHeight;
            double jitterX = (level.f_46441_.m_188500_() - 0.5) * 0.06;
            double jitterZ = (level.f_46441_.m_188500_() - 0.5) * 0.06;
            float size = (float) ((0.32f + stars * 0.05f) * (1.0 - t * 0.65));
            Color col = (i % 3 == 0) ? core : primary;
            level.m_6493_(new GlowingParticleData(col, size, 8, 0f), true,
                    pos.f_82479_ + jitterX, pos.f_82480_ + 0.15 + yOff, pos.f_82481_ + jitterZ,
                    0.0, 0.045 + stars * 0.008, 0.0);
        }
        int ringPoints = 4 + stars;
        // The base ring has 4 + stars points, a radius of 0.35 + 0.06 × stars, and turns 0.12
        // radians per tick.
        double ringRadius = 0.35 + stars * 0.06;
        double rot = tickCount * 0.12;
        for (int i = 0; i < ringPoints; i++) {
            double ang = rot + (Math.PI * 2.0 * i) / ringPoints;
            double rx = pos.f_82479_ + Math.cos(ang) * ringRadius;
            double rz = pos.f_82481_ + Math.sin(ang) * ringRadius;
            level.m_6493_(new GlowingParticleData(paradoxical && (i % 2 == 0) ? accent : primary, 0.26f, 8, 0f),
                    true, rx, pos.f_82480_ + 0.12, rz,
                    -Math.sin(ang) * 0.03, 0.015, Math.cos(ang) * 0.03);
        }
        if (stars >= 3 || paradoxical) {
            int spiralMotes = 2 + stars / 2;
            for (int i = 0; i < spiralMotes; i++) {
                // Motes climb the beam in about 29 ticks (0.035 per tick), spaced evenly in t, and
                // go twice around while narrowing to 40 percent of their radius.
                double t = (tickCount * 0.035 + i / (double) spiralMotes) % 1.0;
                double ang = t * Math.PI * 4.0 + tickCount * 0.1;
                double r = (0.35 + stars * 0.04) * (1.0 - t * 0.6);
                level.m_6493_(new GlowingParticleData(paradoxical && (i % 2 == 1) ? accent : core, 0.30f, 10, 0f),
                        true, pos.f_82479_ + Math.cos(ang) * r, pos.f_82480_ + 0.20 + t * beamHeight * 0.9, pos.f_82481_ + Math.sin(ang) * r,
                        0.0, 0.03, 0.0);
            }
        }
        // Smoke on ticks where tickCount / 4 is even: four ticks on, four off.
        if ((tickCount / 4) % 2 == 0) {
            double mAng = level.f_46441_.m_188500_() * Math.PI * 2.0;
            level.m_6493_(new GlowSmokeParticleData(primary.getRGB(), 0.45f + stars * 0.06f, 20, 0f, 2.3f, false, true, false),
                    true, pos.f_82479_ + Math.cos(mAng) * 0.2, pos.f_82480_ + 0.12, pos.f_82481_ + Math.sin(mAng) * 0.2,
                    -Math.sin(mAng) * 0.02, 0.02, Math.cos(mAng) * 0.02);
        }
        // (tickCount / 4) % 5 == 0 holds on four ticks in a row out of every 20, so four floor
        // rings are queued in each 20-tick window.
        if ((stars >= 4 || paradoxical) && (tickCount / 4) % 5 == 0) {
            SoftHydroRender.WaterMesh floorRing = new SoftHydroRender.WaterMesh(pos, primary, true, 0.04f,
                    (mesh, prog) -> {
                        mesh.arc = Math.PI * 2.0;
                        mesh.radiusX = 0.25f + prog * (0.70f + stars * 0.15f);
                        mesh.radiusZ = 0.25f + prog * (0.70f + stars * 0.15f);
                        mesh.tailRadiusX = mesh.radiusX + 0.25f;
                        mesh.tailRadiusZ = mesh.radiusZ + 0.25f;
                        mesh.innerColor = core;
                        mesh.coreThickness = 0.10f;
                        mesh.rotation = prog * 2.0;
                        mesh.coreAlpha = 0.75f * (1f - prog);
                        mesh.edgeAlpha = 0.35f * (1f - prog);
                    });
            SoftHydroRender.addMesh(floorRing);

            if (stars >= 5 || paradoxical) {
                for (int s = 0; s < 2; s++) {
                    double phase = tickCount * 0.10 + s * Math.PI;
                    EtherStream ribbon = new EtherStream(
                            pos.m_82520_(0, 0.10, 0),
                            pos.m_82520_(0, beamHeight * 0.85, 0),
                            paradoxical && s == 1 ? accent : primary,
                            core,
                            1.00f,
                            0.045f,
                            14.0f,
                            20,
                            0.15f,
                            0.90f,
                            EtherStreamPaths.dnaPath(0.28, 1.5, phase),
                            level.m_46472_()
                    );
                    EtherStream.StreamManager.spawn(ribbon);
                }
            }
        }
    }

    /**
     * Returns primary, core and accent colors. Star counts other than 2 to 5 get a pale default,
     * and accent equals core unless the relic is paradoxical.
     */
    private static Color[] getRelicColors(int stars, boolean paradoxical) {
        Color primary;
        Color core;
        switch (stars) {
            case 2 -> {
                primary = new Color(85, 255, 130);
                core = new Color(205, 255, 220);
            }
            case 3 -> {
                primary = new Color(55, 170, 255);
                core = new Color(200, 240, 255);
            }
            case 4 -> {
                primary = new Color(185, 65, 255);
                core = new Color(240, 195, 255);
            }
            case 5 -> {
                primary = new Color(255, 200, 50);
                core = new Color(255, 250, 205);
            }
            default -> {
                primary = new Color(220, 230, 255);
                core = new Color(255, 255, 255);
            }
        }
        Color accent = paradoxical ? new Color(255, 45, 145) : core;
        return new Color[] {primary, core, accent};
    }
}
