package com.weltefen.util;

/**
 * Uniform result for WELTEFEN operations.
 * Success or failure expressed as a translatable message (message key + arguments),
 * optionally accompanied by an amount in cents (e.g. transaction revenue).
 */
public final class OpResult {

    private final boolean success;
    private final String messageKey;
    private final Object[] args;
    private final long amountCents;

    private OpResult(boolean success, String messageKey, long amountCents, Object[] args) {
        this.success = success;
        this.messageKey = messageKey;
        this.amountCents = amountCents;
        // A null varargs array is replaced by an empty one, so args() never returns null. The
        // array is returned as-is, without copying.
        this.args = args == null ? new Object[0] : args;
    }

    public static OpResult ok(String messageKey, Object... args) {
        // Plain ok and fail results always carry an amount of 0.
        return new OpResult(true, messageKey, 0, args);
    }

    public static OpResult okAmount(String messageKey, long amountCents, Object... args) {
        return new OpResult(true, messageKey, amountCents, args);
    }

    public static OpResult fail(String messageKey, Object... args) {
        return new OpResult(false, messageKey, 0, args);
    }

    public boolean success() { return success; }

    /** Translation key of the message to display. */
    public String messageKey() { return messageKey; }

    public Object[] args() { return args; }

    /** Amount in cents associated with the operation (0 if none). */
    public long amountCents() { return amountCents; }
}
