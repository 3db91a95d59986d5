// Stand-in for Minecraft's Random (intermediary class_5819): handed to scheduled block ticks; the mod draws nothing from it.
package net.minecraft;

public interface class_5819 {}
