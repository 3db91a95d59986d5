/*
 * Builds the server-side settings with Forge's config builder and keeps them readable for the rest
 * of the mod. The static initializer hands the private constructor to Builder.configure, which
 * runs it once. That call yields both the instance holding every value handle and the finished
 * spec. The constructor walks the sections in a fixed order: general, market, auction, trading,
 * simulation, servershop, terminal, then whatever NetworkConfig adds, then logging. Each section
 * is opened with push and closed with pop, so every key lands in its own table. Callers read live
 * values through CONFIG's fields with get(), while SPEC is the object handed to Forge for loading.
 */
package com.weltefen.config;

import com.weltefen.remote.NetworkConfig;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Configuration WELTEFEN. Tout est en <b>monascales</b>.
 */
public final class WELTEFENConfig {

    /**
     * Built spec describing every key, default and range below; it is what gets registered and
     * loaded, and the value handles in CONFIG only return file values once it is loaded.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * Sole instance, since the constructor is private and only the static block calls it; all
     * settings are reached through this reference.
     */
    public static final WELTEFENConfig CONFIG;

    // --- General ---
    public final ForgeConfigSpec.ConfigValue<String> currencySymbol;
    public final ForgeConfigSpec.ConfigValue<String> currencyName;
    /**
     * Any amount from 0 up to one billion is accepted.
     */
    public final ForgeConfigSpec.DoubleValue startingBalance;
    public final ForgeConfigSpec.BooleanValue allowPay;
    /**
     * Works with dailyRewardHours: the amount is granted at most once per that many hours.
     */
    public final ForgeConfigSpec.DoubleValue dailyReward;
    /**
     * Ranges from 1 hour to 8760 hours, which is one year.
     */
    public final ForgeConfigSpec.IntValue dailyRewardHours;

    // --- Market ---
    public final ForgeConfigSpec.IntValue maxListingsPerPlayer;
    /** Taxe (%) prelevee sur le vendeur a chaque vente (puits monetaire). */
    public final ForgeConfigSpec.DoubleValue marketTaxPercent;
    /**
     * Checked on its own range, with values up to 1,000,000 allowed, so it is not compared with
     * maxPrice here.
     */
    public final ForgeConfigSpec.DoubleValue minPrice;
    public final ForgeConfigSpec.DoubleValue maxPrice;
    /**
     * Up to 8760 hours; the default of 168 hours is seven days.
     */
    public final ForgeConfigSpec.IntValue listingDurationHours;
    /**
     * Bounded between 9 and 90 offers per page, with a default of 36.
     */
    public final ForgeConfigSpec.IntValue marketPageSize;

    // --- Auction ---
    public final ForgeConfigSpec.IntValue auctionMinDurationMinutes;
    /**
     * Given in hours, while the minimum is in minutes, so comparisons need a conversion: the
     * default 48 h is 2880 minutes against a 5 minute minimum.
     */
    public final ForgeConfigSpec.IntValue auctionMaxDurationHours;
    /** Taxe (%) prelevee sur le vendeur a la cloture (puits monetaire). */
    public final ForgeConfigSpec.DoubleValue auctionTaxPercent;
    /** Increment minimum d'une surenchere, en % de l'enchere courante. */
    public final ForgeConfigSpec.DoubleValue auctionMinIncrementPercent;
    /**
     * Limit on a player's active auctions, from 1 to 1000.
     */
    public final ForgeConfigSpec.IntValue maxAuctionsPerPlayer;
    /** Duree minimale (s) avant qu'un vendeur puisse annuler son enchere. */
    public final ForgeConfigSpec.IntValue auctionMinHoldSeconds;

