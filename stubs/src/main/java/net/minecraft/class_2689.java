// Stand-in for Minecraft's StateManager (intermediary class_2689): only its Builder (class_2690), through which a block
// declares its state properties.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2689 {
    private class_2689() {}

    public static final class class_2690<O, S> {
        final List<class_2769<?>> properties = new ArrayList<>();

        class_2690() {}

        /** add(properties...). */
        public class_2690<O, S> method_11667(class_2769<?>... props) {
            for (class_2769<?> p : props) {
                if (properties.contains(p)) throw new IllegalArgumentException("Duplicate property " + p);
                properties.add(p);
            }
            return this;
        }
    }
}
