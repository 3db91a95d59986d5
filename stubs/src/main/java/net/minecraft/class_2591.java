// Stand-in for Minecraft's BlockEntityType (intermediary class_2591): plain registration data, built through Builder
// (class_2592) from a factory (class_5559); the blocks make their entities themselves (class_2343).
package net.minecraft;

public class class_2591<T extends class_2586> {
    private class_2591() {}

    /** BlockEntityType.Builder. */
    public static final class class_2592<T extends class_2586> {
        private class_2592() {}

        /** create(factory, blocks...). */
        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
            // Factory and blocks are dropped; the game's builder keeps both.
            return new class_2592<>();
        }

        /** build(datafixer type). */
        public class_2591<T> method_11034(com.mojang.datafixers.types.Type<?> type) {
            return new class_2591<>();
        }
    }

    /** BlockEntityType.BlockEntityFactory: usually a constructor reference (pos, state). */
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }
}
