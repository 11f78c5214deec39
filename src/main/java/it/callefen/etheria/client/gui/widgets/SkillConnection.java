/*
 * Holds the two skill widgets that one connection joins.
 */
package it.callefen.etheria.client.gui.widgets;

import lombok.Data;

/**
 * Lombok also generates setters, equals, hashCode and toString from both fields.
 */
@Data
public class SkillConnection {
    private SkillWidget widget1;
    private SkillWidget widget2;

    public SkillWidget getWidget1() {
        return widget1;
    }

    public SkillWidget getWidget2() {
        return widget2;
    }

    public SkillConnection(SkillWidget widget1, SkillWidget widget2) {
        this.widget1 = widget1;
        this.widget2 = widget2;
    }
}
