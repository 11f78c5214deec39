package it.callefen.etheria.magic.rituals;

import it.callefen.etheria.magic.rituals.data.RitualStage;
import it.callefen.etheria.magic.rituals.utils.RitualManager;

import java.util.List;
import java.util.Random;

import lombok.Data;

/**
 * Rappresenta un evento che può verificarsi durante l'esecuzione di un rituale.
 */
@Data
public abstract class RitualEvent {

    /**
     * An empty list means shouldExecute never returns true; a null list throws there.
     */
    private final List<RitualStage> activationStages; // Lista di stadii in cui l'evento potrebbe verificarsi
    private final RitualStage endStage;                      // Stadio da cui l'evento termina
    private final int priority;                                         // Priorità dell'evento
    private boolean isActivated = false; // Indica se l'evento è stato attivato
    public Random random = new Random();

    /**
     * Costruttore per l'evento.
     *
     * @param activationStages Gli stadi del rituale in cui l'evento può essere eseguito.
     * @param endStage         Lo stadio del rituale in cui l'evento termina.
     * @param priority         La priorità dell'evento.
     */
    public RitualEvent(List<RitualStage> activationStages, RitualStage endStage, int priority) {
        this.activationStages = activationStages;
        this.endStage = endStage;
        this.priority = priority;
    }

    /**
     * Controlla se l'evento può verificarsi nello stadio corrente.
     */
    public boolean shouldExecute(RitualStage currentStage) {
        return activationStages.contains(currentStage);
    }

    /**
     * Indica se l'evento è attivato.
     *
     * @return true se l'evento è attivo, altrimenti false.
     */
    public boolean isActivated() {
        // Declared by hand, so Lombok's @Data generates neither this getter nor setActivated.
        return isActivated;
    }

    /**
     * Imposta lo stato di attivazione dell'evento.
     *
     * @param activated true per attivare l'evento, altrimenti false.
     */
    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    /**
     * Metodo eseguito quando l'evento viene "attivato".
     *
     * @param context Contesto del rituale che stiamo modificando.
     * @return sempre true nell'implementazione base.
     */
    public boolean execute(RitualManager context) {
        // L'implementazione concreta verrà definita nella sottoclasse.
        return true;
    }

    /**
     * Metodo chiamato per ogni "tick" del rituale se l'evento è attivo.
     *
     * @param context Contesto del rituale che stiamo modificando.
     */
    public void tick(RitualManager context) {
        // The base tick does nothing even when activated; behaviour comes only from subclasses.
        if (isActivated()) {
            // L'implementazione concreta verrà definita nella sottoclasse.
        }
    }
}
