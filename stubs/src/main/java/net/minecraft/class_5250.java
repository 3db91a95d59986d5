// Stand-in for Minecraft's MutableText (intermediary class_5250): literal or translatable content, a style,
// and appended siblings; getString() is the content followed by the siblings' strings.
package net.minecraft;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

/**
 * Reads as its own content, then each sibling in order; when visited, each part's set style
 * overrides the inherited one.
 */
public class class_5250 implements class_2561 {

    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Own content: the literal, or the translation of the key formatted with the args. */
    private String content() {
        if (key == null) return literal;
        class_2477 language = class_2477.method_10517();
        String pattern = language == null ? key : language.method_48307(key);
        Object[] flat = new Object[args.length];
        // Text arguments are flattened to plain strings, so their styles are lost, unlike
        // Minecraft, which keeps them styled.
        for (int i = 0; i < args.length; i++) flat[i] = args[i] instanceof class_2561 t ? t.getString() : args[i];
        try {
            return String.format(Locale.ROOT, pattern, flat);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(content());
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }
    public class_5250 method_27693(String text) { return method_10852(class_2561.method_43470(text)); }
    public class_5250 method_27692(class_124 formatting) { style = style.withFormatting(formatting); return this; }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) method_27692(f);
        return this;
    }

    /** Set attributes of {@code s} override this text's style; its unset ones keep the current ones. */
    public class_5250 method_27696(class_2583 s) { style = s.method_27702(style); return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> op) { style = op.apply(style); return this; }

    @Override public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override public class_2583 method_10866() { return style; }
    @Override public List<class_2561> method_10855() { return siblings; }

    @Override public class_5481 method_30937() {
        return visitor -> visit(visitor, class_2583.field_24360, new int[1]);
    }

    private boolean visit(class_5224 visitor, class_2583 parent, int[] index) {
        class_2583 effective = style.method_27702(parent);
        String s = content();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (!visitor.accept(index[0]++, effective, cp)) return false;
            i += Character.charCount(cp);
        }
        for (class_2561 sibling : siblings) {
            // A sibling that is not a class_5250 throws ClassCastException here, whereas Minecraft
            // visits any text.
            if (!((class_5250) sibling).visit(visitor, effective, index)) return false;
        }
        return true;
    }
}
