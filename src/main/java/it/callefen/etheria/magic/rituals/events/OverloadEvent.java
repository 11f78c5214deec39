/*
 * Rolls a chance to flag the shared RitualManager as overloaded; the shown code only ever sets the
 * flag, never clears it, and always returns false.
 */
package it.callefen.etheria.magic.rituals.events;

import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.magic.rituals.RitualEvent;
import it.callefen.etheria.magic.rituals.data.RitualStage;
import it.callefen.etheria.magic.rituals.utils.RitualManager;

import java.util.List;

public class OverloadEvent extends RitualEvent {
    public OverloadEvent(List<RitualStage> activationStages, RitualStage endStage, int priority) {
        super(activationStages, endStage, priority);
    }

    @Override
    public boolean execute(RitualManager context) {
        // The base is 10 percent plus RITUAL_SPEED, with ETHER_OVERLOAD added on top: with 5 and
        // 10 the chance is 25, so any roll of nextFloat times 100 up to 25 sets overload.
        float overloadBaseChance = (10f + context.getArtifacts().getStatValue(StatType.RITUAL_SPEED));
        float adjustedOverloadChance = overloadBaseChance + context.getArtifacts().getStatValue(StatType.ETHER_OVERLOAD);

        if (random.nextFloat() * 100 <= adjustedOverloadChance) {
            context.setOverload(true);
        }

        return false;
    }
}
