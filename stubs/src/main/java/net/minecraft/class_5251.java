// Stand-in for Minecraft's TextColor (intermediary class_5251): an RGB colour.
package net.minecraft;

public final class class_5251 {

    private final int rgb;

    private class_5251(int rgb) { this.rgb = rgb; }

    /** Parses "#RRGGBB"; null when invalid. */
    public static class_5251 method_27719(String hex) {
        // Only #RRGGBB is accepted; Minecraft also takes colour names such as "red".
        if (hex == null || !hex.matches("#[0-9a-fA-F]{6}")) return null;
        return new class_5251(Integer.parseInt(hex.substring(1), 16));
    }

    /** The colour of a colour formatting, null for the others. */
    static class_5251 method_27718(class_124 formatting) {
        return formatting.method_532() == null ? null : new class_5251(formatting.method_532());
    }

    public int method_27716() { return rgb; }

    @Override public boolean equals(Object o) { return o instanceof class_5251 c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
}
