package it.callefen.etheria.epicora.data;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

/**
 * A camera route through a list of poses. {@code speed} is how many seconds the whole route takes
 * (EntityCamera advances by 1 / (speed × 20) per tick). {@code interpolation} says how positions
 * are blended between poses: 0 straight lines, 1 (or more) a smooth Catmull-Rom curve through every
 * pose. Yaw and pitch always turn the short way between two poses.
 */
public class CameraPath {
    private final List<Vec3Rot> points = new ArrayList<>();
    private int speed;
    private int interpolation;

    public CameraPath(List<Vec3Rot> points, int speed, int interpolation) {
        this.points.addAll(points);
        this.speed = speed;
        this.interpolation = interpolation;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * The pose at {@code progress} along the route (0 = first pose, 1 = last pose; values outside
     * are clamped), as a new Vec3Rot. Null when the path has no poses.
     */
    @Nullable
    public Vec3Rot getPositionAt(double progress) {
        if (points.isEmpty()) return null;
        if (points.size() == 1) return copy(points.get(0));

        double t = Math.max(0.0, Math.min(1.0, progress));
        double scaled = t * (points.size() - 1);
        int index = Math.min((int) Math.floor(scaled), points.size() - 2);
        double local = scaled - index;

        Vec3Rot from = points.get(index);
        Vec3Rot to = points.get(index + 1);

        Vec3 position;
        if (interpolation <= 0) {
            position = from.position.m_165921_(to.position, local);
        } else {
            Vec3 p0 = points.get(Math.max(0, index - 1)).position;
            Vec3 p3 = points.get(Math.min(points.size() - 1, index + 2)).position;
            position = catmullRom(p0, from.position, to.position, p3, local);
        }

        float yaw = lerpAngle(from.yaw, to.yaw, (float) local);
        float pitch = lerpAngle(from.pitch, to.pitch, (float) local);
        return new Vec3Rot(position, yaw, pitch);
    }

    private static Vec3Rot copy(Vec3Rot pose) {
        return new Vec3Rot(pose.position, pose.yaw, pose.pitch);
    }

    private static CompoundTag poseToNBT(Vec3Rot pose) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("x", pose.position.f_82479_);
        tag.m_128347_("y", pose.position.f_82480_);
        tag.m_128347_("z", pose.position.f_82481_);
        tag.m_128350_("yaw", pose.yaw);
        tag.m_128350_("pitch", pose.pitch);
        return tag;
    }

    private static Vec3Rot poseFromNBT(CompoundTag tag) {
        return new Vec3Rot(new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z")),
                tag.m_128457_("yaw"), tag.m_128457_("pitch"));
    }

    private static float lerpAngle(float from, float to, float t) {
        float diff = ((to - from) % 360.0f + 540.0f) % 360.0f - 180.0f;
        return from + diff * t;
    }

    private static Vec3 catmullRom(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        return new Vec3(
                catmullRom(p0.f_82479_, p1.f_82479_, p2.f_82479_, p3.f_82479_, t),
                catmullRom(p0.f_82480_, p1.f_82480_, p2.f_82480_, p3.f_82480_, t),
                catmullRom(p0.f_82481_, p1.f_82481_, p2.f_82481_, p3.f_82481_, t));
    }

    private static double catmullRom(double p0, double p1, double p2, double p3, double t) {
        double t2 = t * t;
        double t3 = t2 * t;
        return 0.5 * ((2.0 * p1)
                + (-p0 + p2) * t
                + (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3) * t2
                + (-p0 + 3.0 * p1 - 3.0 * p2 + p3) * t3);
    }

    /** {points: [{x, y, z, yaw, pitch}...], speed, interpolation}. */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Vec3Rot point : points) list.add(poseToNBT(point));
        tag.m_128365_("points", list);
        tag.m_128405_("speed", speed);
        tag.m_128405_("interpolation", interpolation);
        return tag;
    }

    /** Replaces the poses and settings with those of {@code tag}. */
    public void deserializeNBT(CompoundTag tag) {
        points.clear();
        // 10 is the compound tag type.
        ListTag list = tag.m_128437_("points", 10);
        for (Tag element : list) {
            if (element instanceof CompoundTag pointTag) points.add(poseFromNBT(pointTag));
        }
        speed = tag.m_128451_("speed");
        interpolation = tag.m_128451_("interpolation");
    }
}
