/*
 * Checks the translation tables against the Java sources. It scans every .java file under the main
 * source tree for quoted weltefen keys and adds the key families built at run time from ids read
 * out of three source files. Each of fr_fr, en_gb and en_us must then hold all of those keys.
 * en_gb and en_us must also have exactly fr_fr's key set, with the same %s argument count for each
 * key, and fr_fr and en_gb must use % only in the allowed forms. usedKeys asserts as it runs, so a
 * change in the sources can fail the first test before any table is compared.
 */
package com.weltefen.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every key the code uses (literal, or built at run time) is in fr_fr, en_gb and en_us, and the
 * three tables agree on their keys and on the number of arguments of each.
 */
class LangFilesTest {

    private static final Path SRC = Path.of("src/main/java/com/weltefen");
    private static final Path LANG = Path.of("src/main/resources/assets/weltefen/lang");
    /**
     * Only %s, or %s with a position such as %2$s, counts as an argument; %d and %% do not match.
     */
    private static final Pattern ARG = Pattern.compile("%(\\d+\\$)?s");

    @Test
    void everyKeyOfTheCodeIsInTheThreeTables() throws IOException {
        Set<String> used = usedKeys();
        for (String file : new String[] {"fr_fr", "en_gb", "en_us"}) {
            Set<String> missing = new TreeSet<>(used);
            // What is left is the set of used keys this table lacks; the TreeSet keeps the failure
            // message sorted.
            missing.removeAll(table(file).keySet());
            assertTrue(missing.isEmpty(), file + " : missing keys " + missing);
        }
    }

    @Test
    void tablesAgreeOnKeysAndArguments() throws IOException {
        Map<String, String> fr = table("fr_fr");
        for (String file : new String[] {"en_gb", "en_us"}) {
            Map<String, String> other = table(file);
            Set<String> odd = new TreeSet<>(fr.keySet());
            odd.addAll(other.keySet());
            // What remains is the keys present in only one of the two tables.
            odd.removeIf(k -> fr.containsKey(k) && other.containsKey(k));
            assertTrue(odd.isEmpty(), file + " : keys not in every table " + odd);
            for (String key : fr.keySet()) {
                // Looping over the fr keys alone is enough because the assertion above has proved
                // both key sets equal; only the count of arguments is compared, so %1$s and %s
                // count alike.
                assertEquals(args(fr.get(key)), args(other.get(key)), file + " " + key);
            }
        }
        // Arguments arrive as strings on the client, so only %s / %1$s fit; a literal % is %% and
        // only where there are arguments (ChatStyle prints a pattern without arguments verbatim).
        for (String file : new String[] {"fr_fr", "en_gb"}) {
            table(file).forEach((key, value) -> {
                // Example: "%1$s at 5%%" becomes " at 5" and has no % left, while "50% off" keeps
                // its %.
                String rest = ARG.matcher(value).replaceAll("").replace("%%", "");
                // "Done 100%%" has no argument, so the second clause rejects it even though its %%
                // is well formed.
                assertFalse(rest.contains("%") || args(value) == 0 && value.contains("%"),
                        file + " " + key + " : " + value);
            });
        }
    }

    /** Literal keys of the sources, plus the families built at run time from their ids. */
    private static Set<String> usedKeys() throws IOException {
        // Added by hand because it starts with block. rather than weltefen., so the scan below
        // cannot find it.
        Set<String> keys = new TreeSet<>(Set.of("block.weltefen.payment_terminal"));
        Set<String> prefixes = new TreeSet<>();
        try (Stream<Path> files = Files.walk(SRC)) {
            // The cast lets a for-each loop run over the walk's iterator inside the try, which
            // closes the stream.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                // A literal ending in a dot is a prefix joined to ids at run time, so it goes to
                // prefixes instead of keys.
                Matcher m = Pattern.compile("\"(weltefen\\.[a-z0-9_.]+)\"").matcher(Files.readString(p));
                while (m.find()) (m.group(1).endsWith(".") ? prefixes : keys).add(m.group(1));
            }
        }
        // Pins the prefix set to the three families expanded below, so a new prefix in the sources
        // fails here until it gets its own expansion.
        assertEquals(Set.of("weltefen.gui.shop.cat.", "weltefen.lang.", "weltefen.leaderboard."), prefixes);
        // ShopScreen: TAB_KEYS[i] + ".desc" for the tab tooltips.
        for (String k : Set.copyOf(keys)) if (k.matches("weltefen\\.gui\\.tab\\.[a-z]+")) keys.add(k + ".desc");
        // Each upper-case constant whose first argument is a lower-case string supplies one id.
        addAll(keys, "weltefen.lang.", ids("client/ClientLang.java", "\\b[A-Z]+\\(\"([a-z]+)\", "));
        addAll(keys, "weltefen.gui.shop.cat.", ids("servershop/ServerShopCategory.java", "\\b[A-Z_]+\\(\"([a-z_]+)\"\\)"));
        // first() takes the body of enum Category and throws if the enum is not found; the names
        // are lower-cased with the ROOT locale so the keys do not depend on the machine's locale.
        for (String c : ids("leaderboard/Leaderboards.java", "enum Category \\{([^}]*)\\}").first().split("[,\\s]+")) {
            // A body that starts with whitespace splits into a leading empty string, which this
            // check skips.
            if (!c.isEmpty()) keys.add("weltefen.leaderboard." + c.toLowerCase(Locale.ROOT));
        }
        return keys;
    }

    private static void addAll(Set<String> keys, String prefix, Set<String> ids) {
        // An empty set means the regex no longer matches its source file, and without this check
        // the family would quietly add no keys.
        assertFalse(ids.isEmpty(), prefix);
        ids.forEach(id -> keys.add(prefix + id));
    }

    /**
     * Group 1 of every match in the file under SRC, sorted and without duplicates.
     */
    private static TreeSet<String> ids(String file, String regex) throws IOException {
        TreeSet<String> out = new TreeSet<>();
        Matcher m = Pattern.compile(regex).matcher(Files.readString(SRC.resolve(file)));
        while (m.find()) out.add(m.group(1));
        return out;
    }

    private static int args(String value) {
        return (int) ARG.matcher(value).results().count();
    }

    private static Map<String, String> table(String file) throws IOException {
        // getAsJsonObject fails unless the file is a JSON object, and getAsString fails on any
        // value that is not a primitive.
        JsonObject o = JsonParser.parseString(
                Files.readString(LANG.resolve(file + ".json"), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> map = new TreeMap<>();
        o.keySet().forEach(k -> map.put(k, o.get(k).getAsString()));
        return map;
    }
}
