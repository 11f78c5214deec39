/*
 * Writes the trials held in TrialStorage.TRIAL to a JSON file under the config folder and, on
 * load, passes each trial from that file back to TrialStorage.put.
 */
package it.callefen.etheria.config;

import it.callefen.etheria.config.base.BaseConfig;
import it.callefen.etheria.magic.trial.TrialDataInfo;
import it.callefen.etheria.magic.trial.TrialStorage;

import java.nio.file.Path;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

public class TrialsConfig extends BaseConfig<TrialsConfig.Data> {

    @Override
    public Path path() {
        return FMLPaths.CONFIGDIR.get().resolve("etheria/trial_config.json");
    }

    @Override
    public Data construct() {
        // Data stores this map reference itself, so it reflects TrialStorage.TRIAL rather than a
        // snapshot taken here.
        return new Data(TrialStorage.TRIAL);
    }

    @Override
    public void load(Data data) {
        data.info.forEach(TrialStorage::put);
    }

    @Override
    protected Class<Data> getType() {
        return Data.class;
    }

    public static class Data {
        public Map<String, TrialDataInfo> info;

        public Data(Map<String, TrialDataInfo> info) {
            this.info = info;
        }
    }
}
