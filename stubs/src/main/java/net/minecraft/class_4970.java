// Stand-in for Minecraft's AbstractBlock (intermediary class_4970): holds the block settings; its Settings (class_2251)
// is a plain fluent builder that keeps only the luminance function (map colour, strength, tool, sounds and opacity
// are registration data nothing here reads).
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 {
    private final class_2251 settings;

    protected class_4970(class_2251 settings) { this.settings = settings; }

    /** The light level the settings' luminance function gives a state of this block. */
    int luminance(class_2680 state) { return settings.luminance.applyAsInt(state); }

    public static class class_2251 {
        ToIntFunction<class_2680> luminance = state -> 0;

        /** create(). */
        public static class_2251 method_9637() { return new class_2251(); }

        /** mapColor. */
        public class_2251 method_31710(class_3620 color) { return this; }

        /** strength. */
        public class_2251 method_9632(float strength) { return this; }

        /** requiresTool. */
        public class_2251 method_29292() { return this; }

        /** sounds. */
        public class_2251 method_9626(class_2498 group) { return this; }

        /** luminance: light level per state. */
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        /** nonOpaque. */
        public class_2251 method_22488() { return this; }
    }
}
