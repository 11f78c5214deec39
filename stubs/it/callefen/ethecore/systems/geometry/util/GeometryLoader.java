// Replacement for the ethecore core library: it.callefen.ethecore.systems.geometry.util.GeometryLoader (reads Bedrock *.geo.json files into GeometryStorage).
package it.callefen.ethecore.systems.geometry.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.callefen.ethecore.registry.GeometryRegistry;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.components.GeometryBone;
import it.callefen.ethecore.systems.geometry.components.GeometryCube;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.ethecore.utils.ClasspathScanner;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3f;

/**
 * Loads every {@code *.geo.json} below the folders registered with
 * GeometryRegistry.registerGeometryFolder (folder {@code ns:path} = classpath {@code assets/ns/path/}).
 * Layout read: {@code {"minecraft:geometry": [{"description": {"identifier", "texture_width",
 * "texture_height"}, "bones": [{"name", "parent", "pivot": [x,y,z], "rotation": [x,y,z] degrees,
 * "cubes": [{"origin", "size", "pivot", "rotation", "inflate", "uv"}]}]}]}}} (the first geometry of
 * the file), or the older {@code {"geometry.name": {"texturewidth", "textureheight", "bones": [...]}}}.
 * A missing folder loads nothing.
 */
public final class GeometryLoader {

    private static final Logger LOGGER = LogManager.getLogger("ethecore");
    private static final float DEG = (float) (Math.PI / 180.0);

    private GeometryLoader() {
    }

    /** Clears GeometryStorage and loads all registered folders again. */
    public static void init() {
        GeometryStorage.clear();
        for (ResourceLocation folder : GeometryRegistry.getGeometryFolders()) {
            String base = "assets/" + folder.m_135827_() + "/" + folder.m_135815_();
            Map<String, String> files = ClasspathScanner.list(base, n -> n.endsWith(".json"));
            for (Map.Entry<String, String> file : files.entrySet()) {
                String rel = file.getKey();
                String name = rel.endsWith(".geo.json")
                        ? rel.substring(0, rel.length() - ".geo.json".length())
                        : rel.substring(0, rel.length() - ".json".length());
                ResourceLocation location = new ResourceLocation(folder.m_135827_(), folder.m_135815_() + "/" + name);
                try (InputStream in = ClasspathScanner.open(file.getValue())) {
                    if (in == null) continue;
                    GeometryData data = read(new InputStreamReader(in, StandardCharsets.UTF_8));
                    if (data != null) GeometryStorage.put(location, data);
                } catch (Exception e) {
                    LOGGER.error("Could not read geometry file {}: {}", file.getValue(), e.toString());
                }
            }
        }
    }

    /** Parses one geometry file; null when it holds no geometry. */
    public static GeometryData read(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        if (root.has("minecraft:geometry") && root.get("minecraft:geometry").isJsonArray()) {
            JsonArray list = root.getAsJsonArray("minecraft:geometry");
            if (list.isEmpty()) return null;
            JsonObject geo = list.get(0).getAsJsonObject();
            JsonObject desc = geo.has("description") ? geo.getAsJsonObject("description") : new JsonObject();
            return build(string(desc, "identifier", ""), integer(desc, "texture_width", 64), integer(desc, "texture_height", 64),
                    geo.has("bones") ? geo.getAsJsonArray("bones") : new JsonArray());
        }
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (!e.getKey().startsWith("geometry.") || !e.getValue().isJsonObject()) continue;
            JsonObject geo = e.getValue().getAsJsonObject();
            return build(e.getKey(), integer(geo, "texturewidth", 64), integer(geo, "textureheight", 64),
                    geo.has("bones") ? geo.getAsJsonArray("bones") : new JsonArray());
        }
        return null;
    }

    private static GeometryData build(String identifier, int width, int height, JsonArray bonesJson) {
        GeometryData data = new GeometryData(identifier, width, height);
        for (JsonElement be : bonesJson) {
            if (!be.isJsonObject()) continue;
            JsonObject b = be.getAsJsonObject();
            List<GeometryCube> cubes = new ArrayList<>();
            if (b.has("cubes") && b.get("cubes").isJsonArray()) {
                for (JsonElement ce : b.getAsJsonArray("cubes")) {
                    if (!ce.isJsonObject()) continue;
                    JsonObject c = ce.getAsJsonObject();
                    float[] uv = null;
                    if (c.has("uv") && c.get("uv").isJsonArray()) {
                        JsonArray u = c.getAsJsonArray("uv");
                        uv = new float[]{u.size() > 0 ? u.get(0).getAsFloat() : 0, u.size() > 1 ? u.get(1).getAsFloat() : 0};
                    }
                    cubes.add(new GeometryCube(vec(c, "origin"), vec(c, "size"), vec(c, "pivot"),
                            vec(c, "rotation").mul(DEG), c.has("inflate") ? c.get("inflate").getAsFloat() : 0f, uv));
                }
            }
            String parent = b.has("parent") && !b.get("parent").isJsonNull() ? b.get("parent").getAsString() : null;
            data.addBone(new GeometryBone(string(b, "name", "bone"), parent, vec(b, "pivot"), vec(b, "rotation").mul(DEG), cubes));
        }
        data.link();
        return data;
    }

    private static Vector3f vec(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) return new Vector3f();
        JsonArray a = o.getAsJsonArray(key);
        return new Vector3f(a.size() > 0 ? a.get(0).getAsFloat() : 0, a.size() > 1 ? a.get(1).getAsFloat() : 0, a.size() > 2 ? a.get(2).getAsFloat() : 0);
    }

    private static String string(JsonObject o, String key, String def) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : def;
    }

    private static int integer(JsonObject o, String key, int def) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : def;
    }
}
