package com.weltefen;

import com.weltefen.command.WELTEFENCommands;
import com.weltefen.config.WELTEFENConfig;
import com.weltefen.lang.ServerLang;
import com.weltefen.log.WELTEFENLog;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.remote.PriceSync;
import com.weltefen.remote.SharedEconomy;
import com.weltefen.remote.SharedLogin;
import com.weltefen.terminal.PaymentRequests;
import com.weltefen.util.Monascales;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Moteur du marche lance a chaque tick de serveur :
 * <ol>
 *   <li>simulation et derivation des prix (seul, ou pilote partage) ;</li>
 *   <li>extraction du SharedEconomy vers les SavedData ;</li>
 *   <li>causes et effets differes (paiements, encheres, liquidations, financement).</li>
 * </ol>
 *
 * <p>Liquidations, expirations et resolutions d'encheres une fois par seconde,
 * le financement et l'audit a intervalles configurables.
 */
public final class WELTEFENEvents {

  private static long tickCounter = 0L;

  private WELTEFENEvents() {}

  public static void register() {
    ServerTickEvents.END_SERVER_TICK.register(WELTEFENEvents::onServerTick);
    ServerLifecycleEvents.SERVER_STARTED
        .register(SharedEconomy::start);
    ServerLifecycleEvents.SERVER_STOPPING
        .register(server -> { SharedEconomy.stop(); WELTEFENLog.close(); });

    CommandRegistrationCallback.EVENT.register(
        (dispatcher, registryAccess, env) -> WELTEFENCommands.register(dispatcher));

    // Connexion / deconnexion : compte automatique + identites partagees.
    ServerPlayConnectionEvents.JOIN.register(
        (handler, sender, server) -> onPlayerLogin(handler.field_14140));
    ServerPlayConnectionEvents.DISCONNECT.register(
        (handler, server) -> onPlayerLogout(handler.field_14140));
  }

  private static void onServerTick(MinecraftServer server) {
    tickCounter++;
    SharedEconomy shared = SharedEconomy.get();
    // The shared economy ticks before anything else, so the price pull in this same tick sees
    // whatever it received.
    if (shared != null) {
      shared.tick();
    }
    WELTEFENSavedData data = WELTEFENSavedData.get(server);
    // Game time is read from the world returned by method_30002; the interval and one-second
    // checks use the local tickCounter, so they count ticks since this class loaded rather than
    // world time.
    long gameTime = server.method_30002().method_8510();

    // 1) Simulation — uniquement si ce serveur est le pilote partage (ou seul).
    int simInterval = Math.max(1, WELTEFENConfig.CONFIG.simTickIntervalTicks.get());
    // When a shared economy exists but this server is not the engine, nothing is simulated here;
    // prices arrive only through the pull in step 2.
    if (!WELTEFENRuntime.simPaused && tickCounter % simInterval == 0L) {
      if (shared == null) {
        data.marketData().tick(gameTime);
      } else if (PriceSync.isEngine(shared)) {
        shared.prices().driveSimulation(data, gameTime);
      }
      // Un serveur abonne n'avance pas son propre prix.
    }

    // 2) Extraction du SharedEconomy vers les SavedData.
    if (shared != null) {
      // Pull runs on every tick, even when the simulation was skipped or paused, so subscriber
      // servers keep tracking the engine.
      shared.prices().pull(data);
    }

    // 3) Causes et effets differes.
    long nowMillis = System.currentTimeMillis();
    PaymentRequests.tick(server, nowMillis);

    // A remainder of zero modulo 20 means roughly once per second at 20 ticks per second;
    // liquidations run before expiry and auction resolution.
    if (tickCounter % 20L == 0L) {
      data.trading().tickLiquidations(server);
      data.market().tickExpiry(server);
      data.auctions().tickResolve(server);
    }

    // Seconds convert to ticks at 20 per second, with a floor of 20; a configured 0 or a negative
    // value still gives one run per second. For example 60 s gives 1200 ticks.
    int fundingTicks = Math.max(20, WELTEFENConfig.CONFIG.fundingIntervalSeconds.get() * 20);
    if (tickCounter % fundingTicks == 0L) {
      data.trading().tickFunding();
    }

    // 4) Journal : flush, puis snapshot d'audit.
    if (tickCounter % 20L == 0L) {
      WELTEFENLog.flush();
    }
    // Same floor as funding: an audit snapshot runs at most once per second.
    int snapTicks = Math.max(20, WELTEFENConfig.CONFIG.auditSnapshotIntervalSeconds.get() * 20);
    if (tickCounter % snapTicks == 0L) {
      WELTEFENLog.snapshot(data);
    }
  }

  /** Départ : libere la langue mémorisée pour ce joueur. */
  private static void onPlayerLogout(class_3222 player) {
    ServerLang.forget(player.method_5667());
    SharedEconomy eco = SharedEconomy.get();
    if (eco != null) {
      // Language memory is cleared even without a shared economy; only the shared identity step
      // depends on it.
      SharedLogin.onLeave(player, eco);
    }
  }

  /** Connexion : crée le compte si besoin et synchronise les identites partagees. */
  private static void onPlayerLogin(class_3222 player) {
    MinecraftServer server = player.method_5682();
    // Without a server, no account can be reached, so the login is ignored.
    if (server == null) return;
    SharedEconomy eco = SharedEconomy.get();
    if (eco != null) {
      // Monde partage : le compte est gere par l'economie partagee.
      SharedLogin.onJoin(player, eco);
      // With a shared economy, no local account is created and no welcome message is sent.
      return;
    }
    WELTEFENSavedData data = WELTEFENSavedData.get(server);
    // The starting balance is converted to cents before use; the welcome message appears only for
    // a new account with a positive balance.
    long starting = Monascales.toCents(WELTEFENConfig.CONFIG.startingBalance.get());
    // hasAccount is read before ensureAccount, because after that call the account always exists
    // and the new/old distinction is lost.
    boolean isNew = !data.economy().hasAccount(player.method_5667());
    data.economy().ensureAccount(player.method_5667(), starting);
    if (isNew && starting > 0L) {
      player.method_43496(ServerLang.chat(player, "weltefen.welcome.balance",
          Monascales.formatWithSymbol(starting)));
    }
  }
}
