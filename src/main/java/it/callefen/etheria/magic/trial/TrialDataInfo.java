/*
 * Holds a group of trials under one id and converts it to and from an NBT compound. serializeNBT
 * writes the id and a list of key/value entries, each value being the trial's own NBT, and
 * deserializeNBT reads that layout back into a HashMap. The builder fills the same map, keyed by
 * each trial's id.
 */
package it.callefen.etheria.magic.trial;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

@AllArgsConstructor
@Data
@Builder
public class TrialDataInfo {
    private String id;
    private Map<String, TrialInfo> trial;

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        tag.m_128359_("id", this.id);

        ListTag trialInfosTag = new ListTag();
        // Map keys are written as a string field inside each entry rather than as compound keys,
        // and entries follow the map's iteration order.
        for (Map.Entry<String, TrialInfo> entry : trial.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("key", entry.getKey());
            entryTag.m_128365_("value", entry.getValue().serializeNBT());
            trialInfosTag.add(entryTag);
        }
        tag.m_128365_("trialInfos", trialInfosTag);

        return tag;
    }

    public static TrialDataInfo deserializeNBT(CompoundTag tag) {
        String id = tag.m_128461_("id");

        ListTag trialInfosTag = tag.m_128437_("trialInfos", 10);
        Map<String, TrialInfo> trialInfos = new HashMap<>();
        for (int i = 0; i < trialInfosTag.size(); i++) {
            CompoundTag entryTag = trialInfosTag.m_128728_(i);
            String key = entryTag.m_128461_("key");
            TrialInfo value = TrialInfo.deserializeNBT(entryTag.m_128469_("value"));
            // When a key appears twice in the list, the later entry overwrites the earlier one.
            trialInfos.put(key, value);
        }

        return new TrialDataInfo(id, trialInfos);
    }

    public static class TrialDataInfoBuilder {
        private Map<String, TrialInfo> trial = new HashMap<>();

        // Trials are keyed by their own id
        public TrialDataInfoBuilder trial(TrialInfo info) {
            trial.put(info.getId(), info);
            return this;
        }

        /**
         * Adding a trial whose id is already present replaces the earlier one, and an empty call
         * leaves the map unchanged.
         */
        public TrialDataInfoBuilder trials(TrialInfo... infos) {
            for (TrialInfo info : infos) {
                trial.put(info.getId(), info);
            }
            return this;
        }
    }
}
