// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922): a registry answering unknown ids with its default.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
