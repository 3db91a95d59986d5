/*
 * Carries a server-to-client payload: a DataType constant saying how to read an accompanying
 * compound tag. The constant names cover opening a screen and pages of market, auction, quote,
 * chart, stats, leaderboard and shop data. write sends the constant before the tag, and read
 * restores them in that order.
 */
package com.weltefen.network.packets;

import com.weltefen.WELTEFENMod;
import com.weltefen.network.WELTEFENPacket;

import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Données envoyées du serveur vers le client. Le champ {@code dataType} indique le type de charge utile
 * contenue dans {@code data}.
 */
public record ShopDataS2C(ShopDataS2C.DataType dataType, class_2487 data) implements WELTEFENPacket {

    public enum DataType {
        OPEN_SCREEN,
        MARKET_PAGE,
        AUCTION_PAGE,
        QUOTES,
        CHART,
        STATS,
        LEADERBOARD,
        SHOP_PAGE
    }

    public static final class_2960 ID = WELTEFENMod.id("shop_data");

    public ShopDataS2C {
        if (data == null) data = new class_2487();
    }

    @Override public class_2960 id() { return ID; }

    @Override public void write(class_2540 buf) {
        buf.method_10817(dataType);
        buf.method_10794(data);
    }

    public static ShopDataS2C read(class_2540 buf) {
        DataType type = buf.method_10818(DataType.class);
        class_2487 data = buf.method_10798();
        // As in the constructor, a missing compound is replaced by an empty one before the record
        // is built.
        return new ShopDataS2C(type, data == null ? new class_2487() : data);
    }
}
