/*
 * Builds the settings for a remote economy authority from an optional URL override,
 * config/recrafthub/hub.json and a token file in that same folder. load returns a HubConfig only
 * when both a URL and a non-empty token are found. Any missing piece or read error is logged and
 * gives null, which callers must read as the shared economy being off.
 */
package com.weltefen.remote;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltefen.WELTEFENMod;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class HubConfig {
    private final String baseUrl;
    private final String token;
    private final String serverId;

    private HubConfig(String baseUrl, String token, String serverId) {
        this.baseUrl = baseUrl; this.token = token; this.serverId = serverId;
    }

    public String baseUrl() { return baseUrl; }
    public String token() { return token; }
    public String serverId() { return serverId; }

    /** URL de surcharge, prioritaire si non vide sur celle de config/recrafthub/hub.json. */
    public static HubConfig load(String urlOverride) {
        try {
            Path dir = FMLPaths.CONFIGDIR.get().resolve("recrafthub");
            Path hub = dir.resolve("hub.json");
            // A non-blank override wins; hub.json's playerDataUrl is read only when the trimmed
            // override is empty.
            String url = urlOverride == null ? "" : urlOverride.trim();
            String tokenFile = "playerdata.txt";
            // Stays "?" when hub.json is absent or has no serverId; it is only logged and returned
            // by serverId().
            String serverId = "?";
            if (Files.isRegularFile(hub)) {
                JsonObject o = JsonParser.parseString(Files.readString(hub)).getAsJsonObject();
                if (url.isEmpty() && o.has("playerDataUrl")) url = o.get("playerDataUrl").getAsString().trim();
                if (o.has("playerDataTokenFile")) tokenFile = o.get("playerDataTokenFile").getAsString().trim();
                if (o.has("serverId")) serverId = o.get("serverId").getAsString().trim();
            }
            if (url.isEmpty()) {
                WELTEFENMod.LOGGER.info("[WELTEFEN] Economie partagee inactive : aucune adresse d'autorite (playerDataUrl absent de config/recrafthub/hub.json et pas de surcharge).");
                return null;
            }
            while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
            // tokenFile is resolved inside the recrafthub folder, so a relative name such as the
            // default playerdata.txt lands next to hub.json.
            Path tokenPath = dir.resolve(tokenFile);
            if (!Files.isRegularFile(tokenPath)) {
                WELTEFENMod.LOGGER.warn("[WELTEFEN] Economie partagee inactive : jeton introuvable ({}).", tokenPath);
                return null;
            }
            String token = Files.readString(tokenPath).trim();
            if (token.isEmpty()) {
                WELTEFENMod.LOGGER.warn("[WELTEFEN] Economie partagee inactive : le fichier jeton est vide.");
                return null;
            }
            WELTEFENMod.LOGGER.info("[WELTEFEN] Economie partagee : autorite {} (serveur {}).", url, serverId);
            return new HubConfig(url, token, serverId);
        } catch (Exception e) {
            WELTEFENMod.LOGGER.error("[WELTEFEN] Lecture de la configuration du hub impossible, economie partagee inactive.", e);
            return null;
        }
    }
}
