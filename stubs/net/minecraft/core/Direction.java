// Stand-in for Minecraft 1.20.1: net.minecraft.core.Direction (the six block faces, with Axis and Plane).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, Axis.Y, -1),
    UP(0, 1, 0, Axis.Y, -1),
    NORTH(0, 0, -1, Axis.Z, 2),
    SOUTH(0, 0, 1, Axis.Z, 0),
    WEST(-1, 0, 0, Axis.X, 1),
    EAST(1, 0, 0, Axis.X, 3);

    private final Vec3i normal;
    private final Axis axis;
    private final int data2d;

    Direction(int x, int y, int z, Axis axis, int data2d) {
        this.normal = new Vec3i(x, y, z);
        this.axis = axis;
        this.data2d = data2d;
    }

    /** getStepX */
    public int m_122429_() {
        return normal.m_123341_();
    }

    /** getStepY */
    public int m_122430_() {
        return normal.m_123342_();
    }

    /** getStepZ */
    public int m_122431_() {
        return normal.m_123343_();
    }

    /** getNormal */
    public Vec3i m_122436_() {
        return normal;
    }

    /** getAxis */
    public Axis m_122434_() {
        return axis;
    }

    /** toYRot: yaw in degrees (south 0, west 90, north 180, east 270) */
    public float m_122435_() {
        return (data2d & 3) * 90.0F;
    }

    /** getOpposite */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** getClockWise (around y) */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise (around y) */
    public Direction m_122428_() {
        return m_122427_().m_122424_();
    }

    /** getName */
    public String m_122433_() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String m_7912_() {
        return m_122433_();
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        @Override
        public String m_7912_() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Only iteration is given here; Minecraft's Plane is also a Predicate that tests whether a
     * direction lies in it, and can pick a random face.
     */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
