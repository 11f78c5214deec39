// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.components.Keyframe (one Bedrock keyframe of a bone channel).
package it.callefen.ethecore.systems.animations.components;

import org.joml.Vector3f;

/**
 * A keyframe at {@code time} seconds. {@code pre} is the value reached when coming from the
 * previous keyframe, {@code post} the value leaving towards the next one (equal unless the file
 * gives both). {@code lerpMode} is "linear", "catmullrom" or "step".
 */
public final class Keyframe {
    private final float time;
    private final Vector3f pre;
    private final Vector3f post;
    private final String lerpMode;

    public Keyframe(float time, Vector3f pre, Vector3f post, String lerpMode) {
        this.time = time;
        this.pre = new Vector3f(pre);
        this.post = new Vector3f(post);
        this.lerpMode = lerpMode == null ? "linear" : lerpMode;
    }

    public Keyframe(float time, Vector3f value) {
        this(time, value, value, "linear");
    }

    public float getTime() {
        return time;
    }

    public Vector3f getPre() {
        return new Vector3f(pre);
    }

    public Vector3f getPost() {
        return new Vector3f(post);
    }

    public String getLerpMode() {
        return lerpMode;
    }
}
