// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.components.GeometryChanges (per-bone offsets produced by AnimationController.apply).
package it.callefen.ethecore.systems.animations.components;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Vector3f;

/**
 * The pose an animation controller asks for at one instant: per bone, a rotation offset in
 * radians, a position offset in model units and a scale factor. GeometryData.applyAnimChanges
 * adds them to the bones' initial pose.
 */
public class GeometryChanges {

    /** The change of one bone. */
    public static final class BoneChange {
        private final Vector3f rotation = new Vector3f();
        private final Vector3f position = new Vector3f();
        private final Vector3f scale = new Vector3f(1, 1, 1);

        public Vector3f getRotation() {
            return rotation;
        }

        public Vector3f getPosition() {
            return position;
        }

        public Vector3f getScale() {
            return scale;
        }
    }

    private final Map<String, BoneChange> changes = new LinkedHashMap<>();

    public BoneChange getOrCreate(String bone) {
        return changes.computeIfAbsent(bone, b -> new BoneChange());
    }

    public void addRotation(String bone, Vector3f radians) {
        getOrCreate(bone).rotation.add(radians);
    }

    public void addPosition(String bone, Vector3f offset) {
        getOrCreate(bone).position.add(offset);
    }

    public void mulScale(String bone, Vector3f factor) {
        getOrCreate(bone).scale.mul(factor);
    }

    public Map<String, BoneChange> getChanges() {
        return Collections.unmodifiableMap(changes);
    }
}
