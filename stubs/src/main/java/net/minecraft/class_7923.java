// Stand-in for Minecraft's Registries (intermediary class_7923): the block, item and block entity type registries.
// The item registry holds AIR (its default), the vanilla items the mod names, and what the mod registers.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_7923 {

    public static final class_7922<class_2248> field_41175 = new Simple<>("air");
    public static final class_7922<class_1792> field_41178 = new Simple<>("air");
    public static final class_2378<class_2591<?>> field_41181 = new Simple<>(null);

    /** Vanilla items by path, with their max stack size when not 64. */
    private static final String VANILLA_ITEMS = "air emerald chest bell spyglass:1 book gold_ingot sunflower gold_nugget clock "
            + "netherite_ingot netherite_scrap ancient_debris diamond iron_ingot copper_ingot lapis_lazuli redstone coal "
            + "quartz amethyst_shard diamond_block gold_block iron_block netherite_block wheat bread golden_apple "
            + "enchanted_golden_apple golden_carrot sugar_cane oak_log cobblestone stone dirt sand glass obsidian "
            + "ender_pearl:16 blaze_rod ghast_tear nether_star totem_of_undying:1 elytra:1 experience_bottle gunpowder "
            + "string leather slime_ball honey_bottle:16 shulker_shell phantom_membrane prismarine_shard "
            + "prismarine_crystals heart_of_the_sea nautilus_shell";

    static {
        for (String entry : VANILLA_ITEMS.split(" ")) {
            String[] p = entry.split(":");
            class_1792.class_1793 settings = new class_1792.class_1793();
            if (p.length > 1) settings.method_7889(Integer.parseInt(p[1]));
            field_41178.hostRegister(new class_2960("minecraft", p[0]), new class_1792(settings));
        }
    }

    private class_7923() {}

    private static final class Simple<T> implements class_7922<T> {
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> ids = new IdentityHashMap<>();
        private final class_2960 defaultId;

        Simple(String defaultPath) {
            defaultId = defaultPath == null ? null : new class_2960("minecraft", defaultPath);
        }

        @Override public class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }

        @Override public T method_10223(class_2960 id) {
            T value = byId.get(id);
            // The default entry itself is never registered in the block registry here, so unknown
            // block ids give null; the game gives air.
            return value != null || defaultId == null ? value : byId.get(defaultId);
        }

        /** A repeated id replaces its entry: the host may start the mod more than once in one JVM. */
        @Override public void hostRegister(class_2960 id, T value) {
            T old = byId.put(id, value);
            if (old != null) ids.remove(old);
            ids.put(value, id);
        }
    }
}
