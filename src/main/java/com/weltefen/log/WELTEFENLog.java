package com.weltefen.log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.weltefen.WELTEFENMod;
import com.weltefen.config.WELTEFENConfig;
import com.weltefen.persistence.WELTEFENSavedData;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Journal d'audit JSONL (logs/weltefen-audit.jsonl) : une ligne JSON par evenement economique,
 * plus des instantanes periodiques de la masse monetaire.
 *
 * <p>Les lignes sont mises en file (thread-safe : les rappels du mode partage emettent hors du
 * thread serveur) et ecrites par {@link #flush()} ; {@link #close()} ferme le fichier a l'arret.
 * Avec {@code enableAuditLog = false}, rien n'est ecrit.
 */
public final class WELTEFENLog {

    private static final String FILE = "weltefen-audit.jsonl";
    // No HTML escaping, so a reason such as "PnL > 300%" stays readable; NaN/Infinity never throw.
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .serializeSpecialFloatingPointValues().create();
    /**
     * Shared by every thread that emits. Only flush and close drain it, and both are synchronized,
     * so lines reach the file in the order they were queued.
     */
    private static final Queue<String> QUEUE = new ConcurrentLinkedQueue<>();
    /** Opened on the first flush with something to write, closed by close(). */
    private static BufferedWriter writer;
    /**
     * The game folder the open writer points at. flush compares it with path() to notice that the
     * server now runs in another folder.
     */
    private static Path writerPath;

    private WELTEFENLog() {}

    public static Event event(String type) {
        return new Event(type);
    }

    /** Chemin du journal dans le dossier du jeu. */
    public static Path path() {
        return FabricLoader.getInstance().getGameDir().resolve("logs").resolve(FILE);
    }

    /** Instantane de la masse monetaire : les chiffres de /weltefen admin audit. */
    public static void snapshot(WELTEFENSavedData data) {
        // Checked here as well as in emit, so a disabled log skips reading the managers at all.
        if (!enabled()) return;
        long bal = data.economy().totalBalance();
        long margins = data.trading().lockedMargin();
        long bids = data.auctions().lockedBids();
        long pending = data.mailbox().pendingMoney();
        long sinks = data.market().taxCollected() + data.auctions().taxCollected()
                + data.trading().feesCollected() + data.trading().fundingCollected();
        // total sums the four holdings only, e.g. balances 1000 + margins 200 + bids 50 +
        // pendingMail 30 = 1280. The pool and the sinks are logged beside it, not in it.
        event("SNAPSHOT").num("accounts", data.economy().accountCount())
                .num("balances", bal).num("margins", margins).num("bids", bids)
                .num("pendingMail", pending).num("total", bal + margins + bids + pending)
                .num("pool", data.trading().tradingPool()).num("sinks", sinks).emit();
    }

    /** Ecrit les lignes en attente. */
    public static synchronized void flush() {
        if (!enabled()) {
            // Lines queued before the log was switched off are dropped, not written later.
            QUEUE.clear();
            return;
        }
        if (QUEUE.isEmpty()) return;
        try {
            Path p = path();
            // A server started in another game folder without a close in between gets its own file.
            if (writer != null && !p.equals(writerPath)) closeWriter();
            if (writer == null) {
                Files.createDirectories(p.getParent());
                writer = Files.newBufferedWriter(p, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                writerPath = p;
            }
            String line;
            // Lines emitted by other threads while this loop runs are written in the same pass.
            while ((line = QUEUE.poll()) != null) {
                writer.write(line);
                writer.write('\n');
            }
            // Flushed every time, so the lines reach the file now rather than when the buffer
            // fills or the server stops.
            writer.flush();
        } catch (IOException e) {
            // The journal must never break the server tick; the lines already polled are lost and
            // the file is opened again on the next flush.
            WELTEFENMod.LOGGER.warn("[WELTEFEN] Journal d'audit non ecrit ({}) : {}", path(), e.toString());
            closeWriter();
        }
    }

    /** Arret du serveur : vide la file puis ferme le fichier. */
    public static synchronized void close() {
        flush();
        // The next server may run in another game folder, so the file is opened again there.
        closeWriter();
    }

    private static void closeWriter() {
        if (writer == null) return;
        try {
            // A failed close is ignored: the writer is dropped either way, and the next flush
            // opens a new one.
            writer.close();
        } catch (IOException ignored) {
        }
        writer = null;
    }

    private static boolean enabled() {
        return WELTEFENConfig.CONFIG.enableAuditLog.get();
    }

    /** Une ligne du journal ; l'acteur peut etre donne a n'importe quel point de la chaine. */
    public static final class Event {
        private final String type;
        private final JsonObject fields = new JsonObject();
        private UUID actorId;
        private String actorName;
        private String flag;

        private Event(String type) {
            this.type = type;
        }

        public Event actor(UUID id, String name) {
            this.actorId = id;
            this.actorName = name;
            return this;
        }

        public Event str(String field, String value) {
            fields.addProperty(field, value);
            return this;
        }

        public Event num(String field, long value) {
            fields.addProperty(field, value);
            return this;
        }

        public Event dec(String field, double value) {
            fields.addProperty(field, value);
            return this;
        }

        public Event bool(String field, boolean value) {
            fields.addProperty(field, value);
            return this;
        }

        /** Marque la ligne 'suspicious' seulement si la condition tient. */
        public Event flag(boolean condition, String reason) {
            // A false condition leaves an earlier flag in place; with several true ones, the last
            // reason wins.
            if (condition) this.flag = reason;
            return this;
        }

        public void emit() {
            // Checked at emit time, so an event built while the log was on but emitted after it
            // was switched off is not queued.
            if (!enabled()) return;
            // Time, type and actor lead the line, whatever order the chain gave them in.
            JsonObject o = new JsonObject();
            o.addProperty("time", Instant.now().toString());
            o.addProperty("type", type);
            if (actorId != null) {
                o.addProperty("actor", actorId.toString());
                o.addProperty("actorName", actorName);
            }
            // Copied after time, type and actor, so a field with one of those names replaces their
            // value in place.
            for (String k : fields.keySet()) o.add(k, fields.get(k));
            if (flag != null) {
                o.addProperty("suspicious", true);
                o.addProperty("flag", flag);
            }
            // Serialized now, so later calls on this Event do not change the queued line.
            QUEUE.add(GSON.toJson(o));
        }
    }
}
