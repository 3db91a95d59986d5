package com.weltefen.remote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Client de l'autorite d'economie partagee ; le lien est absent de cette build.
 * <p>
 * Aucune instance n'existe ({@link SharedEconomy#client()} leve toujours) ; seules les aides
 * statiques de lecture des reponses servent, et elles tolerent une reponse nulle.
 */
public final class AuthorityClient {

    /** Cle renvoyee quand la reponse ne porte pas sa propre cle d'erreur. */
    private static final String FALLBACK_ERROR_KEY = "weltefen.error.bad_request";

    private AuthorityClient() {}

    /** Une reponse est un succes si elle existe et ne porte pas de champ "error". */
    public static boolean ok(JsonObject res) {
        // A reply with an "error" member is a failure whatever its value, even JSON null.
        return res != null && !res.has("error");
    }

    /**
     * The "error" field of the reply (a translation key), or a generic key for a null reply or
     * one without it.
     */
    public static String errorKey(JsonObject res) {
        JsonElement e = res == null ? null : res.get("error");
        // A null, array, object or empty "error" value also gives the generic key, so callers
        // always get a usable key.
        if (e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty()) return FALLBACK_ERROR_KEY;
        return e.getAsString();
    }

    /** Champ numerique de la reponse ; 0 s'il manque ou n'est pas un nombre. */
    public static long longOf(JsonObject res, String field) {
        JsonElement e = res == null ? null : res.get(field);
        if (e == null || !e.isJsonPrimitive()) return 0L;
        try {
            // A JSON number 2.9 reads as 2 and the text "42" as 42. Text such as "2.9" or a
            // boolean throws and gives 0.
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    /**
     * Instance methods only; the private constructor and the throwing accessor in SharedEconomy
     * mean no instance is obtained here. The futures fail, so no callback ever runs.
     */
    public CompletableFuture<JsonObject> player(UUID uuid) {
        return CompletableFuture.failedFuture(absent());
    }

    /** Sonde de sante de l'autorite (/weltefen admin authority). */
    public CompletableFuture<JsonObject> market() {
        return CompletableFuture.failedFuture(absent());
    }

    /**
     * Empty, like lastError, since no authority is ever contacted.
     */
    public String serverId() { return ""; }

    /** Jamais nul : aucune requete n'a pu echouer. */
    public String lastError() { return ""; }

    private static IllegalStateException absent() {
        return new IllegalStateException("The shared economy is not part of this build.");
    }
}
