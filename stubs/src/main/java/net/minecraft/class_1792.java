// Stand-in for Minecraft's Item (intermediary class_1792): a registry value with a max stack size; its name is
// derived from its registry id ("minecraft:gold_ingot" -> "Gold Ingot").
package net.minecraft;

public class class_1792 implements class_1935 {

    public static class class_1793 {
        private int maxCount = 64;

        public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }
    }

    private final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    @Override public class_1792 method_8389() { return this; }

    public int method_7882() { return maxCount; }

    /**
     * Literal text built from the id; Minecraft returns translatable text instead.
     */
    public class_2561 method_7848() {
        StringBuilder b = new StringBuilder();
        for (String word : class_7923.field_41178.method_10221(this).method_12832().split("[_/]")) {
            if (word.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return class_2561.method_43470(b.toString());
    }
}
