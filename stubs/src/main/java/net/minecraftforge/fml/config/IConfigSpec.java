// Stand-in for Forge's IConfigSpec: the type of specs handed to the config registry.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
