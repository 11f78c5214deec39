/*
 * Stores a pair of StarWidget references; Lombok generates the constructor and accessors.
 */
package it.callefen.etheria.client.gui.widgets;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class StarConnection {
    private StarWidget widget1;
    private StarWidget widget2;
}