    // --- Trading (paris a effet de levier sur les cours des items) ---
    public final ForgeConfigSpec.BooleanValue tradingEnabled;
    /** Trading a somme nulle : les gains sont payes par les pertes des autres,
     *  via un pool. Empeche que le trading cree de la monnaie (anti-inflation). */
    public final ForgeConfigSpec.BooleanValue zeroSumTrading;
    /**
     * Whole-number multiplier from 1 to 125; notional value is margin times this leverage.
     */
    public final ForgeConfigSpec.IntValue maxLeverage;
    /** Frais (%) sur la valeur notionnelle a l'ouverture ET a la fermeture. */
    public final ForgeConfigSpec.DoubleValue tradingFeePercent;
    /** Marge de maintenance (%) : en dessous, la position est liquidee. */
    public final ForgeConfigSpec.DoubleValue maintenanceMarginPercent;
    /**
     * Limit on a player's open positions, from 1 to 1000.
     */
    public final ForgeConfigSpec.IntValue maxPositionsPerPlayer;
    /**
     * Smallest margin that can open a position, with a floor of 0.01 so it can never be zero.
     */
    public final ForgeConfigSpec.DoubleValue minMargin;
    /**
     * Caps margin times leverage for one position: with leverage 4, a margin above 250,000 would
     * pass the default 1,000,000.
     */
    public final ForgeConfigSpec.DoubleValue maxPositionNotional;
    /**
     * Seconds that must pass before a position can be closed; 0 removes the wait.
     */
    public final ForgeConfigSpec.IntValue minPositionHoldSeconds;
    // Anti-abus (perpetuels)
    public final ForgeConfigSpec.DoubleValue fundingRatePercent;
    /**
     * Seconds between funding charges, at least 10; with 0.1% per 3600 s, a 400 notional position
     * pays 0.4 each hour.
     */
    public final ForgeConfigSpec.IntValue fundingIntervalSeconds;
    /**
     * Seconds during which a player's trades on an item no longer move its price after closing
     * there; 0 removes the delay.
     */
    public final ForgeConfigSpec.IntValue ignoreImpactCooldownSeconds;
    /**
     * Scales the per-item notional cap described as factor x liquidity x price: 0.5 x 5000 x a
     * price of 10 gives 25,000.
     */
    public final ForgeConfigSpec.DoubleValue liquidityNotionalFactor;
    /**
     * Total open interest per item is described as factor x liquidity: the defaults give 3 x 5000
     * = 15,000.
     */
    public final ForgeConfigSpec.DoubleValue maxItemOpenInterestFactor;
    /**
     * Feeds the described rate x (1 + factor x imbalance): at 0.1% with factor 2 and an imbalance
     * of 0.5, the dominant side pays 0.2%.
     */
    public final ForgeConfigSpec.DoubleValue imbalanceFundingFactor;

    // --- Simulation des cours ---
    public final ForgeConfigSpec.IntValue simTickIntervalTicks;
    /**
     * Length of one candle in seconds, from 5 to 3600.
     */
    public final ForgeConfigSpec.IntValue candleDurationSeconds;
    /**
     * History depth is count times candle length: 1440 candles of 60 s cover 24 h, but at 30 s the
     * same count covers only 12 h.
     */
    public final ForgeConfigSpec.IntValue maxCandlesPerItem;
    /**
     * Larger values damp how much each transaction moves the price.
     */
    public final ForgeConfigSpec.DoubleValue liquidity;
    /**
     * Amplitude of the random noise, from 0 to 1.
     */
    public final ForgeConfigSpec.DoubleValue volatility;
    /**
     * Kept between 0 and 1 with a default of 0, so positions do not push the price unless it is
     * raised.
     */
    public final ForgeConfigSpec.DoubleValue speculationImpact;
    /**
     * Pull toward the reference price on each update, from 0 to 1.
     */
    public final ForgeConfigSpec.DoubleValue meanReversion;
    /** Vitesse a laquelle le prix de reference derive vers le prix des
     *  transactions reelles (0 = reference figee). Permet aux items moddes sans
     *  valeur de base de "decouvrir" leur prix par le marche joueur. */
    public final ForgeConfigSpec.DoubleValue baseAdaptRate;
    /**
     * Reference price given to an item with no known value, at least 0.01.
     */
    public final ForgeConfigSpec.DoubleValue defaultBasePrice;
    /**
     * When true, prices are seeded from a base value table rather than from defaultBasePrice
     * alone.
     */
    public final ForgeConfigSpec.BooleanValue seedPriceFromVanillaValue;

