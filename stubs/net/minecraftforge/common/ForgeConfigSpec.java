// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.ForgeConfigSpec (config values with defaults, kept in memory; a plain TOML file on load/save).
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraftforge.fml.config.IConfigSpec;
import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Map<List<String>, ValueSpec> specs;
    private final Map<List<String>, ConfigValue<?>> values;
    private Path file;
    private boolean loaded;

    private ForgeConfigSpec(Map<List<String>, ValueSpec> specs, Map<List<String>, ConfigValue<?>> values) {
        this.specs = specs;
        this.values = values;
    }

    /** The layout: path (joined with '.') to ValueSpec. */
    public Spec getSpec() {
        return new Spec();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void load(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try {
                String section = "";
                for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String line = raw.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).strip();
                        continue;
                    }
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq).strip();
                    // Only single-line key = value entries are read, so a trailing # comment, a
                    // quoted key or a value spread over several lines leaves the entry unmatched
                    // or unparsable, where Forge's TOML parser accepts them.
                    String text = line.substring(eq + 1).strip();
                    List<String> path = new ArrayList<>(section.isEmpty() ? List.of() : Arrays.asList(section.split("\\.")));
                    path.add(key);
                    ConfigValue<?> v = values.get(path);
                    if (v != null) v.setFromText(text);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        this.loaded = true;
        save();
    }

    @Override
    public void save() {
        if (file == null) return;
        StringBuilder b = new StringBuilder();
        String section = null;
        for (Map.Entry<List<String>, ConfigValue<?>> e : values.entrySet()) {
            List<String> p = e.getKey();
            String sec = String.join(".", p.subList(0, p.size() - 1));
            if (!sec.equals(section)) {
                if (!sec.isEmpty()) b.append(b.length() == 0 ? "" : "\n").append('[').append(sec).append("]\n");
                section = sec;
            }
            ValueSpec vs = specs.get(p);
            if (vs.getComment() != null)
                for (String c : vs.getComment().split("\n")) b.append("\t#").append(c).append('\n');
            b.append('\t').append(p.get(p.size() - 1)).append(" = ").append(ConfigValue.toText(e.getValue().get())).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, b.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A read-only view of the layout. */
    public final class Spec {
        /** The ValueSpec at the path, or null. */
        @SuppressWarnings("unchecked")
        public <T> T get(List<String> path) {
            return (T) specs.get(path);
        }
    }

    /** Comment, default and range of one value. */
    public static class ValueSpec {
        private final String comment;
        private final Object defaultValue;
        private final Predicate<Object> validator;
        private final boolean worldRestart;

        ValueSpec(String comment, Object defaultValue, Predicate<Object> validator, boolean worldRestart) {
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.worldRestart = worldRestart;
        }

        public String getComment() {
            return comment;
        }

        public boolean test(Object value) {
            return validator == null || validator.test(value);
        }
    }

    public static class Builder {
        private final Map<List<String>, ValueSpec> specs = new LinkedHashMap<>();
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> pending = new ArrayList<>();
        private String comment;
        private boolean worldRestart;

        public Builder() {
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            // The comment given before push is dropped here; Forge keeps it as the section's
            // comment and writes it above that section.
            comment = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V, C extends ConfigValue<V>> C add(String name, V defaultValue, Predicate<Object> validator, Function<List<String>, C> maker) {
            List<String> path = new ArrayList<>(currentPath);
            path.addAll(Arrays.asList(name.split("\\.")));
            path = List.copyOf(path);
            specs.put(path, new ValueSpec(comment, defaultValue, validator, worldRestart));
            C v = maker.apply(path);
            values.put(path, v);
            pending.add(v);
            comment = null;
            worldRestart = false;
            return v;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(path, defaultValue, o -> o != null && defaultValue.getClass().isInstance(o), p -> new ConfigValue<>(p, defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, defaultValue, o -> o instanceof Boolean, p -> new BooleanValue(p, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, defaultValue, o -> o instanceof Integer i && i >= min && i <= max, p -> new IntValue(p, defaultValue));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(new LinkedHashMap<>(specs), new LinkedHashMap<>(values));
            for (ConfigValue<?> v : pending) v.spec = spec;
            pending.clear();
            return spec;
        }

        /** Builds the values with the consumer's object, then the spec. */
        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, build());
        }
    }

    /** One value: its default until set. */
    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private T value;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Sets the value in memory (not written until save()). */
        public void set(T value) {
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        void setFromText(String text) {
            Object parsed;
            try {
                // Only Boolean, Integer, Long, Double, enum and String defaults are read back from
                // the file, so a list or any other default keeps its value, though Forge reads
                // lists from the file.
                if (defaultValue instanceof Boolean) parsed = Boolean.parseBoolean(text);
                else if (defaultValue instanceof Integer) parsed = Integer.parseInt(text);
                else if (defaultValue instanceof Long) parsed = Long.parseLong(text);
                else if (defaultValue instanceof Double) parsed = Double.parseDouble(text);
                else if (defaultValue instanceof Enum<?> e) parsed = Enum.valueOf(e.getDeclaringClass(), unquote(text));
                else if (defaultValue instanceof String) parsed = unquote(text);
                else return;
            } catch (IllegalArgumentException e) {
                return;
            }
            ValueSpec vs = spec == null ? null : spec.specs.get(path);
            // A value that fails to parse or fails the validator keeps the current value here;
            // Forge instead corrects it to the default and writes the corrected file.
            if (vs == null || vs.test(parsed)) this.value = (T) parsed;
        }

        private static String unquote(String s) {
            return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1).replace("\\\"", "\"") : s;
        }

        static String toText(Object o) {
            if (o instanceof String || o instanceof Enum<?>) return "\"" + o.toString().replace("\"", "\\\"") + "\"";
            if (o instanceof List<?> l) {
                List<String> parts = new ArrayList<>();
                for (Object e : l) parts.add(toText(e));
                return "[" + String.join(", ", parts) + "]";
            }
            return String.valueOf(o);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue) {
            super(path, defaultValue);
        }
    }
}
