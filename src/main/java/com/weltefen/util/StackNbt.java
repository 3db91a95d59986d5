package com.weltefen.util;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

/**
 * Converts ItemStacks to/from a compound tag. A null or empty stack is saved as
 * an empty tag, and a null or empty tag loads as the empty stack.
 */
public final class StackNbt {

    private StackNbt() {}

    public static class_2487 save(class_7225.class_7874 registries, class_1799 stack) {
        // Null and empty stacks both produce an empty tag, which load turns back into the empty
        // stack.
        if (stack == null || stack.method_7960()) return new class_2487();
        return stack.method_7953(new class_2487());
    }

    public static class_1799 load(class_7225.class_7874 registries, class_2487 tag) {
        if (tag == null || tag.method_33133()) return class_1799.field_8037;
        return class_1799.method_7915(tag);
    }
}
