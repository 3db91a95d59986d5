// Stand-in for Minecraft's ItemEntity (intermediary class_1542): an item a player dropped.
package net.minecraft;

public class class_1542 {}
