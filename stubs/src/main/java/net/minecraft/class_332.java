// Stand-in for Minecraft's DrawContext (intermediary class_332): paints fills, gradients, textures (PNG files
// from the classpath), text and items (a flat square with the item's initial) into a Java2D image, under the
// transforms of its matrix stack. It also keeps the texts it drew, so the host can list what a frame shows.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class class_332 {

    private static final Map<class_2960, BufferedImage> TEXTURES = new HashMap<>();
    private static final Font FONT = new Font("DejaVu Sans", Font.PLAIN, 1).deriveFont(9.5f);

    private final Graphics2D g;
    private final AffineTransform base;
    private final class_4587 matrices = new class_4587();
    private final int width;
    private final int height;
    private final List<String> texts = new ArrayList<>();

    /** Host: a context painting into {@code image}, one screen pixel being {@code scale} image pixels. */
    public class_332(BufferedImage image, int scale) {
        this.g = image.createGraphics();
        this.base = AffineTransform.getScaleInstance(scale, scale);
        this.width = image.getWidth() / scale;
        this.height = image.getHeight() / scale;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(FONT);
    }

    /** Host: the texts and items drawn so far, each as "x,y text" or "x,y [item id]" in screen coordinates. */
    public List<String> hostTexts() {
        return texts;
    }

    private void apply() {
        g.setTransform(base);
        g.transform(matrices.hostTransform());
        g.setComposite(AlphaComposite.SrcOver);
    }

    private static Color color(int argb) {
        return new Color(argb, true);
    }

    /** getMatrices. */
    public class_4587 method_51448() {
        return matrices;
    }

    /** draw(): flushes batched vertices in the game; Java2D paints at once. */
    public void method_51452() {
    }

    /** fill. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        apply();
        g.setColor(color(color));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** fillGradient: top colour to bottom colour. */
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
        apply();
        g.setPaint(new GradientPaint(0, y1, color(colorStart), 0, y2, color(colorEnd)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** drawTexture: the (u, v, width, height) part of a texture of textureWidth x textureHeight, unscaled. */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        apply();
        BufferedImage img = texture(texture);
        if (img == null) {
            // The game's missing texture: magenta and black squares.
            for (int dy = 0; dy < height; dy += 4) {
                for (int dx = 0; dx < width; dx += 4) {
                    g.setColor(((dx + dy) / 4) % 2 == 0 ? Color.MAGENTA : Color.BLACK);
                    g.fillRect(x + dx, y + dy, Math.min(4, width - dx), Math.min(4, height - dy));
                }
            }
            return;
        }
        double sx = img.getWidth() / (double) textureWidth;
        double sy = img.getHeight() / (double) textureHeight;
        g.drawImage(img, x, y, x + width, y + height, (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + width) * sx), (int) Math.round((v + height) * sy), null);
    }

    private static BufferedImage texture(class_2960 id) {
        synchronized (TEXTURES) {
            return TEXTURES.computeIfAbsent(id, k -> {
                String path = "/assets/" + k.method_12836() + "/" + k.method_12832();
                try (InputStream in = class_332.class.getResourceAsStream(path)) {
                    return in == null ? null : ImageIO.read(in);
                } catch (Exception e) {
                    return null;
                }
            });
        }
    }

    /** drawText(Text): returns the x after the text. */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return text(textRenderer, text == null ? null : text.method_30937(), x, y, color, shadow, true);
    }

    /** drawText(String). */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        return text(textRenderer, text == null ? null : plain(text), x, y, color, shadow, true);
    }

    /** drawText(OrderedText). */
    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return text(textRenderer, text, x, y, color, shadow, true);
    }

    /** drawCenteredTextWithShadow. */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_51439(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color, true);
    }

    private static class_5481 plain(String s) {
        return visitor -> {
            int i = 0;
            for (int k = 0; k < s.length(); ) {
                int cp = s.codePointAt(k);
                if (!visitor.accept(i++, class_2583.field_24360, cp)) return false;
                k += Character.charCount(cp);
            }
            return true;
        };
    }

    private void record(int x, int y, String what) {
        Point2D at = new Point2D.Double(x, y);
        matrices.hostTransform().transform(at, at);
        texts.add(Math.round(at.getX()) + "," + Math.round(at.getY()) + " " + what);
    }

    private int text(class_327 font, class_5481 text, int x, int y, int color, boolean shadow, boolean record) {
        // A null text gives x here, while the game's String overload gives 0.
        if (text == null) return x;
        // A colour without alpha is drawn opaque, as the game does.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        List<int[]> glyphs = new ArrayList<>();
        StringBuilder plain = new StringBuilder();
        int defaultColor = color;
        text.accept((i, style, cp) -> {
            class_5251 c = style == null ? null : style.method_10973();
            glyphs.add(new int[] {cp, c == null ? defaultColor : (defaultColor & 0xFF000000) | c.method_27716()});
            plain.appendCodePoint(cp);
            return true;
        });
        apply();
        if (record) record(x, y, plain.toString());
        int cx = x;
        for (int[] glyph : glyphs) {
            int adv = font.hostAdvance(glyph[0]);
            if (shadow) glyph(glyph[0], cx + 1, y + 1, adv, (glyph[1] & 0xFCFCFC) >> 2 | glyph[1] & 0xFF000000);
            glyph(glyph[0], cx, y, adv, glyph[1]);
            cx += adv;
        }
        return cx + (shadow ? 1 : 0);
    }

    /** One glyph centred in its cell; a Java2D glyph wider than the cell is squeezed to fit. */
    private void glyph(int cp, int x, int y, int advance, int color) {
        if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)) return;
        String s = new String(Character.toChars(cp));
        float w = (float) FONT.getStringBounds(s, g.getFontRenderContext()).getWidth();
        float cell = advance - 1;
        g.setColor(color(color));
        AffineTransform saved = g.getTransform();
        g.translate(x + Math.max(0, (cell - w) / 2), y + 7.5);
        if (w > cell && w > 0) g.scale(cell / w, 1);
        g.drawString(s, 0, 0);
        g.setTransform(saved);
    }

    /** drawTooltip: a dark box beside the mouse, one line per text, kept inside the screen. */
    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        if (lines == null || lines.isEmpty()) return;
        int w = 0;
        for (class_2561 line : lines) w = Math.max(w, textRenderer.method_27525(line));
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int tx = x + 12;
        int ty = y - 12;
        if (tx + w + 4 > width) tx = Math.max(4, x - 16 - w);
        if (ty + h + 4 > height) ty = height - h - 4;
        if (ty < 4) ty = 4;
        method_25294(tx - 3, ty - 3, tx + w + 3, ty + h + 3, 0xF0100010);
        method_25296(tx - 3, ty - 3, tx + w + 3, ty + h + 3, 0x505000FF, 0x5028007F);
        method_25294(tx - 2, ty - 2, tx + w + 2, ty + h + 2, 0xF0100010);
        int ly = ty;
        for (int i = 0; i < lines.size(); i++) {
            method_51439(textRenderer, lines.get(i), tx, ly, 0xFFFFFFFF, true);
            ly += i == 0 ? 12 : 10;
        }
    }

    /** drawItemTooltip: the item's tooltip lines. */
    public void method_51446(class_327 textRenderer, class_1799 stack, int x, int y) {
        method_51434(textRenderer, class_437.method_25408(class_310.method_1551(), stack), x, y);
    }

    /** drawItem: a 16x16 flat square coloured from the item id, with the initial of its path. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        int rgb = 0x404040 | (id.toString().hashCode() & 0xBFBFBF);
        method_25294(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        method_25294(x + 1, y + 1, x + 15, y + 2, 0x60FFFFFF);
        String initial = id.method_12832().isEmpty() ? "?" : id.method_12832().substring(0, 1).toUpperCase();
        class_327 font = class_310.method_1551().field_1772;
        text(font, plain(initial), x + 8 - font.method_1727(initial) / 2, y + 4, 0xFFFFFFFF, true, false);
        record(x, y, "[" + id + "]");
    }

    /** drawItemWithoutEntity. */
    public void method_51445(class_1799 stack, int x, int y) {
        method_51427(stack, x, y);
    }

    /** drawItemInSlot: the stack count (when not 1) at the slot's bottom right. */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
        method_51432(textRenderer, stack, x, y, null);
    }

    /** drawItemInSlot with a count label replacing the stack count. */
    public void method_51432(class_327 textRenderer, class_1799 stack, int x, int y, String countOverride) {
        // Only the count is drawn here. The game also paints a damaged item's durability bar and
        // the cooldown shade.
        if (stack == null || stack.method_7960()) return;
        if (stack.method_7947() == 1 && countOverride == null) return;
        String count = countOverride == null ? String.valueOf(stack.method_7947()) : countOverride;
        method_51433(textRenderer, count, x + 19 - 2 - textRenderer.method_1727(count), y + 6 + 3, 0xFFFFFFFF, true);
    }
}
