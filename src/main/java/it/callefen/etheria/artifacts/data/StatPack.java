/*
 * Holds two stat-type arrays, primary and secondary; Lombok @Data generates the accessors, equals,
 * hashCode and toString.
 */
package it.callefen.etheria.artifacts.data;

import it.callefen.etheria.artifacts.StatType;

import lombok.Data;

@Data
public class StatPack {
    private final StatType[] primaryStats;
    private final StatType[] secondaryStats;

    /**
     * Keeps the caller's arrays as given, without copying them.
     */
    public StatPack(StatType[] primaryStats, StatType[] secondaryStats) {
        this.primaryStats = primaryStats;
        this.secondaryStats = secondaryStats;
    }
}
