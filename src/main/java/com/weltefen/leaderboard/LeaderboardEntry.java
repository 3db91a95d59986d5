/*
 * Holds one leaderboard row, a display label and a value. It is written to a buffer as label then
 * long, and read must take them in that order.
 */
package com.weltefen.leaderboard;

import net.minecraft.class_2540;

public record LeaderboardEntry(String label, long value) {
    public void write(class_2540 buf) {
        buf.method_10814(label);
        buf.writeLong(value);
    }

    public static LeaderboardEntry read(class_2540 buf) {
        return new LeaderboardEntry(buf.method_19772(), buf.readLong());
    }
}
