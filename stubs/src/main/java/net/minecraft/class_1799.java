// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count and optional NBT data.
package net.minecraft;

import java.util.Objects;

public final class class_1799 {

    /** The shared empty stack: always empty, whatever is done to it. */
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;
    private class_2487 nbt;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? class_1802.field_8162 : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { this.count = count; }
    public void method_7934(int amount) { count -= amount; }
    public int method_7914() { return item.method_7882(); }
    public class_2561 method_7964() { return item.method_7848(); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.nbt = nbt == null ? null : nbt.method_10553();
        return copy;
    }

    /** Writes id, Count and (when present) tag into {@code out}, and returns it. */
    public class_2487 method_7953(class_2487 out) {
        out.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        // Count is written as an int here; Minecraft writes it as a byte.
        out.method_10569("Count", count);
        if (nbt != null) out.method_10566("tag", nbt.method_10553());
        return out;
    }

    /** Reads a stack written by {@link #method_7953}; unknown ids give AIR, hence an empty stack. */
    public static class_1799 method_7915(class_2487 in) {
        class_2960 id = class_2960.method_12829(in.method_10558("id"));
        class_1799 stack = new class_1799(id == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(id), in.method_10550("Count"));
        if (in.method_10545("tag")) stack.nbt = in.method_10562("tag").method_10553();
        return stack;
    }

    /** Same item and same NBT data; the count is not compared. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7909() != b.method_7909()) return false;
        return a.method_7960() && b.method_7960() || Objects.equals(a.nbt, b.nbt);
    }
}
