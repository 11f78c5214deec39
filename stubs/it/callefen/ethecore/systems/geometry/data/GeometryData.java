// Replacement for the ethecore core library: it.callefen.ethecore.systems.geometry.data.GeometryData (bones of one geometry; rendering draws nothing).
package it.callefen.ethecore.systems.geometry.data;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.geometry.components.GeometryBone;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A geometry read from a {@code *.geo.json} file: identifier, texture size and bones by name
 * (file order). {@link #getTopBones()} holds the bones without a parent; each bone's children are
 * linked by {@link #link()}. GeometryStorage hands out the shared instance; the copy constructor
 * gives an independent one.
 */
public class GeometryData {
    private final String identifier;
    private final int textureWidth;
    private final int textureHeight;
    private final Map<String, GeometryBone> bones = new LinkedHashMap<>();
    private final Map<String, GeometryBone> topBones = new LinkedHashMap<>();

    public GeometryData(String identifier, int textureWidth, int textureHeight) {
        this.identifier = identifier;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    /** A deep copy (bones with their current pose and cubes, no callbacks); null gives an empty geometry. */
    public GeometryData(GeometryData other) {
        this(other == null ? "" : other.identifier, other == null ? 64 : other.textureWidth, other == null ? 64 : other.textureHeight);
        if (other != null) {
            for (GeometryBone b : other.bones.values()) bones.put(b.getName(), new GeometryBone(b));
            link();
        }
    }

    /** Adds a bone; call {@link #link()} once all bones are in. */
    public void addBone(GeometryBone bone) {
        bones.put(bone.getName(), bone);
    }

    /** Rebuilds the top-bone map and every bone's children from the parent names. */
    public void link() {
        topBones.clear();
        for (GeometryBone b : bones.values()) b.getChildren().clear();
        for (GeometryBone b : bones.values()) {
            GeometryBone parent = b.getParent() == null ? null : bones.get(b.getParent());
            if (parent == null) topBones.put(b.getName(), b);
            else parent.getChildren().add(b);
        }
    }

    /** The bone of that name, or null. */
    public GeometryBone getBone(String name) {
        return bones.get(name);
    }

    /** All bones by name (the live map). */
    public Map<String, GeometryBone> getBones() {
        return bones;
    }

    /** The bones without a parent, by name. */
    public Map<String, GeometryBone> getTopBones() {
        return Collections.unmodifiableMap(topBones);
    }

    /** Puts every bone back in its initial pose. */
    public void resetPose() {
        for (GeometryBone b : bones.values()) b.resetPose();
    }

    /**
     * Poses the bones for one frame: every bone goes back to its initial pose, then gets the
     * changes' rotation and position added and its scale multiplied. Null changes only reset.
     */
    public void applyAnimChanges(GeometryChanges changes) {
        resetPose();
        if (changes == null) return;
        for (Map.Entry<String, GeometryChanges.BoneChange> e : changes.getChanges().entrySet()) {
            GeometryBone bone = bones.get(e.getKey());
            if (bone == null) continue;
            bone.getRotation().add(e.getValue().getRotation());
            bone.getPos().add(e.getValue().getPosition());
            bone.getScale().mul(e.getValue().getScale());
        }
    }

    /** Runs the bones' render callbacks (top bones first, then children); draws nothing. */
    public void renderModel(PoseStack poseStack) {
        for (GeometryBone top : topBones.values()) visit(top, poseStack, 0);
    }

    public void renderModel(PoseStack poseStack, VertexConsumer buffer, int packedLight) {
        renderModel(poseStack);
    }

    public void renderModel(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        renderModel(poseStack);
    }

    public void renderModel(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float alpha) {
        renderModel(poseStack);
    }

    private void visit(GeometryBone bone, PoseStack poseStack, int depth) {
        if (depth > 256) return;
        if (bone.callback != null) bone.callback.onRender(bones, bone, poseStack, bone.getWorldPosition(bones));
        for (GeometryBone child : bone.getChildren()) visit(child, poseStack, depth + 1);
    }
}
