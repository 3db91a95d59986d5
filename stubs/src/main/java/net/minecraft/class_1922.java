// Stand-in for Minecraft's BlockView (intermediary class_1922): what redstone power is read through; class_1937 implements it.
package net.minecraft;

public interface class_1922 {}
