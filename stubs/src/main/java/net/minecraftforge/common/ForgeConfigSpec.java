// Stand-in for Forge's ForgeConfigSpec: a builder recording sections, comments and values in order; values give
// their defaults until a file is loaded, then the file's values clamped to their ranges; save() writes the TOML
// file through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraftforge.fml.config.IConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Builder calls record each value under its full section path and attach any pending comment, and
 * configure() freezes them into a spec. load(Path) then parses the TOML file, lets each value
 * correct its raw entry, remembers the path and rewrites the file at once through save(), which
 * does nothing until a load has set that path.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private volatile Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /**
     * Stand-in (what the config registry does): reads {@code file} if it exists (a value missing, of another type,
     * or unreadable takes its default; numbers are clamped to their range), then writes the corrected file.
     */
    public void load(Path file) {
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = new TomlParser().parse(in);
            } catch (Exception e) {
                read = null; // unreadable: every value takes its default
            }
        }
        for (ConfigValue<?> v : values) v.load(read == null ? null : read.get(v.path));
        this.file = file;
        save();
    }

    /** Writes every value, with its comments, to the loaded file (nothing before a load). */
    public void save() {
        Path target = file;
        if (target == null) return;
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) out.set(v.path, v.get());
        comments.forEach((path, comment) -> {
            if (out.contains(path)) out.setComment(path, comment);
        });
        try {
            if (target.getParent() != null) Files.createDirectories(target.getParent());
            try (Writer w = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
                new TomlWriter().write(out, w);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        /** Comment lines of the next section or value. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            section.add(path);
            takeComment(List.copyOf(section), null);
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalStateException("pop() without push()");
            section.remove(section.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path(path), defaultValue), null);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue), null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        /** Runs {@code consumer} on this builder and builds: (its result, the spec). */
        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            if (!section.isEmpty()) throw new IllegalStateException("Missing pop() for " + section);
            return Pair.of(result, new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(comments)));
        }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(section);
            p.add(key);
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value, String range) {
            values.add(value);
            takeComment(value.path, range);
            return value;
        }

        private void takeComment(List<String> path, String extra) {
            String c = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            if (c != null) comments.put(path, c);
            comment = null;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T defaultValue;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The loaded or set value; the default before any. */
        @Override public T get() {
            T v = value;
            return v != null ? v : defaultValue;
        }

        public void set(T value) { this.value = value; }

        void load(Object raw) { value = raw == null ? defaultValue : correct(raw); }

        /** The file's value if it has the default's type, else the default. */
        @SuppressWarnings("unchecked")
        T correct(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : defaultValue;
        }

        T defaultValue() { return defaultValue; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override Integer correct(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return defaultValue();
            return (int) Math.max(min, Math.min(max, ((Number) raw).longValue()));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override Double correct(Object raw) {
            if (!(raw instanceof Number n)) return defaultValue();
            return Math.max(min, Math.min(max, n.doubleValue()));
        }
    }
}
