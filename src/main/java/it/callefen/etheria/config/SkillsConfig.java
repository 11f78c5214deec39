/*
 * Writes the skill categories held in SkillStorage.CATEGORYS to a JSON file under the config
 * folder and, on load, pushes each category from that file back through SkillStorage.put.
 */
package it.callefen.etheria.config;

import it.callefen.etheria.config.base.BaseConfig;
import it.callefen.etheria.leveling.SkillStorage;
import it.callefen.etheria.leveling.data.CategoryInfo;

import java.nio.file.Path;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

public class SkillsConfig extends BaseConfig<SkillsConfig.Data> {

    @Override
    public Path path() {
        return FMLPaths.CONFIGDIR.get().resolve("etheria/skill_config.json");
    }

    @Override
    public Data construct() {
        return new Data(SkillStorage.CATEGORYS);
    }

    @Override
    public void load(Data data) {
        // Each name and CategoryInfo pair from the file is handed to SkillStorage.put in turn.
        data.info.forEach(SkillStorage::put);
    }

    @Override
    protected Class<Data> getType() {
        return Data.class;
    }

    public static class Data {

        public Map<String, CategoryInfo> info;

        public Data(Map<String, CategoryInfo> info) {
            this.info = info;
        }

    }

}
