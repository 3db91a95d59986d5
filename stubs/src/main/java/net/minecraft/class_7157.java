// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): handed to command
// registration callbacks; the mod never uses it.
package net.minecraft;

public interface class_7157 {
}
