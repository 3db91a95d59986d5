// Stand-in for Minecraft's Items (intermediary class_1802): the item constants the mod names, looked up in the
// stand-in item registry (which holds them).
package net.minecraft;

public final class class_1802 {

    public static final class_1792 field_8162 = get("air");
    public static final class_1792 field_8687 = get("emerald");
    public static final class_1792 field_8106 = get("chest");
    public static final class_1792 field_16315 = get("bell");
    public static final class_1792 field_27070 = get("spyglass");
    public static final class_1792 field_8529 = get("book");
    public static final class_1792 field_8695 = get("gold_ingot");
    public static final class_1792 field_17525 = get("sunflower");
    public static final class_1792 field_8397 = get("gold_nugget");
    public static final class_1792 field_8557 = get("clock");

    private class_1802() {}

    private static class_1792 get(String path) {
        return class_7923.field_41178.method_10223(new class_2960("minecraft", path));
    }
}
