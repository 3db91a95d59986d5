// Stand-in for Forge's ModConfig: a registered config (its type and file name).
package net.minecraftforge.fml.config;

public class ModConfig {

    /**
     * Forge also has CLIENT and SERVER.
     */
    public enum Type { COMMON }

    private final Type type;
    private final String fileName;

    public ModConfig(Type type, String fileName) {
        this.type = type;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public String getFileName() { return fileName; }
}
