package com.weltefen.remote;

/** Cagnotte partagée WELTEFEN ; ces méthodes sont des no-ops dans cette build. */
public final class SharedPool {

    private SharedPool() {}

    /**
     * Always zero; credit discards the amount.
     */
    public long value() { return 0L; }

    public void credit(long cents) {}
}
