// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): the 36 main slots (0-8 the hotbar) and the
// selected hotbar slot; insertion merges into matching stacks, then fills empty slots.
package net.minecraft;

public class class_1661 {

    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public int field_7545;

    /** getStack: a main slot, EMPTY for any other index. */
    public class_1799 method_5438(int slot) {
        // Indices 36 to 40 give EMPTY here; in Minecraft they hold the armour and the offhand.
        return slot >= 0 && slot < field_7547.size() ? field_7547.get(slot) : class_1799.field_8037;
    }

    /**
     * insertStack: moves as much of {@code stack} as fits (selected slot first, then the other stacks of the same
     * item, then empty slots), shrinking it in place; true when nothing is left.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        for (int i = -1; i < field_7547.size() && !stack.method_7960(); i++) {
            class_1799 have = field_7547.get(i < 0 ? field_7545 : i);
            if (!have.method_7960() && class_1799.method_31577(have, stack)) {
                int move = Math.min(stack.method_7947(), have.method_7914() - have.method_7947());
                if (move > 0) {
                    have.method_7939(have.method_7947() + move);
                    stack.method_7934(move);
                }
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                class_1799 put = stack.method_7972();
                put.method_7939(Math.min(stack.method_7947(), stack.method_7914()));
                field_7547.set(i, put);
                stack.method_7934(put.method_7947());
            }
        }
        return stack.method_7960();
    }
}
