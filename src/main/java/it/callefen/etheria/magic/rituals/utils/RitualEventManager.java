/*
 * Groups ritual events by stage, runs them when a stage is entered, and ticks activated ones while
 * the ritual manager reports that stage. The constructor gives every stage an empty list, so the
 * other methods call events.get without null checks.
 */
package it.callefen.etheria.magic.rituals.utils;

import it.callefen.etheria.magic.rituals.RitualEvent;
import it.callefen.etheria.magic.rituals.data.RitualStage;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class RitualEventManager {
    private final Map<RitualStage, List<RitualEvent>> events = new EnumMap<>(RitualStage.class);
    private final List<String> eventLog = new ArrayList<>();

    public RitualEventManager() {
        for (RitualStage stage : RitualStage.values()) {
            events.put(stage, new ArrayList<>());
        }
    }

    /**
     * Adds the event under each activation stage and again under its end stage. If the end stage
     * is also an activation stage, the event sits twice in that list and runs twice there.
     */
    public void registerEvent(RitualEvent event) {
        for (RitualStage stage : event.getActivationStages()) {
            events.get(stage).add(event);
        }
        events.get(event.getEndStage()).add(event);
    }

    /**
     * Sets the activated flag before calling execute. Returns true if at least one event in the
     * stage's list passed shouldExecute.
     */
    public boolean executeStage(RitualStage stage, RitualManager context) {
        boolean eventExecuted = false;
        for (RitualEvent event : events.get(stage)) {
            if (event.shouldExecute(stage)) {
                event.setActivated(true);
                event.execute(context);
                eventExecuted = true;
            }
        }
        return eventExecuted;
    }

    /**
     * Only the list for the stage equal to context.getRitualStage() is ticked, and within that
     * list only activated events.
     */
    public void tickEvents(RitualManager context) {
        for (RitualStage stage : RitualStage.values()) {
            for (RitualEvent event : events.get(stage)) {
                if (event.isActivated() && context.getRitualStage() == stage) {
                    event.tick(context);
                }
            }
        }
    }

    public List<String> getEventLog() {
        return new ArrayList<>(eventLog);
    }
}
