// Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of 2D transforms (translate, scale)
// the draw context applies to what it paints; z is ignored (later draws simply cover earlier ones).
package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {

    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new AffineTransform());
    }

    /** push. */
    public void method_22903() {
        stack.push(new AffineTransform(stack.peek()));
    }

    /** pop. */
    public void method_22909() {
        // Keeps the base transform, where Minecraft's pop would remove it too.
        if (stack.size() > 1) stack.pop();
    }

    /** translate. */
    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y);
    }

    /** scale. */
    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y);
    }

    /** Host: the current transform. */
    public AffineTransform hostTransform() {
        return stack.peek();
    }
}
