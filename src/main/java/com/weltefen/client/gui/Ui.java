package com.weltefen.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Drawing toolkit for the WELTEFEN screens: sprite panels and shared layout helpers.
 */
public final class Ui {

    private Ui() {}

    // ---------- palette ----------
    public static final int TEXT = 0xFFF0F0F0;
    public static final int TEXT_DIM = 0xFFA0A0A0;
    public static final int TEXT_MUTED = 0xFF8C7AA3;
    public static final int SUNKEN = 0xFF2A1F37;
    public static final int SCRIM = 0xB0000000;

    public static final int HIGHLIGHT = 0x80FFFFFF;
    public static final int RULE = 0xFF56416F;
    public static final int ACCENT = 0xFFFFD95C;
    public static final int ROW_STRIPE = 0x10C9A6FF;
    public static final int ROW_HOVER = 0x30F3B23A;
    public static final int GAIN = 0xFF57C46A;
    public static final int LOSS = 0xFFF8716E;

    /**
     * This string is part of the shared constants; no code here reads it.
     */
    public static final String DIRECTION_RULE = "second canal obligatoire";

    // ---------- sprite panels ----------

    private record Sprite(class_2960 texture, int w, int h, int left, int top, int right, int bottom) {
        static Sprite of(String name, int w, int h, int left, int top, int right, int bottom) {
            return new Sprite(new class_2960("weltefen", "textures/gui/sprites/" + name + ".png"),
                    w, h, left, top, right, bottom);
        }

        static Sprite of(String name, int w, int h, int border) {
            return of(name, w, h, border, border, border, border);
        }
    }

    /**
     * Sprite sizes and borders must match the texture files, since UVs are computed from them.
     */
    private static final Sprite PANEL = Sprite.of("panel", 24, 24, 6);
    private static final Sprite INSET = Sprite.of("inset", 16, 16, 4);
    private static final Sprite SLOT = Sprite.of("slot", 18, 18, 0);
    private static final Sprite TAB = Sprite.of("tab", 24, 24, 6);
    /**
     * The zero bottom border lets the selected tab run straight into the content panel below.
     */
    private static final Sprite TAB_SELECTED = Sprite.of("tab_selected", 24, 24, 6, 6, 6, 0);
    private static final Sprite BUTTON = Sprite.of("button", 24, 20, 6);
    private static final Sprite BUTTON_HOVER = Sprite.of("button_hover", 24, 20, 6);
    private static final Sprite BUTTON_DISABLED = Sprite.of("button_disabled", 24, 20, 6);
    private static final Sprite BAR_TRACK = Sprite.of("bar_track", 8, 6, 2);
    private static final Sprite SCROLL_TRACK = Sprite.of("scroll_track", 6, 8, 2);
    private static final Sprite SCROLL_THUMB = Sprite.of("scroll_thumb", 6, 8, 2);
    /**
     * Only left and right borders, so the divider stretches horizontally at a fixed 2px height.
     */
    private static final Sprite DIVIDER = Sprite.of("divider", 4, 2, 1, 0, 1, 0);
    private static final Sprite COIN = Sprite.of("coin", 8, 8, 0);

    /** Side of an inventory slot in pixels. */
    public static final int SLOT_SIZE = 18;

    /** The shop's coin icon, 8x8. */
    public static void coin(class_332 g, int x, int y) {
        nine(g, COIN, x, y, 8, 8);
    }

    /**
     * Full-width list-row background: a faint stripe on odd rows, a warm fill plus accent edge marker when
     * highlighted. Geometry only, no labels.
     */
    public static void row(class_332 g, int x0, int x1, int y, int h, int index, boolean highlighted) {
        if (index % 2 == 1) g.method_25294(x0, y, x1, y + h, ROW_STRIPE);
        if (highlighted) {
            g.method_25294(x0, y, x1, y + h, ROW_HOVER);
            g.method_25294(x0, y, x0 + 2, y + h, ACCENT);
        }
    }

