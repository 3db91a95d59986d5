package com.weltefen.util;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * The mod's visual identity for chat: a #B266FF body with #E03C3C "!"
 * markers, and inline key codes for values worth pointing out within a
 * sentence.
 *
 * <p>Messages are written like {@code String.format} patterns: just the
 * {@code %s}/{@code %d}/... placeholders and their order. {@link #body} applies the
 * palette to everything outside those placeholders, and renders each value from
 * {@code args} in the key style.
 *
 * <p>Slash commands are never plain text: any literal command found in a message
 * body is rebuilt as a click event (clicking it fills the command line or
 * runs it directly) plus a matching hover text (what clicking is going to
 * do). A command still waiting for an argument between {@code <>} or
 * {@code []} suggests instead of running.
 */
public final class ChatStyle {

    /** The "!" block markers. */
    public static final class_5251 ALERT = class_5251.method_27719("#E03C3C");
    /** Body text. */
    public static final class_5251 BODY  = class_5251.method_27719("#B266FF");
    /** Inline key codes. */
    public static final class_124 KEY = class_124.field_1054;

    /**
     * Bold is forced off because sibling components inherit their parent's style. Without this,
     * text appended after a bold "!" would come out bold too.
     */
    private static final class_2583 BODY_STYLE = class_2583.field_24360.method_27703(BODY).method_10982(false);
    /**
     * Bold is forced off for the same reason as BODY_STYLE, so a value right after the "!" does
     * not inherit its bold.
     */
    private static final class_2583 KEY_STYLE  = class_2583.field_24360.method_10977(KEY).method_10982(false);

    /** Standard (and positional) {@code %[arg$]flags[width][.prec]conv} specs. */
    private static final Pattern SPEC = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(]*)(\\d+)?(\\.\\d+)?([a-zA-Z%])");

    /**
     * A slash command as written in a message body, sub-commands and placeholders
     * included: "/weltefen sell &lt;qty&gt; &lt;price&gt;", "/weltefen confirm" …
     */
    private static final Pattern COMMAND = Pattern.compile(
            "(?<![\\w/])/[a-z][a-z0-9_]*(?: (?:<[^>]+>|\\[[^\\]]+\\]|[a-z]+))*");
    /** Plain words kept as part of a command. */
    private static final Set<String> SUBCOMMANDS =
            Set.of("admin", "claim", "price", "sell", "confirm", "decline", "terminal");

    /**
     * Fixed text rather than translation keys, so every player sees these hovers in this language.
     */
    private static final String HOVER_RUN     = "Cliquer pour exécuter";
    private static final String HOVER_SUGGEST = "Cliquer pour compléter la commande";

    private ChatStyle() {}

    /** {@code "! "} — the alert-colored bold marker followed by the body-colored space. */
    public static class_5250 prefix() {
        // The "!" is bold. The space after it carries the body style so that the next sibling
        // restarts in the body colour, not bold.
        return class_2561.method_43470("!")
                .method_27696(class_2583.field_24360.method_27703(ALERT).method_10982(true))
                .method_10852(class_2561.method_43470(" ").method_27696(BODY_STYLE));
    }

    /** Prefix + body formatted with {@code args} (same rules as {@link #body}). */
    public static class_5250 info(String pattern, Object... args) {
        // The empty root keeps prefix and body as siblings, so the body's style never reaches the
        // "!".
        return class_2561.method_43473().method_10852(prefix()).method_10852(body(pattern, args));
    }

    /**
     * Formats a whole message: the fixed text in #B266FF, each {@code %}-spec
     * rendered in the key style with its value from {@code args},
     * and every literal slash command found in the body turned into a clickable
     * command part (see {@link #command}). {@code %%} prints a literal {@code %}
     * and {@code %n} a line break.
     */
    public static class_5250 body(String pattern, Object... args) {
        // Children added without a style of their own inherit the body colour from this root.
        class_5250 out = class_2561.method_43473().method_27696(BODY_STYLE);
        // With no args the pattern is not run through the spec parser, so "%%" and "%s" appear
        // exactly as written.
        if (args.length == 0) {
            appendWithCommands(out, pattern);
            return out;
        }
        Matcher m = SPEC.matcher(pattern);
        // last is the end of the previous spec. next counts only implicit specs, so positional
        // "%2$s" specs do not advance it.
        int last = 0, next = 0;
        // A "%" that SPEC does not match, such as a trailing lone "%", stays in the fixed text
        // unchanged.
        while (m.find()) {
            // Commands are found only in the fixed text. A command string that arrives through an
            // argument stays plain key-styled text and is not clickable.
            appendWithCommands(out, pattern.substring(last, m.start()));
            last = m.end();
            // Group 5 always matches a single character.
            char conv = m.group(5).charAt(0);
            // "%%" and "%n" consume no argument and are styled as body text, not as key values.
            if (conv == '%') { appendWithCommands(out, "%"); continue; }
            if (conv == 'n') { appendWithCommands(out, "\n"); continue; }
            // Positional indexes are 1-based: "%2$s" gives index 1. "%0$s" gives -1, and an index
            // past the end also falls back to an empty value.
            int idx = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // Mixed specs are counted apart: in "%2$s %s" the implicit spec still takes args[0]. A
            // null element stays null here.
            Object arg = (idx >= 0 && idx < args.length) ? args[idx] : "";
            // A component on a bare spec is inserted as a key copy, not flattened through %s.
            if (arg instanceof class_2561 component
                    && m.group(2).isEmpty() && m.group(3) == null && m.group(4) == null) {
                out.method_10852(key(component));
                continue;
            }
            // A component with flags, width or precision is flattened to its text so that
            // String.format can pad or cut it.
            Object flat = arg instanceof class_2561 component ? component.getString() : arg;
            // The positional index is dropped because only the single chosen argument is passed to
            // String.format.
            String spec = "%" + m.group(2) + (m.group(3) == null ? "" : m.group(3))
                    + (m.group(4) == null ? "" : m.group(4)) + conv;
            String value;
            try {
                // Locale.ROOT keeps the output the same on any server locale: "%.2f" of 1.5 gives
                // "1.50", never "1,50".
                value = String.format(Locale.ROOT, spec, flat);
            } catch (Exception e) {
                // This catches specs that do not fit the value, such as %d given a String. The raw
                // value is shown instead of the message failing.
                value = String.valueOf(flat); // Spec/value mismatch: keep the line readable anyway.
            }
            out.method_10852(class_2561.method_43470(value).method_27696(KEY_STYLE));
        }
        // The text after the last spec, or the whole pattern when no spec matched.
        appendWithCommands(out, pattern.substring(last));
        return out;
    }

    /** An injected value (amount, fee, name typed by the player…) — same rendering as a body %-spec. */
    public static class_5250 key(class_2561 c) {
        // The style is applied to a copy, so the caller's component keeps its own.
        return c.method_27661().method_27696(KEY_STYLE);
    }

    /** Plain-text shortcut for {@link #key(class_2561)} (index codes, identifiers…). */
    public static class_5250 key(String s) {
        return class_2561.method_43470(s).method_27696(KEY_STYLE);
    }

    /**
     * A clickable slash-command fragment in the key style: click inserts the
     * command in the line (suggestion) or runs it directly (ready-made command),
     * with a hover describing that action.
     */
    public static class_5250 command(class_2561 label, String command, boolean suggest, class_2561 hover) {
        // method_27661 styles a copy, so the label passed in keeps its own style.
        return label.method_27661().method_27696(KEY_STYLE
                .method_10958(new class_2558(
                        suggest ? class_2558.class_2559.field_11745 : class_2558.class_2559.field_11750, command))
                .method_10949(new class_2568(class_2568.class_5247.field_24342, hover)));
    }

    /** Appends {@code s} as styled body text, with every slash command inside it turned into a clickable part. */
    private static void appendWithCommands(class_5250 out, String s) {
        // Adds no empty sibling for the empty segment between two adjacent specs.
        if (s.isEmpty()) return;
        // Only lowercase roots match. The lookbehind skips a slash after a word character or
        // another slash, so "a/b" and "//x" stay body text.
        Matcher m = COMMAND.matcher(s);
        int last = 0;
        while (m.find()) {
            // The regex also takes any trailing lowercase words. trim keeps only known
            // sub-commands, so "/weltefen sell now" becomes "/weltefen sell" and " now" stays body text.
            String cmd = trim(m.group());
            // Words trimmed off the command are emitted later as plain body text.
            int end = m.start() + cmd.length();
            // Back-to-back commands leave nothing between them, and no empty sibling is added.
            if (last < m.start()) {
                out.method_10852(class_2561.method_43470(s.substring(last, m.start())).method_27696(BODY_STYLE));
            }
            // For "/weltefen sell <qty>" the hole is at 15, so the suggested text is "/weltefen sell "
            // with a trailing space, ready for the player to type the value.
            int hole = firstPlaceholder(cmd);
            boolean suggest = hole >= 0;
            // A complete command is run exactly as displayed. An incomplete one suggests the part
            // before its first placeholder.
            String value = suggest ? cmd.substring(0, hole) : cmd;
            out.method_10852(command(class_2561.method_43470(cmd), value, suggest,
                    class_2561.method_43470(suggest ? HOVER_SUGGEST : HOVER_RUN)));
            // last moves to the end of the trimmed command, not of the regex match, so trimmed
            // words are printed by the next body segment.
            last = end;
        }
        if (last < s.length()) {
            out.method_10852(class_2561.method_43470(s.substring(last)).method_27696(BODY_STYLE));
        }
    }

    /**
     * Cuts a matched command off, keeping the root, then every sub-command word
     * or placeholder, and stopping at the first word that is neither.
     */
    private static String trim(String cmd) {
        // The regex allows only single spaces, so split yields no empty parts. parts[0] is always
        // the "/root".
        String[] parts = cmd.split(" ");
        // "/weltefen admin <...>" keeps its placeholder, while "/weltefen price now" stops before
        // "now".
        StringBuilder b = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i];
            // Only the first character is tested: the COMMAND regex admits a bracket only as a
            // closed placeholder.
            boolean placeholder = p.startsWith("<") || p.startsWith("[");
            if (!placeholder && !SUBCOMMANDS.contains(p)) break;
            b.append(' ').append(p);
        }
        return b.toString();
    }

    /** Index of the first placeholder (just after its leading space), -1 if the whole command is complete. */
    private static int firstPlaceholder(String cmd) {
        int angle = cmd.indexOf(" <");
        int square = cmd.indexOf(" [");
        // This takes the earlier of "<" and "[", ignoring whichever is absent, and gives -1 only
        // when neither appears.
        int space = angle < 0 ? square : (square < 0 ? angle : Math.min(angle, square));
        // For "/weltefen sell <qty>", " <" is at 14, so this returns 15.
        return space < 0 ? -1 : space + 1;
    }
}
