package it.callefen.etheria.world.lands;

/**
 * Parametri dei 4 temi dell'Hydro, assegnati per quadrante.
 */
public final class HydroTheme {
    /**
     * These are indices into the per-theme arrays below; themeOrder shuffles them across
     * quadrants.
     */
    public static final int MEADOW = 0;
    public static final int HIGHLAND = 1;
    public static final int MARSH = 2;
    public static final int GROVE = 3;

    /** Offset d'altezza del rumore d'autore per tema. */
    public static final double[] OFFSET = {0.0, 9.0, -4.0, 4.0};
    /** Ampiezza del rumore d'autore per tema. */
    public static final double[] AMP = {5.0, 10.0, 3.0, 6.0};
    /** Soglia del rumore lago per tema. */
    public static final double[] LAKE = {0.38, 9.0, 0.15, 0.45};
    /** Frequenza degli alberi per tema. */
    public static final int[] TREE_CHANCE = {4, 0, 14, 55};
    /** Frequenza dei massi per tema. */
    public static final int[] BOULDER_CHANCE = {3, 40, 5, 10};

    private HydroTheme() {
    }
}
