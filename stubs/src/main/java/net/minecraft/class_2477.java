// Stand-in for Minecraft's Language (intermediary class_2477): the translations of the game language, merged
// from every assets/<namespace>/lang/<language>.json on the classpath. The game language is a host setting
// (system property "host.language", default en_us, as in the game); an untranslated key stays the key.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class class_2477 {

    private static String code = System.getProperty("host.language", "en_us");
    private static class_2477 instance;

    private final Map<String, String> translations;

    private class_2477(Map<String, String> translations) {
        this.translations = translations;
    }

    /** getInstance. */
    public static synchronized class_2477 method_10517() {
        if (instance == null) instance = new class_2477(load(code));
        return instance;
    }

    /** get(key): the translation, or the key itself. */
    public String method_48307(String key) {
        return translations.getOrDefault(key, key);
    }

    private static Map<String, String> load(String language) {
        Map<String, String> map = new HashMap<>();
        String file = "lang/" + language + ".json";
        for (String namespace : namespaces()) {
            try (InputStream in = class_2477.class.getResourceAsStream("/assets/" + namespace + "/" + file)) {
                if (in == null) continue;
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
            } catch (Exception e) {
                // An unreadable table is skipped, as the game logs and skips it.
            }
        }
        return map;
    }

    /** The names under assets/ in every classpath root (folders and jars). */
    private static List<String> namespaces() {
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = class_2477.class.getClassLoader().getResources("assets");
            for (URL root : Collections.list(roots)) {
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        dirs.filter(Files::isDirectory).forEach(d -> names.add(d.getFileName().toString()));
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        String[] parts = entry.getName().split("/");
                        if (parts.length > 2 && parts[0].equals("assets")) names.add(parts[1]);
                    }
                }
            }
        } catch (Exception e) {
            // Nothing found: every key stays untranslated.
        }
        return new ArrayList<>(names);
    }
}
