// Stand-in for Minecraft's ResourceManager (intermediary class_3300): finds a resource by id. The client's
// manager reads assets/<namespace>/<path> from the classpath (the mod's resources; no resource packs).
package net.minecraft;

import java.util.Optional;

public interface class_3300 {

    /** getResource. */
    Optional<class_3298> method_14486(class_2960 id);
}
