/*
 * Carries a client request to the server for the market, auctions, trading, stats, mailbox or
 * server shop: an Action constant naming the operation plus a compound tag of action-specific
 * parameters. write sends the constant and then the tag, and read takes them back in that same
 * order. A null tag becomes an empty compound, so receivers always get non-null data.
 */
package com.weltefen.network.packets;

import com.weltefen.WELTEFENMod;
import com.weltefen.network.WELTEFENPacket;

import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Action de marché envoyée au serveur. Le champ {@code data} contient les paramètres propres à l'action.
 */
public record ShopActionC2S(ShopActionC2S.Action action, class_2487 data) implements WELTEFENPacket {

    /** Actions supportées. */
    public enum Action {
        // Terminal principal
        OPEN,
        // Marché joueurs
        REQUEST_MARKET,
        /**
         * All listing actions share one packet ID, so only this constant and the keys in data tell
         * them apart.
         */
        CREATE_LISTING,
        BUY_LISTING,
        CANCEL_LISTING,
        // Enchères
        REQUEST_AUCTIONS,
        CREATE_AUCTION,
        BID,
        BUYOUT,
        CANCEL_AUCTION,
        // Trading
        REQUEST_QUOTES,
        REQUEST_CHART,
        OPEN_POSITION,
        CLOSE_POSITION,
        CLOSE_ALL_POSITIONS,
        // Stats
        REQUEST_STATS,
        REQUEST_LEADERBOARD,
        // Boîte aux lettres
        CLAIM_MAIL,
        CLAIM_ALL,
        DAILY_CLAIM,
        // Boutique serveur
        REQUEST_SHOP,
        SHOP_SELL,
        SHOP_BUY
    }

    public static final class_2960 ID = WELTEFENMod.id("shop_action");

    public ShopActionC2S {
        if (data == null) data = new class_2487();
    }

    @Override public class_2960 id() { return ID; }

    @Override public void write(class_2540 buf) {
        buf.method_10817(action);
        buf.method_10794(data);
    }

    public static ShopActionC2S read(class_2540 buf) {
        Action action = buf.method_10818(Action.class);
        class_2487 data = buf.method_10798();
        // This check and the constructor's own guard together keep data non-null even when the
        // buffer yields no compound.
        return new ShopActionC2S(action, data == null ? new class_2487() : data);
    }
}
