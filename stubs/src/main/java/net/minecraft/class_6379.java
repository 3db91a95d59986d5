// Stand-in for Minecraft's Selectable (intermediary class_6379): marker for widgets a screen can select
// (narration is not modelled).
package net.minecraft;

public interface class_6379 {
}
