// Stand-in for Minecraft's PersistentStateManager (intermediary class_26): one state per id, loaded from
// <world>/data/<id>.dat on first use, dirty ones written back on save.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_26 {

    private static final Logger LOGGER = LoggerFactory.getLogger("PersistentStateManager");

    private final Path dir;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path dir) {
        this.dir = dir;
    }

    /** getOrCreate(readFunction, supplier, id). */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(Function<class_2487, T> read, Supplier<T> create, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            Path file = dir.resolve(id + ".dat");
            if (Files.exists(file)) {
                try {
                    state = read.apply(class_2487.readFile(file));
                } catch (Exception e) {
                    LOGGER.error("Could not load data {}", file, e);
                }
            }
            if (state == null) state = create.get();
            loaded.put(id, state);
        }
        return (T) state;
    }

    /** save: writes every dirty state. */
    public void method_125() {
        loaded.forEach((id, state) -> {
            if (!state.method_79()) return;
            try {
                Files.createDirectories(dir);
                // Writes the state's compound in this stub's own uncompressed binary form, unlike
                // the game, which saves the data file as gzip-compressed NBT.
                state.method_75(new class_2487()).writeFile(dir.resolve(id + ".dat"));
                state.method_78(false);
            } catch (Exception e) {
                LOGGER.error("Could not save data {}", id, e);
            }
        });
    }
}
