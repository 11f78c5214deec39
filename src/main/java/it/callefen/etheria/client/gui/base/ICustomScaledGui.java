package it.callefen.etheria.client.gui.base;

/**
 * Implementazione per ottenere lo scaledGui custom
 */
public interface ICustomScaledGui {
    /**
     *
     * Ritorna lo scale custom impostato da quella schermata
     *
     */
    int getScale();
}
