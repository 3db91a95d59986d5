/*
 * Keeps every persistent section of the mod in one world-level saved-data object stored under
 * DATA_NAME, with one manager per domain that receives this object at construction. get fetches or
 * creates the instance through the server's persistent store. load fills each manager from its own
 * sub-compound, and method_75 writes each manager back under the same key. The section keys in
 * load and method_75 must match exactly, or a section is written under one name and read back
 * empty from another.
 */
package com.weltefen.persistence;

import com.weltefen.auction.AuctionManager;
import com.weltefen.economy.EconomyManager;
import com.weltefen.mailbox.MailboxManager;
import com.weltefen.market.MarketManager;
import com.weltefen.servershop.ServerShopManager;
import com.weltefen.stats.StatsManager;
import com.weltefen.trading.MarketDataManager;
import com.weltefen.trading.TradingManager;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_5455;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Donnée monde unique (« weltefen_data ») portant tout l'état persistant du mod.
 * <p>
 * Chaque gestionnaire sérialise son propre état sous une clé de section.
 * <p>
 * Les registres sont conservés pour que la sauvegarde puisse sérialiser les items sans serveur.
 */
public final class WELTEFENSavedData extends class_18 {

    public static final String DATA_NAME = "weltefen_data";

    /**
     * Starts at a static default, so a freshly created instance has registries before get replaces
     * them. It is handed to the managers whose sections contain items.
     */
    private class_7225.class_7874 registries = class_5455.field_40585;

    /**
     * Every manager keeps a reference back to this object, and all are final, so load fills them
     * in place instead of swapping them.
     */
    private final EconomyManager economy = new EconomyManager(this);
    private final MailboxManager mailbox = new MailboxManager(this);
    private final StatsManager stats = new StatsManager(this);
    private final MarketDataManager marketData = new MarketDataManager(this);
    private final MarketManager market = new MarketManager(this);
    private final AuctionManager auctions = new AuctionManager(this);
    private final TradingManager trading = new TradingManager(this);
    private final ServerShopManager serverShop = new ServerShopManager(this);

    public EconomyManager economy() { return economy; }
    public MailboxManager mailbox() { return mailbox; }
    public StatsManager stats() { return stats; }
    public MarketDataManager marketData() { return marketData; }
    public MarketManager market() { return market; }
    public AuctionManager auctions() { return auctions; }
    public TradingManager trading() { return trading; }
    public ServerShopManager serverShop() { return serverShop; }

    /** Charge l'état depuis le tag racine du store de monde. */
    public static WELTEFENSavedData load(class_2487 root, class_7225.class_7874 registries) {
        WELTEFENSavedData data = new WELTEFENSavedData();
        data.registries = registries;

        data.economy.load(root.method_10562("economy"));
        data.mailbox.load(root.method_10562("mailbox"), registries);
        data.stats.load(root.method_10562("stats"));
        data.marketData.load(root.method_10562("marketData"), 0L);
        data.market.load(root.method_10562("market"), registries);
        data.auctions.load(root.method_10562("auctions"), registries);
        data.trading.load(root.method_10562("trading"));
        data.serverShop.load(root.method_10562("serverShop"));

        return data;
    }

    /**
     * Each manager serializes into its own fresh compound, and the result replaces any earlier
     * value under that key in root.
     */
    @Override
    public class_2487 method_75(class_2487 root) {
        root.method_10566("economy", economy.save(new class_2487()));
        root.method_10566("mailbox", mailbox.save(new class_2487(), registries));
        root.method_10566("stats", stats.save(new class_2487()));
        root.method_10566("marketData", marketData.save(new class_2487()));
        root.method_10566("market", market.save(new class_2487(), registries));
        root.method_10566("auctions", auctions.save(new class_2487(), registries));
        root.method_10566("trading", trading.save(new class_2487()));
        root.method_10566("serverShop", serverShop.save(new class_2487()));
        return root;
    }

    /**
     * When nothing is stored, the factory WELTEFENSavedData::new runs instead of load and leaves
     * registries at the default. The assignment below covers that case and also the case of an
     * already cached instance.
     */
    public static WELTEFENSavedData get(MinecraftServer server) {
        class_7225.class_7874 reg = server.method_30611();
        // La Function de load charge depuis le tag et capture les registres.
        WELTEFENSavedData data = server.method_30002().method_17983()
                .method_17924((compound) -> load(compound, reg), WELTEFENSavedData::new, DATA_NAME);
        data.registries = reg; // s'assure que les registres sont liés même si la donnée venait du cache
        return data;
    }
}
