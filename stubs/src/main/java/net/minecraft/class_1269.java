// Stand-in for Minecraft's ActionResult (intermediary class_1269): the result of using a block.
package net.minecraft;

public enum class_1269 {
    /** SUCCESS. */
    field_5812,
    /** CONSUME. */
    field_21466,
    /** PASS. */
    field_5811
}
