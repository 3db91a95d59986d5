// Stand-in for Minecraft's NbtList (intermediary class_2499): a java.util.List of NBT elements.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {

    private final List<class_2520> items = new ArrayList<>();

    @Override public class_2520 get(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }
    /**
     * Mixed element types are accepted; the game's list throws.
     */
    @Override public void add(int index, class_2520 e) { items.add(index, e); }

    /** The compound at {@code index}; an empty compound for a bad index or another element type. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof class_2487 c ? c : new class_2487();
    }

    @Override public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : items) copy.add(e.method_10707());
        return copy;
    }
}
