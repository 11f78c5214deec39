// Replacement for the ethecore core library: it.callefen.ethecore.systems.geometry.components.GeometryCube.
package it.callefen.ethecore.systems.geometry.components;

import org.joml.Vector3f;

/**
 * A cube of a bone as in the Bedrock file: origin (lowest corner) and size in model units
 * (1/16 block), optional pivot and rotation (radians), inflate, and the box UV offset.
 */
public class GeometryCube {
    private final Vector3f origin;
    private final Vector3f size;
    private final Vector3f pivot;
    private final Vector3f rotation;
    private final float inflate;
    private final float[] uv;

    public GeometryCube(Vector3f origin, Vector3f size, Vector3f pivot, Vector3f rotation, float inflate, float[] uv) {
        this.origin = new Vector3f(origin);
        this.size = new Vector3f(size);
        this.pivot = new Vector3f(pivot == null ? new Vector3f() : pivot);
        this.rotation = new Vector3f(rotation == null ? new Vector3f() : rotation);
        this.inflate = inflate;
        this.uv = uv == null ? new float[]{0, 0} : uv.clone();
    }

    public GeometryCube(GeometryCube other) {
        this(other.origin, other.size, other.pivot, other.rotation, other.inflate, other.uv);
    }

    public Vector3f getOrigin() {
        return origin;
    }

    public Vector3f getSize() {
        return size;
    }
}
