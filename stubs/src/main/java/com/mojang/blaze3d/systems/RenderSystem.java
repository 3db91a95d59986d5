// Stand-in for Mojang's RenderSystem (blaze3d): GL blend state. The Java2D draw context always blends by
// alpha, so these are no-ops.
package com.mojang.blaze3d.systems;

public final class RenderSystem {

    private RenderSystem() { }

    public static void enableBlend() { }

    public static void defaultBlendFunc() { }

    public static void disableBlend() { }
}
