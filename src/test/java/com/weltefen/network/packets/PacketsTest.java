/*
 * Round-trips the network packets. written serialises a packet into a new Fabric buffer, and the
 * matching static read decodes it, so each assertion compares what read yields with what was
 * written. Where writing normalises a value, the expected side holds the normalised form.
 */
package com.weltefen.network.packets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.weltefen.leaderboard.LeaderboardEntry;
import com.weltefen.network.WELTEFENPacket;
import com.weltefen.util.OpResult;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

/** Chaque paquet relu depuis le tampon qu'il a écrit redonne ses valeurs. */
class PacketsTest {

    private static class_2540 written(WELTEFENPacket packet) {
        // A new buffer per packet, so read starts at the first byte that write produced.
        class_2540 buf = PacketByteBufs.create();
        packet.write(buf);
        return buf;
    }

    @Test
    void packetsRoundTrip() {
        ActionResultS2C result = ActionResultS2C.read(written(
                ActionResultS2C.from(OpResult.fail("weltefen.err", class_2561.method_43470("Diamond"), 5, null))));
        assertFalse(result.success());
        assertEquals("weltefen.err", result.messageKey());
        assertArrayEquals(new String[] {"Diamond", "5", "null"}, result.args());

        // A negative long survives the round trip.
        assertEquals(new BalanceSyncS2C(-123_456_789L), BalanceSyncS2C.read(written(new BalanceSyncS2C(-123_456_789L))));
        // A null preference comes back as "auto".
        assertEquals(new LanguagePrefC2S("auto"), LanguagePrefC2S.read(written(new LanguagePrefC2S(null))));

        class_2487 data = new class_2487();
        data.method_10582("key", "minecraft:diamond");
        data.method_10544("price", 1250L);
        data.method_25927("id", UUID.randomUUID());
        ShopActionC2S action = new ShopActionC2S(ShopActionC2S.Action.SHOP_BUY, data);
        assertEquals(action, ShopActionC2S.read(written(action)));
        // Null data comes back as an empty compound.
        assertEquals(new ShopDataS2C(ShopDataS2C.DataType.SHOP_PAGE, new class_2487()),
                ShopDataS2C.read(written(new ShopDataS2C(ShopDataS2C.DataType.SHOP_PAGE, null))));

        class_2540 buf = PacketByteBufs.create();
        // Not a packet: the entry is written to a buffer directly and read back from that same
        // buffer.
        new LeaderboardEntry("Alice", 42L).write(buf);
        assertEquals(new LeaderboardEntry("Alice", 42L), LeaderboardEntry.read(buf));
    }
}
