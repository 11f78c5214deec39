/*
 * Base for settings kept as a JSON file: a subclass supplies the path, default data, the target
 * class and a load hook for parsed data. constructAndSave writes defaults when forced or when the
 * file is missing or empty, the no-argument save reads the file back through Gson into load, and
 * reset deletes the file and writes defaults again.
 */
package it.callefen.etheria.config.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class BaseConfig<T> {

    /**
     * Static and transient fields are left out of the JSON, and HTML-sensitive characters such as
     * < and & are written unescaped.
     */
    protected static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .excludeFieldsWithModifiers(java.lang.reflect.Modifier.STATIC, java.lang.reflect.Modifier.TRANSIENT)
            .disableHtmlEscaping()
            .create();

    public abstract Path path();

    public abstract T construct();

    public abstract void load(T data);

    public void constructAndSave(boolean is) {
        try {
            // An IOException, for example from Files.size, is swallowed, so nothing is written in
            // that case.
            if(is || !Files.exists(path()) || Files.size(path()) == 0) {
                T data = construct();
                save(data);
            }
        } catch (IOException ignored) {}
    }

    /**
     * Reload data from the file
     */
    public void save() {
        // A missing file leaves current state as it is; a parse error is printed and load is not
        // called.
        if (!Files.exists(path())) return;
        try (BufferedReader reader = Files.newBufferedReader(path())) {
            T data = GSON.fromJson(reader, getType());
            load(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFromJson(String json) {
        try {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            String utf8String = new String(bytes, StandardCharsets.UTF_8);
            T data = GSON.fromJson(utf8String, getType());
            load(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save given data
     */
    public void save(T override) {
        try {
            // Parent directories are created first so the write also works when the folder does
            // not exist yet.
            Files.createDirectories(path().getParent());
            Files.write(path(), GSON.toJson(override).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        try {
            Files.deleteIfExists(path());
        } catch (IOException e) {
            e.printStackTrace();
        }
        constructAndSave(true);
    }

    public String getJson() {
        try {
            return Files.readString(path());
        } catch (IOException e) {
            return "{}";
        }
    }

    protected abstract Class<T> getType();
}