    // --- Magasin ---
    /**
     * Plafond de gains d'un joueur au magasin tenu par le serveur, par jour.
     * Le serveur ne rachete plus a ce joueur au-dela : c'est la digue contre
     * l'enrichissement par le farm.
     */
    public final ForgeConfigSpec.DoubleValue shopPlayerDailyEarnings;
    /** Part de la masse monetaire en circulation utilisable par jour (pour les
     *  recettes de calibrage admin). */
    public final ForgeConfigSpec.DoubleValue shopDailyBudgetPercent;

    /** Plafond du magasin sur l'ensemble des joueurs, par jour, en coins.
     *  Seul chiffre qui borne vraiment ce qui sort en une journee. */
    public final ForgeConfigSpec.DoubleValue shopServerDailyCoins;

    /** Meme plafond, en part de la masse monetaire en circulation. */
    public final ForgeConfigSpec.DoubleValue shopServerDailyPercent;

    /** Jours pendant lesquels un depassement de plafond bloque encore les
     *  ventes. Au-dela, il est efface : un objet rare ne doit pas geler son
     *  vendeur pour des semaines. */
    public final ForgeConfigSpec.IntValue shopCarryOverDays;

    // --- Terminal de paiement (passerelle monnaie -> moyen du programme) ---
    /** Jetons rendus par coin paye. Fixe la valeur de la monnaie du serveur,
     *  donc du cote du serveur : le programme n'a pas a le deviner. */
    public final ForgeConfigSpec.DoubleValue terminalChipsPerCoin;

    // --- Anti-fraude par le log ---
    public final ForgeConfigSpec.BooleanValue enableAuditLog;
    /**
     * Seconds between money supply snapshots, from 30 to 86400.
     */
    public final ForgeConfigSpec.IntValue auditSnapshotIntervalSeconds;
    /** Seuil (% de la marge) au-dessus duquel un PnL de fermeture est 'suspicious'. */
    public final ForgeConfigSpec.DoubleValue suspiciousPnlPercent;

    static {
        // configure passes the builder to the constructor and returns the new instance on the left
        // and the built spec on the right.
        Pair<WELTEFENConfig, ForgeConfigSpec> pair =
                new ForgeConfigSpec.Builder().configure(WELTEFENConfig::new);
        // Both finals must be assigned here, since the static block is the only place they can be
        // set.
        SPEC = pair.getRight();
        CONFIG = pair.getLeft();
    }

