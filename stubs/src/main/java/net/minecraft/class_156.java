// Stand-in for Minecraft's Util (intermediary class_156): the monotonic millisecond clock.
package net.minecraft;

public final class class_156 {

    private class_156() { }

    /** getMeasuringTimeMs: real monotonic time in ms. */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
