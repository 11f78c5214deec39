/*
 * Registry of rituals keyed by id, filled through the builder's ritual() calls.
 */
package it.callefen.etheria.magic.rituals.data;

import it.callefen.etheria.utils.ItemUtils;

import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RitualsData {
    public static class RitualsDataBuilder {
        private Map<String, RitualData> ritualList = new HashMap<>();
        public RitualsDataBuilder ritual(RitualData data) {
            // A ritual with no id gets one derived from its result item's m_41778_() through
            // ItemUtils.convertItemString, written back onto the passed RitualData. A later ritual
            // with the same id replaces the earlier one.
            if (null == data.getId() || data.getId().isEmpty())
                data.setId(ItemUtils.convertItemString(data.getResult().getResultItem().m_41778_()));
            this.ritualList.put(data.getId(), data);
            return this;
        }
    }

    private Map<String, RitualData> ritualList;

    RitualsData(Map<String, RitualData> ritualList) { this.ritualList = ritualList; }
}
