// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.util.AnimationsLoader (reads Bedrock *.animation.json files into AnimationStorage).
package it.callefen.ethecore.systems.animations.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.callefen.ethecore.registry.AnimationRegistry;
import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.BoneAnimation;
import it.callefen.ethecore.systems.animations.components.Keyframe;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.utils.ClasspathScanner;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3f;

/**
 * Loads every {@code *.animation.json} below the folders registered with
 * AnimationRegistry.registerAnimationsFolder (folder {@code ns:path} = classpath
 * {@code assets/ns/path/}). Layout read: {@code {"animations": {"animation.x.y": {"loop": true|false|
 * "hold_on_last_frame", "animation_length": seconds, "bones": {"bone": {"rotation"|"position"|"scale":
 * [x,y,z] | n | {"0.5": [x,y,z] | {"pre"|"post"|"vector": [...], "lerp_mode": ...}}}}}}}}.
 * Values that are Molang expressions count as the channel's neutral value (0, or 1 for scale). Without
 * {@code animation_length} the last keyframe time is the length. A missing folder loads nothing.
 */
public final class AnimationsLoader {

    private static final Logger LOGGER = LogManager.getLogger("ethecore");

    private AnimationsLoader() {
    }

    /** Clears AnimationStorage and loads all registered folders again. */
    public static void init() {
        AnimationStorage.clear();
        for (ResourceLocation folder : AnimationRegistry.getAnimationsFolders()) {
            String base = "assets/" + folder.m_135827_() + "/" + folder.m_135815_();
            Map<String, String> files = ClasspathScanner.list(base, n -> n.endsWith(".json"));
            for (Map.Entry<String, String> file : files.entrySet()) {
                String rel = file.getKey();
                String name = rel.endsWith(".animation.json")
                        ? rel.substring(0, rel.length() - ".animation.json".length())
                        : rel.substring(0, rel.length() - ".json".length());
                ResourceLocation location = new ResourceLocation(folder.m_135827_(), folder.m_135815_() + "/" + name);
                try (InputStream in = ClasspathScanner.open(file.getValue())) {
                    if (in == null) continue;
                    AnimationStorage.put(location, read(location, new InputStreamReader(in, StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    LOGGER.error("Could not read animation file {}: {}", file.getValue(), e.toString());
                }
            }
        }
    }

    /** Parses one animation file. */
    public static AnimationSet read(ResourceLocation location, Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        Map<String, Animation> animations = new LinkedHashMap<>();
        JsonObject anims = root.has("animations") ? root.getAsJsonObject("animations") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : anims.entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            animations.put(e.getKey(), readAnimation(e.getKey(), e.getValue().getAsJsonObject()));
        }
        return new AnimationSet(location, animations);
    }

    private static Animation readAnimation(String key, JsonObject json) {
        LoopMode loop = LoopMode.ONCE;
        if (json.has("loop")) {
            JsonElement l = json.get("loop");
            if (l.isJsonPrimitive() && l.getAsJsonPrimitive().isBoolean() && l.getAsBoolean()) loop = LoopMode.LOOP;
        }
        Map<String, BoneAnimation> bones = new LinkedHashMap<>();
        float lastTime = 0f;
        if (json.has("bones") && json.get("bones").isJsonObject()) {
            for (Map.Entry<String, JsonElement> b : json.getAsJsonObject("bones").entrySet()) {
                if (!b.getValue().isJsonObject()) continue;
                JsonObject bj = b.getValue().getAsJsonObject();
                BoneAnimation bone = new BoneAnimation(b.getKey(),
                        readChannel(bj.get("rotation"), 0f),
                        readChannel(bj.get("position"), 0f),
                        readChannel(bj.get("scale"), 1f));
                bones.put(b.getKey(), bone);
                lastTime = Math.max(lastTime, bone.getLastTime());
            }
        }
        float length = json.has("animation_length") ? number(json.get("animation_length"), lastTime) : lastTime;
        return new Animation(key, length, loop, bones);
    }

    private static List<Keyframe> readChannel(JsonElement channel, float fallback) {
        List<Keyframe> frames = new ArrayList<>();
        if (channel == null || channel.isJsonNull()) return frames;
        if (channel.isJsonArray() || channel.isJsonPrimitive()) {
            frames.add(new Keyframe(0f, vector(channel, fallback)));
        } else if (channel.isJsonObject()) {
            JsonObject obj = channel.getAsJsonObject();
            if (obj.has("vector") || obj.has("pre") || obj.has("post")) {
                frames.add(keyframe(0f, obj, fallback));
                return frames;
            }
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                float time;
                try {
                    time = Float.parseFloat(e.getKey().trim());
                } catch (NumberFormatException ex) {
                    continue;
                }
                JsonElement v = e.getValue();
                if (v.isJsonObject()) {
                    frames.add(keyframe(time, v.getAsJsonObject(), fallback));
                } else {
                    frames.add(new Keyframe(time, vector(v, fallback)));
                }
            }
        }
        return frames;
    }

    private static Keyframe keyframe(float time, JsonObject obj, float fallback) {
        JsonElement main = obj.has("vector") ? obj.get("vector") : null;
        Vector3f pre = obj.has("pre") ? vector(obj.get("pre"), fallback) : null;
        Vector3f post = obj.has("post") ? vector(obj.get("post"), fallback) : null;
        Vector3f value = main != null ? vector(main, fallback) : (post != null ? post : pre);
        if (value == null) value = new Vector3f(fallback);
        String lerp = obj.has("lerp_mode") ? obj.get("lerp_mode").getAsString() : "linear";
        return new Keyframe(time, pre != null ? pre : value, post != null ? post : value, lerp);
    }

    private static Vector3f vector(JsonElement v, float fallback) {
        if (v.isJsonArray()) {
            JsonArray a = v.getAsJsonArray();
            float x = a.size() > 0 ? number(a.get(0), fallback) : fallback;
            float y = a.size() > 1 ? number(a.get(1), fallback) : x;
            float z = a.size() > 2 ? number(a.get(2), fallback) : y;
            return new Vector3f(x, y, z);
        }
        if (v.isJsonObject()) {
            JsonObject o = v.getAsJsonObject();
            if (o.has("vector")) return vector(o.get("vector"), fallback);
            if (o.has("post")) return vector(o.get("post"), fallback);
            if (o.has("pre")) return vector(o.get("pre"), fallback);
        }
        float n = number(v, fallback);
        return new Vector3f(n, n, n);
    }

    private static float number(JsonElement e, float fallback) {
        if (e == null || !e.isJsonPrimitive()) return fallback;
        try {
            return Float.parseFloat(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }
}
