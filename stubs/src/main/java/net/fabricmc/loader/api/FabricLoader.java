// Stand-in for Fabric Loader's FabricLoader: the game and config folders, set by the host to its run folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {

    Path getGameDir();

    Path getConfigDir();

    static FabricLoader getInstance() {
        return Holder.INSTANCE;
    }

    /** Host: points the game folder (and {@code <game>/config}) at the run folder. */
    static void hostSetGameDir(Path gameDir) {
        Holder.gameDir = gameDir.toAbsolutePath();
    }

    final class Holder implements FabricLoader {
        private static final Holder INSTANCE = new Holder();
        private static Path gameDir = Path.of("").toAbsolutePath();

        @Override public Path getGameDir() { return gameDir; }

        @Override public Path getConfigDir() { return gameDir.resolve("config"); }
    }
}
