/*
 * Immutable holder pairing an artifact's main and secondary stat types, with Lombok-generated
 * constructor, getters, equals and toString.
 */
package it.callefen.etheria.artifacts.data;

import it.callefen.etheria.artifacts.StatType;
import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ArtifactStats {
    private final StatType[] mainStats;
    private final StatType[] secondaryStats;
}
