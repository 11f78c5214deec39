package it.callefen.etheria.leveling.data;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One unlock condition: its kind, the id it refers to (item, block, mod, stat, trigger, star...)
 * and the amount needed.
 */
@Data
@AllArgsConstructor
public class ConditionInfo {
    private String id;
    private int amount;
    private ConditionType type;
}
