/*
 * Rolls on each execute whether the ritual crashes, then counts ticks while it does; the crash
 * flag and its tick counter live on the shared RitualManager.
 */
package it.callefen.etheria.magic.rituals.events;

import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.magic.rituals.RitualEvent;
import it.callefen.etheria.magic.rituals.data.RitualStage;
import it.callefen.etheria.magic.rituals.utils.RitualManager;

import java.util.List;

public class CrashRitualEvent extends RitualEvent {
    public CrashRitualEvent(List<RitualStage> activationStages, RitualStage endStage, int priority) {
        super(activationStages, endStage, priority);
    }

    @Override
    public boolean execute(RitualManager context) {
        // The chance adds the ritual's crashChance and the artifacts' RITUAL_CRASH stat as
        // percents: 5 and 3 give 0.08, so a roll below 0.08 starts a crash; a crash already
        // running is never restarted.
        if (context.getRitual() != null && random.nextFloat() < ((context.getRitual().getCrashChance() / 100f) + (context.getArtifacts().getStatValue(StatType.RITUAL_CRASH) / 100f)) && !context.isCrash()) {
            // The counter is reset so tick counts this crash from zero.
            context.setTickCountCrash(0);
            context.setCrash(true);
        }
        return false;
    }

    @Override
    public void tick(RitualManager context) {
        if (context.isCrash()) {
            context.setTickCountCrash(context.getTickCountCrash() + 1);
        }
    }
}
