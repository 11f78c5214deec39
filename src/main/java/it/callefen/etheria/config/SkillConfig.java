/*
 * Keeps per-skill tuning values (max level, required points, upgrade points, initial value) in a
 * pretty-printed JSON file inside an "etheria" folder of the Forge config directory. applyConfigs
 * writes defaults taken from the skills registered in SkillStorage when the file is missing;
 * otherwise it reads the file and pushes each entry onto the skill with the same id. It returns
 * the JSON text it applied, or an empty string after writing defaults or on an I/O error.
 * applyConfigsByJson applies such a text without touching the disk. Both paths only see skills
 * already present in SkillStorage.CATEGORYS, so that must be filled first.
 */
package it.callefen.etheria.config;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.callefen.etheria.leveling.SkillStorage;
import it.callefen.etheria.leveling.data.CategoryInfo;
import it.callefen.etheria.leveling.data.SkillInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import net.minecraftforge.fml.loading.FMLPaths;

public class SkillConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("etheria");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("skills_config.json");


    public static String applyConfigs() {
        try {
            if (!Files.exists(CONFIG_DIR)) {
                Files.createDirectories(CONFIG_DIR);
            }

            if (!Files.exists(CONFIG_FILE)) {
                setup();
                // Nothing is applied here because the defaults were just read from the skills
                // themselves.
                return "";
            } else {
                String json = Files.readString(CONFIG_FILE);
                // Map keys are skill ids and are what matching uses; the id field inside each
                // entry plays no part in it.
                Map<String, SkillConfigData> configDataMap = GSON.fromJson(json, new TypeToken<Map<String, SkillConfigData>>(){}.getType());
                applyConfigsToSkills(configDataMap);
                return json;
            }
        } catch (IOException e) {
            // The failure is only printed, and the skills keep their current values.
            e.printStackTrace();
            return "";
        }
    }

    public static void applyConfigsByJson(String json) {
        Map<String, SkillConfigData> configDataMap = GSON.fromJson(json, new TypeToken<Map<String, SkillConfigData>>(){}.getType());
        applyConfigsToSkills(configDataMap);
    }


    /**
     * Overwrites any existing file with the current values of every registered skill.
     */
    public static void setup() {
        Map<String, SkillConfigData> defaultConfigs = new HashMap<>();

        for(CategoryInfo category : SkillStorage.CATEGORYS.values()) {
            for(SkillInfo skill : category.getSkills().values()) {
                SkillConfigData config = new SkillConfigData();
                config.setId(skill.getId());
                config.setMaxLvl(skill.getMaxLvl());
                config.setReqPoints(skill.getReqPoints());
                config.setReqUpPoints(skill.getReqUpPoints());
                config.setInitialValue(skill.getInitialValue());

                // If two categories hold the same id, the later one replaces the earlier entry.
                defaultConfigs.put(skill.getId(), config);
            }
        }

        constructConfigs(defaultConfigs);
    }

    private static void constructConfigs(Map<String, SkillConfigData> configs) {
        try {
            if (!Files.exists(CONFIG_DIR)) {
                Files.createDirectories(CONFIG_DIR);
            }

            String json = GSON.toJson(configs);

            Files.writeString(CONFIG_FILE, json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson maps fields by name, so these field names are the JSON keys; renaming one changes the
     * file format and old files stop filling it.
     */
    @Data
    public static class SkillConfigData {
        private String id;
        private int maxLvl;
        private int reqPoints;
        private int reqUpPoints;
        private float initialValue;
    }

    private static void applyConfigsToSkills(Map<String, SkillConfigData> configDataMap) {
        for(CategoryInfo category : SkillStorage.CATEGORYS.values()) {
            for(SkillInfo skill : category.getSkills().values()) {
                SkillConfigData config = configDataMap.get(skill.getId());

                // Skills missing from the map keep their values, and entries with unknown ids are
                // ignored.
                if(config != null) {
                    skill.applyConfig(config);
                }
            }
        }
    }
}
