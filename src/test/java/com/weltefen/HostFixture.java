package com.weltefen;

import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.util.InventoryUtil;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** The host tests' run folder, host and helpers; the host is stopped after each test (after the test's own @AfterEach). */
public abstract class HostFixture {

    /**
     * JUnit gives each test a new folder, so saved data and the config file never carry over
     * between tests.
     */
    @TempDir protected Path run;
    protected Host host;

    @AfterEach
    void stopHost() {
        // Null when the test failed or ended before start was called.
        if (host != null) host.stop();
    }

    protected void start(String... lines) {
        // A running host is not stopped here, so tests that restart stop the previous one first.
        host = new Host(run);
        for (String l : lines) host.line(l);
    }

    /** Runs one line and returns the last printed line, with plain spaces for the amounts' narrow ones. */
    protected String say(String line) {
        host.line(line);
        List<String> out = host.output();
        // Throws if the host has printed nothing yet.
        return out.get(out.size() - 1).replace('\u202f', ' ').replace('\u00a0', ' ');
    }

    protected WELTEFENSavedData data() {
        return WELTEFENSavedData.get(host.server());
    }

    protected class_3222 player(String name) {
        return host.server().method_3760().method_14566(name);
    }

    /** The balance of a player who joined in this run folder, online or not. */
    protected long balance(String name) {
        // orElseThrow fails the test for a name that never joined in this run folder.
        return data().economy().getBalance(host.server().method_3793().method_14515(name).orElseThrow().getId());
    }

    protected static int count(class_3222 p, class_1799 like) {
        return InventoryUtil.countMatching(p.method_31548(), like);
    }
}
