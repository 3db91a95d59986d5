// Stand-in for Minecraft's TextRenderer (intermediary class_327): text metrics of a 9-pixel-high bitmap font
// (advances close to the game's default font) and line wrapping. The draw context paints the glyphs.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {

    /** Host: horizontal advance of one code point, in pixels (glyph plus its one-pixel gap). */
    public int hostAdvance(int cp) {
        if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)) return 4;
        switch (cp) {
            case '!', '\'', ',', '.', ':', ';', 'i', '|': return 2;
            case '`', 'l': return 3;
            case '"', '(', ')', '*', 'I', '[', ']', 't', '{', '}': return 4;
            case '<', '>', 'f', 'k': return 5;
            case '@', '~': return 7;
            default: return cp < 0x0250 ? 6 : 8;
        }
    }

    private int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            w += hostAdvance(cp);
            i += Character.charCount(cp);
        }
        return w;
    }

    private static String string(class_5348 text) {
        return text == null ? "" : text.getString();
    }

    /** getWidth(StringVisitable). */
    public int method_27525(class_5348 text) {
        // Styles are ignored, so bold text measures as plain. The game adds one pixel per bold
        // glyph.
        return width(string(text));
    }

    /** getWidth(String). */
    public int method_1727(String text) {
        return text == null ? 0 : width(text);
    }

    /** trimToWidth: the longest start of the text that fits in the width. */
    public String method_27523(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            w += hostAdvance(cp);
            if (w > maxWidth) return text.substring(0, i);
            i += Character.charCount(cp);
        }
        return text;
    }

    /**
     * wrapLines: breaks at the last space before the width is exceeded (the space is dropped), inside a
     * word only when the word alone is too wide, and at line feeds. Styles are kept.
     */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<int[]> cps = new ArrayList<>();
        List<class_2583> styles = new ArrayList<>();
        if (text instanceof class_2561 t) {
            t.method_30937().accept((i, style, cp) -> { cps.add(new int[] {cp}); styles.add(style); return true; });
        } else {
            string(text).codePoints().forEach(cp -> { cps.add(new int[] {cp}); styles.add(class_2583.field_24360); });
        }
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        int lastSpace = -1;
        int w = 0;
        for (int i = 0; i < cps.size(); i++) {
            int cp = cps.get(i)[0];
            if (cp == '\n') {
                lines.add(line(cps, styles, start, i));
                start = i + 1;
                lastSpace = -1;
                w = 0;
                continue;
            }
            if (cp == ' ') lastSpace = i;
            w += hostAdvance(cp);
            if (w > maxWidth && i > start) {
                int end = lastSpace > start ? lastSpace : i;
                lines.add(line(cps, styles, start, end));
                start = end == lastSpace ? end + 1 : end;
                lastSpace = -1;
                w = 0;
                for (int j = start; j <= i; j++) w += hostAdvance(cps.get(j)[0]);
            }
        }
        lines.add(line(cps, styles, start, cps.size()));
        return lines;
    }

    private static class_5481 line(List<int[]> cps, List<class_2583> styles, int from, int to) {
        List<int[]> c = new ArrayList<>(cps.subList(from, to));
        List<class_2583> s = new ArrayList<>(styles.subList(from, to));
        return visitor -> {
            for (int i = 0; i < c.size(); i++) {
                if (!visitor.accept(i, s.get(i), c.get(i)[0])) return false;
            }
            return true;
        };
    }
}
