// Stand-in for Minecraft's LivingEntity (intermediary class_1309): the type of a block's placer.
package net.minecraft;

public abstract class class_1309 {}