    /**
     * Runs once inside configure, and the builder's define calls record each key's path from the
     * sections pushed so far. Any key defined after a missing pop would end up nested in the wrong
     * table.
     */
    private WELTEFENConfig(ForgeConfigSpec.Builder b) {
        // The header comment is attached to the general section, which takes every key up to the
        // next pop.
        b.comment("Configuration de WELTEFEN - Imtheonewhotrade",
                "Toutes les valeurs monetaires sont en monascales.").push("general");
        // The default is a single character written as a Unicode escape.
        currencySymbol = b.comment("Symbole de la monnaie affiche dans l'interface.")
                .define("currencySymbol", "\u0271");
        currencyName = b.comment("Nom de la monnaie.").define("currencyName", "coins");
        startingBalance = b.comment("Solde de depart accorde a chaque joueur la premiere fois.")
                .defineInRange("startingBalance", 1000d, 0d, 1_000_000_000d);
        allowPay = b.comment("Autoriser les transferts entre joueurs via /pay.")
                .define("allowPay", true);
        dailyReward = b.comment("Recompense quotidienne reclamable via le bouton de l'onglet Stats (0 = desactive).")
                .defineInRange("dailyReward", 500d, 0d, 1_000_000_000d);
        dailyRewardHours = b.comment("Delai (heures) entre deux recompenses quotidiennes.")
                .defineInRange("dailyRewardHours", 24, 1, 8760);
        // Closes general so the market keys that follow are not nested under it.
        b.pop();

        // Each later section repeats the same pattern: comment, push, a run of defines, then pop.
        b.comment("Place de marche (achat/vente d'items entre joueurs).").push("market");
        maxListingsPerPlayer = b.comment("Nombre maximum d'offres actives par joueur.")
                .defineInRange("maxListingsPerPlayer", 50, 1, 10000);
        marketTaxPercent = b.comment("Taxe (%) prelevee sur le vendeur a chaque vente (puits monetaire).")
                .defineInRange("marketTaxPercent", 10.0, 0.0, 100.0);
        minPrice = b.comment("Prix unitaire minimum d'une offre.")
                .defineInRange("minPrice", 0.01, 0.0001, 1_000_000d);
        maxPrice = b.comment("Prix unitaire maximum d'une offre.")
                .defineInRange("maxPrice", 10_000_000d, 1d, 1_000_000_000d);
        listingDurationHours = b.comment("Duree de vie d'une offre en heures (0 = illimitee).")
                .defineInRange("listingDurationHours", 168, 0, 8760);
        marketPageSize = b.comment("Nombre d'offres affichees par page.")
                .defineInRange("marketPageSize", 36, 9, 90);
        b.pop();

        // Auction settings sit apart from the market table, so fees and limits can differ between
        // fixed-price sales and auctions.
        b.comment("Hotel des ventes (encheres temporaires).").push("auction");
        auctionMinDurationMinutes = b.comment("Duree minimale d'une enchere en minutes.")
                .defineInRange("auctionMinDurationMinutes", 5, 1, 1440);
        auctionMaxDurationHours = b.comment("Duree maximale d'une enchere en heures.")
                .defineInRange("auctionMaxDurationHours", 48, 1, 720);
        auctionTaxPercent = b.comment("Taxe (%) prelevee sur le vendeur a la cloture d'une enchere.")
                .defineInRange("auctionTaxPercent", 10.0, 0.0, 100.0);
        // Minimum raise in percent of the current bid: at 5%, a bid of 200 must be followed by at
        // least 210.
        auctionMinIncrementPercent = b.comment("Increment minimum d'une surenchere (% de l'enchere courante).")
                .defineInRange("auctionMinIncrementPercent", 5.0, 0.1, 100.0);
        maxAuctionsPerPlayer = b.comment("Nombre maximum d'encheres actives par joueur.")
                .defineInRange("maxAuctionsPerPlayer", 10, 1, 1000);
        auctionMinHoldSeconds = b.comment("Duree minimale (secondes) avant de pouvoir annuler sa propre enchere.")
                .defineInRange("auctionMinHoldSeconds", 60, 0, 86400);
        b.pop();

        b.comment("Bourse de trading (paris a effet de levier sur les cours des items).").push("trading");
        tradingEnabled = b.comment("Activer l'onglet de trading speculatif.")
                .define("tradingEnabled", true);
        // The description covers the pool model: fees, funding and liquidated margins fill it, and
        // a winner may be capped when it is empty; false keeps the older house model.
        zeroSumTrading = b.comment(
                "Trading a SOMME NULLE : les gains des traders sont payes par les pertes des autres",
                "via un pool (fonds d'assurance) aliment par les frais, le funding et les marges liquidees.",
                "Garantit que le trading ne CREE JAMAIS de monnaie (anti-inflation). Un gagnant peut etre",
                "plafonne si le pool est vide. false = ancien modele 'maison' (peut creer de la monnaie).")
                .define("zeroSumTrading", true);
        // The description states the reason for the default of 4: mean reversion amplified by high
        // leverage gives too reliable an edge.
        maxLeverage = b.comment("Effet de levier maximum autorise (x).",
                "Abaisse a 4 : un levier eleve (x10) sur des items volatils bon marche donne un edge trop",
                "fiable a un joueur habile (retour a la moyenne amplifie). 4 casse cette domination.")
                .defineInRange("maxLeverage", 4, 1, 125);
        // The fee applies twice: a margin of 100 at x4 is a notional of 400, so 0.25% costs 1 at
        // opening and 1 again at closing.
        tradingFeePercent = b.comment("Frais (%) preleves sur la valeur notionnelle a l'ouverture ET a la fermeture.")
                .defineInRange("tradingFeePercent", 0.25, 0.0, 10.0);
        // Floor from 0.1% to 100%; below it the position is liquidated.
        maintenanceMarginPercent = b.comment("Marge de maintenance (%) : en dessous, la position est liquidee.")
                .defineInRange("maintenanceMarginPercent", 5.0, 0.1, 100.0);
        maxPositionsPerPlayer = b.comment("Nombre maximum de positions ouvertes par joueur.")
                .defineInRange("maxPositionsPerPlayer", 20, 1, 1000);
        minMargin = b.comment("Marge minimale (monascales) pour ouvrir une position.")
                .defineInRange("minMargin", 10.0, 0.01, 1_000_000d);
        // Has the widest upper bound in the file, 1e12, because it is expressed in notional rather
        // than margin.
        maxPositionNotional = b.comment("Valeur notionnelle maximale (marge x levier, en monascales) d'une seule position.",
                        "Limite le gain qu'un petit mouvement de cours manipule peut rapporter.")
                .defineInRange("maxPositionNotional", 1_000_000d, 1d, 1_000_000_000_000d);
        // Wait before a position can be closed, meant to block opening, moving the price and
        // closing at once.
        minPositionHoldSeconds = b.comment("Duree minimale (secondes) avant de pouvoir fermer une position.",
                        "Empeche le combo ouvrir -> manipuler -> fermer instantane.")
                .defineInRange("minPositionHoldSeconds", 60, 0, 86400);

        // --- Anti-abus du trading (style perpetuel) ---
        fundingRatePercent = b.comment("Frais de detention (% de la notionnelle) preleves a chaque intervalle de funding.")
                .defineInRange("fundingRatePercent", 0.1, 0.0, 50.0);
        // Default of one hour, and never below 10 seconds.
        fundingIntervalSeconds = b.comment("Intervalle (secondes) entre deux prelevements de funding (defaut: 1h).")
                .defineInRange("fundingIntervalSeconds", 3600, 10, 86400);
        // Applies both after closing and after liquidation, per item and per player.
        ignoreImpactCooldownSeconds = b.comment("Apres avoir ferme/liquide une position sur un item, les transactions",
                        "de ce joueur sur cet item n'influencent plus le cours pendant ce delai (anti-manipulation).")
                .defineInRange("ignoreImpactCooldownSeconds", 120, 0, 86400);
        // 0 turns the liquidity-based cap off.
        liquidityNotionalFactor = b.comment("Plafond de notionnel d'une position lie a la liquidite du marche de l'item :",
                        "notionnel max = facteur x liquidite x cours. Empeche de detenir une position assez grosse",
                        "pour battre le cout de manipulation du cours (anti-abus a levier). 0 = desactive.")
                .defineInRange("liquidityNotionalFactor", 0.5, 0.0, 1000.0);
        // 0 means no limit on open interest per item.
        maxItemOpenInterestFactor = b.comment("Interet ouvert total maximum par item = facteur x liquidite (0 = illimite).",
                        "Empeche l'ensemble des joueurs de s'entasser sur un item pour en manipuler le cours.")
                .defineInRange("maxItemOpenInterestFactor", 3.0, 0.0, 10000.0);
        // 0 leaves the dominant side paying only the base funding rate.
        imbalanceFundingFactor = b.comment("Majoration du funding pour le cote dominant selon le desequilibre long/short :",
                        "funding = taux x (1 + facteur x desequilibre). Rend couteux de s'entasser d'un seul cote.")
                .defineInRange("imbalanceFundingFactor", 2.0, 0.0, 100.0);
        // Closes trading, which also holds the perpetual-style anti-abuse keys defined above.
        b.pop();

        b.comment("Simulation des cours (offre / demande + pression speculative).").push("simulation");
        // Measured in server ticks at 20 per second: the default 100 ticks is one update every 5
        // s, and the minimum 20 is once a second.
        simTickIntervalTicks = b.comment("Intervalle (en ticks serveur, 20 = 1s) entre deux mises a jour des cours.")
                .defineInRange("simTickIntervalTicks", 100, 20, 12000);
        candleDurationSeconds = b.comment("Duree d'une bougie (chandelier) en secondes.")
                .defineInRange("candleDurationSeconds", 60, 5, 3600);
        maxCandlesPerItem = b.comment("Nombre de bougies d'historique conservees par item.",
                        "1440 bougies de 60 s = 24 h : necessaire pour la variation '24h' au survol du cours.")
                .defineInRange("maxCandlesPerItem", 1440, 30, 10000);
        liquidity = b.comment("Constante de liquidite : plus elle est elevee, moins les transactions deplacent le cours.")
                .defineInRange("liquidity", 5000.0, 1.0, 1e8);
        // Random noise added at every price update, kept between 0 and 1.
        volatility = b.comment("Volatilite : amplitude du bruit aleatoire applique au cours a chaque tick.")
                .defineInRange("volatility", 0.02, 0.0, 1.0);
        // The range still allows values up to 1, but the description asks for 0, leaving imbalance
        // to funding.
        speculationImpact = b.comment("Impact de l'interet ouvert net (long - short) sur le cours.",
                        "ATTENTION : > 0 est EXPLOITABLE (ouvrir une grosse position pousse le cours dans ton sens",
                        "= argent gratuit avec le levier). Laisse a 0 : les positions ne doivent pas auto-deplacer",
                        "le cours, comme un vrai produit derive. Le desequilibre est deja gere par le funding.")
                .defineInRange("speculationImpact", 0.0, 0.0, 1.0);
        // The description explains the low default: strong pull makes prices predictable, and easy
        // to exploit with leverage.
        meanReversion = b.comment("Force de retour du cours vers son prix de reference (0 = aucun).",
                        "Abaissee a 0.004 : un retour a la moyenne trop fort rend le cours PREVISIBLE",
                        "(acheter bas / vendre haut sans risque), surtout a levier. Plus bas = moins exploitable.")
                .defineInRange("meanReversion", 0.004, 0.0, 1.0);
        // 0 freezes the reference; higher values let an item with no base value find its price
        // from real trades.
        baseAdaptRate = b.comment("Vitesse a laquelle le prix de REFERENCE derive vers le prix des transactions",
                        "reelles (le marche 'apprend' ou les items s'echangent). 0 = reference figee.",
                        "Utile pour les items moddes sans valeur de base predefinie.")
                .defineInRange("baseAdaptRate", 0.1, 0.0, 1.0);
        // Used when an item has no entry, so the lower bound of 0.01 keeps every reference price
        // positive.
        defaultBasePrice = b.comment("Prix de reference par defaut pour un item inconnu.")
                .defineInRange("defaultBasePrice", 10.0, 0.01, 1_000_000d);
        seedPriceFromVanillaValue = b.comment("Initialiser le cours d'un item a partir d'une table de valeurs de base.")
                .define("seedPriceFromVanillaValue", true);
        b.pop();

        b.comment("Magasin tenu par le serveur (rachat et vente d'items vanilla).").push("servershop");
        // 0 means no per-player limit; the description uses the daily reward of 500 as a point of
        // comparison.
        shopPlayerDailyEarnings = b.comment("Plafond de gains d'un joueur au magasin du serveur, par jour, en coins.",
                        "C'est le verrou principal contre l'enrichissement par le farm : au-dela, le",
                        "serveur cesse de racheter a ce joueur jusqu'a la remise a zero. 0 = sans plafond.",
                        "Repere : la recompense quotidienne vaut 500 par defaut.")
                .defineInRange("shopPlayerDailyEarnings", 1000.0, 0.0, 1_000_000_000d);
        // Read by the admin shop calibrate command to derive quotas, not used as a direct cap.
        shopDailyBudgetPercent = b.comment("Part de la masse monetaire en circulation que le magasin peut injecter par jour,",
                        "en pourcent, utilisee par /weltefen admin shop calibrate pour deduire les quotas.")
                .defineInRange("shopDailyBudgetPercent", 5.0, 0.1, 100.0);
        // Works with shopServerDailyPercent as described: at 3% of 100,000 in circulation the
        // percent gives 3000, so the 6000 floor applies, while at 1,000,000 the cap becomes
        // 30,000.
        shopServerDailyCoins = b.comment("Plancher du plafond quotidien du magasin, TOUS joueurs confondus, en coins.",
                        "Le plafond par joueur ne borne pas la masse monetaire : dix joueurs actifs",
                        "creent dix fois ce plafond. Celui du serveur est le seul chiffre qui borne",
                        "vraiment ce qui est imprime en une journee.",
                        "Si shopServerDailyPercent vaut 0, cette valeur EST le plafond, fixe.",
                        "Sinon elle sert de plancher, pour qu'une economie encore pauvre garde un",
                        "magasin utilisable. 0 dans les deux = sans plafond.")
                .defineInRange("shopServerDailyCoins", 6000.0, 0.0, 1_000_000_000d);
        // The cap is fixed at the start of each day, so money created during that day does not
        // raise it; 0 falls back to the fixed coin amount.
        shopServerDailyPercent = b.comment("Part de la masse monetaire en circulation que le magasin peut creer par jour.",
                        "Un plafond fixe vieillit mal : 6000 par jour bride une economie de 20 000 et",
                        "ne pese plus rien sur une economie d'un million. Exprime en pourcent, il suit.",
                        "Le plafond est fige au debut de chaque journee, donc l'argent cree dans la",
                        "journee ne releve pas le plafond de cette meme journee. 0 = plafond fixe.")
                .defineInRange("shopServerDailyPercent", 3.0, 0.0, 100.0);
        // Caps how long an overrun blocks a player: 11,000 against a 500 cap would block 22 days,
        // but the default of 3 clears it after three.
        shopCarryOverDays = b.comment("Nombre de jours maximum pendant lesquels un depassement du plafond par joueur",
                        "peut bloquer ses ventes. Un objet vaut parfois plusieurs fois le plafond d'une",
                        "journee : le vendre reporte la difference sur les jours suivants, sinon le",
                        "depassement serait offert. Sans cette borne, un bloc de netherite a 11 000 face",
                        "a un plafond de 500 fermerait le magasin a ce joueur pendant vingt-deux jours,",
                        "ce qui ne se lit pas comme une limite mais comme une panne.",
                        "0 = le depassement est efface a la fin de la journee.")
                .defineInRange("shopCarryOverDays", 3, 0, 60);
        b.pop();

        // Last section before the network settings; the terminal exchanges the server currency for
        // chips.
        b.comment("Terminal de paiement (passerelle vers un systeme tenu par des joueurs).").push("terminal");
        // The lower bound of 0.0001 keeps the rate positive, so a coin paid always yields some
        // chips.
        terminalChipsPerCoin = b.comment("Jetons rendus par coin paye au terminal.",
                        "Le taux vit ici et non dans le programme du joueur : c'est le serveur qui",
                        "decide ce que vaut sa monnaie. Le terminal l'annonce au programme, qui n'a",
                        "plus qu'a crediter le nombre recu.")
                .defineInRange("terminalChipsPerCoin", 1.0, 0.0001, 1_000_000d);
        b.pop();

        // Called with no section pushed, so the keys NetworkConfig adds sit beside the other
        // tables; it must leave the push depth as it found it for logging to land at top level.
        NetworkConfig.define(b);

        // The audit log is written as JSON lines, one event per line.
        b.comment("Journal d'audit (logs/weltefen-audit.jsonl) pour debusquer les failles apres tests joueurs.").push("logging");
        enableAuditLog = b.comment("Activer le journal d'audit JSONL des evenements economiques.")
                .define("enableAuditLog", true);
        auditSnapshotIntervalSeconds = b.comment("Intervalle (secondes) entre deux instantanes de la masse monetaire.")
                .defineInRange("auditSnapshotIntervalSeconds", 300, 30, 86400);
        // Measured against margin: at 300%, closing a position with a margin of 100 and a gain
        // above 300 is flagged.
        suspiciousPnlPercent = b.comment("Une fermeture de position dont le gain depasse ce %% de la marge est marquee 'suspicious'.")
                .defineInRange("suspiciousPnlPercent", 300.0, 10.0, 1_000_000d);
        // Final pop returns the builder to top level before configure builds the spec.
        b.pop();
    }
}
