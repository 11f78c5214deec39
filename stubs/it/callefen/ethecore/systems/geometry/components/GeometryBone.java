// Replacement for the ethecore core library: it.callefen.ethecore.systems.geometry.components.GeometryBone.
package it.callefen.ethecore.systems.geometry.components;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A bone of a geometry: name, parent name, pivot (model units, 1/16 block), its initial rotation
 * from the file (radians), and its current pose: rotation (radians), position offset (model units)
 * and scale. {@link #resetPose()} goes back to the initial pose. Children and cubes are the bone's
 * own lists. A {@link #callback}, when set, runs for this bone each time the model is rendered.
 */
public class GeometryBone {

    /** Called while a model is rendered, once per bone that has it, with the bone's world position (blocks, relative to the model origin). */
    @FunctionalInterface
    public interface RenderCallback {
        void onRender(Map<String, GeometryBone> allBones, GeometryBone bone, PoseStack stack, Vector3f worldPos);
    }

    private final String name;
    private final String parent;
    private final Vector3f pivot;
    private final Vector3f initialRotation;
    private final Vector3f rotation = new Vector3f();
    private final Vector3f pos = new Vector3f();
    private final Vector3f scale = new Vector3f(1, 1, 1);
    private List<GeometryBone> children = new ArrayList<>();
    private List<GeometryCube> cubes = new ArrayList<>();
    public RenderCallback callback;

    public GeometryBone(String name, String parent, Vector3f pivot, Vector3f initialRotation, List<GeometryCube> cubes) {
        this.name = name;
        this.parent = parent;
        this.pivot = new Vector3f(pivot == null ? new Vector3f() : pivot);
        this.initialRotation = new Vector3f(initialRotation == null ? new Vector3f() : initialRotation);
        this.rotation.set(this.initialRotation);
        if (cubes != null) this.cubes = new ArrayList<>(cubes);
    }

    /** A copy with its own pose and cubes, no children linked and no callback. */
    public GeometryBone(GeometryBone other) {
        this(other.name, other.parent, other.pivot, other.initialRotation, null);
        for (GeometryCube c : other.cubes) this.cubes.add(new GeometryCube(c));
        this.rotation.set(other.rotation);
        this.pos.set(other.pos);
        this.scale.set(other.scale);
    }

    public String getName() {
        return name;
    }

    /** The parent bone's name, or null for a top bone. */
    public String getParent() {
        return parent;
    }

    public Vector3f getPivot() {
        return pivot;
    }

    /** The current rotation in radians (the live vector). */
    public Vector3f getRotation() {
        return rotation;
    }

    public void setRotationX(float x) {
        rotation.x = x;
    }

    public void setRotationY(float y) {
        rotation.y = y;
    }

    public void setRotationZ(float z) {
        rotation.z = z;
    }

    /** The current position offset in model units (the live vector). */
    public Vector3f getPos() {
        return pos;
    }

    /** The current scale (the live vector). */
    public Vector3f getScale() {
        return scale;
    }

    public List<GeometryBone> getChildren() {
        return children;
    }

    public void setChildren(List<GeometryBone> children) {
        this.children = children == null ? new ArrayList<>() : children;
    }

    public List<GeometryCube> getCubes() {
        return cubes;
    }

    public void setCubes(List<GeometryCube> cubes) {
        this.cubes = cubes == null ? new ArrayList<>() : cubes;
    }

    /** Back to the initial pose: file rotation, no offset, scale 1. */
    public void resetPose() {
        rotation.set(initialRotation);
        pos.zero();
        scale.set(1, 1, 1);
    }

    /**
     * Where this bone's pivot ends up, in blocks relative to the model origin, once this bone and
     * its ancestors (looked up by name in {@code allBones}) are posed: each ancestor rotates
     * (Z, then Y, then X) and scales the point about its own pivot, then moves it by its position
     * offset. A new vector.
     */
    public Vector3f getWorldPosition(Map<String, GeometryBone> allBones) {
        Vector3f p = new Vector3f(pivot);
        GeometryBone b = this;
        int guard = 0;
        while (b != null && guard++ < 256) {
            p.sub(b.pivot).mul(b.scale);
            new Quaternionf().rotationZYX(b.rotation.z, b.rotation.y, b.rotation.x).transform(p);
            p.add(b.pivot).add(b.pos);
            b = b.parent == null || allBones == null ? null : allBones.get(b.parent);
        }
        return p.div(16f);
    }

    @Override
    public String toString() {
        return "GeometryBone[" + name + "]";
    }
}
