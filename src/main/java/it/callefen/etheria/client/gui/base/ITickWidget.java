package it.callefen.etheria.client.gui.base;

/**
 * Implementazione per i widget che si aggiornano ad ogni tick
 */
public interface ITickWidget {
    /**
     *
     * Funzione tick da attivare
     *
     */
    void tick();
}
