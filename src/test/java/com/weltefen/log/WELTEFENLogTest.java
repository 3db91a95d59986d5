/*
 * Drives the audit journal through the host. Events are built with WELTEFENLog.event, each
 * emitted, and read back as JSON objects, one per file line, after the /weltefen admin log command
 * line. The config value is a static shared with other tests; the after-each hook turns the audit
 * log back on after the test that switches it off.
 */
package com.weltefen.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltefen.HostFixture;
import com.weltefen.config.WELTEFENConfig;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Audit journal: events and snapshot written by /weltefen admin log; nothing when disabled. */
class WELTEFENLogTest extends HostFixture {

    @AfterEach
    void stop() {
        // Without this reset, later tests would run with logging disabled.
        WELTEFENConfig.CONFIG.enableAuditLog.set(true);
    }

    /** The line of that type; with an actor, only that actor's (other tests may share the queue). */
    private static JsonObject find(List<JsonObject> lines, String type, UUID actor) {
        // Takes the first match and fails the test through orElseThrow when none exists; when an
        // actor is given, a line with no actor field never matches.
        return lines.stream().filter(o -> o.get("type").getAsString().equals(type)
                && (actor == null || o.has("actor") && actor.toString().equals(o.get("actor").getAsString())))
                .findFirst().orElseThrow();
    }

    /** S20 + S14: one JSON line per event (actor, fields, flag only when true), plus a snapshot. */
    @Test
    void eventsAreJsonLinesAfterAdminLog() throws Exception {
        host = new Host(run);
        UUID alice = UUID.randomUUID();
        // Each builder call adds one field, and the flag text is expected back under the flag key.
        WELTEFENLog.event("TRADE_CLOSE").str("item", "minecraft:diamond").actor(alice, "Alice")
                .num("pnl", 900).dec("price", 2.5).bool("long", true)
                .flag(true, "PnL > 300.0% de la marge").emit();
        UUID bob = UUID.randomUUID();
        // flag(false, ...) is the case that must leave no suspicious field at all.
        WELTEFENLog.event("TRADE_LIQ").actor(bob, "Bob").flag(false, "never").emit();
        host.line("/weltefen admin log");

        Path file = WELTEFENLog.path();
        // Both sides are made absolute so that a relative path and an absolute path still compare
        // equal.
        assertEquals(run.resolve("logs/weltefen-audit.jsonl").toAbsolutePath(), file.toAbsolutePath());
        List<JsonObject> lines = Files.readAllLines(file).stream()
                .map(l -> JsonParser.parseString(l).getAsJsonObject()).toList();
        JsonObject close = find(lines, "TRADE_CLOSE", alice);
        assertEquals("Alice", close.get("actorName").getAsString());
        assertEquals("minecraft:diamond", close.get("item").getAsString());
        assertEquals(900, close.get("pnl").getAsLong());
        assertEquals(2.5, close.get("price").getAsDouble());
        assertTrue(close.get("long").getAsBoolean());
        assertTrue(close.get("suspicious").getAsBoolean());
        assertEquals("PnL > 300.0% de la marge", close.get("flag").getAsString());
        // The field is absent rather than false.
        assertFalse(find(lines, "TRADE_LIQ", bob).has("suspicious"));
        // Any actor is accepted; only the presence of total is checked.
        assertTrue(find(lines, "SNAPSHOT", null).has("total"));
    }

    @Test
    void nothingIsWrittenWhenDisabled() {
        host = new Host(run);
        // Switched off after the host has started, just before the event is emitted.
        WELTEFENConfig.CONFIG.enableAuditLog.set(false);
        WELTEFENLog.event("PAY").num("amount", 100).emit();
        host.line("/weltefen admin log");
        // Not even an empty file is created.
        assertFalse(Files.exists(WELTEFENLog.path()));
    }
}
