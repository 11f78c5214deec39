// Stand-in for Minecraft 1.20.1: net.minecraft.core.BlockPos (immutable block position, with MutableBlockPos).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** containing(x, y, z): the block holding the point */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    /** containing(position) */
    public static BlockPos m_274446_(Position p) {
        return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_());
    }

    /** asLong(x, y, z): packs x (26 bits), z (26 bits), y (12 bits) */
    public static long m_121882_(int x, int y, int z) {
        return ((long) x & MASK_XZ) << 38 | ((long) z & MASK_XZ) << 12 | ((long) y & MASK_Y);
    }

    /** asLong */
    public long m_121878_() {
        return m_121882_(x, y, z);
    }

    /** of(long): inverse of asLong */
    public static BlockPos m_122022_(long v) {
        int px = (int) (v << 64 - 38 - BITS_XZ >> 64 - BITS_XZ);
        int py = (int) (v << 64 - BITS_Y >> 64 - BITS_Y);
        int pz = (int) (v << 64 - 12 - BITS_XZ >> 64 - BITS_XZ);
        return new BlockPos(px, py, pz);
    }

    /** betweenClosed(x0, y0, z0, x1, y1, z1) */
    public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1) {
        // Builds the whole list up front with a new immutable position for each; Minecraft's
        // version is lazy and reuses one mutable position, so callers there must copy each one.
        List<BlockPos> out = new ArrayList<>();
        for (int yy = y0; yy <= y1; yy++)
            for (int zz = z0; zz <= z1; zz++)
                for (int xx = x0; xx <= x1; xx++)
                    out.add(new BlockPos(xx, yy, zz));
        return out;
    }

    /** getCenter */
    public Vec3 m_252807_() {
        return Vec3.m_82512_(this);
    }

    @Override
    public BlockPos m_7918_(int dx, int dy, int dz) {
        // On a MutableBlockPos a zero offset returns that same mutable object, which later set
        // calls change; Minecraft's MutableBlockPos returns a fixed copy instead.
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    /** offset(Vec3i) */
    public BlockPos m_121955_(Vec3i v) {
        return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    /** subtract(Vec3i) */
    public BlockPos m_121996_(Vec3i v) {
        return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_());
    }

    @Override
    public BlockPos m_7494_() {
        return m_5484_(Direction.UP, 1);
    }

    @Override
    public BlockPos m_6630_(int n) {
        return m_5484_(Direction.UP, n);
    }

    @Override
    public BlockPos m_7495_() {
        return m_5484_(Direction.DOWN, 1);
    }

    @Override
    public BlockPos m_6625_(int n) {
        return m_5484_(Direction.DOWN, n);
    }

    /** north */
    public BlockPos m_122012_() {
        return m_5484_(Direction.NORTH, 1);
    }

    /** south */
    public BlockPos m_122019_() {
        return m_5484_(Direction.SOUTH, 1);
    }

    /** west */
    public BlockPos m_122024_() {
        return m_5484_(Direction.WEST, 1);
    }

    /** east */
    public BlockPos m_122029_() {
        return m_5484_(Direction.EAST, 1);
    }

    /** relative(direction) */
    public BlockPos m_121945_(Direction d) {
        return m_5484_(d, 1);
    }

    @Override
    public BlockPos m_5484_(Direction d, int n) {
        return n == 0 ? this : new BlockPos(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n);
    }

    /** rotate around the origin in the horizontal plane */
    public BlockPos m_7954_(Rotation rotation) {
        return switch (rotation.name()) {
            case "CLOCKWISE_90" -> new BlockPos(-z, y, x);
            case "CLOCKWISE_180" -> new BlockPos(-x, y, -z);
            case "COUNTERCLOCKWISE_90" -> new BlockPos(z, y, -x);
            default -> this;
        };
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }

    /** A position whose coordinates can be set; {@link #m_7949_()} returns a fixed copy. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        /** set(x, y, z) */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /** set(double x, y, z) */
        public MutableBlockPos m_122169_(double x, double y, double z) {
            return m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        }

        /** move(dx, dy, dz) */
        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            return m_122178_(x + dx, y + dy, z + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}
