// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the overworld, with its persistent-state
// manager over <world>/data and its blocks in <world>/blocks.dat; the server advances its game time once per tick.
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {

    private static final class_5321<class_1937> OVERWORLD =
            new class_5321<>(new class_2960("minecraft", "dimension"), new class_2960("minecraft", "overworld"));

    private final class_26 states;

    private final Path blocksFile;

    /** Puts back the blocks saved in the world folder. */
    public class_3218(MinecraftServer server, Path worldDir) {
        this.states = new class_26(worldDir.resolve("data"));
        this.blocksFile = worldDir.resolve("blocks.dat");
        hostLoadBlocks(blocksFile);
    }

    /** Host: saves the blocks to the world folder. */
    public void hostSaveWorld() { hostSaveBlocks(blocksFile); }

    /** getPersistentStateManager. */
    public class_26 method_17983() { return states; }

    /** getRegistryKey: the overworld's key. */
    public class_5321<class_1937> method_27983() { return OVERWORLD; }

    /** Host: one tick of game time, then the block ticks that are due. */
    public void hostTickWorld() {
        gameTime++;
        hostTick();
    }
}
