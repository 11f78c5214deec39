// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.components.BoneAnimation (the rotation, position and scale keyframes of one bone).
package it.callefen.ethecore.systems.animations.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joml.Vector3f;

/**
 * Keyframes per channel, sorted by time. Rotation is in degrees as in the Bedrock file, position
 * in model units (1/16 block), scale as a factor.
 */
public final class BoneAnimation {
    private final String boneName;
    private final List<Keyframe> rotation;
    private final List<Keyframe> position;
    private final List<Keyframe> scale;

    public BoneAnimation(String boneName, List<Keyframe> rotation, List<Keyframe> position, List<Keyframe> scale) {
        this.boneName = boneName;
        this.rotation = sorted(rotation);
        this.position = sorted(position);
        this.scale = sorted(scale);
    }

    private static List<Keyframe> sorted(List<Keyframe> in) {
        List<Keyframe> list = new ArrayList<>(in == null ? List.of() : in);
        list.sort(Comparator.comparingDouble(Keyframe::getTime));
        return Collections.unmodifiableList(list);
    }

    public String getBoneName() {
        return boneName;
    }

    /** Rotation in degrees at {@code time}, or null when the bone has no rotation keyframes. */
    public Vector3f getRotationAt(float time) {
        return sample(rotation, time);
    }

    public Vector3f getPositionAt(float time) {
        return sample(position, time);
    }

    public Vector3f getScaleAt(float time) {
        return sample(scale, time);
    }

    /** The last keyframe time over all channels (0 when there is none). */
    public float getLastTime() {
        float t = 0;
        for (List<Keyframe> l : List.of(rotation, position, scale)) {
            if (!l.isEmpty()) t = Math.max(t, l.get(l.size() - 1).getTime());
        }
        return t;
    }

    /**
     * Interpolates between the keyframes around {@code time}: before the first keyframe its value
     * holds, after the last one the last value holds.
     */
    public static Vector3f sample(List<Keyframe> frames, float time) {
        if (frames.isEmpty()) return null;
        Keyframe first = frames.get(0);
        if (time <= first.getTime()) return first.getPre();
        for (int i = 0; i < frames.size() - 1; i++) {
            Keyframe a = frames.get(i);
            Keyframe b = frames.get(i + 1);
            if (time >= a.getTime() && time < b.getTime()) {
                float span = b.getTime() - a.getTime();
                float alpha = span <= 0 ? 1f : (time - a.getTime()) / span;
                if ("step".equals(a.getLerpMode())) return a.getPost();
                if ("catmullrom".equals(a.getLerpMode()) || "catmullrom".equals(b.getLerpMode())) {
                    Vector3f p0 = i > 0 ? frames.get(i - 1).getPost() : a.getPost();
                    Vector3f p3 = i + 2 < frames.size() ? frames.get(i + 2).getPre() : b.getPre();
                    return catmullRom(p0, a.getPost(), b.getPre(), p3, alpha);
                }
                return a.getPost().lerp(b.getPre(), alpha);
            }
        }
        return frames.get(frames.size() - 1).getPost();
    }

    private static Vector3f catmullRom(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3, float t) {
        return new Vector3f(cr(p0.x, p1.x, p2.x, p3.x, t), cr(p0.y, p1.y, p2.y, p3.y, t), cr(p0.z, p1.z, p2.z, p3.z, t));
    }

    private static float cr(float p0, float p1, float p2, float p3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;
        return 0.5f * ((2 * p1) + (-p0 + p2) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2 + (-p0 + 3 * p1 - 3 * p2 + p3) * t3);
    }
}