    /**
     * Nine-slice a sprite to the target rectangle: corners fixed, edges and centre tiled.
     */
    private static void nine(class_332 g, Sprite s, int x, int y, int w, int h) {
        // Empty or negative rectangles draw nothing.
        if (w <= 0 || h <= 0) return;
        // Borders are clamped so tiny targets never overlap: a 10px-wide PANEL gets 5 px left and
        // 5 px right instead of 6.
        int l = Math.min(s.left(), w / 2);
        // The right border takes at most what the left one leaves, so l + r never exceeds w.
        int r = Math.min(s.right(), w - l);
        int t = Math.min(s.top(), h / 2);
        int b = Math.min(s.bottom(), h - t);
        int cw = w - l - r;
        int ch = h - t - b;
        // Width of the sprite's stretchable centre; 24 with borders of 6 gives 12.
        int su = s.w() - s.left() - s.right();
        int sv = s.h() - s.top() - s.bottom();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        part(g, s, x, y, 0, 0, l, t);
        part(g, s, x + w - r, y, s.w() - r, 0, r, t);
        part(g, s, x, y + h - b, 0, s.h() - b, l, b);
        part(g, s, x + w - r, y + h - b, s.w() - r, s.h() - b, r, b);
        // Edges and centre are tiled, not stretched, so patterns keep their pixel scale.
        tile(g, s, x + l, y, cw, t, s.left(), 0, su, t);
        tile(g, s, x + l, y + h - b, cw, b, s.left(), s.h() - b, su, b);
        tile(g, s, x, y + t, l, ch, 0, s.top(), l, sv);
        tile(g, s, x + w - r, y + t, r, ch, s.w() - r, s.top(), r, sv);
        tile(g, s, x + l, y + t, cw, ch, s.left(), s.top(), su, sv);

        RenderSystem.disableBlend();
    }

    private static void tile(class_332 g, Sprite s, int x, int y, int w, int h, int u, int v, int uw, int vh) {
        // A zero source size would loop forever, so sprites with no centre, such as a zero-border
        // slot, skip tiling.
        if (w <= 0 || h <= 0 || uw <= 0 || vh <= 0) return;
        for (int dy = 0; dy < h; dy += vh) {
            for (int dx = 0; dx < w; dx += uw) {
                // The last tile is cut to the space left so tiling never overshoots the target.
                part(g, s, x + dx, y + dy, u, v, Math.min(uw, w - dx), Math.min(vh, h - dy));
            }
        }
    }

    private static void part(class_332 g, Sprite s, int x, int y, int u, int v, int w, int h) {
        if (w <= 0 || h <= 0) return;
        g.method_25290(s.texture(), x, y, u, v, w, h, s.w(), s.h());
    }

    /** The main window panel. */
    public static void panel(class_332 g, int x, int y, int w, int h) {
        nine(g, PANEL, x, y, w, h);
    }

    /** A sub-panel inside the main one. */
    public static void inset(class_332 g, int x, int y, int w, int h) {
        nine(g, INSET, x, y, w, h);
    }

    /** An 18x18 inventory slot. */
    public static void slot(class_332 g, int cellX, int cellY) {
        nine(g, SLOT, cellX, cellY, SLOT_SIZE, SLOT_SIZE);
    }

    /** Translucent white wash over a slot's inner area. */
    public static void slotHighlight(class_332 g, int cellX, int cellY) {
        g.method_25294(cellX + 1, cellY + 1, cellX + SLOT_SIZE - 1, cellY + SLOT_SIZE - 1, HIGHLIGHT);
    }

    /** Tab strip segment; the selected tab has no bottom border so it joins the content below. */
    public static void tab(class_332 g, int x, int y, int w, int h, boolean selected) {
        nine(g, selected ? TAB_SELECTED : TAB, x, y, w, h);
    }

    /** Button background: disabled, hover or normal sprite. */
    public static void button(class_332 g, int x, int y, int w, int h, boolean hovered, boolean enabled) {
        Sprite s = !enabled ? BUTTON_DISABLED : hovered ? BUTTON_HOVER : BUTTON;
        nine(g, s, x, y, w, h);
    }

