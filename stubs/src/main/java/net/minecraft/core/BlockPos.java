// Stand-in for Minecraft's BlockPos: plain, only what this project calls.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }
    public static BlockPos containing(net.minecraft.core.Position p) { return containing(p.x(), p.y(), p.z()); }

    public long asLong() { return ((long) getX() & 0x3FFFFFFL) << 38 | ((long) getZ() & 0x3FFFFFFL) << 12 | (long) getY() & 0xFFFL; }
    public static BlockPos of(long v) { return new BlockPos((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38)); }
    public static long asLong(int x, int y, int z) { return new BlockPos(x, y, z).asLong(); }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    public BlockPos offset(Vec3i v) { return offset(v.getX(), v.getY(), v.getZ()); }
    public BlockPos subtract(Vec3i v) { return offset(-v.getX(), -v.getY(), -v.getZ()); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public BlockPos north() { return offset(0, 0, -1); }
    public BlockPos north(int n) { return offset(0, 0, -n); }
    public BlockPos west() { return offset(-1, 0, 0); }
    public BlockPos west(int n) { return offset(-n, 0, 0); }
    public BlockPos east() { return offset(1, 0, 0); }
    public BlockPos east(int n) { return offset(n, 0, 0); }
    public BlockPos relative(Direction d) { return offset(d.getStepX(), d.getStepY(), d.getStepZ()); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public BlockPos immutable() { return this; }
    public MutableBlockPos mutable() { return new MutableBlockPos(getX(), getY(), getZ()); }
    public String toShortString() { return getX() + ", " + getY() + ", " + getZ(); }

    /**
     * Builds the whole list at once with a new position each, whereas Minecraft's version is lazy
     * and hands out one reused mutable position. The order also differs: x changes fastest in
     * both, but here z changes before y, while Minecraft steps x, then y, then z.
     */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) out.add(new BlockPos(x, y, z));
        return out;
    }

    /** Vanilla's mutable position; here it is a plain holder that makes a new position on each change. */
    public static class MutableBlockPos extends BlockPos {
        private int mx, my, mz;
        public MutableBlockPos() { this(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(0, 0, 0); set(x, y, z); }
        public MutableBlockPos set(int x, int y, int z) { mx = x; my = y; mz = z; return this; }
        public MutableBlockPos set(Vec3i v) { return set(v.getX(), v.getY(), v.getZ()); }
        public MutableBlockPos move(Direction d) { return set(mx + d.getStepX(), my + d.getStepY(), mz + d.getStepZ()); }
        public MutableBlockPos move(int dx, int dy, int dz) { return set(mx + dx, my + dy, mz + dz); }
        @Override public int getX() { return mx; }
        @Override public int getY() { return my; }
        @Override public int getZ() { return mz; }
        @Override public BlockPos immutable() { return new BlockPos(mx, my, mz); }
        @Override public boolean equals(Object o) { return o instanceof Vec3i v && v.getX() == mx && v.getY() == my && v.getZ() == mz; }
        @Override public int hashCode() { return (my + mz * 31) * 31 + mx; }
    }
}
