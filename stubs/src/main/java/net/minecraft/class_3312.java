// Stand-in for Minecraft's UserCache (intermediary class_3312): profiles of every player who joined, kept in
// <run>/usercache.json so offline names survive a restart.
package net.minecraft;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

public class class_3312 {

    private final Path file;
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public class_3312(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                for (JsonObject o : new Gson().fromJson(in, JsonObject[].class)) {
                    UUID id = UUID.fromString(o.get("uuid").getAsString());
                    byId.put(id, new GameProfile(id, o.get("name").getAsString()));
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("unreadable " + file, e);
            }
        }
    }

    /** add: remembers the profile and writes the file. */
    public void method_14508(GameProfile profile) {
        byId.put(profile.getId(), profile);
        // Entries are written with only a name and a uuid and never expire in this stub, unlike
        // Minecraft, whose cache also stores an expiry date for each entry.
        JsonObject[] all = byId.values().stream().map(p -> {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            return o;
        }).toArray(JsonObject[]::new);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, new Gson().toJson(all));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    /** getByUuid. */
    public Optional<GameProfile> method_14512(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** findByName (case-insensitive). */
    public Optional<GameProfile> method_14515(String name) {
        // This stub only searches the profiles already cached, unlike Minecraft, which can also
        // look a missing name up through the profile repository.
        return byId.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }
}