    /** Progress bar: track sprite with a solid fill for frac (0..1), rounded to whole pixels. */
    public static void bar(class_332 g, int x, int y, int w, int h, float frac, int fillColor) {
        nine(g, BAR_TRACK, x, y, w, h);
        // Fill spans the inner width w - 2; for w = 52 and frac 0.5 it is 25 px, with frac clamped
        // to 0..1.
        int fill = Math.round((w - 2) * Math.max(0f, Math.min(1f, frac)));
        if (fill > 0) g.method_25294(x + 1, y + 1, x + 1 + fill, y + h - 1, fillColor);
    }

    /** A 2-pixel divider between zones. */
    public static void divider(class_332 g, int x, int y, int w) {
        nine(g, DIVIDER, x, y, w, 2);
    }

    /** Scrollbar: track plus a thumb placed at frac (0..1), thumbH tall but at least 8 and at most h. */
    public static void scrollbar(class_332 g, int x, int y, int w, int h, float frac, int thumbH) {
        nine(g, SCROLL_TRACK, x, y, w, h);
        // The thumb stays at least 8px, but never taller than the track itself.
        int th = Math.max(8, Math.min(h, thumbH));
        // For h = 100, th = 20 and frac 0.5 the thumb top sits 40 px below y.
        int ty = y + Math.round((h - th) * Math.max(0f, Math.min(1f, frac)));
        nine(g, SCROLL_THUMB, x, ty, w, th);
    }

    /**
     * Standard tooltip: title, dark-grey italic command, then the grey description wrapped at 170px under a
     * blank line.
     */
    public static void tooltip(class_332 g, class_327 font,
                               class_2561 title, String command, String description, int mouseX, int mouseY) {
        List<class_2561> lines = new ArrayList<>(6);
        lines.add(title);
        if (command != null && !command.isBlank()) {
            lines.add(class_2561.method_43470(command).method_27695(class_124.field_1063, class_124.field_1056));
        }
        if (description != null && !description.isBlank()) {
            lines.add(class_2561.method_43473());
            // Wrapped lines are rebuilt as plain grey text, dropping any style from the
            // description.
            for (class_5481 line : font.method_1728(class_2561.method_43470(description), 170)) {
                lines.add(fromSequence(line));
            }
        }
        g.method_51434(font, lines, mouseX, mouseY);
    }

    /** Rebuild a wrapped line as plain grey text for the tooltip renderer. */
    private static class_2561 fromSequence(class_5481 seq) {
        StringBuilder sb = new StringBuilder();
        // Only code points are kept; per-character styles are discarded.
        seq.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return class_2561.method_43470(sb.toString()).method_27692(class_124.field_1080);
    }

    /** Left-anchored shadowed text. */
    public static void label(class_332 g, class_327 font, class_2561 text, int x, int y, int color) {
        g.method_51439(font, text, x, y, color, true);
    }

    /** Centred shadowed text over cx. */
    public static void labelCentered(class_332 g, class_327 font, class_2561 text, int cx, int y, int color) {
        g.method_27534(font, text, cx, y, color);
    }

    /** Cap text to maxW with an ellipsis, keeping its style. */
    public static class_2561 fit(class_327 font, class_2561 text, int maxW) {
        if (font.method_27525(text) <= maxW) return text;
        // The cut leaves room for the ellipsis; a maxW narrower than "..." still yields just the
        // ellipsis.
        String cut = font.method_27523(text.getString(), Math.max(0, maxW - font.method_1727("...")));
        // The whole text's style is reapplied, so mixed styles inside the original are lost.
        return class_2561.method_43470(cut + "...").method_27696(text.method_10866());
    }

    /**
     * One-pixel outline (four fills), inset one pixel from the rectangle's edge.
     */
    public static void frame(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, color);
        g.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, color);
        g.method_25294(x + 1, y + 2, x + 2, y + h - 2, color);
        g.method_25294(x + w - 2, y + 2, x + w - 1, y + h - 2, color);
    }

    /**
     * Accent frame around a slot, raised to z 250 so it draws above the slot contents.
     */
    public static void selection(class_332 g, int cellX, int cellY) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 250);
        // The 20x20 frame starts one pixel outside the 18x18 cell, so after frame's inset it draws
        // on the cell border.
        frame(g, cellX - 1, cellY - 1, 20, 20, ACCENT);
        // Pop must pair with the push above or the z shift leaks into later drawing.
        g.method_51448().method_22909();
    }
}
