// Stand-in for Minecraft's BlockPos (intermediary class_2338): an immutable block position with value equality.
package net.minecraft;

public class class_2338 {
    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX. */
    public int method_10263() { return x; }

    /** getY. */
    public int method_10264() { return y; }

    /** getZ. */
    public int method_10260() { return z; }

    /** toImmutable: positions here never change, so this is the position itself. */
    public class_2338 method_10062() { return this; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() { return (x * 31 + y) * 31 + z; }

    /**
     * Prints "x y z", unlike the game's BlockPos{x=.., y=.., z=..}.
     */
    @Override
    public String toString() { return x + " " + y + " " + z; }
}
