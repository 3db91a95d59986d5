/*
 * Builds ranked leaderboard rows from the saved data. compute hands a category to one builder,
 * which orders its data highest first and keeps at most limit rows. Player categories turn UUIDs
 * into display names through resolveName. MOST_TRADED instead ranks market items by their summed
 * candle volume and labels each row with the item's name.
 */
package com.weltefen.leaderboard;

import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.stats.PlayerStats;
import com.weltefen.trading.MarketIndex;
import com.weltefen.trading.PriceCandle;
import com.weltefen.util.ItemKeys;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class Leaderboards {
    private Leaderboards() {}

    public enum Category {
        RICHEST,
        TOP_TRADERS,
        TOP_SELLERS,
        MOST_TRADED
    }

    public static List<LeaderboardEntry> compute(
            WELTEFENSavedData data, MinecraftServer server, Category cat, int limit) {
        return switch (cat) {
            case RICHEST -> richest(data, server, limit);
            case TOP_TRADERS -> topTraders(data, server, limit);
            case TOP_SELLERS -> topSellers(data, server, limit);
            case MOST_TRADED -> mostTraded(data, limit);
        };
    }

    private static List<LeaderboardEntry> richest(
            WELTEFENSavedData data, MinecraftServer server, int limit) {
        List<Map.Entry<UUID, Long>> entries =
                new ArrayList<>(data.economy().snapshot().entrySet());
        // Sorts by balance in cents, descending. Ties keep the snapshot's HashMap iteration order,
        // because List.sort is stable but that order is unspecified.
        entries.sort(Map.Entry.<UUID, Long>comparingByValue().reversed());
        List<LeaderboardEntry> out = new ArrayList<>();
        for (int i = 0; i < Math.min(limit, entries.size()); i++) {
            Map.Entry<UUID, Long> e = entries.get(i);
            out.add(new LeaderboardEntry(resolveName(server, e.getKey()), e.getValue()));
        }
        return out;
    }

    private static List<LeaderboardEntry> topTraders(
            WELTEFENSavedData data, MinecraftServer server, int limit) {
        List<Map.Entry<UUID, PlayerStats>> entries =
                new ArrayList<>(data.stats().snapshot().entrySet());
        // Ranks by realized profit and loss, so players with negative values sort last.
        entries.sort(Comparator.<Map.Entry<UUID, PlayerStats>>comparingLong(
                        e -> e.getValue().realizedPnl)
                .reversed());
        List<LeaderboardEntry> out = new ArrayList<>();
        for (int i = 0; i < Math.min(limit, entries.size()); i++) {
            Map.Entry<UUID, PlayerStats> e = entries.get(i);
            out.add(new LeaderboardEntry(resolveName(server, e.getKey()), e.getValue().realizedPnl));
        }
        return out;
    }

    private static List<LeaderboardEntry> topSellers(
            WELTEFENSavedData data, MinecraftServer server, int limit) {
        List<Map.Entry<UUID, PlayerStats>> entries =
                new ArrayList<>(data.stats().snapshot().entrySet());
        // Uses the same shape as topTraders, but the ranking and the shown value are items sold.
        entries.sort(Comparator.<Map.Entry<UUID, PlayerStats>>comparingLong(
                        e -> e.getValue().itemsSold)
                .reversed());
        List<LeaderboardEntry> out = new ArrayList<>();
        for (int i = 0; i < Math.min(limit, entries.size()); i++) {
            Map.Entry<UUID, PlayerStats> e = entries.get(i);
            out.add(new LeaderboardEntry(resolveName(server, e.getKey()), e.getValue().itemsSold));
        }
        return out;
    }

    private static List<LeaderboardEntry> mostTraded(WELTEFENSavedData data, int limit) {
        List<MarketIndex> indices = new ArrayList<>(data.marketData().all());
        List<LeaderboardEntry> out = new ArrayList<>();
        // Every market is scored before sorting, because the limit can only be applied once all
        // volumes are known.
        for (MarketIndex idx : indices) {
            double vol = 0;
            // Volumes are summed as double and then truncated toward zero by the long cast, so
            // 12.9 + 3.4 = 16.3 becomes 16.
            for (PriceCandle c : idx.candleHistory()) {
                vol += c.volume();
            }
            out.add(
                    new LeaderboardEntry(
                            ItemKeys.itemFromKey(idx.itemKey()).method_7848().getString(), (long) vol));
        }
        out.sort(Comparator.<LeaderboardEntry>comparingLong(LeaderboardEntry::value).reversed());
        // The result is a subList view backed by out, not a separate list.
        return out.subList(0, Math.min(limit, out.size()));
    }

    /**
     * Tries three sources in order. First an online player found through
     * method_3760().method_14602. Next, a named profile from method_3793().method_14512 when
     * method_3793() is non-null. Only after both fail does it shorten the UUID.
     */
    public static String resolveName(MinecraftServer server, UUID id) {
        if (server != null) {
            class_3222 online = server.method_3760().method_14602(id);
            if (online != null) {
                return online.method_7334().getName();
            }
            if (server.method_3793() != null) {
                Optional<GameProfile> profile = server.method_3793().method_14512(id);
                if (profile.isPresent() && profile.get().getName() != null) {
                    return profile.get().getName();
                }
            }
        }
        // Unknown player: fall back to the first 8 characters of the UUID
        String s = id.toString();
        // UUID.toString always yields 36 characters, so this keeps exactly 8.
        return s.substring(0, Math.min(8, s.length()));
    }
}
